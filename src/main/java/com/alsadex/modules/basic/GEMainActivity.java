package com.alsadex.modules.basic;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.dao.LnsModuleDao;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsModule;
import com.alsadex.modules.profile.ProfileFragment;

import java.util.List;

/**
 * Starts on a plain list of the current event's modules and holds the fragments opened from it
 * on its back stack; the list shows while the back stack is empty.
 */
public class GEMainActivity extends GEBaseActivity {

    private ListView moduleList;
    private List<LnsModule> modules;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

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
                    setTitle(R.string.app_name);
                }
            }
        });
    }

    protected void openModule(LnsModule module) {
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
