package com.alsadex.modules.lns.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsadex.common.adapter.ListCursorAdapter;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.miptvshow.R;
import com.alsadex.modules.lns.list.LnsCursorReader;
import com.alsadex.modules.lns.list.adapter.mode.EntityListMode;

import java.util.regex.Pattern;

/**
 * Entity rows over the list cursor of the entity loader, with the search's highlight and sticky
 * headers: when highlights come first, the highlighted rows at the top form one section under a
 * "Highlights" header; the other rows take their header from the list's entity mode.
 */
public abstract class LnsBaseCursorAdapter extends ListCursorAdapter {

    protected Context ctx;
    protected LayoutInflater inflater;
    protected ListModuleConfig model;
    /** The search as a case-insensitive literal pattern; null without a search. */
    protected Pattern highlightPattern;
    protected Object highlightSpan;
    protected boolean showSectionHeaders;
    private Cursor headerCursor;
    private EntityListMode entityMode;

    public LnsBaseCursorAdapter(Context context, Cursor cursor, ListModuleConfig model, boolean showSectionHeaders) {
        super(context, cursor);
        this.ctx = context;
        this.inflater = LayoutInflater.from(context);
        this.model = model;
        this.showSectionHeaders = showSectionHeaders;
        this.highlightSpan = new BackgroundColorSpan(
                ResourcesCompat.getColor(context.getResources(), R.color.lns_search_highlight_color, null));
    }

    @Override
    public void updateCursor(Cursor cursor, String query) {
        highlightPattern = TextUtils.isEmpty(query) ? null
                : Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        super.updateCursor(cursor, query);
    }

    public Cursor getListCursor() {
        return getCursor();
    }

    public Cursor getCursorAt(int position) {
        return (Cursor) getItem(position);
    }

    public Cursor getHeaderCursor() {
        return headerCursor;
    }

    public void setHeaderCursor(Cursor headerCursor) {
        this.headerCursor = headerCursor;
    }

    public EntityListMode getEntityMode() {
        return entityMode;
    }

    public void setEntityMode(EntityListMode entityMode) {
        this.entityMode = entityMode;
        notifyDataSetChanged();
    }

    /**
     * Whether the row belongs to the highlights section that heads the list.
     */
    protected boolean isSectionStart(Cursor cursor) {
        return LnsCursorReader.isHighlighted(cursor);
    }

    public int getHeaderBackgroundColor() {
        return model.getDefaultHeaderBackgroundColor();
    }

    public int getHeaderTextColor() {
        return model.getDefaultHeaderTextColor();
    }

    @Override
    public long getHeaderId(int position) {
        Cursor cursor = getCursorAt(position);
        if (showSectionHeaders && isSectionStart(cursor)) {
            return -1;
        }
        // The mode's "no header" id is -1 too: those rows share id 0 instead of joining the section.
        long id = entityMode != null ? entityMode.getHeaderId(cursor) : EntityListMode.NO_HEADER;
        return id == EntityListMode.NO_HEADER ? 0 : id;
    }

    /**
     * A TextView; it is hidden when the row's header has no text.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = (TextView) inflater.inflate(R.layout.lns_list_header, parent, false);
        }
        Cursor cursor = getCursorAt(position);
        String text;
        if (showSectionHeaders && isSectionStart(cursor)) {
            text = ctx.getString(R.string.lns_highlights);
        } else {
            text = entityMode != null ? entityMode.getHeaderText(cursor) : null;
        }
        view.setText(text);
        view.setBackgroundColor(getHeaderBackgroundColor());
        view.setTextColor(getHeaderTextColor());
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return view;
    }
}
