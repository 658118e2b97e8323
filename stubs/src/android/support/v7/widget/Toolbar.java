// Stand-in for appcompat-v7's Toolbar: a horizontal LinearLayout that keeps its children and shows the title in a TextView first.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Toolbar extends LinearLayout {

    private final TextView mTitleView;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mTitleView = new TextView(context);
        addView(mTitleView);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }
}
