/*
 * Stores typed app settings as rows of a Realm Info table, one row per string key, each holding
 * its value as text plus a data-type tag. The private set and get are the core: each gets the
 * default Realm instance, refreshes it, finds the first Info whose "key" equals the requested key,
 * then closes the instance again, so no Realm reference outlives a call. The typed getters pass
 * their default to get as text and parse the returned string back, falling back to the default
 * when parsing throws. The app-specific accessors each pair a fixed key with a default. A null
 * Context turns set into a no-op and makes get return the default, while isImperial and isDebug
 * query Realm without any Context.
 */
package com.sytevel.modules.wear.models;

import android.content.Context;

import com.sytevel.modules.wear.R;

import io.realm.Realm;

/**
 * App settings class
 *
 * This is a wrapper class for the Key/Value (Info) table
 */

public class Settings {

	// useful keys
	public final static String KEY_BASE_URL = "base_url";
	/**
	 * These strings are the values stored in the "key" column of Info rows; changing one means
	 * existing rows saved under the old string are no longer found, and the getter returns its
	 * default.
	 */
	public final static String KEY_USER_MAIL = "user_email";
	public final static String KEY_UNITS = "units";
	public final static String KEY_SID = "sid";
	public final static String KEY_GMAP_VIEW_TYPE = "gmap_view_type";
	public final static String KEY_FB_ACCESS_TOKEN = "access_token";
	public final static String KEY_FB_TOKEN_RENEWAL = "token_prompt";
	public final static String KEY_GOPRO_IP = "gopro_ip";
	public final static String KEY_GOPRO_PASSWORD = "gopro_password";
    public final static String KEY_GOPRO_PORT = "gopro_port";
	
	public final static String KEY_NEED_HELP = "need_welcome";
	public final static String KEY_SHOW_UPLOAD_COMPLETED = "main_show_upload_completed";
    public final static String KEY_UPLOAD_FAILED_DIALOG = "upload_failed_dialog";
    public final static String KEY_ACCOUNT_CREATED_MESSAGE = "account_created_mesage";
    public final static String KEY_PHONE_HAS_BEEN_CONNECTED_BEFORE = "phone_has_been_connected_before";

    public final static String KEY_TWITTER_TOKEN = "twitter_token";
    public final static String KEY_TWITTER_SECRET = "twitter_secret";
	
	public final static String KEY_ACCEL = "accel_write";
	public final static String KEY_DEBUG_ACCEL = "accel_debug_write";
	public final static String KEY_LOG = "log";
    public final static String KEY_CHECK_WIFI_ENABLED = "check_wifi_enabled";
	
	// useful defaults
	public final static String DEFAULT_USER_MAIL = "";
	public final static Boolean DEFAULT_ACCEL = true;
	public final static Boolean DEFAULT_DEBUG_ACCEL = false;

	public static final Integer DEFAULT_ACCELEROMETER_BATTERY_LEVEL_STOPPAGE	= 30;	// these are in percent
	/**
	 * Used as the fallback of getGPSCaptureBatteryLevelLimit (10) and getGPSCaptureBatteryLevelMax
	 * (30) when no row exists for their keys.
	 */
	public static final Integer DEFAULT_GPS_BATTERY_LEVEL_STOPPAGE = 10;
    public static final Integer MAX_GPS_BATTERY_LEVEL_STOPPAGE = 30;
	
	public final static String DEFAULT_LOG = "false";
    public final static String DEFAULT_GOPRO_IPADDRESS = "10.5.5.9";
    public final static String DEFAULT_GOPRO_PASSWORD = "goprohero";
    public final static Integer DEFAULT_GOPRO_PORT = 80;

	
	//////////////////////////////////////////////////////////////////
	// USEFUL METHODS
	//////////////////////////////////////////////////////////////////
	/**
	 * Set value for given <key> as stringValue <val>
	 * @param key
	 * @param val
	 * @param dataType
	 * @param context
	 */

	private static void set(String key, String val, Integer dataType, Context context) {

        // A null Context makes the whole write a no-op; nothing is created or changed.
        if(context!=null) {
            Realm realm = Realm.getDefaultInstance();
            // Refreshing first lets the lookup see rows committed through other Realm instances
            // before deciding whether to create a new row.
            realm.refresh();
            // findFirst yields null when the key has no row; if several rows share a key, only the
            // first one found is updated.
            Info info = realm.where(Info.class).equalTo("key", key).findFirst();

            // The transaction opens before createObject because Realm only allows object creation
            // and field changes inside a write transaction.
            realm.beginTransaction();
            try {
                // A row is created only when the key is absent, so writes that all go through here
                // keep one row per key.
                if (info == null) {
                    info = realm.createObject(Info.class);
                    info.setKey(key);
                }
                // The value is always kept as text, and the type tag is overwritten on every
                // write, so a key saved with setString and later with setInt ends up tagged as an
                // integer.
                info.setValue(val);
                info.setDataType(dataType);
            } catch (Exception e) {
                e.printStackTrace();
            }

            realm.commitTransaction();
            // Closing releases this call's Realm reference; the Info object must not be touched
            // after this point.
            realm.close();
        }
	}
	
