/*
 * Loads, off the main thread, the child categories of one category, or the module's root
 * categories when no category id is known, and sets each kept category's entity count from the
 * repository. With withFields set, categories whose count is zero are dropped; otherwise every
 * category is kept, even at zero.
 */
package com.alsadex.modules.lns.list.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.alsadex.data.repository.LnsCategoryRepository;
import com.alsadex.models.LnsCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories under a category (the module's root categories without one), each with its count
 * of entities. Under a "field" category (withFields) only the values that have entities are kept.
 */
public class CategoryLoader extends AsyncTaskLoader<List<LnsCategory>> {

    private final LnsCategoryRepository repository;
    private final String categoryId;
    private final LnsCategory category;
    private final boolean withFields;

    public CategoryLoader(Context context, String moduleId, String moduleIdArg, String categoryId, LnsCategory category,
                          boolean withFields) {
        super(context);
        this.repository = new LnsCategoryRepository(TextUtils.isEmpty(moduleId) ? moduleIdArg : moduleId);
        // A given category wins over the id argument, so the two cannot disagree; with neither,
        // categoryId is null or empty and loadInBackground asks for the root categories.
        this.categoryId = category != null ? category.getId() : categoryId;
        this.category = category;
        this.withFields = withFields;
    }

    @Override
    public List<LnsCategory> loadInBackground() {
        List<LnsCategory> categories = TextUtils.isEmpty(categoryId) ? repository.getRootCategories()
                : repository.getChildCategories(categoryId, category);
        List<LnsCategory> result = new ArrayList<>();
        for (LnsCategory child : categories) {
            int count = repository.countEntities(child.getId());
            // Example: counts 4, 0 and 2 keep all three categories normally, but only the 4 and 2
            // ones when withFields is set; the count is set only on kept categories.
            if (!withFields || count > 0) {
                child.setCount(count);
                result.add(child);
            }
        }
        return result;
    }
}
