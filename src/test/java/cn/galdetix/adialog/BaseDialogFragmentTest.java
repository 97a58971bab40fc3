/*
 * Shows a BaseDialogFragment configured with a layout, a convert listener, a dim amount, a margin
 * and a gravity. It then checks the bound text, the window attributes, and that clicking the bound
 * view dismisses the dialog.
 */
package cn.galdetix.adialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import cn.galdetix.acommon.R;
import cn.galdetix.adialog.dialogfragment.BaseDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogFragmentTest {

    @Test
    public void showsLayoutBoundByConvertListenerPlacedByGravityAndMargin() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        BaseDialogFragment dialog = new BaseDialogFragment()
                .setLayoutId(R.layout.layout_state_error)
                .setConvertListener((holder, d) -> holder
                        .setText(R.id.tv_state_error, "确定取消该订单吗？")
                        .setOnClickListener(R.id.tv_state_error, v -> d.dismiss()))
                .setDimAmount(0.3f)
                .setMargin(40)
                .setGravity(Gravity.BOTTOM);
        // Running pending transactions makes the show take effect now, so getDialog() below
        // returns the created dialog.
        dialog.show(activity.getSupportFragmentManager());
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(dialog.getDialog().isShowing());
        TextView text = dialog.getDialog().findViewById(R.id.tv_state_error);
        assertEquals("确定取消该订单吗？", text.getText().toString());
        WindowManager.LayoutParams params = dialog.getDialog().getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(0.3f, params.dimAmount, 0.001f);
        float density = activity.getResources().getDisplayMetrics().density;
        // The margin is in dp and applied on each side: with density 2, 40 dp rounds to 80 px and
        // the width is the screen width less 160.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels - 2 * Math.round(40 * density), params.width);

        // The click runs the listener bound in setConvertListener, which dismisses; the removal
        // completes only once pending transactions run.
        text.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(dialog.isAdded());
    }
}
