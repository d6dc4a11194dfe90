/*
 * Maps identifiers to drawables and sets them on an ImageView. A string key selects social-link
 * icons, and an int code, mostly a Const constant, selects amenity and about-screen icons. An
 * unmatched key leaves the view's current image in place, so a recycled view keeps its old icon.
 * Several codes share one drawable, so changing a drawable affects every code that uses it.
 */
package com.garrorex.app;

import android.widget.ImageView;

import com.garrorex.lafitnesslib.R;

public class Thumbnails {

    /**
     * Matching is exact and case-sensitive. A null Id throws NullPointerException, because a Java
     * switch on a String rejects null.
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

    public static void getAmenitiyImage(ImageView v, int Id) {
    }

        /**
         * Each case label must be a compile-time constant distinct from the others, so no two
         * Const values used here may be equal, and none may equal the literals 17 or 2007.
         */
        public static void getImage(ImageView v, int Id) {


        switch (Id){
            // Racquetball and Squash share the court drawable; indoor and outdoor pools likewise
            // share one.
            case Const.icon_Racquetball:
                v.setImageResource(R.drawable.amen_rballcourt);
                break;
            case Const.icon_Squash:
                v.setImageResource(R.drawable.amen_rballcourt);
                break;
            case Const.icon_Basketball:
                v.setImageResource(R.drawable.amen_bballcourt);
                break;
            case Const.icon_Tennis:
                v.setImageResource(R.drawable.tennis);
                break;
            case Const.icon_Aerobics:
                v.setImageResource(R.drawable.amen_group_fitness);
                break;
            case Const.icon_SteamRoom:
                v.setImageResource(R.drawable.amen_steam);
                break;
            case Const.icon_HotStretchRoom:
                v.setImageResource(R.drawable.hotstretch);
                break;
            case Const.icon_Whirlpool:
                v.setImageResource(R.drawable.amen_whirl);
                break;
            case Const.icon_Sauna:
                v.setImageResource(R.drawable.amen_sauna);
                break;
            case Const.icon_OutdoorPool:
                v.setImageResource(R.drawable.amen_pool);
                break;
            case Const.icon_IndoorPool:
                v.setImageResource(R.drawable.amen_pool);
                break;
            case Const.icon_Towels:
                v.setImageResource(R.drawable.amen_towel);
                break;
            case Const.icon_KidsKlub:
                v.setImageResource(R.drawable.amen_kids);
                break;
            case Const.icon_CyclingRoom:
                v.setImageResource(R.drawable.amen_cyclingrm);
                break;
            case Const.icon_YogaRoom:
                v.setImageResource(R.drawable.yoga);
                break;
            case Const.icon_JuiceBar:
                v.setImageResource(R.drawable.amen_juice);
                break;
            // Code 17 is matched but sets nothing, so the previous image stays, as for an unknown
            // code.
            case 17:
                break;
            case Const.icon_WiFi:
                v.setImageResource(R.drawable.amen_wifi);
                break;
            case Const.icon_PersonalTraining:
                v.setImageResource(R.drawable.amen_personal_training);
                break;
            case Const.icon_Pilates:
                v.setImageResource(R.drawable.amen_pilates);
                break;
            case Const.icon_Stretch:
                v.setImageResource(R.drawable.amen_stretch);
                break;
            // PTUnlimited reuses the personal training drawable.
            case Const.icon_PTUnlimited:
                v.setImageResource(R.drawable.amen_personal_training);
                break;
            case Const.icon_Hiit:
                v.setImageResource(R.drawable.amen_hiit);
                break;
            case Const.icon_HotYoga:
                v.setImageResource(R.drawable.amen_hotyoga);
                break;
            // The Esp variants reuse the drawables of their base amenities.
            case Const.icon_EspAerobics:
                v.setImageResource(R.drawable.amen_group_fitness);
                break;
            case Const.icon_EspIndoorPool:
                v.setImageResource(R.drawable.amen_pool);
                break;
            case Const.icon_EspWhirlpool:
                v.setImageResource(R.drawable.amen_whirl);
                break;
            case Const.icon_EspCyclingRoom:
                v.setImageResource(R.drawable.amen_cyclingrm);
                break;
            case Const.icon_EspBasketball:
                v.setImageResource(R.drawable.amen_bballcourt);
                break;
            case Const.icon_GroupTraining:
                v.setImageResource(R.drawable.amen_group_training);
                break;
            case Const.icon_NCFit:
                v.setImageResource(R.drawable.amen_ncfit);
                break;

            // MemberService and ContactUs share the same drawable.
            case Const.icon_MemberService:
                v.setImageResource(R.drawable.about_memserv);
                break;

            case Const.icon_ContactUs:
                v.setImageResource(R.drawable.about_memserv);
                break;

            case Const.icon_ShareThisApp:
                v.setImageResource(R.drawable.about_share);
                break;

            case Const.icon_ReviewThisApp:
                v.setImageResource(R.drawable.about_review);
                break;

            case Const.icon_PrivacyPolicy:
                v.setImageResource(R.drawable.about_privacy);
                break;

            case Const.icon_Terms:
                v.setImageResource(R.drawable.about_terms);
                break;

            // Maps to the same share drawable as icon_ShareThisApp.
            case 2007:
                v.setImageResource(R.drawable.about_share);
                break;

        }


    }


}
