package com.rensavia.graphview;

public final class R {
   private R() {}

   public static final class attr {
      public static final int background_color = 2130968637;
      public static final int barchart_separation = 2130968639;
      public static final int border_color = 2130968650;
      public static final int border_width = 2130968651;
      public static final int graph_type = 2130968889;
      public static final int horizontal_grid = 2130968910;
      public static final int horizontal_grid_color = 2130968911;
      public static final int horizontal_grid_lines = 2130968912;
      public static final int horizontal_lines_per_in = 2130968913;
      public static final int line_chart_show_nodes = 2130969027;
      public static final int scale_barchart = 2130969156;
      public static final int vertical_grid = 2130969321;
      public static final int vertical_grid_color = 2130969322;
      public static final int vertical_grid_lines = 2130969323;
      public static final int vertical_lines_per_in = 2130969324;
      public static final int x_axis_label_color = 2130969345;
      public static final int x_axis_label_fontsize = 2130969346;
      public static final int x_axis_labels = 2130969347;
      public static final int x_axis_title = 2130969348;
      public static final int x_axis_title_color = 2130969349;
      public static final int x_axis_title_fontsize = 2130969350;
      public static final int x_label_point = 2130969351;
      public static final int x_point_label_color = 2130969352;
      public static final int x_point_label_fontsize = 2130969353;
      public static final int y_axis_label_color = 2130969354;
      public static final int y_axis_label_fontsize = 2130969355;
      public static final int y_axis_labels = 2130969356;
      public static final int y_axis_title = 2130969357;
      public static final int y_axis_title_color = 2130969358;
      public static final int y_axis_title_fontsize = 2130969359;
      public static final int y_label_point = 2130969360;
      public static final int y_point_label_color = 2130969361;
      public static final int y_point_label_fontsize = 2130969362;
      public static final int zero_base_x_axis = 2130969364;
      public static final int zero_base_y_axis = 2130969365;
   

      private attr() {}
   }

   public static final class id {
      public static final int bar = 2131296354;
      public static final int line = 2131296774;
      public static final int none = 2131296992;
      public static final int normal = 2131296993;
      public static final int scatter = 2131297063;
      public static final int small = 2131297095;
      public static final int smooth = 2131297097;

      private id() {}
   }

   public static final class string {
      public static final int app_name = 2131689537;
   
      private string() {}
   }

   public static final class styleable {
      public static final int g2Graphview_background_color = 0;
      public static final int g2Graphview_barchart_separation = 1;
      public static final int g2Graphview_border_color = 2;
      public static final int g2Graphview_border_width = 3;
      public static final int g2Graphview_graph_type = 4;
      public static final int g2Graphview_horizontal_grid = 5;
      public static final int g2Graphview_horizontal_grid_color = 6;
      public static final int g2Graphview_horizontal_grid_lines = 7;
      public static final int g2Graphview_horizontal_lines_per_in = 8;
      public static final int g2Graphview_line_chart_show_nodes = 9;
      public static final int g2Graphview_scale_barchart = 10;
      public static final int g2Graphview_vertical_grid = 11;
      public static final int g2Graphview_vertical_grid_color = 12;
      public static final int g2Graphview_vertical_grid_lines = 13;
      public static final int g2Graphview_vertical_lines_per_in = 14;
      public static final int g2Graphview_x_axis_label_color = 15;
      public static final int g2Graphview_x_axis_label_fontsize = 16;
      public static final int g2Graphview_x_axis_labels = 17;
      public static final int g2Graphview_x_axis_title = 18;
      public static final int g2Graphview_x_axis_title_color = 19;
      public static final int g2Graphview_x_axis_title_fontsize = 20;
      public static final int g2Graphview_x_label_point = 21;
      public static final int g2Graphview_x_point_label_color = 22;
      public static final int g2Graphview_x_point_label_fontsize = 23;
      public static final int g2Graphview_y_axis_label_color = 24;
      public static final int g2Graphview_y_axis_label_fontsize = 25;
      public static final int g2Graphview_y_axis_labels = 26;
      public static final int g2Graphview_y_axis_title = 27;
      public static final int g2Graphview_y_axis_title_color = 28;
      public static final int g2Graphview_y_axis_title_fontsize = 29;
      public static final int g2Graphview_y_label_point = 30;
      public static final int g2Graphview_y_point_label_color = 31;
      public static final int g2Graphview_y_point_label_fontsize = 32;
      public static final int g2Graphview_zero_base_x_axis = 33;
      public static final int g2Graphview_zero_base_y_axis = 34;
      public static final int[] g2Graphview = new int[]{2130968637, 2130968639, 2130968650, 2130968651, 2130968889, 2130968910, 2130968911, 2130968912, 2130968913, 2130969027, 2130969156, 2130969321, 2130969322, 2130969323, 2130969324, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969352, 2130969353, 2130969354, 2130969355, 2130969356, 2130969357, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969364, 2130969365};
    
      private styleable() {}
   }
}
