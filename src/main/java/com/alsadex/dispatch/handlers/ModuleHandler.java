package com.alsadex.dispatch.handlers;

import android.content.Context;
import android.content.Intent;

import com.alsadex.Application;
import com.alsadex.dao.DaoSession;
import com.alsadex.models.LnsCategory;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;

/** Opens GEMainActivity on an entity or category of one LNS module, named by a slug (its id). */
public class ModuleHandler {

    private final Context context;
    private final LnsModule module;
    private final long eventId;
    private boolean launchedFromOutside;
    private boolean fromNfc;

    ModuleHandler(Context context, LnsModule module, long eventId) {
        this.context = context;
        this.module = module;
        this.eventId = eventId;
    }

    public void setLaunchedFromOutside(boolean launchedFromOutside) {
        this.launchedFromOutside = launchedFromOutside;
    }

    public void setFromNfc(boolean fromNfc) {
        this.fromNfc = fromNfc;
    }

    /** @return false when the slug names none of the module's entities or categories */
    public boolean handle(String slug) {
        if (slug == null) {
            return false;
        }
        DaoSession session = Application.getInstance().getDaoSession(eventId);
        String key;
        LnsEntity entity = session.getLnsEntityDao().load(slug);
        LnsCategory category = session.getLnsCategoryDao().load(slug);
        if (entity != null && module.getId().equals(entity.getModuleId())) {
            key = ModuleDispatcher.KEY_ENTITY_ID;
        } else if (category != null && module.getId().equals(category.getModuleId())) {
            key = ModuleDispatcher.KEY_CATEGORY_ID;
        } else {
            return false;
        }
        Intent intent = ModuleDispatcher.openIntent(context, module.getId()).putExtra(key, slug);
        if (launchedFromOutside) {
            // Reuses the main activity that is open, clearing what is above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.startActivity(intent);
        return true;
    }
}