	/**
	 * Return stringValue for given <key>, or defaultValue if none found
	 * @param key
	 * @param defaultValue
	 * @param context
	 * @return
	 * 
	 */
	private static String get(String key, String defaultValue, Context context) {
        // Null key becomes "" and null default becomes "", so the fallback value is never null;
        // for example, getOauthToken passes null and gets "" back when no row exists.
        String val;

        if(key==null) key="";
        if(defaultValue==null) defaultValue = "";
        val = defaultValue;

        // Without a Context no lookup happens and the normalized default is returned as is.
        if(context!=null) {
            Realm realm = Realm.getDefaultInstance();
            realm.refresh();
            Info info = realm.where(Info.class).equalTo("key", key).findFirst();
            if (info != null) {
                try {
                    // Converting the row to text is left to InfoUtils; if it throws, val keeps the
                    // default.
                    val = InfoUtils.getStringValue(info);
                } catch (Exception e) {}
            }
            // The result is a String read out before close, so it stays usable after the Realm
            // reference is released.
            realm.close();
        }
		return val;
	}

	//////////////////////////////////////////////////////////////////
	// CUSTOM KEY:VALUE METHODS
	//////////////////////////////////////////////////////////////////
	public static String getString(String key, String defaultValue, Context context) {
		// A plain pass-through to get, exposed for keys that have no dedicated accessor.
		return get(key, defaultValue, context);
	}
	
	public static void setString(String key, String val, Context context) {
		// A null value is ignored, so the stored row, if any, keeps its previous value.
		if(val!=null) set(key, val, Info.DATA_TYPE_STRING, context);
	}
	
	/**
	 * defaultValue must not be null, since it is turned into text with toString before the lookup.
	 */
	public static Boolean getBoolean(String key, Boolean defaultValue, Context context) {
		Boolean bval = defaultValue;
		// When no row exists, get hands back the default's own text, which parses back to the same
		// Boolean.
		String val = get(key, defaultValue.toString(), context);
		try {
			// parseBoolean returns true only for "true" in any letter case; any other stored text,
			// e.g. "1" or "yes", reads as false whatever the default is.
			bval = Boolean.parseBoolean(val);  
		} catch(Exception e) { 
			e.printStackTrace();
		} 
		return bval;
	}
	
	public static void setBoolean(String key, Boolean val, Context context) {
		// Stored as the text "true" or "false", which getBoolean parses back.
		if(val!=null) set(key, val.toString(),Info.DATA_TYPE_BOOLEAN, context);
	}
	
	/**
	 * defaultValue must not be null; a stored text that is not an integer, e.g. "abc" with default
	 * 30, falls back to 30 without printing anything.
	 */
	public static Integer getInteger(String key, Integer defaultValue,Context context) {
		Integer ival = defaultValue;
		String val = get(key, defaultValue.toString(), context);
		try {
			ival = Integer.parseInt(val);
		} catch(Exception e) { 
		}
		return ival;
	}
	
	/**
	 * Pairs with getInteger; the value is stored as its decimal text with the integer type tag.
	 */
	public static void setInt(String key, Integer val, Context context) {
		if(val!=null) set(key, val.toString(),Info.DATA_TYPE_INTEGER, context);
	}

	/**
	 * parseLong rejects text with a decimal point such as "12.0", in which case the default is
	 * returned and the stack trace printed.
	 */
	public static Long getLong(String key, Long defaultValue,Context context) {
		Long lval = defaultValue;
		String val = get(key, defaultValue.toString(), context);
		try {
			lval = Long.parseLong(val);
		} catch(Exception e) { 
			e.printStackTrace();
		}
		return lval;
	}
	
	public static void setLong(String key, Long val, Context context) {
		if(val!=null) set(key, val.toString(),Info.DATA_TYPE_LONG, context);
	}
	
