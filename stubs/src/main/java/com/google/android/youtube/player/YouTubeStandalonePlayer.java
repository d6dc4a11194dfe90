// Stand-in for the YouTube Android player API, which is not served here: the intent it makes
// opens the video's web page (https://www.youtube.com/watch?v=ID) in whatever app views it. The
// developer key is only needed by the real player and is not used.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    private YouTubeStandalonePlayer() {
    }

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        // Key ignored; the real one opens YouTube's player.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
    }
}
