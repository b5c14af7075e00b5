package com.alsadex.modules.lns.list;

/** What the top bar's filter and sort items ask of the shown LNS list. */
public interface LnsListListener {
	void toggleFilters();

	void toggleSort();
}
