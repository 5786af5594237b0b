package com.priraren.matrimonio.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class EmptyRecyclerView extends RecyclerView {

    private View emptyView;
    private final RecyclerView.AdapterDataObserver observer = new EmptyObserver(this);


    private void updateEmptyState() {

        View emptyView = this.emptyView;
        if (emptyView != null) {

            byte emptyOndited;
            int recyclerVisibility;

            RecyclerView.Adapter<?> adapter = getAdapter();

            if ((adapter != null
                    ? adapter.getItemCount()
                    : 0) == 0) {

                emptyOndited = 0;
            } else {

                emptyOndited = 8;
            }

            emptyView.setVisibility(emptyOndited);

            adapter = getAdapter();
            recyclerVisibility = getAdapter() != null && adapter.getItemCount() != 0
                    ? 0
                    : 8;

            this.setVisibility(recyclerVisibility);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {

        RecyclerView.Adapter<?> oldAdapter = getAdapter();
        super.setAdapter(adapter);

        if (oldAdapter != null) {

            oldAdapter.unregisterAdapterDataObserver(this.observer);
        }

        if (adapter != null) {

            adapter.registerAdapterDataObserver(this.observer);
        }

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
