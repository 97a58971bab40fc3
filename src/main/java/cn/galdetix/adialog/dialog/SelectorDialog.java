/*
 * A dialog whose list is a RecyclerView with an inline adapter. The adapter inflates itemLayoutId
 * for each row, wraps it in a Row that holds a BaseViewHolder, and calls the convert listener on
 * each bind. The adapter uses data only for its size, so listeners fetch items themselves, for
 * example through getData. Either listener may be null.
 */
package cn.galdetix.adialog.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.galdetix.acommon.R;
import cn.galdetix.adialog.ADialogListener;
import cn.galdetix.adialog.BaseViewHolder;

import java.util.List;

/**
 * A titled list of rows, each inflated from itemLayoutId and bound by the convert listener; a tap
 * on a row goes to the click listener. An empty title hides the title line.
 */
public class SelectorDialog extends Dialog {
    private final List data;

    public SelectorDialog(Context context, int theme, String title, int itemLayoutId, List data,
                          ADialogListener.OnItemConvertListener convertListener,
                          ADialogListener.OnItemClickListener clickListener) {
        super(context, theme);
        this.data = data;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.adialog_selector);
        TextView tvTitle = findViewById(R.id.tv_selector_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.rv_selector);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerView.Adapter<Row>() {
            @NonNull
            @Override
            public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView adds the row itself; parent is
                // still passed so the row's layout params are resolved against it.
                return new Row(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull Row row, int position) {
                if (convertListener != null) {
                    convertListener.convert(row.holder, position, SelectorDialog.this);
                }
                // The listener is set again on every bind, replacing the one left from the row's
                // earlier binding after recycling.
                row.itemView.setOnClickListener(v -> {
                    if (clickListener != null) {
                        // getAdapterPosition is read at tap time, so a row reports where it is now
                        // rather than where it was bound. It is -1 (NO_POSITION) if the row is
                        // being removed.
                        clickListener.onItemClick(v, row.holder, row.getAdapterPosition(), SelectorDialog.this);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return data == null ? 0 : data.size();
            }
        });
    }

    public List getData() {
        return data;
    }

    static class Row extends RecyclerView.ViewHolder {
        /**
         * Created once per row view, so its view cache survives recycling.
         */
        final BaseViewHolder holder;

        Row(View itemView) {
            super(itemView);
            holder = new BaseViewHolder(itemView);
        }
    }
}
