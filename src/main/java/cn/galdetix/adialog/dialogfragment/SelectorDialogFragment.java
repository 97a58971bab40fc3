/*
 * Collects a title, a row layout, a data list and row listeners through chained setters, then
 * builds a SelectorDialog from them in onCreateDialog. It never sets layoutId, so
 * BaseDialogFragment's onCreateView returns null and the SelectorDialog keeps its own content.
 * BaseDialogFragment's window settings still apply in onStart.
 */
package cn.galdetix.adialog.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import cn.galdetix.adialog.ADialogListener;
import cn.galdetix.adialog.dialog.SelectorDialog;

import java.util.List;

/**
 * Shows a SelectorDialog; the listeners receive that dialog.
 */
public class SelectorDialogFragment extends BaseDialogFragment {
    private String title;
    private int itemLayoutId;
    private List data;
    private ADialogListener.OnItemConvertListener onItemConvertListener;
    private ADialogListener.OnItemClickListener onItemClickListener;

    public SelectorDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public SelectorDialogFragment setItemLayoutId(int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
        return this;
    }

    public SelectorDialogFragment setData(List data) {
        this.data = data;
        return this;
    }

    public SelectorDialogFragment setOnItemConvertListener(ADialogListener.OnItemConvertListener listener) {
        this.onItemConvertListener = listener;
        return this;
    }

    public SelectorDialogFragment setOnItemClickListener(ADialogListener.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // getTheme is the style given to setStyle, or 0 for the default dialog theme. The fields
        // are read only here, so every setter has to be called before show.
        return new SelectorDialog(getActivity(), getTheme(), title, itemLayoutId, data, onItemConvertListener, onItemClickListener);
    }
}
