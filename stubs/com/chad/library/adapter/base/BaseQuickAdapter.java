// Stand-in for the BaseRecyclerViewAdapterHelper library (not served here): a RecyclerView
// adapter over a list with one row layout, header rows, an empty-view row, item clicks and
// "load more" requests when the list reaches its end.
package com.chad.library.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        /** position is the index in getData() (header rows are not counted). */
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_EMPTY = 0x20000000;
    private static final int TYPE_HEADER = 0x10000000; // + header index

    private final int layoutResId;
    private List<T> data;
    private final List<View> headers = new ArrayList<>();
    private View emptyView;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loading;   // a request is out, waiting for loadMoreComplete / loadMoreFail / loadMoreEnd
    private boolean loadEnded; // loadMoreEnd was called; cleared by setNewData
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            RecyclerView.LayoutManager lm = rv.getLayoutManager();
            boolean vertical = lm == null || lm.canScrollVertically();
            boolean atEnd = vertical ? !rv.canScrollVertically(1) : !rv.canScrollHorizontally(1);
            if ((dx > 0 || dy > 0) && atEnd) {
                requestLoadMore();
            }
        }
    };

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    // ---- data ----

    /** The list itself (not a copy): changes made by the adapter show in the caller's list. */
    public List<T> getData() {
        return data;
    }

    public void setNewData(List<T> newData) {
        data = newData == null ? new ArrayList<T>() : newData;
        loading = false;
        loadEnded = false;
        notifyDataSetChanged();
    }

    public void addData(T item) {
        data.add(item);
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> items) {
        if (items != null) {
            data.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        if (position >= 0 && position < data.size()) {
            data.remove(position);
            notifyDataSetChanged();
        }
    }

    // ---- extra rows ----

    /** Shown as the only data row while getData() is empty (after any header rows). */
    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    /** Adds a row above the data rows; data positions handed to listeners do not count it. */
    public void addHeaderView(View header) {
        headers.add(header);
        notifyDataSetChanged();
    }

    private boolean showsEmpty() {
        return emptyView != null && data.isEmpty();
    }

    // ---- listeners ----

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        watch(recyclerView);
    }

    /** The last request's page arrived; the next end of the list asks again. */
    public void loadMoreComplete() {
        loading = false;
    }

    /** The last request failed; the next end of the list asks again. */
    public void loadMoreFail() {
        loading = false;
    }

    /** There is nothing more: no requests until setNewData. */
    public void loadMoreEnd() {
        loading = false;
        loadEnded = true;
    }

    private void watch(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /** Asks the listener once (posted, so never in the middle of a layout pass). */
    private void requestLoadMore() {
        if (loadMoreListener == null || loading || loadEnded || data.isEmpty()) {
            return;
        }
        loading = true;
        handler.post(() -> {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMoreRequested();
            }
        });
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        watch(recyclerView);
    }

    @Override
    public int getItemCount() {
        return headers.size() + (showsEmpty() ? 1 : data.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        return showsEmpty() ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        } else {
            // Header and empty rows: a full-width box the shared view is moved into on bind.
            view = new FrameLayout(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType != TYPE_ITEM) {
            View content = viewType == TYPE_EMPTY ? emptyView : headers.get(viewType - TYPE_HEADER);
            FrameLayout box = (FrameLayout) holder.itemView;
            if (content.getParent() != box) {
                if (content.getParent() instanceof ViewGroup) {
                    ((ViewGroup) content.getParent()).removeView(content);
                }
                box.removeAllViews();
                if (content.getLayoutParams() == null) {
                    content.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                box.addView(content);
            }
            return;
        }
        final int index = position - headers.size();
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int p = holder.getLayoutPosition() - headers.size();
                if (onItemClickListener != null && p >= 0 && p < data.size()) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, p);
                }
            });
        }
        convert(holder, data.get(index));
        if (index == data.size() - 1) {
            requestLoadMore();
        }
    }
}