	/**
	 * Values written by setDouble use Double.toString, which parseDouble reads back to the same
	 * number.
	 */
	public static Double getDouble(String key, Double defaultValue,Context context) {
		Double dval = defaultValue;
		String val = get(key, defaultValue.toString(), context);
		try {
			dval = Double.parseDouble(val);
		} catch(Exception e) { 
			e.printStackTrace();
		}
		return dval;
	}
	
	public static void setDouble(String key, Double val, Context context) {
		if(val!=null) set(key, val.toString(),Info.DATA_TYPE_DOUBLE,context);
	}
	
	
	
	//////////////////////////////////////////////////////////////////
	// APP-SPECIFIC GETTER/SETTERS
	//////////////////////////////////////////////////////////////////	

	
	/**
	 * get last base URL
	 * @return
	 */
	public static String getBaseURL(Context context) {
		// Falls back to a fixed URL when no base URL has been saved.
		return get(KEY_BASE_URL, "http://www.slopevideo.example", context);
	}
	
	/**
	 * Save base URL
	 * @param val
	 * 
	 */
	public static void setBaseURL(String val, Context context) {
			set(KEY_BASE_URL, val, Info.DATA_TYPE_STRING, context);
	}
	
	/**
	 * get last user email 
	 * @return
	 */
	public static String getUserEmail(Context context) {
		// An absent email reads as the empty string from DEFAULT_USER_MAIL.
		return get(KEY_USER_MAIL, DEFAULT_USER_MAIL, context);
	}
	
	/**
	 * set user email
	 * @param val
	 */
	public static void setUserEmail(String val, Context context) {
			set(KEY_USER_MAIL, val, Info.DATA_TYPE_STRING, context);
	}
	
	/**
	 * Get saved OAuth token
	 * @return
	 * 
	 */
	public static String getOauthToken(Context context) {
		// Uses a literal key; the null default is turned into "" by get, so a missing token reads
		// as an empty string.
		return Settings.get("oauth_token", null, context);
	}
	
	/**
	 * Save OAuth token
	 * @param token
	 */
	public static void setOauthToken(String token,Context context) {
		// Passes the value straight to set, without the null check setString performs;
		// getOauthToken must use this same key string.
		Settings.set("oauth_token", token, Info.DATA_TYPE_STRING, context);
	}
	
	/**
	 * Get saved OAuth secret
	 * @return
	 * 
	 */
	public static String getOauthSecret(Context context) {
		// Same pattern as getOauthToken: a missing secret reads as "".
		return Settings.get("oauth_token_secret", null,context);
	}
	
	/**
	 * Save OAuth secret
	 * @param secret
	 */
	public static void setOauthSecret(String secret,Context context) {
		Settings.set("oauth_token_secret", secret, Info.DATA_TYPE_STRING, context);
	}
	
	/**
	 * Is current user premium ?
	 * @return
	 * 
	 */
	public static Boolean getPremium(Context context) {
		// Reads as false until a value is saved under "premium".
		return getBoolean("premium", false, context);
	}
	
	/**
	 * Set current user as premium or not
	 * @param val
	 */
	public static void setPremium(Boolean val, Context context) {
		set("premium", val.toString(), Info.DATA_TYPE_BOOLEAN, context);
	}

    // TRACE SYNC
    public static Boolean isTraceSyncPaired(Context context) {
        // False until saved otherwise under "trace_sync_paired".
        return getBoolean("trace_sync_paired", false, context);
    }

    public static void setTraceSyncPaired(Boolean val, Context context) {
        set("trace_sync_paired", val.toString(), Info.DATA_TYPE_BOOLEAN, context);
    }

    /**
     * Reads false when no row exists for this key.
     */
    public static Boolean getUseTraceSyncForNewSession(Context context) {
        return getBoolean("use_trace_sync_for_new_session", false, context);
    }

    public static void setUseTraceSyncForNewSession(Boolean val, Context context) {
        set("use_trace_sync_for_new_session", val.toString(), Info.DATA_TYPE_BOOLEAN, context);
    }



    /**
     * Getter and setter share this exact key string; notifications read as enabled (true) until
     * false is saved.
     */
    public static Boolean getSendNotifications(Context context) { return getBoolean("send_notificaitons", true, context); }
    public static void setSendNotifications(Boolean val, Context context) { set("send_notificaitons", val.toString(), Info.DATA_TYPE_BOOLEAN, context); }



