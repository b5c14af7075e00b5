package com.alsadex.modules.basic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.common.listeners.RedirectClickListener;
import com.alsadex.common.ui.views.topbar.TopBarItemView;
import com.alsadex.common.ui.views.topbar.TopBarView;
import com.alsadex.data.dao.AppConfigHelper;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.LnsModuleDao;
import com.alsadex.dispatch.handlers.ModuleDispatcher;
import com.alsadex.entities.VoteEntity;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsModule;
import com.alsadex.models.Redirect;
import com.alsadex.models.TopBarItem;
import com.alsadex.modules.lns.details.abstracts.AbstractsLnsDetailsFragment;
import com.alsadex.modules.lns.list.LnsListFragment;
import com.alsadex.modules.lns.list.LnsListListener;
import com.alsadex.modules.profile.ProfileFragment;

import java.util.List;

/**
 * Starts on a plain list of the current event's modules and holds the fragments opened from it
 * on its back stack; the list shows while the back stack is empty. On a tablet a TopBarView built
 * from the event's config sits above them; its title follows the activity's title.
 */
public class GEMainActivity extends GEBaseActivity implements RedirectClickListener, TopBarItemView.SearchViewListener {

    private ListView moduleList;
    private List<LnsModule> modules;
    private TopBarView topBarView;
    private SearchView topBarSearchView;
    private LnsListListener lnsListListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Application.getInstance().isTablet()) {
            showTopBar();
        }

        modules = Application.getInstance().getDaoSession(Application.getInstance().getEventId())
                .getLnsModuleDao().queryBuilder().orderAsc(LnsModuleDao.Properties.Position).list();
        String[] names = new String[modules.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = modules.get(i).getName();
        }
        moduleList = (ListView) findViewById(R.id.listview_modules);
        moduleList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        moduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openModule(modules.get(position));
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean atList = getSupportFragmentManager().getBackStackEntryCount() == 0;
                moduleList.setVisibility(atList ? View.VISIBLE : View.GONE);
                if (atList) {
                    lnsListListener = null;
                    setTitle(R.string.app_name);
                }
            }
        });
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** The dispatchers' intents: a vote to answer, or a module (its entity or category) to open. */
    private void handleIntent(Intent intent) {
        if ("key_action_vote".equals(intent.getAction())) {
            showVote((VoteEntity) intent.getParcelableExtra("key_vote"));
        } else if (ModuleDispatcher.ACTION_OPEN_MODULE.equals(intent.getAction())) {
            DaoSession session = Application.getInstance().getDaoSession(Application.getInstance().getEventId());
            LnsModule module = session.getLnsModuleDao().load(intent.getStringExtra(ModuleDispatcher.KEY_MODULE_ID));
            if (module == null) {
                return;
            }
            openModule(module);
            String categoryId = intent.getStringExtra(ModuleDispatcher.KEY_CATEGORY_ID);
            LnsEntity entity = session.getLnsEntityDao().load(intent.getStringExtra(ModuleDispatcher.KEY_ENTITY_ID));
            if (entity != null) {
                addFragment(AbstractsLnsDetailsFragment.newInstance(entity, null), "lnsEntity#" + entity.getId());
            } else if (categoryId != null) {
                addFragment(LnsListFragment.newInstance(module.getId(), categoryId, false), "lns#" + categoryId);
            }
        }
    }

    private void showVote(final VoteEntity vote) {
        new AlertDialog.Builder(this).setTitle(vote.getQuestion())
                .setItems(vote.getAnswers(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Application.getInstance().getPreferences().edit()
                                .putString("vote_" + vote.getId(), vote.getAnswers()[which]).apply();
                    }
                }).show();
    }

    /** Every module of the event is an LNS module: it opens on its list. */
    protected void openModule(LnsModule module) {
        replaceFragment(LnsListFragment.newInstance(module.getId(), null, false), "lns");
    }

    /** Shows the fragment in place of the current screen, on top of the back stack. */
    public void addFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag)
                .commit();
    }

    /** Shows the fragment as the only screen above the module list. */
    public void replaceFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        addFragment(fragment, tag);
    }

    /** One TopBarItemView per top-bar item of the event's config, in the top_bar_container. */
    private void showTopBar() {
        topBarView = new TopBarView(this);
        for (TopBarItem item : AppConfigHelper.getInstance(Application.getInstance().getEventId()).getTopBarItems()) {
            TopBarItemView itemView = new TopBarItemView(this);
            itemView.setType(item.type);
            itemView.setIcon(item.icon);
            itemView.setSelectedIcon(item.selectedIcon);
            itemView.setBackground(item.backgroundColor);
            itemView.setSelectedBackground(item.selectedBackgroundColor);
            itemView.setForeground(item.textColor);
            itemView.setTransparentBackground(item.transparent);
            itemView.setRedirect(item.redirect);
            itemView.setRedirectListener(this);
            itemView.setSearchViewListener(this, item.searchHint);
            itemView.layoutItem();
            topBarView.addItem(itemView, item);
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.top_bar_container);
        container.addView(topBarView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.top_bar_height)));
        container.setVisibility(View.VISIBLE);
    }

    /** The tablet top bar; null on a phone. */
    public TopBarView getTopBarView() {
        return topBarView;
    }

    /** The top bar's search field (kept from its search item); null when there is none. */
    public SearchView getTopBarSearchView() {
        return topBarSearchView;
    }

    @Override
    public void onSearchViewReady(SearchView searchView) {
        topBarSearchView = searchView;
    }

    /** Screens set the top bar's title with setTitle. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (topBarView != null) {
            topBarView.setTitle(title == null ? null : title.toString());
        }
    }

    /** The shown LNS list, asked by the top bar's filter and sort items. */
    public void setLnsListFilterSortClickListener(LnsListListener listener) {
        lnsListListener = listener;
    }

    /** Redirect types: 0 back to the module list, 3 the list's filters, 4 its sort. */
    @Override
    public void onRedirectViewClicked(View view, Redirect redirect) {
        Integer type = redirect.getType();
        if (type == null) {
            return;
        }
        if (type == 0) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (type == 3 && lnsListListener != null) {
            lnsListListener.toggleFilters();
        } else if (type == 4 && lnsListListener != null) {
            lnsListListener.toggleSort();
        }
    }

    /** Opens the profile screen (the current event's profile account); profileId is not used by it. */
    public void launchProfileFragment(String profileId, boolean addToBackStack, boolean animated) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        }
        transaction.replace(R.id.fragment_container, new ProfileFragment());
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }
}
