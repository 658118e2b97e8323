// Stand-in for Twitter Kit's TweetUi: the Fabric kit for the tweet views (UserTimeline, TweetTimelineListAdapter).
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {
}
