package cn.galdetix.amain.yicommunity.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.galdetix.amain.R;
import cn.galdetix.amain.yicommunity.event.EventBarcodeData;
import cn.galdetix.amain.yicommunity.event.EventScanCodeData;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.greenrobot.eventbus.EventBus;

/**
 * Scans a QR code. The camera is the device's part: whatever delivers its preview frames hands
 * each one to {@link #onFrame(Bitmap)}. The first frame holding a code posts it
 * (EventScanCodeData when started with the extra "subType", else EventBarcodeData) and finishes.
 */
public class QRCodeActivity extends Activity {
    private String subType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        subType = getIntent().getStringExtra("subType");
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
    }

    /**
     * Decodes one camera frame. Returns false (keep scanning) when the frame holds no QR code.
     */
    public boolean onFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        String code;
        try {
            code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return false;
        }
        EventBus.getDefault().post(subType == null ? new EventBarcodeData(code) : new EventScanCodeData(subType, code));
        finish();
        return true;
    }
}
