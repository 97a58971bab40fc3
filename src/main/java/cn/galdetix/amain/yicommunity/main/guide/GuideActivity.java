/*
 * Full-screen guide viewer driven entirely by the "guide" int array extra, with index moving
 * forward on each tap.
 */
package cn.galdetix.amain.yicommunity.main.guide;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import cn.galdetix.amain.R;

/**
 * Shows the drawables of the extra "guide" one after another; a tap goes to the next one and
 * the last tap finishes.
 */
public class GuideActivity extends Activity {
    private int[] guides;
    private int index;
    private ImageView ivGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        guides = getIntent().getIntArrayExtra("guide");
        ivGuide = findViewById(R.id.iv_guide);
        // A missing or empty array finishes the activity at once, so no image or listener is set.
        if (guides == null || guides.length == 0) {
            finish();
            return;
        }
        ivGuide.setImageResource(guides[0]);
        ivGuide.setOnClickListener(v -> {
            // index is incremented before the check. With three images, the first two taps show
            // index 1 and 2; the third tap makes index 3 and finishes.
            if (++index < guides.length) {
                ivGuide.setImageResource(guides[index]);
            } else {
                finish();
            }
        });
    }
}
