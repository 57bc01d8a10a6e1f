/*
 * Holds one process-wide instance, created by init, and one Camera handle. openDriver opens the
 * handle at most once, and closeDriver releases and clears it. startPreview assumes openDriver
 * succeeded, while requestPreviewFrame does nothing while no camera is open.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码界面用的相机：打开、预览、取一帧、关闭。
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            // Drops any pending one-shot frame request before the camera stops and is released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Reset so that openDriver opens a new camera and requestPreviewFrame becomes a no-op.
            camera = null;
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    /**
     * 请求下一帧预览画面，画面交给 callback.onPreviewFrame 一次。
     */
    public void requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(callback);
        }
    }

    public Camera getCamera() {
        return camera;
    }
}
