/*
 * Feeds phone messages into the running app through phoneSends and checks what each screen then
 * shows. This covers weather, the latest session, the progression chart, leaderboards and avatars,
 * toasts, echoes, week stats, the resort name, and the dropping of unreadable payloads.
 * phoneConnects sends a record-mode message first, since several screens show a no-phone text
 * until one arrives. holdMessagesToPhone and messagesToPhone, from WatchAppTest, capture what the
 * watch sends back. Helpers build the model objects and read views by id, and a Canvas subclass
 * records what the chart draws.
 */
package com.sytevel.modules.wear;

import static com.sytevel.modules.wear.R.id.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.sytevel.models.wear.LeaderboardCollection;
import com.sytevel.models.wear.LeaderboardData;
import com.sytevel.models.wear.LeaderboardEntry;
import com.sytevel.models.wear.PhoneSettings;
import com.sytevel.models.wear.ProgressionCollection;
import com.sytevel.models.wear.ProgressionData;
import com.sytevel.models.wear.ProgressionEntry;
import com.sytevel.models.wear.RecordMode;
import com.sytevel.models.wear.ResortData;
import com.sytevel.models.wear.StatEntry;
import com.sytevel.models.wear.TrToolStatCollection;
import com.sytevel.models.wear.VisitStatCollection;
import com.sytevel.modules.wear.events.PhoneConnectedEvent;
import com.sytevel.modules.wear.models.Settings;
import com.sytevel.modules.wear.models.WatchSession;
import com.sytevel.modules.wear.utils.TRCPhoneMsgListener;
import com.sytevel.modules.wear.utils.TRCPhoneMsgManager;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** What the phone sends reaches the screens, as the app joins it. */
public class PhoneMessagesTest extends WatchAppTest {

    @Test
    public void weatherOnTheStartScreen() throws Exception {
        open();
        // Outgoing messages are held from here on, so the weather request sent on connection can
        // be read back.
        Looper sender = holdMessagesToPhone();
        phoneConnects();
        assertTrue(messagesToPhone(sender).contains("WEATHER"));
        // The payload is a temperature and an icon code separated by a comma. In metric units 50
        // shows as 10°, which is (50 − 32) × 5 / 9.
        phoneSends("WEATHER", "50,01d".getBytes());
        assertEquals("10°", text(record_session_frame, tvTemperature));
        assertEquals(R.drawable.weather_sun, shadowOf(image(record_session_frame, ivWeather)).getCreatedFromResId());

        // In imperial units the same kind of payload shows its number unconverted, and the icon
        // code picks the rain drawable.
        Settings.setUnits("imperial", activity);
        phoneSends("WEATHER", "50,10n".getBytes());
        assertEquals("50°", text(record_session_frame, tvTemperature));
        assertEquals(R.drawable.weather_rain, shadowOf(image(record_session_frame, ivWeather)).getCreatedFromResId());
    }

    @Test
    public void latestSession() throws Exception {
        open();
        VisitStatCollection session = new VisitStatCollection();
        session.type = "snow";
        // Before any phone has connected, the frame shows the no-phone text. After connecting, a
        // session with no stats shows the no-data text.
        phoneSends("LAST_SESSION", session);
        assertEquals(activity.getString(R.string.latest_session_no_phone), text(latest_session_frame, mystat_nodata));
        phoneConnects();
        phoneSends("LAST_SESSION", session);
        assertEquals(activity.getString(R.string.latest_session_no_data), text(latest_session_frame, mystat_nodata));

        session.date = new GregorianCalendar(2024, 0, 15).getTimeInMillis();
        session.resortName = "Alta";
        // The rows come out as follows: 5400 s becomes 1:30:00, max speed 20 becomes 72.0 km/h (20
        // × 3.6), and slope time is shown as a prompt instead of a value.
        session.add(new StatEntry().setKey("session_time").setValue(5400));
        session.add(new StatEntry().setKey("max_speed").setValue(20));
        session.add(new StatEntry().setKey("slope_time").setValue(3000));
        phoneSends("LAST_SESSION", session);
        assertEquals(Arrays.asList("Session time=1:30:00", "Max speed=72.0 km/h", "Slope time=Get a Trace"), rows());
        // The date uses the default locale's short date format.
        assertEquals(DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(session.date)),
                text(latest_session_frame, mystat_date));
        assertEquals("Alta", text(latest_session_frame, mystat_resort));

