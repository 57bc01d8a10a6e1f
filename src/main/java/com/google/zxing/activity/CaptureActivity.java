/*
 * Runs the scan screen. onCreate sets up the shared CameraManager, the camera opens once the
 * preview surface exists, and each frame is decoded as a QR code on a new worker thread. Only one
 * frame is requested at a time: a failed decode asks for the next frame from the UI thread, and a
 * success opens UseCarActivity with the text and finishes. onPause closes the camera, and after
 * that any further frame request does nothing.
 */
package com.google.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.example.administrator.mochaebike.BaseActivity;
import com.example.administrator.mochaebike.R;
import com.example.administrator.mochaebike.UseCarActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.utils.LightControl;

/**
 * 扫码用车：相机预览，逐帧识别二维码，识别到后打开用车页面。
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private SurfaceView preview_view;
    private Button btn_light;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. While a surface survives pause and
     * resume, onResume can open the camera directly.
     */
    private boolean hasSurface = false;
    private LightControl lightControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        // Must run before any CameraManager.get() call, which returns null until then. Repeat
        // calls keep the first instance.
        CameraManager.init(getApplication());
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        setTitle("扫码用车");
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
        btn_light = (Button) findViewById(R.id.btn_light);
        lightControl = new LightControl();
        btn_light.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lightControl.turnOnOrOff();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = preview_view.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // With no surface yet, surfaceCreated calls initCamera once the surface exists.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here also drops the pending one-shot request. A decode that finishes after
        // pause then finds no camera and requests nothing.
        CameraManager.get().closeDriver();
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (Exception e) {
            e.printStackTrace();
            toast("相机打开失败，请检查相机权限");
            // startPreview needs an open camera, so the method stops here when opening failed.
            return;
        }
        CameraManager.get().startPreview();
        // Asks for a single frame; later frames come only when decode asks again.
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        initCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // decode needs this frame's width and height to read the raw buffer.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        // Decoding moves to a new thread so it does not hold up the thread that delivers preview
        // frames.
        new Thread(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        }).start();
    }

    /**
     * 识别一帧 NV21 画面。识别到就打开用车页面，否则请求下一帧。
     */
    private void decode(byte[] data, int width, int height) {
        String text = null;
        try {
            // The crop is the whole frame, and false leaves it unmirrored. Only the first
            // width*height bytes, the luminance plane of the NV21 buffer, are read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            Result result = new QRCodeReader().decode(bitmap);
            text = result.getText();
        } catch (ReaderException e) {
            // 这一帧里没有二维码
        }
        // Copied into a final local so the UI runnable can read it. Null means this frame held no
        // readable QR code.
        final String code = text;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (code != null) {
                    Intent intent = new Intent(CaptureActivity.this, UseCarActivity.class);
                    intent.putExtra("qr_scan_result", code);
                    startActivity(intent);
                    finish();
                } else {
                    // Asks for the next frame. This is a no-op if onPause closed the camera
                    // meanwhile.
                    CameraManager.get().requestPreviewFrame(CaptureActivity.this);
                }
            }
        });
    }
}
