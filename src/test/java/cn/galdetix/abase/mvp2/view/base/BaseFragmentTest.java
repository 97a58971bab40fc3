/*
 * Runs BaseFragment subclasses inside a Robolectric SupportActivity to check two things. First,
 * the loading dialog from showLoading is closed by both complete and error. Second, a toolbar set
 * up through initStateBar either pops its fragment, which drops the presenter, or finishes the
 * activity. Each test builds its own activity, so the tests share no state.
 */
package cn.galdetix.abase.mvp2.view.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import cn.galdetix.abase.mvp2.presenter.base.BasePresenter;
import cn.galdetix.adialog.dialog.LoadingDialog;
import cn.galdetix.acommon.R;

import me.yokeyword.fragmentation.SupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * Smallest concrete BaseFragment: a bare presenter and a Toolbar as its whole view, so tests
     * can hand that toolbar to initStateBar.
     */
    public static class Page extends BaseFragment<BasePresenter> {
        Toolbar toolbar;

        @NonNull
        @Override
        protected BasePresenter createPresenter() {
            return new BasePresenter<>(this);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // toolbar stays null until onCreateView runs, so it may be read only after the page
            // has been loaded or started.
            return toolbar = new Toolbar(inflater.getContext());
        }
    }

    /**
     * Clicks every ImageButton child. After initStateBar the navigation icon is such a child, so
     * this fires the navigation listener without knowing its view id.
     */
    private static void tapNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void loadingClosesOnCompleteAndOnError() {
        SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
        Page page = new Page();
        activity.loadRootFragment(android.R.id.content, page);

        page.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        page.complete("");
        assertFalse(loading.isShowing());

        page.showLoading();
        // The second showLoading shows the same dialog instance again, so the earlier reference
        // can be checked once more.
        assertSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(loading.isShowing());
        page.error("数据异常");
        assertFalse(loading.isShowing());
    }

    @Test
    public void navigationPopsOrBacksOutAndDestroyDropsPresenter() {
        SupportActivity activity = Robolectric.setupActivity(SupportActivity.class);
        Page root = new Page();
        activity.loadRootFragment(android.R.id.content, root);
        Page top = new Page();
        root.start(top);
        // The last argument selects what the click does, as the asserts below show: with "pop" the
        // page leaves the stack, with "activity" the activity finishes.
        top.initStateBar(top.toolbar, R.drawable.ic_arrow_left_white_24dp, "pop");
        assertTrue(top.isAdded());
        tapNavigation(top.toolbar);
        // A null mPresenter after the pop shows that destroying the page releases its presenter.
        assertNull(top.mPresenter);
        assertFalse(top.isAdded());

        root.initStateBar(root.toolbar, R.drawable.ic_arrow_left_white_24dp, "activity");
        tapNavigation(root.toolbar);
        assertTrue(activity.isFinishing());
    }
}
