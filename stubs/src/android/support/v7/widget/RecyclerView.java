// Stand-in for recyclerview-v7's RecyclerView: one view per adapter item in a scrolling LinearLayout; touches go to the item-touch listeners.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static abstract class Adapter<VH extends ViewHolder> {
        RecyclerView mRecyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (mRecyclerView != null) mRecyclerView.rebuild();
        }
    }

    public static abstract class LayoutManager {
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    private final LinearLayout mItems;
    private final List<ViewHolder> mHolders = new ArrayList<ViewHolder>();
    private final List<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<OnItemTouchListener>();
    private OnItemTouchListener mActiveListener;
    private LinearLayoutManager mLayout;
    private Adapter mAdapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItems = new LinearLayout(context);
    }

    /**
     * The argument is ignored, unlike RecyclerView, where it lets layout skip resizing when the
     * adapter content changes.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        // Only a LinearLayoutManager is accepted; any other manager fails this cast, whereas
        // RecyclerView takes any LayoutManager.
        mLayout = (LinearLayoutManager) layout;
        mItems.setOrientation(mLayout.mOrientation);
        FrameLayout scroll = mLayout.mOrientation == LinearLayoutManager.HORIZONTAL
                ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroll.addView(mItems);
        addView(scroll);
        rebuild();
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        adapter.mRecyclerView = this;
        rebuild();
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        mItems.removeAllViews();
        mHolders.clear();
        if (mAdapter == null || mLayout == null) return;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // Each rebuild makes a fresh holder for every item and never recycles one. It always
            // passes view type 0, unlike RecyclerView, which passes the adapter's getItemViewType
            // for the position.
            ViewHolder holder = mAdapter.onCreateViewHolder(mItems, 0);
            mAdapter.onBindViewHolder(holder, i);
            mHolders.add(holder);
            mItems.addView(holder.itemView, mLayout.mReverseLayout ? 0 : i);
        }
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.add(listener);
    }

    /** The item view under the point (x, y), in this view's coordinates, or null. */
    public View findChildViewUnder(float x, float y) {
        View scroll = getChildAt(0);
        for (ViewHolder holder : mHolders) {
            View child = holder.itemView;
            float left = scroll.getLeft() - scroll.getScrollX() + child.getLeft();
            float top = scroll.getTop() - scroll.getScrollY() + child.getTop();
            if (x >= left && x < left + child.getWidth() && y >= top && y < top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /** The adapter position of an item view, or -1 when it is not one. */
    public int getChildAdapterPosition(View child) {
        for (int i = 0; i < mHolders.size(); i++) {
            if (mHolders.get(i).itemView == child) return i;
        }
        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) mActiveListener = null;
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            if (listener.onInterceptTouchEvent(this, e)) {
                mActiveListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mActiveListener == null) return false;
        mActiveListener.onTouchEvent(this, e);
        return true;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : mOnItemTouchListeners) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
