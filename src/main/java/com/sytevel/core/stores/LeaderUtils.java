/*
 * Maps a sport key to the three string-array resource ids of its mini season-leaders lists, and
 * reads those arrays when asked. getSubSportMiniResource tries the given sport type first, then
 * the app's sport. getMiniResource does the case-insensitive lookup and returns null for any key
 * it has no arrays for. SubSportResource holds only the ids and reads each array from a Context on
 * request.
 */
package com.sytevel.core.stores;

import android.content.Context;

import com.sytevel.core.R;

import java.util.Locale;

/**
 * Picks the mini season-leaders arrays (stat types, formats and names, in matching order) of a
 * sport.
 */
public class LeaderUtils {

    /**
     * A null or unknown sportType falls back to the app's sport, where "surf" means the surfing
     * arrays.
     */
    public static SubSportResource getSubSportMiniResource(String sportType, Context context, String appSport) {
        // A listed sportType wins in any case, whatever appSport is: "Kayak" gives the kayak
        // arrays.
        SubSportResource resource = getMiniResource(sportType);
        if (resource == null) {
            // Only an appSport of "surf" (any case) is renamed; others are looked up as given. If
            // appSport is null or unlisted too, the method returns null, so callers must handle a
            // null resource. Example: sportType "sup" with appSport "SURF" gives the surfing
            // arrays.
            resource = getMiniResource("surf".equalsIgnoreCase(appSport) ? "surfing" : appSport);
        }
        return resource;
    }

    private static SubSportResource getMiniResource(String sport) {
        if (sport == null) {
            return null;
        }
        switch (sport.toLowerCase(Locale.US)) {
            case "kayak":
                return new SubSportResource(R.array.mini_season_leaders_kayak_types,
                        R.array.mini_season_leaders_kayak_formats, R.array.mini_season_leaders_kayak_names);
            case "kite":
                return new SubSportResource(R.array.mini_season_leaders_kite_types,
                        R.array.mini_season_leaders_kite_formats, R.array.mini_season_leaders_kite_names);
            case "mountain_bike":
                return new SubSportResource(R.array.mini_season_leaders_mountain_bike_types,
                        R.array.mini_season_leaders_mountain_bike_formats, R.array.mini_season_leaders_mountain_bike_names);
            case "skier":
                return new SubSportResource(R.array.mini_season_leaders_skier_types,
                        R.array.mini_season_leaders_skier_formats, R.array.mini_season_leaders_skier_names);
            case "snow":
                return new SubSportResource(R.array.mini_season_leaders_snow_types,
                        R.array.mini_season_leaders_snow_formats, R.array.mini_season_leaders_snow_names);
            case "snowboarder":
                return new SubSportResource(R.array.mini_season_leaders_snowboarder_types,
                        R.array.mini_season_leaders_snowboarder_formats, R.array.mini_season_leaders_snowboarder_names);
            case "sup_race":
                return new SubSportResource(R.array.mini_season_leaders_sup_race_types,
                        R.array.mini_season_leaders_sup_race_formats, R.array.mini_season_leaders_sup_race_names);
            case "sup_surf":
                return new SubSportResource(R.array.mini_season_leaders_sup_surf_types,
                        R.array.mini_season_leaders_sup_surf_formats, R.array.mini_season_leaders_sup_surf_names);
            case "surfing":
                return new SubSportResource(R.array.mini_season_leaders_surfing_types,
                        R.array.mini_season_leaders_surfing_formats, R.array.mini_season_leaders_surfing_names);
            case "wake":
                return new SubSportResource(R.array.mini_season_leaders_wake_types,
                        R.array.mini_season_leaders_wake_formats, R.array.mini_season_leaders_wake_names);
            case "wind":
                return new SubSportResource(R.array.mini_season_leaders_wind_types,
                        R.array.mini_season_leaders_wind_formats, R.array.mini_season_leaders_wind_names);
            default:
                return null;
        }
    }

    /**
     * Keeps only resource ids, and each getter reads its array again from the given Context's
     * resources on every call. The constructor is package-private, so only code in this package
     * can create one.
     */
    public static class SubSportResource {
        private final int mTypesId;
        private final int mFormatsId;
        private final int mNamesId;

        SubSportResource(int typesId, int formatsId, int namesId) {
            mTypesId = typesId;
            mFormatsId = formatsId;
            mNamesId = namesId;
        }

        public String[] getStatTypes(Context context) {
            return context.getResources().getStringArray(mTypesId);
        }

        public String[] getStatFormats(Context context) {
            return context.getResources().getStringArray(mFormatsId);
        }

        public String[] getStatNames(Context context) {
            return context.getResources().getStringArray(mNamesId);
        }
    }
}
