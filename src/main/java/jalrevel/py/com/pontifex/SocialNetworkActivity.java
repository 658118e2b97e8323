/*
 * Shows a tabbed social screen with News, Twitter and Youtube fragments under a custom yellow
 * action bar titled Redes Sociales. The Twitter kit is initialised through Fabric before the tabs
 * are added, and TabManager hosts each fragment in realtabcontent. After the first tab is made
 * current, the News fragment is asked to load its list. When the screen is opened from a
 * notification, the news id passed in the intent is handed to that fragment.
 */
package jalrevel.py.com.pontifex;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import jalrevel.py.com.pontifex.TabFragments.NewsFragment;
import jalrevel.py.com.pontifex.TabFragments.TwitterFragment;
import jalrevel.py.com.pontifex.TabFragments.YoutubeFragment;
import jalrevel.py.com.pontifex.util.CustomApplication;
import jalrevel.py.com.pontifex.util.TabManager;

public class SocialNetworkActivity extends FragmentActivity {
    /**
     * Intent extra key for the id, as a string, of the news item a notification points to.
     */
    public static String SHOW_NEWS_WITH_ID = "jalrevel.py.com.pontifex.show_news_with_id";
    LayoutInflater inflater;
    protected ActionBar bar;
    protected Context cxt;
    protected CustomApplication app;
    protected ImageView icon_bible_menu;
    protected ImageView icon_places_menu;
    protected ImageView icon_pigeon_menu;
    private TabHost mTabHost;
    TabManager mTabManager;
    /**
     * Source screen read from the intent; the value Notification switches the news load to a
     * specific item.
     */
    protected String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_networks_activity_lay);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bar = this.getActionBar();
        cxt = this.getApplicationContext();
        TwitterAuthConfig authConfig = new TwitterAuthConfig("consumerKey", "consumerSecret");
        // Fabric is set up with the Twitter core and tweet UI kits before any tab fragment is
        // created.
        Fabric.with(this, new TwitterCore(authConfig), new TweetUi());

        // getActionBar returns null when the theme gives no action bar, and then the bar styling
        // is skipped.
        if (bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.classic_yellow)));
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayShowCustomEnabled(true);
            bar.setDisplayUseLogoEnabled(false);
            // The custom view replaces the built-in title and home icon, which are switched off
            // above; its icon is hidden, so only the text shows.
            View lay = getLayoutInflater().inflate(R.layout.action_bat_layout, null);
            TextView title_bar = (TextView) lay.findViewById(R.id.title);
            ImageView icon = (ImageView) lay.findViewById(R.id.icon_navbar);
            title_bar.setVisibility(View.VISIBLE);
            title_bar.setText("Redes Sociales");
            icon.setVisibility(View.GONE);
            ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            bar.setCustomView(lay, layoutParams);
        }

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        // Each tag is both the tab key and the lookup key used below: News, Twitter and Youtube.
        mTabManager = new TabManager(this, mTabHost, R.id.realtabcontent);
        mTabManager.addTab(mTabHost.newTabSpec("News").setIndicator(createTabView(mTabHost.getContext(), "News", "news")), NewsFragment.class, null);
        mTabManager.addTab(mTabHost.newTabSpec("Twitter").setIndicator(createTabView(mTabHost.getContext(), "Twitter", "twitter")), TwitterFragment.class, null);
        mTabManager.addTab(mTabHost.newTabSpec("Youtube").setIndicator(createTabView(mTabHost.getContext(), "Youtube", "youtube")), YoutubeFragment.class, null);

        mTabHost.setCurrentTab(0);

        // The fragment is read from the tab manager's map under the News tag after tab 0 has been
        // made current.
        NewsFragment nf = (NewsFragment) mTabManager.mTabs.get("News").fragment;
        from = getIntent().getStringExtra(HomeActivity.FROM_ACTIVITY_MSG);
        if (from != null && from.equals("Notification")) {
            // The id arrives as a string extra, so "42" becomes 42; a missing or non-numeric extra
            // throws NumberFormatException.
            int newsId = Integer.valueOf(getIntent().getStringExtra(SHOW_NEWS_WITH_ID));
            Log.d("newsId", "from notification: " + newsId);
            nf.getNews(true, newsId);
        } else {
            nf.getNews(false, 0);
        }
    }

    /**
     * Inflates the tabs_bg layout and sets only its image, looked up by name as img plus _ico, so
     * twitter loads twitter_ico. getIdentifier gives 0 when no such drawable exists.
     */
    private static View createTabView(final Context context, final String text, String img) {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        final ImageView iv = (ImageView) view.findViewById(R.id.tab_image);
        int idImg = context.getResources().getIdentifier(img + "_ico",
                "drawable", context.getApplicationContext().getPackageName());
        iv.setImageResource(idImg);
        return view;
    }

}
