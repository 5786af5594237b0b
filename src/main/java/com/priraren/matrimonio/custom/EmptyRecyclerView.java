/*
 * RecyclerView that toggles between itself and a separate empty-state view based on the adapter's
 * item count. setAdapter and setEmptyView both recompute the state, and an inner observer
 * registered on the current adapter recomputes it after a full data change or a range removal.
 */
package com.priraren.matrimonio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    private final RecyclerView.AdapterDataObserver observer = new EmptyObserver(this);


    private void updateEmptyState() {

        // Does nothing until an empty view is set. With no adapter or a count of 0, the empty view
        // becomes VISIBLE and this list GONE; any positive count gives the reverse.
        View emptyView = this.emptyView;
        if (emptyView != null) {

            int emptyVisibility;
            int recyclerVisibility;

            RecyclerView.Adapter<?> adapter = getAdapter();

            if ((adapter != null
                    ? adapter.getItemCount()
                    : 0) == 0) {

                emptyVisibility = View.VISIBLE;
            } else {

                emptyVisibility = View.GONE;
            }

            emptyView.setVisibility(emptyVisibility);

            adapter = getAdapter();
            recyclerVisibility = getAdapter() != null && adapter.getItemCount() != 0
                    ? View.VISIBLE
                    : View.GONE;

            this.setVisibility(recyclerVisibility);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {

        // The old adapter is read before super replaces it so the observer can be detached from
        // it; otherwise the old adapter's later changes would still toggle this view.
        RecyclerView.Adapter<?> oldAdapter = getAdapter();
        super.setAdapter(adapter);

        if (oldAdapter != null) {

            oldAdapter.unregisterAdapterDataObserver(this.observer);
        }

        if (adapter != null) {

            adapter.registerAdapterDataObserver(this.observer);
        }

        // Recomputed at once so a swap between empty and non-empty adapters shows correctly
        // without waiting for a notification.
        this.updateEmptyState();

    }

    public final void setEmptyView(View emptyView) {

        this.emptyView = emptyView;
        this.updateEmptyState();
    }

    public EmptyRecyclerView(Context context) {

        super(context);

        if (context == null) {

            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        }
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {

        super(context, attrs);

        if (context == null) {

            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        }
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        if (context == null) {

            kotlin.jvm.internal.Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Holds the owning view explicitly and calls updateEmptyState after the base handling of
     * onChanged and onItemRangeRemoved.
     */
    private final class EmptyObserver extends RecyclerView.AdapterDataObserver {

        private final EmptyRecyclerView owner;

        @Override
        public void onChanged() {

            super.onChanged();

            this.owner.updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {

            super.onItemRangeRemoved(positionStart, itemCount);

            this.owner.updateEmptyState();
        }

        EmptyObserver(EmptyRecyclerView owner) {

            super();
            this.owner = owner;
        }
    }
}
