package com.garrorex.app;

import android.widget.ImageView;

import com.garrorex.lafitnesslib.R;

public class Thumbnails {

    /**
     * Sets the icon for a social link key; an unknown key leaves the view unchanged.
     */
    public static void getImage(ImageView v, String Id) {
        switch (Id) {
            case "buzz_URL_Blog":
                v.setImageResource(R.drawable.blog_icon);
                break;
            case "buzz_URL_Instagram":
                v.setImageResource(R.drawable.instagram_icon);
                break;
            case "buzz_URL_Twitter":
                v.setImageResource(R.drawable.twitter_icon);
                break;
            case "buzz_URL_Facebook":
                v.setImageResource(R.drawable.facebook_icon);
                break;
            case "buzz_URL_YouTube":
                v.setImageResource(R.drawable.youtube_icon);
                break;
            case "buzz_URL_Google":
                v.setImageResource(R.drawable.google_plus_icon);
                break;
            case "buzz_URL_Podcast":
                v.setImageResource(R.drawable.podcast_icon);
                break;

        }

    }

    /**
     * Does nothing; amenity icons are set by getImage(ImageView, int).
     */
    public static void getAmenitiyImage(ImageView v, int Id) {
    }

        /**
         * Sets the icon for an amenity or about-screen item id, and an id with no case leaves the
         * image unchanged.
         */
        public static void getImage(ImageView v, int Id) {


        // Several ids share one drawable, e.g. 1 and 2 both show the racquetball court and 10, 11
        // and 32 the pool.
        switch (Id){
            case 1:
                v.setImageResource(R.drawable.amen_rballcourt);
                break;
            case 2:
                v.setImageResource(R.drawable.amen_rballcourt);
                break;
            case 3:
                v.setImageResource(R.drawable.amen_bballcourt);
                break;
            case 4:
                v.setImageResource(R.drawable.tennis);
                break;
            case 5:
                v.setImageResource(R.drawable.amen_group_fitness);
                break;
            case 6:
                v.setImageResource(R.drawable.amen_steam);
                break;
            case 7:
                v.setImageResource(R.drawable.hotstretch);
                break;
            case 8:
                v.setImageResource(R.drawable.amen_whirl);
                break;
            case 9:
                v.setImageResource(R.drawable.amen_sauna);
                break;
            case 10:
                v.setImageResource(R.drawable.amen_pool);
                break;
            case 11:
                v.setImageResource(R.drawable.amen_pool);
                break;
            case 12:
                v.setImageResource(R.drawable.amen_towel);
                break;
            case 13:
                v.setImageResource(R.drawable.amen_kids);
                break;
            case 14:
                v.setImageResource(R.drawable.amen_cyclingrm);
                break;
            case 15:
                v.setImageResource(R.drawable.yoga);
                break;
            case 16:
                v.setImageResource(R.drawable.amen_juice);
                break;
            // Id 17 is known but has no icon, so the view keeps what it already shows.
            case 17:
                break;
            case 18:
                v.setImageResource(R.drawable.amen_wifi);
                break;
            case 19:
                v.setImageResource(R.drawable.amen_personal_training);
                break;
            case 22:
                v.setImageResource(R.drawable.amen_pilates);
                break;
            case 23:
                v.setImageResource(R.drawable.amen_stretch);
                break;
            case 24:
                v.setImageResource(R.drawable.amen_personal_training);
                break;
            case 25:
                v.setImageResource(R.drawable.amen_hiit);
                break;
            case 26:
                v.setImageResource(R.drawable.amen_hotyoga);
                break;
            case 31:
                v.setImageResource(R.drawable.amen_group_fitness);
                break;
            case 32:
                v.setImageResource(R.drawable.amen_pool);
                break;
            case 33:
                v.setImageResource(R.drawable.amen_whirl);
                break;
            case 34:
                v.setImageResource(R.drawable.amen_cyclingrm);
                break;
            case 35:
                v.setImageResource(R.drawable.amen_bballcourt);
                break;
            case 36:
                v.setImageResource(R.drawable.amen_group_training);
                break;
            case 38:
                v.setImageResource(R.drawable.amen_ncfit);
                break;

            // Ids from 2001 up are about-screen entries, not amenities.
            case 2001:
                v.setImageResource(R.drawable.about_memserv);
                break;

            case 2002:
                v.setImageResource(R.drawable.about_memserv);
                break;

            case 2003:
                v.setImageResource(R.drawable.about_share);
                break;

            case 2004:
                v.setImageResource(R.drawable.about_review);
                break;

            case 2005:
                v.setImageResource(R.drawable.about_privacy);
                break;

            case 2006:
                v.setImageResource(R.drawable.about_terms);
                break;

            case 2007:
                v.setImageResource(R.drawable.about_share);
                break;

        }


    }


}
