// Stand-in for the StickyListHeaders library (package com.emilsjolander.components.stickylistheaders),
// which is not served. A plain ListView: each row is wrapped in a container whose child 0 is the
// adapter's row, with the header view placed above the row when its header id differs from the
// previous row's (or it is the first row). Headers do not stick to the top while scrolling.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * Hands ListView a wrapper around any StickyListHeadersAdapter, so each row comes back as a
 * RelativeLayout holding the adapter's row and, where a new header id starts, that header placed
 * above the row; other adapters go to ListView unchanged.
 */
public class StickyListHeadersListView extends ListView {

    private StickyListHeadersAdapter wrappedAdapter;

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof StickyListHeadersAdapter) {
            wrappedAdapter = (StickyListHeadersAdapter) adapter;
            super.setAdapter(new WrapperAdapter(wrappedAdapter));
        } else {
            wrappedAdapter = null;
            super.setAdapter(adapter);
        }
    }

    /**
     * The adapter given to setAdapter, or null when it was not a StickyListHeadersAdapter.
     */
    public StickyListHeadersAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    private static class WrapperAdapter extends BaseAdapter {
        private final StickyListHeadersAdapter delegate;

        WrapperAdapter(StickyListHeadersAdapter delegate) {
            this.delegate = delegate;
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return delegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return delegate.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return delegate.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return delegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return delegate.getItemViewType(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return delegate.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return delegate.areAllItemsEnabled();
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            delegate.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            delegate.unregisterDataSetObserver(observer);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout container = (RelativeLayout) convertView;
            if (container == null) {
                container = new RelativeLayout(parent.getContext());
            }
            View oldRow = container.getChildCount() > 0 ? container.getChildAt(0) : null;
            View oldHeader = container.getChildCount() > 1 ? container.getChildAt(1) : null;
            container.removeAllViews();

            View header = null;
            if (position == 0 || delegate.getHeaderId(position) != delegate.getHeaderId(position - 1)) {
                header = delegate.getHeaderView(position, oldHeader, container);
            }
            View row = delegate.getView(position, oldRow, container);

            RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.addView(row, rowParams);
            if (header != null) {
                if (header.getId() == View.NO_ID) {
                    header.setId(View.generateViewId());
                }
                container.addView(header, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                rowParams.addRule(RelativeLayout.BELOW, header.getId());
            }
            return container;
        }
    }
}
