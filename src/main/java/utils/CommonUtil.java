/*
 * Probes the camera by opening the default one and releasing it at once; a null result means there
 * is no back-facing camera.
 */
package utils;

import android.hardware.Camera;

public class CommonUtil {

    /**
     * 能打开相机返回 true（打开后立即释放），否则 false（多半是没有相机权限）。
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return false;
        }
        if (camera == null) {
            return false;
        }
        camera.release();
        return true;
    }
}
