/*
 * Exercises the QR scanner path from the map screen. With all permissions granted, the scan button
 * opens CaptureActivity. There the torch button switches the camera's flash mode, and a preview
 * frame carrying a drawn QR code makes it start the ride screen with the decoded text. Without the
 * storage permission, the scan button only requests it with code 123, and the permission result
 * decides between a refusal toast and opening the scanner.
 */
package com.example.administrator.mochaebike;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends RiderBase {

    /** The scan button opens the scanner, the torch toggles, a decoded bike code opens the ride. */
    @Test
    public void scanOpensTheRide() throws Exception {
        signIn("13300000000");
        fix(30.2742, 120.1550);
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MainActivity main = start(MainActivity.class);
        settle();
        click(main, R.id.btn_code);
        Intent scan = nextStarted();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = start(CaptureActivity.class, scan);
        SurfaceView sv = (SurfaceView) capture.findViewById(R.id.preview_view);
        // The fake surface holder's callbacks are fired by hand so the scanner opens the camera,
        // which CameraManager then exposes.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(sv.getHolder());
        }
        Camera camera = CameraManager.get().getCamera();
        click(capture, R.id.btn_light);
        assertEquals("torch", camera.getParameters().getFlashMode());
        click(capture, R.id.btn_light);
        assertEquals("off", camera.getParameters().getFlashMode());

        String code = "http://127.0.0.1:8089/v?id=1001";
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        // A 640 by 480 frame in a 4:2:0 layout needs 640*480*3/2 = 460800 bytes; filling with 255
        // gives a white image, and only the first 307200 bytes, the luma plane, are drawn on.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                if (qr.get(x, y)) {
                    // Dark modules become 0, shifted to centre the 300-pixel code: (640-300)/2 =
                    // 170 columns and (480-300)/2 = 90 rows, so module (0,0) lands at 90*640+170 =
                    // 57770.
                    frame[(y + 90) * 640 + x + 170] = 0;
                }
            }
        }
        // Feeding the frame to the preview callback starts decoding; the ride intent must carry
        // exactly the encoded text.
        shadowOf(camera).invokePreviewCallback(frame);
        Intent ride = nextStarted();
        assertEquals(UseCarActivity.class.getName(), ride.getComponent().getClassName());
        assertEquals(code, ride.getStringExtra("qr_scan_result"));
    }

    /** The scanner waits for the storage permission; granted it opens, refused it says so. */
    @Test
    public void scannerWaitsForStorage() throws Exception {
        signIn("13300000000");
        fix(30.2742, 120.1550);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        MainActivity main = start(MainActivity.class);
        settle();
        click(main, R.id.btn_code);
        // The tap only requests the permission with code 123, and the next started intent has no
        // component, unlike the scanner's.
        assertEquals(123, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedActivity().getComponent());
        // A denied result gives the refusal toast; once granted, the same request code opens the
        // scanner.
        main.onRequestPermissionsResult(123, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败！", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(123, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
