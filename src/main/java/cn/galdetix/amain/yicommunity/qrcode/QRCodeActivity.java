/*
 * Runs a camera preview and decodes each frame as a QR code until one succeeds. The lifecycle
 * methods and the surface callbacks meet in startPreview, which needs both an open camera and a
 * live surface, so whichever of onResume and surfaceCreated comes second starts the preview.
 * previewSize, read when the camera opens, tells the frame decoder how to read the frame's bytes.
 */
package cn.galdetix.amain.yicommunity.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.event.EventBarcodeData;
import cn.galdetix.amain.yicommunity.event.EventScanCodeData;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Scans a QR code with the device camera, showing its preview in sv_preview. The first preview
 * frame holding a code posts it (EventScanCodeData when started with the extra "subType", else
 * EventBarcodeData) and finishes; a frame without one is skipped. The camera is opened each time
 * the activity resumes with the CAMERA permission (asked for at creation; the activity resumes
 * again once the user has answered) and released when it pauses.
 */
public class QRCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * No permission result handler exists in this class; onResume checks the grant again instead.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Null when the intent has no "subType" extra, which decides which event type is posted.
     */
    private String subType;
    private Camera camera;
    private Camera.Size previewSize;
    /** The preview surface, while it exists. */
    private SurfaceHolder surface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        subType = getIntent().getStringExtra("subType");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
        // A denial leaves the camera closed and the preview empty, with only the back button
        // working.
        if (!cameraGranted()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraGranted()) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is dropped before the preview stops and the camera is released, so no
            // frame arrives for a released camera; nulling camera lets the next resume open a
            // fresh one.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private boolean cameraGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void openCamera() {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            return; // in use by another app
        }
        if (camera == null) {
            return; // no back-facing camera
        }
        // Read before the callback is set, so every frame reaching onPreviewFrame already has its
        // size.
        previewSize = camera.getParameters().getPreviewSize();
        camera.setPreviewCallback(this);
        startPreview();
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated; whichever runs first returns here, and
        // the second call starts the preview.
        if (camera == null || surface == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surface);
            camera.startPreview();
        } catch (IOException e) {
            // no preview to show; the camera stays open and is released on pause
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the reference is dropped, so startPreview waits for the next surfaceCreated.
        surface = null;
    }

    /** Decodes one preview frame (NV21: its first width × height bytes are the luminance). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep coming after finish() until onPause releases the camera; this check stops a
        // second code from being posted.
        if (isFinishing()) {
            return;
        }
        String code;
        try {
            // The whole frame is the luminance area: left and top 0, the full preview width and
            // height, not mirrored. A frame without a readable code throws a ReaderException and
            // is dropped.
            code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    previewSize.width, previewSize.height, 0, 0, previewSize.width, previewSize.height, false)))).getText();
        } catch (ReaderException e) {
            return;
        }
        // Posted before finishing; the event type tells the subscriber which flow opened the
        // scanner.
        EventBus.getDefault().post(subType == null ? new EventBarcodeData(code) : new EventScanCodeData(subType, code));
        finish();
    }
}
