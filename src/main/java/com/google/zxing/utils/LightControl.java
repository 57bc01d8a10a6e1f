/*
 * Toggles the flash of the camera held by CameraManager between torch and off, and records the
 * current state in isOn.
 */
package com.google.zxing.utils;

import android.hardware.Camera;

import com.google.zxing.camera.CameraManager;

public class LightControl {
	private boolean isOn = false;
	boolean m_isOn = false;
	Camera mCamera;

	public boolean getIsOn() {
		return isOn;
	}
	
	public boolean getStatus(){
		return isOn;
	}

	public void turnOnOrOff() {
		try {
			if (!isOn) {
				mCamera = CameraManager.get().getCamera();//得到相机信息
				Camera.Parameters mParameters = mCamera.getParameters();//得到相机闪光的参数
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//设置相机的参数
				mCamera.setParameters(mParameters);//将相机的设置提交

			} else {
				mCamera = CameraManager.get().getCamera();//得到相机信息
				Camera.Parameters mParameters = mCamera.getParameters();//得到相机闪光的参数
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(mParameters);//将相机的设置提交
			}
			// Flipped only after setParameters succeeds. Any exception is swallowed and leaves
			// isOn as it was, so the flag follows the last change that succeeded.
			isOn = !isOn;
		} catch (Exception ex) {

		}
	}
}
