/*
 * Shows a video promotion screen with links out to another app. onCreateView picks a thumbnail URL
 * by screen size and density and starts GetThumbnail to download it off the main thread. When the
 * download succeeds, the tappable video frame is shown, and tapping it opens the video in the
 * YouTube standalone player. Other controls launch the external app or its store page, or store
 * the user's choice in default shared preferences and return to MainActivity.
 */
package com.garrorex.garrorex.myzone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.garrorex.garrorex.navigation.MainActivity;
import com.garrorex.lafitnesslib.R;

import java.net.URL;

public class MyZoneFragment extends Fragment {

    /**
     * Used both to build the thumbnail URL and to start the player, so the two refer to the same
     * video.
     */
    private final String VideoID = "eTs99nuq5yY";

    private FrameLayout playVideo;
    private ImageView thumbnail;
    private Button btnYes, btnMyZoneApp, btnPlay;
    private CheckBox chkNo;
    private ImageView playBtn;
    /**
     * Kept so onPause can cancel the download.
     */
    private AsyncTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its task reference, across configuration changes.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.myzone, container, false);

        playVideo = v.findViewById(R.id.frame_PlayVideo);
        thumbnail = v.findViewById(R.id.imageView_SearchClassVideo);
        btnYes = v.findViewById(R.id.btnYes);
        btnMyZoneApp = v.findViewById(R.id.btnMyZoneApp);
        btnPlay = v.findViewById(R.id.btnWatchVideo);
        chkNo = v.findViewById(R.id.chkNo);
        playBtn = v.findViewById(R.id.imageView_PlayVideo);

        String imageURL;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(metrics);
        int density = metrics.densityDpi;

        // smaller screens with lower density get the smaller thumbnail
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                < Configuration.SCREENLAYOUT_SIZE_LARGE && density < DisplayMetrics.DENSITY_XHIGH)
        {
            imageURL = "http://img.youtube.com/vi/" + VideoID + "/1.jpg";
        }
        else
        {
            imageURL = "http://img.youtube.com/vi/" + VideoID + "/0.jpg";
        }

        task = new GetThumbnail().execute(imageURL);
        // Hidden but still taking layout space until the download finishes; onPostExecute changes
        // it only on success.
        btnPlay.setVisibility(View.INVISIBLE);

        playVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The API key comes from the string resources, and the player runs as a separate
                // activity.
                Intent videoIntent = YouTubeStandalonePlayer.createVideoIntent(getActivity(),
                        getString(R.string.youtubeKey), VideoID);
                startActivity(videoIntent);
            }

        });
        btnYes.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
            }
        });
        chkNo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // The click has already toggled the box, so this is its new state. Either way, the
                // screen then returns home.
                boolean checked = ((CheckBox) view).isChecked();
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                editor.putBoolean("ShowMyZoneOptions", checked);
                editor.apply();
                returnToHome();
            }
        });
        btnMyZoneApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LaunchMyZone();
            }
        });
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videoIntent = YouTubeStandalonePlayer.createVideoIntent(getActivity(),
                        getString(R.string.youtubeKey), VideoID);
                startActivity(videoIntent);
            }
        });
        return v;
    }
    /**
     * getLaunchIntentForPackage returns null when the package is not installed, which selects the
     * store branch. Both intents get FLAG_ACTIVITY_NEW_TASK.
     */
    private void LaunchMyZone() {
        String appName = "com.myzone.myzoneble";
        PackageManager manager = getActivity().getPackageManager();

        Intent i = manager.getLaunchIntentForPackage(appName);
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            // app not installed, open its store page
            Intent viewIntent = new Intent(
                    "android.intent.action.VIEW", Uri.parse("market://details?id="
                    + appName));
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(viewIntent);

        }
    }
    /**
     * success is written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute
     * on the main thread after doInBackground returns, so no extra synchronization is used.
     */
    private class GetThumbnail extends AsyncTask<String, Void, Bitmap> {

        boolean success = false;

        @Override
        protected Bitmap doInBackground(String... urls) {

            try {

                URL url = new URL(urls[0]);
                // Any failure, such as no network or a malformed URL, is caught below and yields a
                // null bitmap.
                Bitmap bmp = BitmapFactory.decodeStream(url
                        .openConnection().getInputStream());
                success = true;

                return bmp;

            } catch (Exception e) {

                success = false;
                return null;
            }

        }

        protected void onPostExecute(Bitmap bmp) {

            // Runs even on failure and sets a null bitmap, which clears the image view.
            thumbnail.setImageBitmap(bmp);
            if (success) {
                btnPlay.setVisibility(View.GONE);
                playVideo.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the views are not
        // touched after this. cancel(true) also interrupts the download thread.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
        {
            task.cancel(true);
        }
    }

    private void returnToHome() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed rather than
        // left under the new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
