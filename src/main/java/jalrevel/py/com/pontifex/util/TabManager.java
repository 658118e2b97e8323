package jalrevel.py.com.pontifex.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * Shows each tab's fragment in the container: created the first time its tab is selected, then
 * hidden and shown again, keeping its view. The transaction runs at once, so the fragment
 * exists as soon as the tab is selected.
 */
public class TabManager implements TabHost.OnTabChangeListener {

    private final FragmentActivity mActivity;
    private final TabHost mTabHost;
    private final int mContainerId;
    /**
     * Keyed by tab tag; a repeated tag replaces the earlier entry.
     */
    public final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
    private TabInfo mLastTab;

    public static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        public Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    public TabManager(FragmentActivity activity, TabHost tabHost, int containerId) {
        mActivity = activity;
        mTabHost = tabHost;
        mContainerId = containerId;
        mTabHost.setOnTabChangedListener(this);
    }

    /**
     * The first tab added is selected by TabHost itself, which creates its fragment.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The TabHost needs a content view per tab; an empty one, since the fragment is the content
        tabSpec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(mActivity);
            }
        });
        String tag = tabSpec.getTag();
        // Stored before mTabHost.addTab, because adding the first tab selects it and calls
        // onTabChanged, which looks the tag up in this map.
        mTabs.put(tag, new TabInfo(tag, clss, args));
        mTabHost.addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        // tabId must be a tag added through addTab; any other tag gives null here.
        TabInfo newTab = mTabs.get(tabId);
        // Selecting the tab that is already current does nothing.
        if (mLastTab != newTab) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.hide(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                // The fragment is built from the class name and args that were given to addTab,
                // and its tag is the tab's tag.
                newTab.fragment = Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
            mLastTab = newTab;
            // commit throws IllegalStateException if the activity has already saved its state.
            ft.commit();
            mActivity.getSupportFragmentManager().executePendingTransactions();
        }
    }
}
