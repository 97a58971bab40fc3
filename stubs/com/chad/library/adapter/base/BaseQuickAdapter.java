package com.chad.library.adapter.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the chad BaseRecyclerViewAdapterHelper's BaseQuickAdapter (library not served): a RecyclerView
 * adapter over a list, one layout per item bound by convert(), with a row of header views first and a row of
 * footer views after the items, item and child clicks reported by data position (headers not counted), and
 * load-more: once enabled with a listener, a last row asks for the next page when it comes into view, and shows
 * loading until loadMoreComplete() or the end after loadMoreEnd().
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int TYPE_HEADER = 1, TYPE_FOOTER = 2, TYPE_LOAD_MORE = 3; // items are 0
    private static final int LOAD_DEFAULT = 0, LOAD_LOADING = 1, LOAD_END = 2;

    private final int layoutResId;
    private List<T> data;
    private LinearLayout headerLayout, footerLayout;
    private boolean enableLoadMore;
    private int loadMoreStatus = LOAD_DEFAULT;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    OnItemChildClickListener onItemChildClickListener;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        // Only the status is reset here; load-more stays off if it was switched off, whereas the
        // library's setNewData switches it back on when a listener is set.
        loadMoreStatus = LOAD_DEFAULT;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        boolean wasEmpty = data.isEmpty();
        data.addAll(newData);
        notifyItemRangeInserted(getHeaderLayoutCount() + data.size() - newData.size(), newData.size());
        if (wasEmpty && getLoadMoreViewCount() == 1) {
            notifyItemInserted(loadMorePosition());
        }
    }

    public void remove(int position) {
        data.remove(position);
        // Unlike the library, the rows after the removed one get no change notice here, only the
        // removal.
        notifyItemRemoved(getHeaderLayoutCount() + position);
        if (data.isEmpty() && loadMoreListener != null && enableLoadMore) {
            notifyItemRemoved(loadMorePosition());
        }
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    private int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void addHeaderView(View header) {
        boolean added = getHeaderLayoutCount() == 0;
        headerLayout = addTo(headerLayout, header);
        if (added) {
            notifyItemInserted(0);
        }
    }

    public void addFooterView(View footer) {
        boolean added = getFooterLayoutCount() == 0;
        footerLayout = addTo(footerLayout, footer);
        if (added) {
            notifyItemInserted(getHeaderLayoutCount() + data.size());
        }
    }

    private static LinearLayout addTo(LinearLayout layout, View view) {
        if (layout == null) {
            layout = new LinearLayout(view.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    /**
     * Load-more stays enabled or disabled as before, off at first, whereas the library's
     * setOnLoadMoreListener also switches it on.
     */
    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        updateLoadMore(enableLoadMore, listener);
    }

    public void setEnableLoadMore(boolean enable) {
        updateLoadMore(enable, loadMoreListener);
    }

    private void updateLoadMore(boolean enable, RequestLoadMoreListener listener) {
        int before = getLoadMoreViewCount();
        enableLoadMore = enable;
        loadMoreListener = listener;
        int after = getLoadMoreViewCount();
        if (before > after) {
            notifyItemRemoved(loadMorePosition());
        } else if (before < after) {
            notifyItemInserted(loadMorePosition());
        }
    }

    /** The page came in: the load-more row may ask for the next one again. */
    public void loadMoreComplete() {
        setLoadMoreStatus(LOAD_DEFAULT);
    }

    /** No further page: the load-more row shows the end and asks for nothing more. */
    public void loadMoreEnd() {
        setLoadMoreStatus(LOAD_END);
    }

    private void setLoadMoreStatus(int status) {
        loadMoreStatus = status;
        if (getLoadMoreViewCount() == 1) {
            notifyItemChanged(loadMorePosition());
        }
    }

    /** After the next layout: when every item fits on the screen, there is no next page to load, so load-more stops. */
    public void disableLoadMoreIfNotFullPage(RecyclerView recyclerView) {
        // Here load-more stays on until this check runs, whereas the library switches it off at
        // once and back on only when the page is full.
        recyclerView.post(() -> {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager
                    && ((LinearLayoutManager) manager).findFirstCompletelyVisibleItemPosition() == 0
                    && ((LinearLayoutManager) manager).findLastCompletelyVisibleItemPosition()
                    >= getHeaderLayoutCount() + data.size() - 1) {
                setEnableLoadMore(false);
            }
        });
    }

    private int getLoadMoreViewCount() {
        return loadMoreListener != null && enableLoadMore && !data.isEmpty() ? 1 : 0;
    }

    private int loadMorePosition() {
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + data.size() + getFooterLayoutCount() + getLoadMoreViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        if (position < header) {
            return TYPE_HEADER;
        } else if (position < header + data.size()) {
            return 0;
        }
        return position < loadMorePosition() ? TYPE_FOOTER : TYPE_LOAD_MORE;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
            view = viewType == TYPE_HEADER ? headerLayout : footerLayout;
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        } else if (viewType == TYPE_LOAD_MORE) {
            // A plain TextView with fixed texts takes the place of the library's load-more layout,
            // with no failure state and no retry on click.
            TextView text = new TextView(parent.getContext());
            text.setGravity(Gravity.CENTER);
            text.setPadding(0, 30, 0, 30);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view = text;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        // This is always a plain BaseViewHolder cast to K, whereas the library builds the K type
        // the subclass declares.
        @SuppressWarnings("unchecked") K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType == 0) {
            view.setOnClickListener(v -> {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && position >= 0) {
                    onItemClickListener.onItemClick(this, v, position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == 0) {
            convert(holder, data.get(position - getHeaderLayoutCount()));
        } else if (type == TYPE_LOAD_MORE) {
            ((TextView) holder.itemView).setText(loadMoreStatus == LOAD_END ? "没有更多数据了" : "正在加载...");
            if (loadMoreStatus == LOAD_DEFAULT) {
                loadMoreStatus = LOAD_LOADING;
                // asked after the layout pass, as the listener changes the data
                recyclerView.post(() -> {
                    if (loadMoreStatus == LOAD_LOADING && getLoadMoreViewCount() == 1) {
                        loadMoreListener.onLoadMoreRequested();
                    }
                });
            }
        }
    }
}
