// Stand-in for appcompat-v7's ActionBar: passes the title to the Toolbar it wraps.
package android.support.v7.app;

import android.support.v7.widget.Toolbar;

public class ActionBar {

    private final Toolbar mToolbar;

    ActionBar(Toolbar toolbar) {
        mToolbar = toolbar;
    }

    public void setTitle(CharSequence title) {
        mToolbar.setTitle(title);
    }
}
