package com.alsadex.modules.lns.list;

import android.content.Context;
import android.widget.Button;

import com.alsadex.data.db.model.ListModuleConfig;
import com.alsadex.miptvshow.R;

/**
 * The "More" button at the end of a limited list, in the list's header colours.
 */
public class MoreButtonView extends Button {

    public MoreButtonView(Context context, ListModuleConfig config) {
        super(context);
        setText(R.string.more);
        setBackgroundColor(config.getDefaultHeaderBackgroundColor());
        setTextColor(config.getDefaultHeaderTextColor());
    }
}
