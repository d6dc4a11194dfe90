package com.rensavia.scanfragment;

public final class R {
   private R() {}

   public static final class attr {
      public static final int buttonSize = 2130968676;
      public static final int circleCrop = 2130968718;
      public static final int colorScheme = 2130968742;
      public static final int imageAspectRatio = 2130968924;
      public static final int imageAspectRatioAdjust = 2130968925;
      public static final int scopeUris = 2130969157;

      private attr() {}
   }

   public static final class id {
      public static final int adjust_height = 2131296339;
      public static final int adjust_width = 2131296340;
      public static final int auto = 2131296350;
      public static final int dark = 2131296515;
      public static final int graphicOverlay = 2131296613;
      public static final int icon_only = 2131296627;
      public static final int light = 2131296773;
      public static final int none = 2131296992;
      public static final int preview = 2131297019;
      public static final int standard = 2131297112;
      public static final int topLayout = 2131297355;
      public static final int wide = 2131297525;

      private id() {}
   }

   public static final class string {
      public static final int common_google_play_services_enable_button = 2131689572;
      public static final int common_google_play_services_enable_text = 2131689573;
      public static final int common_google_play_services_enable_title = 2131689574;
      public static final int common_google_play_services_install_button = 2131689575;
      public static final int common_google_play_services_install_text = 2131689576;
      public static final int common_google_play_services_install_title = 2131689577;
      public static final int common_google_play_services_notification_ticker = 2131689579;
      public static final int common_google_play_services_unknown_issue = 2131689580;
      public static final int common_google_play_services_unsupported_text = 2131689581;
      public static final int common_google_play_services_update_button = 2131689582;
      public static final int common_google_play_services_update_text = 2131689583;
      public static final int common_google_play_services_update_title = 2131689584;
      public static final int common_google_play_services_updating_text = 2131689585;
      public static final int common_google_play_services_wear_update_text = 2131689586;
      public static final int common_open_on_phone = 2131689587;
      public static final int common_signin_button_text = 2131689588;
      public static final int common_signin_button_text_long = 2131689589;

      private string() {}
   }

   public static final class styleable {
      public static final int LoadingImageView_circleCrop = 0;
      public static final int LoadingImageView_imageAspectRatio = 1;
      public static final int LoadingImageView_imageAspectRatioAdjust = 2;
      public static final int SignInButton_buttonSize = 0;
      public static final int SignInButton_colorScheme = 1;
      public static final int SignInButton_scopeUris = 2;
      public static final int[] LoadingImageView = new int[]{2130968718, 2130968924, 2130968925};
      public static final int[] SignInButton = new int[]{2130968676, 2130968742, 2130969157};
    
      private styleable() {}
   }

   public static final class layout {
      public static final int fragment_scan = 2131492990;

      private layout() {}
   }

   public static final class integer {
      public static final int google_play_services_version = 2131361801;

      private integer() {}
   }

   public static final class drawable {
      public static final int common_full_open_on_phone = 2131230932;
      public static final int common_google_signin_btn_icon_dark = 2131230933;
      public static final int common_google_signin_btn_icon_dark_focused = 2131230934;
      public static final int common_google_signin_btn_icon_dark_normal = 2131230935;
      public static final int common_google_signin_btn_icon_light = 2131230938;
      public static final int common_google_signin_btn_icon_light_focused = 2131230939;
      public static final int common_google_signin_btn_icon_light_normal = 2131230940;
      public static final int common_google_signin_btn_text_dark = 2131230942;
      public static final int common_google_signin_btn_text_dark_focused = 2131230943;
      public static final int common_google_signin_btn_text_dark_normal = 2131230944;
      public static final int common_google_signin_btn_text_light = 2131230947;
      public static final int common_google_signin_btn_text_light_focused = 2131230948;
      public static final int common_google_signin_btn_text_light_normal = 2131230949;

      private drawable() {}
   }

   public static final class dimen {
      public static final int activity_horizontal_margin = 2131165262;
      public static final int activity_vertical_margin = 2131165263;

      private dimen() {}
   }

   public static final class color {
      public static final int common_google_signin_btn_text_dark = 2131099840;
      public static final int common_google_signin_btn_text_dark_default = 2131099841;
      public static final int common_google_signin_btn_text_dark_disabled = 2131099842;
      public static final int common_google_signin_btn_text_dark_focused = 2131099843;
      public static final int common_google_signin_btn_text_dark_pressed = 2131099844;
      public static final int common_google_signin_btn_text_light = 2131099845;
      public static final int common_google_signin_btn_text_light_default = 2131099846;
      public static final int common_google_signin_btn_text_light_disabled = 2131099847;
      public static final int common_google_signin_btn_text_light_focused = 2131099848;
      public static final int common_google_signin_btn_text_light_pressed = 2131099849;

      private color() {}
   }
}
