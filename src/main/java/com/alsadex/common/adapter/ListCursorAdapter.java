package com.alsadex.common.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

/**
 * A list adapter over the rows of a cursor, for the sticky-headers list. Unlike the framework's
 * CursorAdapter it needs no "_id" column and never closes a cursor: the loader that made it does.
 */
public abstract class ListCursorAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private final Context context;
    private Cursor cursor;

    public ListCursorAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows the rows of the given cursor (none for null); query is the search that made it.
     */
    public void updateCursor(Cursor cursor, String query) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cursor != null && !cursor.isClosed() ? cursor.getCount() : 0;
    }

    /**
     * The cursor moved to the row.
     */
    @Override
    public Object getItem(int position) {
        cursor.moveToPosition(position);
        return cursor;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        cursor.moveToPosition(position);
        View view = convertView != null ? convertView : newView(context, cursor, parent);
        bindView(view, context, cursor);
        return view;
    }
}
