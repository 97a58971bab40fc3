/*
 * Swipe-back fragment base with UI helpers for the pages of both MVP generations. The loading
 * dialog is created on first show and dismissed when an error arrives or the view is destroyed.
 * The toolbar and pull-to-refresh set-ups route taps and pulls to pop, the back press and
 * onRefresh.
 */
package cn.galdetix.abase.mvp.view.base;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.galdetix.abase.common.DialogHelper;
import cn.galdetix.adialog.dialog.LoadingDialog;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

/**
 * What the pages of both MVP generations share: a loading dialog, the toolbar and pull-to-refresh
 * helpers and the error snackbar.
 */
public abstract class PageFragment extends SwipeBackFragment {
    private LoadingDialog mLoadingDialog;

    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(_mActivity);
        }
        mLoadingDialog.show();
    }

    public void dismissLoading() {
        // Calling this before any showLoading, or twice in a row, does nothing.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public void error(String errorMessage) {
        // Any visible loading dialog is closed before the red snackbar appears.
        dismissLoading();
        DialogHelper.errorSnackbar(getView(), errorMessage);
    }

    /**
     * navIconRes 0 shows no navigation icon. "pop" pops this fragment; "activity" hands the tap to
     * the activity's back press, which pops its fragment stack or finishes it.
     */
    public void initStateBar(Toolbar toolbar, int navIconRes, String mode) {
        if (navIconRes != 0) {
            toolbar.setNavigationIcon(navIconRes);
        }
        // mode is compared with TextUtils.equals, so a null or unknown mode falls back to the
        // activity's back press.
        toolbar.setNavigationOnClickListener(v -> {
            if (TextUtils.equals(mode, "pop")) {
                pop();
            } else {
                _mActivity.onBackPressed();
            }
        });
    }

    /**
     * A pull starts only when scrollable is at its top; a refresh calls onRefresh().
     */
    public void initPtrFrameLayout(PtrFrameLayout ptrFrameLayout, View scrollable) {
        // A header is added only when the layout has none, so calling this twice does not add a
        // second one.
        if (ptrFrameLayout.getHeaderView() == null) {
            PtrClassicDefaultHeader header = new PtrClassicDefaultHeader(ptrFrameLayout.getContext());
            ptrFrameLayout.setHeaderView(header);
            ptrFrameLayout.addPtrUIHandler(header);
        }
        ptrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollable, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
    }

    /**
     * Empty hook that subclasses override to reload their content.
     */
    public void onRefresh() {
    }

    @Override
    public void onDestroyView() {
        // The dialog is tied to the activity rather than to this view, so it is dismissed here
        // instead of being left showing.
        dismissLoading();
        super.onDestroyView();
    }
}
