// Stand-in for Twitter Kit's TweetTimelineListAdapter: loads the timeline off the UI thread and shows each tweet's author, text and date in a TextView row.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the timeline once, off the UI thread, when constructed, and shows each tweet as a plain
 * TextView of author name, text and date; a failed fetch leaves the list empty, with no retry or
 * paging.
 */
public class TweetTimelineListAdapter extends BaseAdapter {

    private final Context mContext;
    private JSONArray mTweets = new JSONArray();

    public TweetTimelineListAdapter(Context context, final UserTimeline timeline) {
        mContext = context;
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... params) {
                try {
                    return timeline.fetch();
                } catch (Exception e) {
                    Log.e("TweetTimelineListAdapter", "timeline not loaded", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONArray tweets) {
                if (tweets != null) {
                    mTweets = tweets;
                    notifyDataSetChanged();
                }
            }
        }.execute();
    }

    @Override
    public int getCount() {
        return mTweets.length();
    }

    @Override
    public JSONObject getItem(int position) {
        return mTweets.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(mContext);
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
        }
        JSONObject tweet = getItem(position);
        row.setText(tweet.optJSONObject("user").optString("name") + "\n" + tweet.optString("text")
                + "\n" + tweet.optString("created_at"));
        return row;
    }
}
