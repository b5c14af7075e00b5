// Stand-in: the analytics service is not rebuilt. This plain tracker only logs each tracked screen.
package com.alsadex.modules.statistics;

import debug.log.Logger;

public class StatisticsTracker {

    private static final StatisticsTracker INSTANCE = new StatisticsTracker();

    public static StatisticsTracker getInstance() {
        return INSTANCE;
    }

    public void track(String moduleId, String listKey, String categoryId, String sortType, String sortFieldDescriptionId) {
        Logger.d("track module=%s list=%s category=%s sort=%s field=%s", moduleId, listKey, categoryId, sortType,
                sortFieldDescriptionId);
    }
}
