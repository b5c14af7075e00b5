package com.alsadex.modules.lns.details.abstracts;

import com.alsadex.models.LnsEntity;
import com.alsadex.modules.lns.details.LnsDetailsFragment;

/**
 * The details screen that the LNS list opens for an entity.
 */
public class AbstractsLnsDetailsFragment extends LnsDetailsFragment {

    public static LnsDetailsFragment newInstance(LnsEntity entity, String icon) {
        AbstractsLnsDetailsFragment fragment = new AbstractsLnsDetailsFragment();
        fragment.setArguments(createArguments(entity, icon));
        return fragment;
    }
}
