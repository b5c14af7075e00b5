package com.alsadex.models;

/**
 * One configured top-bar item. Types: 10 title, 1/2/9 search, 3 filter, 4 sort, 5 icon that the
 * event's custom icon may replace, 7 home (redirect type 0 when none), others plain icons.
 */
public class TopBarItem {

	public Integer type;
	public String icon, selectedIcon, backgroundColor, selectedBackgroundColor, textColor, searchHint;
	public boolean transparent;
	public Redirect redirect;
}
