/*
 * Launches MainActivity and checks the fragments placed in its frames, the pager's first page and
 * the location permission request. It also checks the dialog shown on denial, and the switch from
 * the connecting screen to a watch-recording start screen when discovery finds nothing. A stub
 * content provider registered under the wearable settings authority answers the Play Store
 * availability lookup. The second test seeds a sticky battery broadcast before launch, so the
 * start screen has a level to show.
 */
package com.sytevel.modules.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;

import com.sytevel.modules.wear.fragments.ConnectingFragment;
import com.sytevel.modules.wear.fragments.LatestSessionFragment;
import com.sytevel.modules.wear.fragments.LeaderboardFragment;
import com.sytevel.modules.wear.fragments.ProgressionStatsFragment;
import com.sytevel.modules.wear.fragments.StartSessionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The launch, and the discovery that falls back to the watch. */
public class LaunchTest extends WatchAppTest {

    /** The watch's settings provider, answering that the Play Store is unavailable. */
    public static class PlayStoreUnavailable extends ContentProvider {
        /**
         * Returning true tells the framework that the provider loaded.
         */
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its arguments, gets this one key/value row. The insert, delete,
         * update and type calls do nothing.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
            cursor.addRow(new Object[] {"play_store_availability", 2});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void launch() throws Exception {
        // The provider is registered before the activity opens, so the first availability query
        // reaches it.
        Robolectric.setupContentProvider(PlayStoreUnavailable.class, "com.google.android.wearable.settings");
        // The availability query runs as soon as it is started, its answer still comes back on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = open();

        // All three information frames get their fragments at launch, yet each stays hidden.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.latest_session_frame) instanceof LatestSessionFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.progression_stat_frame) instanceof ProgressionStatsFragment);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.leaderboards_frame) instanceof LeaderboardFragment);
        for (int frame : new int[] {R.id.latest_session_frame, R.id.progression_stat_frame, R.id.leaderboards_frame}) {
            assertEquals(View.GONE, activity.findViewById(frame).getVisibility());
        }
        View pager = activity.findViewById(R.id.hPager);
        // A positive width shows that layout has run. A scroll equal to the record frame's left
        // edge shows that the pager opens on that page.
        assertTrue(pager.getWidth() > 0);
        assertEquals(activity.findViewById(R.id.record_session_frame).getLeft(), pager.getScrollX());

        // Launch asks for coarse location. Denying it through onRequestPermissionsResult brings up
        // the prompt dialog checked below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ble_prompt_response_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.ble_prompt_response_msg), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void discoveryFallsBackToTheWatch() throws Exception {
        // A level of 37 on a scale of 50 is 74%, shown as "74% - 5.92 hrs", and 5.92 equals 0.74 ×
        // 8. The broadcast is sticky, so the activity reads it when it registers after launch.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        MainActivity activity = open();
        // Discovery is still connecting at 13.9 s and has given up by 14.0 s.
        idle(13900);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.record_session_frame) instanceof ConnectingFragment);

        idle(100);
        View start = activity.getFragmentManager().findFragmentById(R.id.record_session_frame).getView();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.record_session_frame) instanceof StartSessionFragment);
        ImageView icon = start.findViewById(R.id.img_device_type);
        // getCreatedFromResId names the drawable resource the icon came from, so this shows the
        // watch was chosen as the source.
        assertEquals(R.drawable.icon_watch, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("74% - 5.92 hrs", text(start.findViewById(R.id.txt_battery)));
        // With the watch as the source, a session can start without any device.
        assertTrue(start.findViewById(R.id.buttonStartSession).isEnabled());
    }
}