        // The newest session recorded on the watch wins over the phone's older one
        storeWatchSession(session.date - 86400000L, "Taos");
        // 86400000 ms is one day. Only the session a day after the phone's wins, and its rows come
        // from the WatchSession fields: 3600000 ms as 1:00:00, 5000 as 5.00 km, and 15 as 54.0
        // km/h.
        storeWatchSession(session.date + 86400000L, "Vail");
        phoneSends("LAST_SESSION", session);
        assertEquals(Arrays.asList("Session time=1:00:00", "Distance=5.00 km", "Altitude=2100 m",
                "Calories=300 kcal", "Max speed=54.0 km/h"), rows());
        assertEquals("Vail", text(latest_session_frame, mystat_resort));
    }

    @Test
    public void progression() throws Exception {
        open();
        phoneConnects();
        ProgressionData data = new ProgressionData();
        data.maxValue = 1000;
        // GregorianCalendar months count from zero, so 11 is December and these are December,
        // January and February, peaking at maxValue.
        data.entryList = Arrays.asList(month(2023, 11, 400), month(2024, 0, 1000), month(2024, 1, 0));
        ProgressionCollection progression = new ProgressionCollection();
        progression.dataList.add(data);
        phoneSends("YEAR_STATS", progression);

        // Chart stands in for the screen canvas, and draw is called on it directly.
        Chart chart = new Chart();
        view(progression_stat_frame, stvStatsView).draw(chart);
        // Besides the title and season, the labels include "Mar", a month with no entry.
        assertTrue(chart.texts.containsAll(Arrays.asList("Vertical", "per month", "2023-24", "Dec", "Jan, 24", "Feb, 24", "Mar")));
        // 40 % gives 2 bars, the top month 5, and 0 none
        assertEquals(7, chart.bars);
        assertEquals(View.GONE, view(progression_stat_frame, progression_nodata).getVisibility());

        // An empty collection brings back the no-data layout and its text.
        phoneSends("YEAR_STATS", new ProgressionCollection());
        assertEquals(View.VISIBLE, view(progression_stat_frame, progression_nodata).getVisibility());
        assertEquals(activity.getString(R.string.progression_no_data), text(progression_stat_frame, progression_nodata_text));
    }

    @Test
    public void leaderboards() throws Exception {
        open();
        // As with the latest session, the text before connecting differs from the one for an empty
        // collection after it.
        assertEquals(activity.getString(R.string.leaderboards_no_phone), text(leaderboards_frame, leaderboard_nodata));
        phoneConnects();
        phoneSends("LEADER", new LeaderboardCollection());
        assertEquals(activity.getString(R.string.leaderboards_no_data), text(leaderboards_frame, leaderboard_nodata));

        LeaderboardCollection leaders = new LeaderboardCollection();
        leaders.sportType = "snow";
        leaders.resortTitle = "Alta";
        // Board type 2 and board type 1 set the period title: "This week" for type 1, and a season
        // label for type 2.
        leaders.dataMap.put("distance", board(2, leader(1, "Cy", 42000, "u/cy")));
        leaders.dataMap.put("max_speed", board(1, leader(1, "Ann", 25, "u/ann"), leader(2, "Bob", 20, "u/bob"),
                leader(3, "Ann", 15, "u/ann")));
        phoneSends("LEADER", leaders);
        ViewGroup pager = (ViewGroup) view(leaderboards_frame, leader_vertical);
        View speed = pager.getChildAt(0);
        View distance = pager.getChildAt(1);
        // Values 25 and 15 show as 90.0 and 54.0 km/h (× 3.6), and 42000 shows as 42.00 km.
        assertEquals(Arrays.asList("Max speed", "This week", "Alta", "1. Ann", "90.0 km/h", "3. Ann", "54.0 km/h"),
                texts(speed, lead_title, lead_title2, lead_title3, leader_name0, leader_value0, leader_name2, leader_value2));
        assertEquals(View.VISIBLE, distance.getVisibility());
        List<String> distancePage = texts(distance, lead_title, lead_title2, leader_name0, leader_value0);
        // The season years depend on today's date, so the label is matched by pattern and removed
        // before the rest is compared.
        assertTrue(distancePage.remove(1).matches("Season \\d{4}/\\d{2}"));
        assertEquals(Arrays.asList("Distance", "1. Cy", "42.00 km"), distancePage);

        // A single avatar goes to every row with that URL and to no other row, even on the other
        // page.
        avatarsSent("u/ann");
        assertTrue(speed.<ImageView>findViewById(img_avatar0).getDrawable() instanceof BitmapDrawable);
        assertTrue(speed.<ImageView>findViewById(img_avatar2).getDrawable() instanceof BitmapDrawable);
        assertTrue(!(speed.<ImageView>findViewById(img_avatar1).getDrawable() instanceof BitmapDrawable));
        assertTrue(!(distance.<ImageView>findViewById(img_avatar0).getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void leaderboardAvatarsStayWithTheirUsers() throws Exception {
        open();
        phoneConnects();
        LeaderboardCollection leaders = new LeaderboardCollection();
        leaders.dataMap.put("max_speed", board(1, leader(1, "Lena", 25, "u/lena"), leader(2, "Marco", 20, "u/marco"),
                leader(3, "Aiko", 15, "u/aiko")));
        phoneSends("LEADER", leaders);
        avatarsSent("u/lena", "u/marco", "u/aiko");
        View page = ((ViewGroup) view(leaderboards_frame, leader_vertical)).getChildAt(0);
        Drawable lena = page.<ImageView>findViewById(img_avatar0).getDrawable();

        // Each user moves down one rank, and the new top row has no picture URL.
        leaders.dataMap.put("max_speed", board(1, leader(1, "Nina", 30, null), leader(2, "Lena", 25, "u/lena"),
                leader(3, "Marco", 20, "u/marco")));
        phoneSends("LEADER", leaders);
        // Before any avatar is resent, the same Bitmap instance follows its user from row 0 to row
        // 1.
        assertSame(((BitmapDrawable) lena).getBitmap(), ((BitmapDrawable) page.<ImageView>findViewById(img_avatar1).getDrawable()).getBitmap());
        avatarsSent("u/lena", "u/marco");
        // After the resend, the row without a URL shows a plain colour, not a bitmap.
        assertTrue(page.<ImageView>findViewById(img_avatar0).getDrawable() instanceof ColorDrawable);
        assertTrue(page.<ImageView>findViewById(img_avatar2).getDrawable() instanceof BitmapDrawable);
    }

    private static void avatarsSent(String... picUrls) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/weather_sun.png"));
        for (String url : picUrls) {
            // Each frame is a four-byte URL length, the URL bytes and the PNG, the layout
            // ByteConverter.fromBytesBitmap reads. url.length() equals the byte count for ASCII
            // URLs.
            phoneSends("LEADER_AVA", ByteBuffer.allocate(4 + url.length() + png.length).putInt(url.length())
                    .put(url.getBytes()).put(png).array());
        }
    }

    @Test
    public void otherMessages() throws Exception {
        open();
        final List<Object> heard = new ArrayList<>();
        // The proxy implements every listener method by recording its name and first argument in
        // arrival order and returning null.
        TRCPhoneMsgManager.getInstance(activity).addListener((TRCPhoneMsgListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {TRCPhoneMsgListener.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    heard.add(args[0]);
                    return null;
                }));
        phoneSends("TOAST", "Hello".getBytes());
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        phoneSends("ECHO", "ping".getBytes());
        phoneSends("WEEK_STATS", "[1.5,2.0]".getBytes());
        // The toast calls no listener method, so the echo is the first entry. The week stats
        // arrive as a float array in the fourth slot.
        assertEquals(Arrays.asList("onEcho", "ping", "onWeekStatsReceived"), heard.subList(0, 3));
        assertArrayEquals(new float[] {1.5f, 2f}, (float[]) heard.get(3), 0f);

        ResortData resort = new ResortData();
        resort.title = "Alta";
        phoneSends("RESORT", resort);
        // The resort title is stored in settings under watch_last_resort_name.
        assertEquals("Alta", Settings.getString("watch_last_resort_name", null, activity));
        // Recorded on the watch, the results show the resort
        idle(14000);
        // After waiting past the point where discovery falls back to the watch, the session is
        // started, stopped and ended to reach the results screen.
        tap(buttonStartSession);
        tap(tvStopRecording);
        tap(ll_end_session);
        assertEquals("Alta", text(record_session_frame, txt_resort_title));

        // A phone found through Play services: what connectToPhone sets and posts
        Looper sender = holdMessagesToPhone();
        // After idle, the watch's messages to the phone include a leaderboard request naming the
        // stored resort.
        ReflectionHelpers.setField(TRCPhoneMsgManager.getInstance(activity), "phoneNodeId", "phone");
        EventBus.getDefault().post(new PhoneConnectedEvent("phone"));
        idle(0);
        assertTrue(messagesToPhone(sender).contains("LEADER:Alta"));
    }

    @Test
    public void phoneMessagesStayWithinTheApp() throws Exception {
        open();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // A second installed package registers a receiver for the same broadcast action in its own
        // context.
        shadowOf(activity.getPackageManager()).installPackage(other);
        Context otherApp = activity.createPackageContext(other.packageName, 0);
        final List<Intent> heard = new ArrayList<>();
        otherApp.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { heard.add(intent); }
        }, new IntentFilter("WEAR_MANAGER_BROADCAST"));
        phoneSends("TOAST", "Hello".getBytes());
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // The phone's toast is shown, yet that receiver gets nothing.
        assertEquals(0, heard.size());

        // A broadcast sent by the other package with a toast action leaves the latest toast
        // unchanged.
        otherApp.sendBroadcast(new Intent("WEAR_MANAGER_BROADCAST")
                .putExtra("EXTRA_ACTION", "/trace/snow/TOAST").putExtra("EXTRA_PAYLOAD", "Other".getBytes()));
        idle(0);
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadablePayloadsAreDropped() throws Exception {
        open();
        byte[] junk = "junk".getBytes();
        // Junk in these three messages neither sets the connected-before flag nor fills the
        // latest-session list.
        phoneSends("REC_MODE", junk);
        phoneSends("LAST_SESSION", junk);
        phoneSends("LEADER_AVA", junk);
        assertTrue(!Settings.getBoolean("phone_has_been_connected_before", false, activity));
        assertEquals(View.GONE, view(latest_session_frame, mystat_nodata).getVisibility());
        assertEquals(0, rows().size());

        phoneConnects();
        // After these two payloads, the temperature stays empty and the timer reads 00:00 once a
        // session starts.
        phoneSends("REC_STATE", ByteBuffer.allocate(10).putLong(1).put((byte) 0).put((byte) 1).array());
        phoneSends("WEATHER", "hot,01d".getBytes());
        assertEquals("", text(record_session_frame, tvTemperature));
        tap(buttonStartSession);
        assertEquals("00:00", text(record_session_frame, chSessionTime));
        TrToolStatCollection stats = new TrToolStatCollection();
        stats.success = true;
        // A successful stats payload shows the live stats layout, and a junk one hides it again.
        phoneSends("TRTOOL_STATS", stats);
        assertEquals(View.VISIBLE, view(record_session_frame, live_stats_layout).getVisibility());
        phoneSends("TRTOOL_STATS", junk);
        assertEquals(View.GONE, view(record_session_frame, live_stats_layout).getVisibility());
    }

    private static void phoneConnects() {
        // This record-mode message is what moves the screens from their no-phone texts to their
        // data or no-data texts.
        PhoneSettings settings = new PhoneSettings();
        settings.recordMode = RecordMode.Phone;
        phoneSends("REC_MODE", settings);
    }

    private static void storeWatchSession(long startTime, String resort) {
        // The session is written inside a transaction on the default Realm, and the instance is
        // closed once it is committed.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        WatchSession watchSession = realm.createObject(WatchSession.class);
        watchSession.setStartTime(new Date(startTime));
        // The values here are the ones latestSession expects: one hour in milliseconds, 5000 for
        // distance, 2100 for altitude, 300 for calories and 15 for max speed.
        watchSession.setSessionLength(3600000);
        watchSession.setDistance(5000);
        watchSession.setAltitude(2100);
        watchSession.setCalories(300);
        watchSession.setMaxSpeed(15);
        watchSession.setResort(resort);
        realm.commitTransaction();
        realm.close();
    }

    private Drawable image(int frame, int id) {
        return ((ImageView) view(frame, id)).getDrawable();
    }

    /** The caption=value rows of the latest-session list, as its adapter binds them. */
    private List<String> rows() {
        ListView list = (ListView) view(latest_session_frame, stats_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a fresh row on each call, and its two texts
            // are joined with "=".
            rows.add(String.join("=", texts(list.getAdapter().getView(i, null, list), mystat_name, mystat_value)));
        }
        return rows;
    }

    private static List<String> texts(View parent, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            texts.add(text(parent.findViewById(id)));
        }
        return texts;
    }

    private static ProgressionEntry month(int year, int month, double value) {
        ProgressionEntry entry = new ProgressionEntry();
        // Day 15 places each entry mid-month. The month argument counts from zero.
        entry.date = new GregorianCalendar(year, month, 15).getTimeInMillis();
        entry.value = value;
        return entry;
    }

    private static LeaderboardData board(int type, LeaderboardEntry... entries) {
        LeaderboardData data = new LeaderboardData();
        data.leaderboardType = type;
        // The entries array is stored as passed, so it keeps the rank order the caller gives.
        data.entries = entries;
        return data;
    }

    private static LeaderboardEntry leader(int rank, String name, double value, String picUrl) {
        LeaderboardEntry entry = new LeaderboardEntry();
        entry.rank = rank;
        entry.userName = name;
        entry.value = value;
        // A null picUrl makes a row with no avatar to fetch.
        entry.picUrl = picUrl;
        return entry;
    }

    /** Keeps the texts and the bars (arcs not closed to the centre) a view draws. */
    private static class Chart extends Canvas {
        final List<String> texts = new ArrayList<>();
        int bars;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawTextOnPath(String text, Path path, float hOffset, float vOffset, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            // An arc closed to the centre adds nothing, so the count of 7 in the progression test
            // covers only the open arcs.
            bars += useCenter ? 0 : 1;
        }
    }
}
