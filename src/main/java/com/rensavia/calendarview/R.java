package com.rensavia.calendarview;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int border_color = 2130968650;
        public static final int border_width = 2130968651;
        public static final int date_alignment = 2130968785;
        public static final int date_cellcolor_noncurrent = 2130968786;
        public static final int date_fontbold = 2130968787;
        public static final int date_fontcolor = 2130968788;
        public static final int date_fontcolor_noncurrent = 2130968789;
        public static final int date_fontcolor_weekend = 2130968790;
        public static final int date_fontsize = 2130968791;
        public static final int grid_color = 2130968890;
        public static final int grid_style = 2130968891;
        public static final int grid_width = 2130968892;
        public static final int header_background = 2130968894;
        public static final int header_fontbold = 2130968895;
        public static final int header_fontcolor = 2130968896;
        public static final int header_fontsize = 2130968897;
        public static final int mark_today = 2130969047;
        public static final int mark_todaycolor = 2130969048;
        public static final int mark_todaystyle = 2130969049;
        public static final int marked_day_line_width = 2130969050;
        public static final int marked_day_use_day_color = 2130969051;
        public static final int marked_daycolor = 2130969052;
        public static final int marked_daycurrentmonth = 2130969053;
        public static final int marked_dayfontcolor = 2130969054;
        public static final int marked_daystyle = 2130969055;
        public static final int marked_today_line_width = 2130969056;
        public static final int selected_cell_line_width = 2130969167;
        public static final int selected_cellcolor = 2130969168;
        public static final int selected_cellstyle = 2130969169;
        public static final int tap_color = 2130969235;
        public static final int text_fontbold = 2130969268;
        public static final int text_fontcolor = 2130969269;
        public static final int text_fontsize = 2130969270;
        public static final int wrap_text = 2130969344;
    }

    public static final class drawable {
        private drawable() {}

        public static final int calendar_view_today_icon = 2131230906;
    }

    public static final class id {
        private id() {}

        public static final int bold = 2131296360;
        public static final int center = 2131296476;
        public static final int centertop = 2131296479;
        public static final int circle = 2131296495;
        public static final int full = 2131296604;
        public static final int horizontal = 2131296622;
        public static final int icon = 2131296625;
        public static final int large = 2131296765;
        public static final int left = 2131296772;
        public static final int medium = 2131296891;
        public static final int none = 2131296992;
        public static final int outline = 2131297000;
        public static final int right = 2131297050;
        public static final int shade = 2131297089;
        public static final int small = 2131297095;
        public static final int spot = 2131297105;
        public static final int vertical = 2131297513;
        public static final int xlarge = 2131297530;
        public static final int xsmall = 2131297531;
        public static final int xxsmall = 2131297532;
        public static final int xxxsmall = 2131297533;
    }

    public static final class styleable {
        private styleable() {}

        public static final int g2_calendarview_border_color = 0;
        public static final int g2_calendarview_border_width = 1;
        public static final int g2_calendarview_date_alignment = 2;
        public static final int g2_calendarview_date_cellcolor_noncurrent = 3;
        public static final int g2_calendarview_date_fontbold = 4;
        public static final int g2_calendarview_date_fontcolor = 5;
        public static final int g2_calendarview_date_fontcolor_noncurrent = 6;
        public static final int g2_calendarview_date_fontcolor_weekend = 7;
        public static final int g2_calendarview_date_fontsize = 8;
        public static final int g2_calendarview_grid_color = 9;
        public static final int g2_calendarview_grid_style = 10;
        public static final int g2_calendarview_grid_width = 11;
        public static final int g2_calendarview_header_background = 12;
        public static final int g2_calendarview_header_fontbold = 13;
        public static final int g2_calendarview_header_fontcolor = 14;
        public static final int g2_calendarview_header_fontsize = 15;
        public static final int g2_calendarview_mark_today = 16;
        public static final int g2_calendarview_mark_todaycolor = 17;
        public static final int g2_calendarview_mark_todaystyle = 18;
        public static final int g2_calendarview_marked_day_line_width = 19;
        public static final int g2_calendarview_marked_day_use_day_color = 20;
        public static final int g2_calendarview_marked_daycolor = 21;
        public static final int g2_calendarview_marked_daycurrentmonth = 22;
        public static final int g2_calendarview_marked_dayfontcolor = 23;
        public static final int g2_calendarview_marked_daystyle = 24;
        public static final int g2_calendarview_marked_today_line_width = 25;
        public static final int g2_calendarview_selected_cell_line_width = 26;
        public static final int g2_calendarview_selected_cellcolor = 27;
        public static final int g2_calendarview_selected_cellstyle = 28;
        public static final int g2_calendarview_tap_color = 29;
        public static final int g2_calendarview_text_fontbold = 30;
        public static final int g2_calendarview_text_fontcolor = 31;
        public static final int g2_calendarview_text_fontsize = 32;
        public static final int g2_calendarview_wrap_text = 33;

        public static final int[] g2_calendarview = { 2130968650, 2130968651, 2130968785, 2130968786,
            2130968787, 2130968788, 2130968789, 2130968790, 2130968791, 2130968890,
            2130968891, 2130968892, 2130968894, 2130968895, 2130968896, 2130968897,
            2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
            2130969053, 2130969054, 2130969055, 2130969056, 2130969167, 2130969168,
            2130969169, 2130969235, 2130969268, 2130969269, 2130969270, 2130969344 };
    }
}
