// Stand-in for Twitter Kit's UserTimeline: reads a user's latest tweets from the Twitter API address (setting pontifex.twitter.url).
package com.twitter.sdk.android.tweetui;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class UserTimeline {

    private final String mScreenName;
    private final int mMaxItemsPerRequest = 30;

    UserTimeline(String screenName) {
        mScreenName = screenName;
    }

    /** Blocks on the network: call it off the UI thread. */
    JSONArray fetch() throws IOException, JSONException {
        String url = System.getProperty("pontifex.twitter.url", "https://api.twitter.com/1.1/")
                + "statuses/user_timeline.json?screen_name=" + URLEncoder.encode(mScreenName, "UTF-8")
                + "&count=" + mMaxItemsPerRequest;
        // Sends no OAuth credentials, unlike Twitter Kit's signed requests.
        Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
        try {
            return new JSONArray(scanner.hasNext() ? scanner.next() : "[]");
        } finally {
            scanner.close();
        }
    }

    public static class Builder {
        private String mScreenName;

        public Builder screenName(String screenName) {
            mScreenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(mScreenName);
        }
    }
}
