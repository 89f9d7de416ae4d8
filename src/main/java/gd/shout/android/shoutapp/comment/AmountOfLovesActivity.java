/*
 * Shows the profiles of the users whose ids arrive in the LOVE_LIST intent extra. onCreate starts
 * one EntityStore lookup per id. The callbacks collect the entities that are found and lower the
 * expected count for each one that is missing. Once the collected count matches, they build the
 * adapter and attach it to the list on the UI thread. The back button and system back both leave
 * with a slide-out animation.
 */
package gd.shout.android.shoutapp.comment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import gd.shout.android.shoutapp.R;
import gd.shout.android.shoutapp.api.CompletionListener;
import gd.shout.android.shoutapp.api.EntityStore;
import gd.shout.android.shoutapp.api.ShoutEntity;

import java.util.ArrayList;

public class AmountOfLovesActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public static final String LOVE_LIST = "love_list";
    private int numEntities;
    private ArrayList<ShoutEntity> shoutEntities;
    private ListView listView;
    private AmountOfLovesResultsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amount_of_loves_activity);

        ((ImageButton) findViewById(R.id.button_back)).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        ArrayList<String> userIds = getIntent().getStringArrayListExtra(LOVE_LIST);

        // numEntities is the number of results still expected to show: it starts at the id count
        // and drops for each lookup that returns null.
        numEntities = userIds == null ? 0 : userIds.size();
        shoutEntities = new ArrayList<ShoutEntity>(numEntities);
        if (userIds != null) {
            for (String id : userIds) {
                EntityStore.getInstance().getEntityById(id, new CompletionListener<ShoutEntity>() {
                    @Override
                    public void complete(ShoutEntity result) {
                        // Entities are added in the order callbacks arrive, not in ID order; the
                        // adapter sorts them anyway. One that can't be loaded (e.g. a deleted
                        // account) is left out.
                        if (result == null) {
                            numEntities--;
                        } else {
                            shoutEntities.add(result);
                        }
                        // Trace with 3 ids where one is missing: after the null, numEntities is 2,
                        // so the list is shown when the second entity is added, whichever order
                        // the callbacks arrive in. With no ids nothing is fetched and no adapter
                        // is ever set.
                        if (shoutEntities.size() == numEntities) {
                            adapter = new AmountOfLovesResultsAdapter(AmountOfLovesActivity.this,
                                    R.layout.amount_of_loves_row,
                                    shoutEntities);
                            // Only setAdapter is posted to the UI thread, since that is where the
                            // view must be changed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listView.setAdapter(adapter);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition holds the screen beneath while this one
        // slides out the bottom.
        overridePendingTransition(R.anim.anim_hold, R.anim.anim_fly_out_bottom);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
