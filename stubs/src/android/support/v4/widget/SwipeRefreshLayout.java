// Stand-in for support-v4's SwipeRefreshLayout: a FrameLayout where a pull down from the top calls the listener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * Only a flag here: no spinner shows, unlike the support class.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
    }

    /**
     * Empty here; the support class sets the spinner's colours.
     */
    public void setColorSchemeResources(int... colorResIds) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pulled(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        pulled(ev);
        return true;
    }

    /** Ignored, as for a list child, so the pull is still seen once the list starts its drag. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** True once the finger, put down while the child was at its top, has moved 64dp down. */
    private boolean pulled(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean childCanScrollUp = getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
            mDownY = childCanScrollUp ? -1 : ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mDownY >= 0 && !mRefreshing
                && ev.getY() - mDownY > 64 * getResources().getDisplayMetrics().density) {
            mDownY = -1;
            mRefreshing = true;
            if (mListener != null) mListener.onRefresh();
            return true;
        }
        return false;
    }
}
