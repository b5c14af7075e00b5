/*
 * Reads one event's app settings from the config text that EventSettings stored when the event was
 * loaded. getInstance parses that text into a JSONObject, and each getter then reads its own key
 * from it, resolving icon and font paths against the backend through EventSettings.resolve.
 */
package com.alsadex.data.dao;

import com.alsadex.Application;
import com.alsadex.data.EventSettings;
import com.alsadex.models.Redirect;
import com.alsadex.models.TopBarItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import debug.log.Logger;

/**
 * The app settings of one event, read from the "config" object of its backend data: "topBar"
 * (the tablet top-bar items), "customIcon" {"enabled", "icon"} and "font". Paths without a scheme
 * are relative to the backend URL.
 */
public class AppConfigHelper {

	/**
	 * Holds the resolved custom icon URL, which is null when customIcon has no icon.
	 */
	public static class CustomIconConfig {
		private final String icon;

		CustomIconConfig(String icon) {
			this.icon = icon;
		}

		public String getIcon() {
			return icon;
		}
	}

	private final long eventId;
	private final JSONObject config;

	private AppConfigHelper(long eventId, JSONObject config) {
		this.eventId = eventId;
		this.config = config;
	}

	/**
	 * Builds a new helper on every call, so it reflects the config stored at that moment;
	 * unparseable text falls back to an empty object and every getter returns its default.
	 */
	public static AppConfigHelper getInstance(long eventId) {
		JSONObject config;
		try {
			config = new JSONObject(EventSettings.getInstance().getEventConfig(eventId));
		} catch (JSONException e) {
			Logger.e(e, "Bad config of event %d", eventId);
			config = new JSONObject();
		}
		return new AppConfigHelper(eventId, config);
	}

	public boolean isCustomIconEnabled() {
		JSONObject customIcon = config.optJSONObject("customIcon");
		// Enabled only when customIcon is an object and its enabled flag is true.
		return customIcon != null && customIcon.optBoolean("enabled");
	}

	/** Null when the config has no "customIcon". */
	public CustomIconConfig getCustomIconConfig() {
		JSONObject customIcon = config.optJSONObject("customIcon");
		// The object is returned whatever its enabled flag says; isCustomIconEnabled reads that
		// flag separately.
		return customIcon == null ? null : new CustomIconConfig(EventSettings.getInstance().resolve(customIcon.optString("icon", null)));
	}

	public String getFont() {
		return EventSettings.getInstance().resolve(config.optString("font", null));
	}

	public List<TopBarItem> getTopBarItems() {
		List<TopBarItem> items = new ArrayList<>();
		JSONArray array = config.optJSONArray("topBar");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			// Entries that are not objects are skipped, so the list can be shorter than the array.
			if (json == null)
				continue;
			TopBarItem item = new TopBarItem();
			// type is null when the key is absent; a value that is not a number gives 0.
			item.type = json.has("type") ? json.optInt("type") : null;
			item.icon = EventSettings.getInstance().resolve(json.optString("icon", null));
			item.selectedIcon = EventSettings.getInstance().resolve(json.optString("selectedIcon", null));
			item.backgroundColor = json.optString("backgroundColor", null);
			item.selectedBackgroundColor = json.optString("selectedBackgroundColor", null);
			item.textColor = json.optString("textColor", null);
			item.searchHint = json.optString("searchHint", null);
			item.transparent = json.optBoolean("transparent");
			JSONObject redirect = json.optJSONObject("redirect");
			if (redirect != null) {
				item.redirect = new Redirect();
				// Same rule as the item type: null when absent, 0 when not a number.
				item.redirect.setType(redirect.has("type") ? redirect.optInt("type") : null);
			}
			items.add(item);
		}
		return items;
	}

	/** Drops the profile stored for the event (preference "profile_<eventId>"). */
	public void clearProfile() {
		// The key is profile_ plus the event id, e.g. profile_42; apply writes asynchronously.
		Application.getInstance().getPreferences().edit().remove("profile_" + eventId).apply();
	}
}
