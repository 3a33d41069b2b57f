// Stand-in for the Twitter SDK's tweet composer (no registry serves that SDK): its builder starts
// an ACTION_SEND with the tweet's text, link and image, for whichever app the device offers.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    /** Builds and shows a tweet. */
    public static class Builder {
        private final Context context;
        private String text;
        private Uri image;
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        /** The tweet's text. */
        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** The tweet's image. */
        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        /** The tweet's link. */
        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        /** Shows the composer. */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            String tweet = text == null ? "" : text;
            if (url != null)
                tweet = tweet.isEmpty() ? url.toString() : tweet + " " + url;
            intent.putExtra(Intent.EXTRA_TEXT, tweet);
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            context.startActivity(intent);
        }
    }
}
