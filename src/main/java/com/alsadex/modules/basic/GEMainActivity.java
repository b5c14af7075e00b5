package com.alsadex.modules.basic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsadex.Application;
import com.alsadex.dao.LnsModuleDao;
import com.alsadex.dispatch.handlers.ModuleDispatcher;
import com.alsadex.entities.VoteEntity;
import com.alsadex.miptvshow.R;
import com.alsadex.models.LnsModule;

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
            LnsModule module = Application.getInstance().getDaoSession(Application.getInstance().getEventId())
                    .getLnsModuleDao().load(intent.getStringExtra(ModuleDispatcher.KEY_MODULE_ID));
            if (module != null) {
                openModule(module);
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

    protected void openModule(LnsModule module) {
    }
}
