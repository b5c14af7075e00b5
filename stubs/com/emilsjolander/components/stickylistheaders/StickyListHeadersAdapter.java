// Stand-in for the StickyListHeaders library (package com.emilsjolander.components.stickylistheaders),
// which is not served: a list adapter that also gives each row a header id and a header view.
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    /**
     * Header shown above the row; null shows none.
     */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /**
     * Rows with the same id as the row before them share that row's header.
     */
    long getHeaderId(int position);
}
