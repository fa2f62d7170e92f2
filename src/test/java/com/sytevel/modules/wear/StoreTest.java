/*
 * Checks the key-value settings the app keeps in its Realm store, and the migration that brings an
 * older store file to schema version 9. Settings are written, the activity is destroyed and
 * reopened, and the values are read back; the typed getters are also tried on one stored string.
 * For migration, writeStore serializes a version number and a map of one-row tables into the store
 * file as an older app left it. The app is then opened or the store configured at version 9, and
 * readStore reads the file back to check the version, the column order and the kept or defaulted
 * values.
 */
package com.sytevel.modules.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import com.sytevel.modules.wear.models.Info;
import com.sytevel.modules.wear.models.Migration;
import com.sytevel.modules.wear.models.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

/** The settings kept in the store, and an older store brought to schema 9. */
public class StoreTest extends WatchAppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The store file the app opens by default; writeStore overwrites it and readStore reads it
     * back after migration.
     */
    private final File storeFile = new File(app.getFilesDir(), "default.realm");

    @Test
    public void settingsKeptAcrossRestart() throws Exception {
        MainActivity activity = open();
        // Fresh defaults: imperial units, the snow sport and a GPS battery limit of 10.
        assertEquals("imperial", Settings.getUnits(activity));
        assertTrue(Settings.isImperial());
        assertEquals("snow", Settings.getViewSportKey(activity));
        assertEquals(Integer.valueOf(10), Settings.getGPSCaptureBatteryLevelLimit(activity));
        Settings.setUnits("metric", activity);
        Settings.setViewSportKey("kite", activity);
        Settings.setGPSCaptureBatteryLevelLimit(25, activity);
        Settings.setDouble("lap", 12.5, activity);
        Settings.setBoolean("phone_has_been_connected_before", true, activity);
        // Destroying the activity and opening a new one shows the values come from the store, not
        // from the old activity.
        controller.pause().stop().destroy();

        activity = open();
        assertEquals("metric", Settings.getUnits(activity));
        assertFalse(Settings.isImperial());
        assertEquals("kite", Settings.getViewSportKey(activity));
        assertEquals(Integer.valueOf(25), Settings.getGPSCaptureBatteryLevelLimit(activity));
        assertEquals(Double.valueOf(12.5), Settings.getDouble("lap", 0.0, activity));
        assertTrue(Settings.getBoolean("phone_has_been_connected_before", false, activity));
    }

    @Test
    public void settingsParseTheirTypesAndFallBackToDefaults() {
        // Configured by hand, since no activity is opened in this test.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(app).schemaVersion(9).migration(new Migration()).build());
        Settings.setString("value", "30.5", app);
        // "30.5" is neither an integer nor a long, so both getters return their defaults, 10 and
        // 7. The double getter parses it, and the boolean reads false because the text is not
        // true.
        assertEquals(Integer.valueOf(10), Settings.getInteger("value", 10, app));
        assertEquals(Long.valueOf(7), Settings.getLong("value", 7L, app));
        assertEquals(Double.valueOf(30.5), Settings.getDouble("value", 1.0, app));
        assertFalse(Settings.getBoolean("value", true, app));
        Settings.setString("value", "TRUE", app);
        // Boolean parsing ignores case: "TRUE" reads true.
        assertTrue(Settings.getBoolean("value", false, app));

        // A null value leaves "TRUE" in place, and a null context stores nothing, so "other" is
        // missing and reads as "" with a null default. Reading with a null context gives the
        // fallback.
        Settings.setString("value", null, app);
        Settings.setString("other", "ignored", null);
        assertEquals("TRUE", Settings.getString("value", null, app));
        assertEquals("", Settings.getString("other", null, app));
        assertEquals("fallback", Settings.getString("value", "fallback", null));
        Realm realm = Realm.getDefaultInstance();
        // Three writes to "value" left one row, so a set updates the row for its key.
        assertEquals(1, realm.where(Info.class).equalTo("key", "value").findAllSorted("key", true).size());
        realm.close();

        // Units compare without case: "Imperial" counts as imperial.
        Settings.setUnits("Imperial", app);
        assertTrue(Settings.isImperial());
    }

    @Test
    public void migrationBringsAnOldStoreToNine() throws Exception {
        // Version 0: a User table with userId and me, and a WatchSession with userId and a start
        // time.
        writeStore(0, table("userId,me", 7L, true), table("userId,startTime", 7L, new Date(1600000000000L)));
        MainActivity activity = open();

        // readStore first checks that the file now says version 9.
        Map<String, Table> tables = readStore();
        Table user = tables.get("User");
        Table session = tables.get("WatchSession");
        // The added premium column defaults to false for the existing row.
        assertEquals("userId,me,premium", columns(user));
        assertEquals(false, user.getValue(2, 0));
        assertEquals("userId,startTime,temperature,distance,altitude,calories,sessionLength,endTime,maxSpeed,resort",
                columns(session));
        // New columns are appended after the old ones: maxSpeed at index 8 starts at 0.0, and
        // resort at index 9 is filled with "Secret spot".
        assertEquals(0.0, session.getValue(8, 0));
        assertEquals("Secret spot", session.getValue(9, 0));
        session.setValue(7, 0, null);
        session.setValue(9, 0, null);

        // The latest-session screen reads the migrated row and shows its resort.
        TextView resort = activity.getFragmentManager().findFragmentById(R.id.latest_session_frame).getView().findViewById(R.id.mystat_resort);
        assertEquals("Secret spot", resort.getText().toString());
    }

    @Test
    public void migrationKeepsWhatAPartlyMigratedStoreHas() throws Exception {
        // Version 3, with the session already holding startTime, maxSpeed and resort in its own
        // order.
        writeStore(3, table("userId,me", 7L, true), table("startTime,maxSpeed,resort", new Date(1600000000000L), 12.5, "Verbier"));
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(app).schemaVersion(9).migration(new Migration()).build());
        // Opening the default instance runs the migration from 3 to 9.
        Realm.getDefaultInstance().close();

        Map<String, Table> tables = readStore();
        Table session = tables.get("WatchSession");
        // User keeps its two columns, so no column is added to it from version 3. The session's
        // existing columns stay first with their values, and the missing ones follow.
        assertEquals("userId,me", columns(tables.get("User")));
        assertEquals("startTime,maxSpeed,resort,temperature,distance,altitude,calories,sessionLength,userId,endTime",
                columns(session));
        assertEquals(12.5, session.getValue(1, 0));
        assertEquals("Verbier", session.getValue(2, 0));
        session.setValue(2, 0, null);
        session.setValue(9, 0, null);
    }

    /** A table of one row, its columns typed after the values. */
    private static Table table(String columns, Object... row) {
        Table table = new Table();
        String[] names = columns.split(",");
        for (int i = 0; i < names.length; i++) {
            // Each column's type follows the class of its value: Long to INTEGER, Boolean to
            // BOOLEAN, Double to DOUBLE, Date to DATE, and anything else to STRING. The row needs
            // at least as many values as names; table("userId,me", 7L, true) gives an INTEGER and
            // a BOOLEAN column.
            table.addColumn(row[i] instanceof Long ? ColumnType.INTEGER : row[i] instanceof Boolean ? ColumnType.BOOLEAN
                    : row[i] instanceof Double ? ColumnType.DOUBLE : row[i] instanceof Date ? ColumnType.DATE : ColumnType.STRING, names[i]);
        }
        // One empty row is added, then each value is set at row 0 in column order.
        table.addEmptyRow();
        for (int i = 0; i < row.length; i++) {
            table.setValue(i, 0, row[i]);
        }
        return table;
    }

    private static String columns(Table table) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < table.getColumnCount(); i++) {
            // Names joined by commas in index order, for example "userId,me,premium".
            names.append(i == 0 ? "" : ",").append(table.getColumnName(i));
        }
        return names.toString();
    }

    /** Writes the store file as an older app version left it. */
    private void writeStore(long version, Table users, Table sessions) throws Exception {
        // A LinkedHashMap keeps User before WatchSession in the file.
        Map<String, Table> tables = new LinkedHashMap<>();
        tables.put("User", users);
        tables.put("WatchSession", sessions);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(storeFile))) {
            // The schema version is written before the tables, in the order readStore reads them.
            out.writeLong(version);
            out.writeObject(tables);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Table> readStore() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(storeFile))) {
            assertEquals(9, in.readLong());
            return (Map<String, Table>) in.readObject();
        }
    }
}
