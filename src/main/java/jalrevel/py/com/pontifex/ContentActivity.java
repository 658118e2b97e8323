/*
 * Shows the home content cards as a list; tapping a card opens DetailContentActivity with that
 * card's id under CARD_ID_MESSAGE. The static isFirstActivityRun flag splits behavior: the first
 * instance created in the process starts DownloadHomeCategory with itself, and later instances
 * build the list straight from the static homeCards via setListAdapter. The action bar and the
 * three bottom-menu icons are set up the same way as on the other screens.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import jalrevel.py.com.pontifex.accesdata.DownloadHomeCategory;
import jalrevel.py.com.pontifex.adapters.ContentAdapter;

public class ContentActivity extends BaseActivity {

    /**
     * Static, so it lasts for the process; it is cleared before the download starts, so any
     * instance created afterwards goes straight to setListAdapter.
     */
    private static boolean isFirstActivityRun = true;

    public final static String CARD_ID_MESSAGE = "com.opentechla.pontifex.ContentActivity.CARD_ID_MESSAGE";

    private ContentAdapter contentAdapter;
    private ListView listViewContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        cxt=this;

        from = getIntent().getStringExtra("from");

        listViewContent = (ListView) findViewById(R.id.listViewContent);
        listViewContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter maps the tapped row position to the card id sent to the detail
                // screen.
                String cardId = contentAdapter.getContentId(position);
                Intent intent = new Intent(ContentActivity.this,
                        DetailContentActivity.class);
                intent.putExtra(CARD_ID_MESSAGE, cardId);
                startActivity(intent);
            }
        });


        //ACTIONBAR
        bar = getActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(R.color.classic_yellow)));
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayUseLogoEnabled(false);

            View lay = this.getLayoutInflater().inflate(
                    R.layout.action_bat_layout, null);
            TextView title_bar = (TextView) lay.findViewById(R.id.title);
            ImageView icon = (ImageView) lay.findViewById(R.id.icon_navbar);
            title_bar.setVisibility(TextView.VISIBLE);
            title_bar.setText(R.string.title_activity_content);
            icon.setVisibility(ImageView.GONE);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            bar.setCustomView(lay, layoutParams);
        }

        icon_bible_menu = (ImageView)findViewById(R.id.icon_bible_menu);
        icon_bible_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from is null-checked, so a launch without the "from" extra takes the restart
                // path: HomeActivity with CLEAR_TOP.
                if(from != null && from.equals("HomeActivity")){
                    finish();
                }else{
                    Intent i = new Intent(ContentActivity.this, HomeActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
            }
        });

        icon_places_menu = (ImageView)findViewById(R.id.icon_places_menu);
        icon_places_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ContentActivity.this, MapActivity.class);
                startActivity(i);
            }
        });

        icon_pigeon_menu = (ImageView)findViewById(R.id.icon_pigeon_menu);
        icon_pigeon_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so Back from MainActivity returns here.
                Intent i = new Intent(ContentActivity.this, MainActivity.class);
                startActivity(i);
            }
        });

        if (isFirstActivityRun) {
            isFirstActivityRun = false;
            new DownloadHomeCategory(this).execute();
        } else {
            setListAdapter();
        }
    }

    /**
     * Builds a new adapter on every call, and only when homeCards has at least one card; with an
     * empty list the ListView keeps its previous adapter, or none.
     */
    public void setListAdapter() {
        if (homeCards.size() > 0) {
            contentAdapter = new ContentAdapter(ContentActivity.this, homeCards);
            listViewContent.setAdapter(contentAdapter);
        }
    }
}
