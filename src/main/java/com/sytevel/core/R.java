package com.sytevel.core;

public final class R {
    public static final class array {
        public static final int mini_progression_stat_names=2131623948;
        public static final int mini_progression_stat_types=2131623949;
        public static final int mini_season_leaders_kayak_formats=2131623950;
        public static final int mini_season_leaders_kayak_names=2131623951;
        public static final int mini_season_leaders_kayak_types=2131623952;
        public static final int mini_season_leaders_kite_formats=2131623953;
        public static final int mini_season_leaders_kite_names=2131623954;
        public static final int mini_season_leaders_kite_types=2131623955;
        public static final int mini_season_leaders_mountain_bike_formats=2131623956;
        public static final int mini_season_leaders_mountain_bike_names=2131623957;
        public static final int mini_season_leaders_mountain_bike_types=2131623958;
        public static final int mini_season_leaders_skier_formats=2131623959;
        public static final int mini_season_leaders_skier_names=2131623960;
        public static final int mini_season_leaders_skier_types=2131623961;
        public static final int mini_season_leaders_snow_formats=2131623962;
        public static final int mini_season_leaders_snow_names=2131623963;
        public static final int mini_season_leaders_snow_types=2131623964;
        public static final int mini_season_leaders_snowboarder_formats=2131623965;
        public static final int mini_season_leaders_snowboarder_names=2131623966;
        public static final int mini_season_leaders_snowboarder_types=2131623967;
        public static final int mini_season_leaders_sup_race_formats=2131623968;
        public static final int mini_season_leaders_sup_race_names=2131623969;
        public static final int mini_season_leaders_sup_race_types=2131623970;
        public static final int mini_season_leaders_sup_surf_formats=2131623971;
        public static final int mini_season_leaders_sup_surf_names=2131623972;
        public static final int mini_season_leaders_sup_surf_types=2131623973;
        public static final int mini_season_leaders_surfing_formats=2131623974;
        public static final int mini_season_leaders_surfing_names=2131623975;
        public static final int mini_season_leaders_surfing_types=2131623976;
        public static final int mini_season_leaders_wake_formats=2131623977;
        public static final int mini_season_leaders_wake_names=2131623978;
        public static final int mini_season_leaders_wake_types=2131623979;
        public static final int mini_season_leaders_wind_formats=2131623980;
        public static final int mini_season_leaders_wind_names=2131623981;
        public static final int mini_season_leaders_wind_types=2131623982;
        public static final int season_leaders_kayak_formats=2131624057;
        public static final int season_leaders_kayak_names=2131624058;
        public static final int season_leaders_kayak_types=2131624059;
        public static final int season_leaders_kite_formats=2131624060;
        public static final int season_leaders_kite_names=2131624061;
        public static final int season_leaders_kite_types=2131624062;
        public static final int season_leaders_mountain_bike_formats=2131624063;
        public static final int season_leaders_mountain_bike_names=2131624064;
        public static final int season_leaders_mountain_bike_types=2131624065;
        public static final int season_leaders_skier_formats=2131624066;
        public static final int season_leaders_skier_names=2131624067;
        public static final int season_leaders_skier_types=2131624068;
        public static final int season_leaders_snow_formats=2131624069;
        public static final int season_leaders_snow_names=2131624070;
        public static final int season_leaders_snow_types=2131624071;
        public static final int season_leaders_snowboarder_formats=2131624072;
        public static final int season_leaders_snowboarder_names=2131624073;
        public static final int season_leaders_snowboarder_types=2131624074;
        public static final int season_leaders_sup_race_formats=2131624075;
        public static final int season_leaders_sup_race_names=2131624076;
        public static final int season_leaders_sup_race_types=2131624077;
        public static final int season_leaders_sup_surf_formats=2131624078;
        public static final int season_leaders_sup_surf_names=2131624079;
        public static final int season_leaders_sup_surf_types=2131624080;
        public static final int season_leaders_surfing_formats=2131624081;
        public static final int season_leaders_surfing_names=2131624082;
        public static final int season_leaders_surfing_types=2131624083;
        public static final int season_leaders_wake_formats=2131624084;
        public static final int season_leaders_wake_names=2131624085;
        public static final int season_leaders_wake_types=2131624086;
        public static final int season_leaders_wind_formats=2131624087;
        public static final int season_leaders_wind_names=2131624088;
        public static final int season_leaders_wind_types=2131624089;
    }

    public static final class attr {
        public static final int shadowColor=2130772318;
        public static final int shadowDx=2130772316;
        public static final int shadowDy=2130772317;
        public static final int shadowRadius=2130772315;
    }

    public static final class drawable {
        public static final int ar_actionbar_icon=2130837722;
    }

    public static final class string {
        public static final int app_name=2131296334;
        public static final int default_value=2131296396;
        public static final int main_bluetooth_not_enabled_body=2131296475;
        public static final int main_bluetooth_not_enabled_title=2131296476;
        public static final int root_dir=2131296595;
        public static final int units_angle=2131296798;
        public static final int units_imperial_distance=2131296799;
        public static final int units_imperial_height=2131296800;
        public static final int units_imperial_hours=2131296801;
        public static final int units_imperial_large_surf_distance=2131296802;
        public static final int units_imperial_minutes=2131296803;
        public static final int units_imperial_seconds=2131296804;
        public static final int units_imperial_small_surf_distance=2131296805;
        public static final int units_imperial_speed=2131296806;
        public static final int units_imperial_vertical=2131296807;
        public static final int units_metric_distance=2131296808;
        public static final int units_metric_height=2131296809;
        public static final int units_metric_hours=2131296810;
        public static final int units_metric_large_surf_distance=2131296811;
        public static final int units_metric_minutes=2131296812;
        public static final int units_metric_seconds=2131296813;
        public static final int units_metric_small_surf_distance=2131296814;
        public static final int units_metric_speed=2131296815;
        public static final int units_metric_vertical=2131296816;
    }

    public static final class styleable {
        public static final int[] TextViewShadowDips=new int[]{2130772315, 2130772316, 2130772317, 2130772318};
        public static final int TextViewShadowDips_shadowColor=3;
        public static final int TextViewShadowDips_shadowDx=1;
        public static final int TextViewShadowDips_shadowDy=2;
        public static final int TextViewShadowDips_shadowRadius=0;
    }
}
