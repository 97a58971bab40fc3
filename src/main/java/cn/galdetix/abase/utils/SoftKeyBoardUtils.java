/*
 * Detects the soft keyboard showing and hiding by comparing the window's visible height on every
 * global layout pass, and on show reports how far a chosen view is covered. setListener creates an
 * instance, installs the layout listener and stores the screen height. The two setScroll methods
 * tag EditTexts with the view to keep visible; touching such a field publishes it through static
 * fields that the next layout pass reads. These statics are shared by all instances, and destroy
 * detaches the listener and drops the references.
 */
package cn.galdetix.abase.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

public class SoftKeyBoardUtils {
    //记录根视图的显示高度
    public int rootViewVisibleHeight;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private View rootView;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;
    /**
     * The touch listeners set these and the next keyboard-show pass reads them; because they are
     * static, the last touched field wins across all instances.
     */
    public static EditText etView;
    public static View coveredView;
    /**
     * Screen height in pixels from setListener; the space below the covered view is measured
     * against it.
     */
    public static int heightPixels;
    /**
     * A touch sets this and the first show pass clears it, so a keyboard opening is reported only
     * after a field was touched.
     */
    public static boolean isSetEditText;

    public void setGlobalLayoutListener(final View rootView) {
        this.rootView = rootView;
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // With no listener, even the baseline is not recorded.
                if (onSoftKeyBoardChangeListener == null) {
                    return;
                }
                //获取当前根视图在屏幕上显示的大小
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                //根视图显示高度没有变化，可以看作软键盘显示／隐藏状态没有改变
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                //根视图显示高度变化了，可以看作软键盘显示／隐藏状态已改变
                int keyBoardHeight = rootViewVisibleHeight - visibleHeight;
                // Only a drop of more than 200 px counts as the keyboard opening; smaller changes
                // are ignored and the baseline stays put.
                if (keyBoardHeight > 200) {
                    //键盘显示
                    if (isSetEditText) {
                        isSetEditText = false;
                        if (coveredView != null) {
                            int[] outLocation = new int[2];
                            coveredView.getLocationOnScreen(outLocation);
                            // Example: heightPixels 2000 and the view's bottom at y 1500 leave 500
                            // px below it; an 800 px keyboard reports 300 px of overlap, while a
                            // 400 px keyboard reports nothing.
                            int startY = outLocation[1] + coveredView.getHeight();
                            int bottomHeight = heightPixels - startY;
                            if (keyBoardHeight > bottomHeight) {
                                keyBoardHeight = keyBoardHeight - bottomHeight;
                                if (onSoftKeyBoardChangeListener != null) {
                                    onSoftKeyBoardChangeListener.keyBoardShow(coveredView, keyBoardHeight);
                                }
                            }
                        }
                        // The baseline moves to the shrunken height only when a touch set the
                        // flag; otherwise it stays at the full height.
                        rootViewVisibleHeight = visibleHeight;
                    }
                } else if (visibleHeight - rootViewVisibleHeight > 200) {
                    //键盘隐藏
                    if (onSoftKeyBoardChangeListener != null) {
                        onSoftKeyBoardChangeListener.keyBoardHide();
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    private void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.onSoftKeyBoardChangeListener = listener;
    }

    /**
     * heightPixels is static, so the latest call sets it for every instance.
     */
    public static SoftKeyBoardUtils setListener(final View rootView, int mHeightPixels, OnSoftKeyBoardChangeListener listener) {
        SoftKeyBoardUtils softKeyBoardListener = new SoftKeyBoardUtils();
        softKeyBoardListener.setOnSoftKeyBoardChangeListener(listener);
        softKeyBoardListener.setGlobalLayoutListener(rootView);
        heightPixels = mHeightPixels;
        return softKeyBoardListener;
    }

    public SoftKeyBoardUtils setScrollVisibilityAndEtScroll(EditText et, View coveredView) {
        if (et != null && coveredView != null) {
            // The covered view is carried as the EditText's tag so the touch listener can read it
            // back from v.
            et.setTag(coveredView);
            et.setOnTouchListener((v, event) -> {
                //设置全局点击的时候确保真的要改变：
                etView = (EditText) v;
                SoftKeyBoardUtils.coveredView = (View) v.getTag();
                isSetEditText = true;
                // While the field can scroll its own text, the parent is asked not to intercept
                // the gesture, so the text scrolls inside the EditText; this is released on
                // ACTION_UP.
                if (ScrollUtils.canVerticalScroll((EditText) v)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                //默认false，
                //返回true的话EditText拿不到焦点，不能输入。
                return false;
            });
        }
        return this;
    }

    /**
     * Same touch setup as above, without the inner-scroll handling.
     */
    public SoftKeyBoardUtils setScrollVisibility(EditText et, View coveredView) {
        if (et != null && coveredView != null) {
            et.setTag(coveredView);
            et.setOnTouchListener((v, event) -> {
                //设置全局点击的时候确保真的要改变：
                etView = (EditText) v;
                SoftKeyBoardUtils.coveredView = (View) v.getTag();
                isSetEditText = true;
                //默认false，
                //返回true的话EditText拿不到焦点，不能输入。
                return false;
            });
        }
        return this;
    }


    public void destroy() {
        // Requires a prior setGlobalLayoutListener call, since it uses rootView; clearing the
        // statics affects every instance.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        rootView = null;
        etView = null;
        coveredView = null;
        onSoftKeyBoardChangeListener = null;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(View view, int height);
        void keyBoardHide();
    }
}