	// battery level limit for GPS collection
	public static void setGPSCaptureBatteryLevelLimit(Integer val, Context context) { set("gps_collection_battery_limit", val.toString(), Info.DATA_TYPE_INTEGER, context); }
	/**
	 * Percentage stored as integer text; returns DEFAULT_GPS_BATTERY_LEVEL_STOPPAGE (10) when
	 * nothing is saved or the text is not a number.
	 */
	public static Integer getGPSCaptureBatteryLevelLimit(Context context) {
		return getInteger("gps_collection_battery_limit", DEFAULT_GPS_BATTERY_LEVEL_STOPPAGE, context);
	}
	// maximum battery level setting for GPS collection
    public static Integer getGPSCaptureBatteryLevelMax(Context context) {
        // Reads a separate key from the limit above and falls back to
        // MAX_GPS_BATTERY_LEVEL_STOPPAGE (30).
        return getInteger("gps_collection_battery_max", MAX_GPS_BATTERY_LEVEL_STOPPAGE, context);
    }

	/**
	 * Falls back to DEFAULT_ACCELEROMETER_BATTERY_LEVEL_STOPPAGE (30) when no number is stored
	 * under this key.
	 */
	public static Integer getAccelerometerCaptureBatteryLevelLimit(Context context) { return getInteger("accelerometer_collection_battery_limit", DEFAULT_ACCELEROMETER_BATTERY_LEVEL_STOPPAGE, context); }
	

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC FUNCTIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * get session ID to remember current user
	 * @return
	 * 
	 */
	public static String getSID(Context context) {
		// An absent session ID reads as "".
		return get(KEY_SID, "", context);
	}
	
	
	/**
	 * set current sID
	 * @param val
	 */
	public static void setSID(String val, Context context) {
		set(KEY_SID, val, Info.DATA_TYPE_STRING, context);
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // STATIC FUNCTIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * get units to be used throughout the app
     * @return can be "metric" or "imperial"
     *
     */
    public static String getUnits(Context context) {
        // Returns "imperial" when no units have been saved.
        return get(KEY_UNITS, "imperial", context);
    }

    /**
     * Repeats get's lookup without a Context, so it can be called where none is available; unlike
     * get it does not check for a Context before opening Realm.
     */
    public static boolean isImperial() {
        String val;
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        Info info = realm.where(Info.class).equalTo("key", KEY_UNITS).findFirst();

        // Missing row or a failed conversion leaves val as "imperial", matching getUnits' default.
        val = "imperial";
        if(info!=null) {
            try {
                val = InfoUtils.getStringValue(info);
            } catch (Exception e) {

            }
        }
        realm.close();

        // Comparison ignores case, so "Imperial" counts as imperial; any other text, e.g. "metric"
        // or "", gives false.
        return (val.equalsIgnoreCase("imperial"));
    }

    /**
     * Reads the "debug_mode" row through InfoUtils' boolean conversion rather than parsing text,
     * with false for a missing row or a conversion error.
     */
    public static boolean isDebug() {
        Boolean val=false;
        String key = "debug_mode";

        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        Info info = realm.where(Info.class).equalTo("key", key).findFirst();

        if (info != null) {
            try {
                val = InfoUtils.getBooleanValue(info);
            } catch (Exception e) {
            }
        }
        realm.close();

        // Guards against the conversion yielding null, so the unboxed result is always a plain
        // true or false.
        return (val!=null)?val:false;
    }

    /**
     * Save units for the given user
     * @param val can be "metric" or "imperial"
     *
     */
    public static void setUnits(String val,Context context) {
        set(KEY_UNITS, val, Info.DATA_TYPE_STRING, context);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // FACEBOOK
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * get Facebook authentication token
     * @return
     *
     */
    public static String getFacebookToken(Context context) {
        // An absent access token reads as "".
        return get(KEY_FB_ACCESS_TOKEN, "", context);
    }

    /**
     * Save Facebook authentication token
     * @param val
     */
    public static void setFacebookToken(String val, Context context) {
        set(KEY_FB_ACCESS_TOKEN, val, Info.DATA_TYPE_STRING, context);
    }


    /**
     * Get Facebook token last renewal prompt date
     * @return
     *
     */
    public static Long getLastFacebookTokenRenewalPromptDate(Context context) {
        // Returns 0 when no value has been saved or the stored text is not a whole number.
        return getLong(KEY_FB_TOKEN_RENEWAL, 0l, context);
    }

    /**
     * Save Facebook token last renewal prompt date
     * @param val
     */
    public static void setLastFacebookTokenRenewalPromptDate(Long val, Context context) {
        set(KEY_FB_TOKEN_RENEWAL, val.toString(), Info.DATA_TYPE_LONG, context);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // TWITTER
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * get Twitter authentication token
     * @return
     *
     */
    public static String getTwitterToken(Context context) {
        // An absent token reads as "".
        return get(KEY_TWITTER_TOKEN, "", context);
    }

    /**
     * Save Twitter authentication token
     * @param val
     */
    public static void setTwitterToken(String val, Context context) {
        set(KEY_TWITTER_TOKEN, val, Info.DATA_TYPE_STRING, context);
    }

    /**
     * get Twitter authentication secret
     * @return
     *
     */
    public static String getTwitterSecret(Context context) {
        // An absent secret reads as "".
        return get(KEY_TWITTER_SECRET, "", context);
    }

    /**
     * Save Twitter authentication secret
     * @param val
     */
    public static void setTwitterSecret(String val, Context context) {
        set(KEY_TWITTER_SECRET, val, Info.DATA_TYPE_STRING, context);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // UPLOAD SPORT
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * get upload sport
     * @return
     *
     */
    public static String getUploadSportKey(Context context) {
        // An absent key reads as "".
        return get("upload_subsport_key", "", context);
    }

    /**
     * set upload sport
     * @param val
     */
    public static void setUploadSportKey(String val, Context context) {
        set("upload_subsport_key", val, Info.DATA_TYPE_STRING, context);
    }


    /**
     * get upload sport name
     * @return
     *
     */
    public static String getUploadSportName(Context context) {
        // An absent name reads as "".
        return get("upload_subsport_name", "", context);
    }

    /**
     * set upload sport name
     * @param val
     */
    public static void setUploadSportName(String val, Context context) {
        set("upload_subsport_name", val, Info.DATA_TYPE_STRING, context);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // VIEW SPORT
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * get view sport
     * @return
     *
     */
    public static String getViewSportKey(Context context) {
        // The default comes from a string resource, so context is used here before get's null
        // check and must not be null.
        String defaultSport = context.getString(R.string.app_default_sub_sport);
        return get("view_subsport_key", defaultSport, context);
    }

    /**
     * set view sport
     * @param val
     */
    public static void setViewSportKey(String val, Context context) {
        set("view_subsport_key", val, Info.DATA_TYPE_STRING, context);
    }

    /**
     * get view sport name
     * @return
     *
     */
    public static String getViewSportName(Context context) {
        // An absent name reads as "".
        return get("view_subsport_name", "", context);
    }

    /**
     * set view sport name
     * @param val
     */
    public static void setViewSportName(String val, Context context) {
        set("view_subsport_name", val, Info.DATA_TYPE_STRING, context);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // GOPRO
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * get GoPro IP Address
     * @return
     *
     */
    public static String getGoProIpAddress(Context context) {
        // Falls back to DEFAULT_GOPRO_IPADDRESS when no address has been saved.
        return get(Settings.KEY_GOPRO_IP, Settings.DEFAULT_GOPRO_IPADDRESS, context);
    }

    /**
     * set GoPro IP Address
     * @param val
     */
    public static void setGoProIpAddress(String val, Context context) {
        set(Settings.KEY_GOPRO_IP, val, Info.DATA_TYPE_STRING, context);
    }

    /**
     * get GoPro port
     * @return
     *
     */
    public static Integer getGoProPort(Context context) {
        // Returns DEFAULT_GOPRO_PORT (80) when nothing is saved or the stored text is not an
        // integer.
        return getInteger(Settings.KEY_GOPRO_PORT, Settings.DEFAULT_GOPRO_PORT, context);
    }

    /**
     * set GoPro port
     * @param val
     */
    public static void setGoProPort(Integer val, Context context) {
        set(Settings.KEY_GOPRO_PORT, val.toString(), Info.DATA_TYPE_INTEGER, context);
    }


    /**
     * get GoPro Password
     * @return
     *
     */
    public static String getGoProPassword(Context context) {
        // Falls back to DEFAULT_GOPRO_PASSWORD when none has been saved.
        return get(Settings.KEY_GOPRO_PASSWORD, Settings.DEFAULT_GOPRO_PASSWORD, context);
    }

    /**
     * set GoPro Password
     * @param val
     */
    public static void setGoProPassword(String val, Context context) {
        set(Settings.KEY_GOPRO_PASSWORD, val, Info.DATA_TYPE_STRING, context);
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    // GMAP VIEW TYPE
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public static String getGMapViewType(Context context) {
        // Returns "satellite" when no view type has been saved.
        return get(Settings.KEY_GMAP_VIEW_TYPE, "satellite", context);
    }

    /**
     * set satellite or terrain
     * @param val
     */
    public static void setGmapViewType(String val, Context context) {
        set(Settings.KEY_GMAP_VIEW_TYPE, val, Info.DATA_TYPE_STRING, context);
    }


}
