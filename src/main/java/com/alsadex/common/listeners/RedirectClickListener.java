/*
 * Callback for a click on a view that shows a Redirect.
 */
package com.alsadex.common.listeners;

import android.view.View;

import com.alsadex.models.Redirect;

public interface RedirectClickListener {
	void onRedirectViewClicked(View view, Redirect redirect);
}
