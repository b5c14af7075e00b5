/*
 * Turns the start dates of a cursor's rows into a strip of day tabs and reports the day the user
 * picks. populate collects each distinct start of day in the event time zone, inflates one tab per
 * day and marks the tab whose day text matches the given name. selected is the index of the
 * highlighted tab, or -1 for none. Taps, previous and next all go through select, which restyles
 * the tabs and calls the listener. populate must run first, since it sets the config that gives
 * the colours and the listener.
 */
package com.alsadex.modules.lns.list;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.miptvshow.R;
import com.alsadex.modules.lns.list.adapter.LnsEntityCursorAdapter;
import com.alsadex.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The day groups of a visit or highlight list: one tab per day of the entries, between a previous
 * and a next button. A tap on a day, previous or next calls onDaySelected with the day's start
 * (epoch ms, as text).
 */
public class LnsGroupContainer extends LinearLayout {

    public interface GroupListener {
        void onDaySelected(String timestamp);
    }

    /**
     * Distinct start-of-day values in epoch ms, in the order the cursor first gives them and not
     * sorted; a tab's index in dayList equals its index here.
     */
    private final List<Long> days = new ArrayList<>();
    private LinearLayout dayList;
    private GroupListener listener;
    private ListModuleConfig config;
    private int selected = -1;

    public LnsGroupContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children exist only once inflation ends, so the lookups and button wiring
        // happen here.
        dayList = (LinearLayout) findViewById(R.id.linearlayout_lns_groups);
        findViewById(R.id.imageview_prev).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the first day selected, this asks for -1, which select rejects, so previous
                // stops at the first tab.
                select(selected - 1);
            }
        });
        findViewById(R.id.imageview_next).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // From -1, with no tab selected, next picks index 0, the first day.
                select(selected + 1);
            }
        });
    }

    /**
     * Makes one tab per day of the cursor's start dates; the day named by selectedCategoryName (a
     * day's start as text) starts selected.
     */
    public void populate(Cursor cursor, ListModuleConfig config, LnsEntityCursorAdapter adapter, GroupListener listener,
            String selectedCategoryName) {
        clear();
        this.config = config;
        this.listener = listener;
        if (cursor == null) {
            return;
        }
        TimeZone timeZone = Application.getInstance().getTimeZone();
        // Rewinds so the loop reads every row from the first, wherever the cursor was left; the
        // loop leaves it past the last row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Date start = LnsCursorReader.getStartDate(cursor);
            if (start != null) {
                // Entries at different hours of one day collapse to one value and so to one tab;
                // rows without a start date add none.
                long day = DateUtils.startOfDay(start.getTime(), timeZone);
                if (!days.contains(day)) {
                    days.add(day);
                }
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Application.getInstance().getLocale());
        format.setTimeZone(timeZone);
        for (int i = 0; i < days.size(); i++) {
            final int index = i;
            TextView tab = (TextView) View.inflate(getContext(), R.layout.lns_list_group_day, null);
            tab.setText(format.format(new Date(days.get(i))));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            dayList.addView(tab);
            // A match needs the exact decimal text of the day's start, e.g. "86400000"; with no
            // match, selected stays -1 and no tab is highlighted.
            if (String.valueOf(days.get(i)).equals(selectedCategoryName)) {
                selected = i;
            }
        }
        showSelection();
    }

    public void clear() {
        days.clear();
        selected = -1;
        // clear can run before inflation, while dayList is still null.
        if (dayList != null) {
            dayList.removeAllViews();
        }
    }

    public int getGroupCount() {
        return days.size();
    }

    private void select(int index) {
        // Out-of-range steps from previous or next, and any tap before a listener is set, change
        // nothing.
        if (index < 0 || index >= days.size() || listener == null) {
            return;
        }
        selected = index;
        showSelection();
        listener.onDaySelected(String.valueOf(days.get(index)));
    }

    private void showSelection() {
        for (int i = 0; i < dayList.getChildCount(); i++) {
            TextView tab = (TextView) dayList.getChildAt(i);
            boolean on = i == selected;
            tab.setSelected(on);
            tab.setBackgroundColor(on ? config.getDefaultHeaderBackgroundColor() : Color.TRANSPARENT);
            tab.setTextColor(on ? config.getDefaultHeaderTextColor() : config.getDefaultTextColor());
        }
    }
}
