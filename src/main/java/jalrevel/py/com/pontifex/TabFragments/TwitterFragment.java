package jalrevel.py.com.pontifex.TabFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

import jalrevel.py.com.pontifex.R;

/**
 * Lists the latest tweets of @Pontifex_es; Fabric must already be set up by SocialNetworkActivity.
 */
public class TwitterFragment extends Fragment {
    /**
     * Set again on every onCreateView, so it always belongs to the current view.
     */
    ListView list_tweets;
    TweetTimelineListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.twitter_list, container, false);
        list_tweets = (ListView) result.findViewById(R.id.list_tweets);

        // The adapter loads the timeline itself, each time the view is recreated.
        UserTimeline userTimeline = new UserTimeline.Builder().screenName("Pontifex_es").build();
        // getActivity() is non-null here, since onCreateView only runs while the fragment is
        // attached.
        mAdapter = new TweetTimelineListAdapter(getActivity(), userTimeline);
        list_tweets.setAdapter(mAdapter);
        return result;
    }
}
