/*
 * Callback interfaces through which callers fill in the package's dialogs and react to taps. Each
 * one receives a BaseViewHolder over the layout, plus the dialog or fragment so the callback can
 * dismiss it.
 */
package cn.galdetix.adialog;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Callbacks of the dialogs in this package.
 */
public interface ADialogListener {

    /**
     * Binds a BaseDialogFragment's inflated layout; dialog is the fragment to dismiss.
     */
    interface OnDialogFragmentConvertListener {
        void convert(BaseViewHolder holder, DialogFragment dialog);
    }

    /**
     * Binds one row of a selector; dialog is the SelectorDialog showing it.
     */
    interface OnItemConvertListener {
        void convert(BaseViewHolder holder, int position, Dialog dialog);
    }

    interface OnItemClickListener {
        /**
         * view is the tapped row. position is the row's adapter position at tap time, which can
         * differ from the position it was bound at.
         */
        void onItemClick(View view, BaseViewHolder baseViewHolder, int position, Dialog dialog);
    }
}
