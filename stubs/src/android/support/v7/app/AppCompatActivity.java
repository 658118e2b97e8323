// Stand-in for appcompat-v7's AppCompatActivity: a support FragmentActivity whose action bar is a Toolbar in its layout.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    private ActionBar mActionBar;

    public void setSupportActionBar(Toolbar toolbar) {
        mActionBar = new ActionBar(toolbar);
        mActionBar.setTitle(getTitle());
    }

    /**
     * Null until setSupportActionBar, even where the theme gives an action bar.
     */
    public ActionBar getSupportActionBar() {
        return mActionBar;
    }
}
