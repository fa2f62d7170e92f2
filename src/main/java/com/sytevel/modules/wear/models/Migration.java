/*
 * Realm migration that upgrades the schema one version at a time. Each block handles one starting
 * version and then increments it, so a single call runs every later step in order, and any
 * starting version up to 8 ends at 9. Versions 1, 2, 7 and 8 only advance the number. The private
 * helpers find a column by name and add a column only when it is missing, which lets steps 3 to 5
 * run on tables that already have some of those columns.
 */
package com.sytevel.modules.wear.models;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

public class Migration implements RealmMigration {
    @Override
    public long execute(Realm realm, long version) {
        if (version == 0) {
            Table userTable = realm.getTable(User.class);
            // Adds premium directly and sets it to false on every existing row.
            long premiumIndex = userTable.addColumn(ColumnType.BOOLEAN,"premium");
            for(int i=0;i< userTable.size();i++) {
                userTable.setBoolean(premiumIndex,i,false);
            }
            version++;
        }

        if(version == 1) {
            version++;
        }

        if(version == 2) {
            version++;
        }

        if(version == 3) {
            Table sessionTable = realm.getTable(WatchSession.class);
            addColumn(sessionTable,ColumnType.DOUBLE,"temperature");
            addColumn(sessionTable,ColumnType.DOUBLE,"distance");
            addColumn(sessionTable,ColumnType.DOUBLE,"altitude");
            addColumn(sessionTable,ColumnType.INTEGER,"calories");
            addColumn(sessionTable,ColumnType.INTEGER,"sessionLength");
            addColumn(sessionTable,ColumnType.INTEGER,"userId");
            addColumn(sessionTable,ColumnType.DATE,"startTime");
            addColumn(sessionTable,ColumnType.DATE,"endTime");
            // endTime is made nullable whether or not addColumn has just created it.
            long endFieldIndex = getIndexForProperty(sessionTable,"endTime");
            if(endFieldIndex != -1)
                sessionTable.convertColumnToNullable(endFieldIndex);
            version++;
        }

        if(version == 4) {
            Table sessionTable = realm.getTable(WatchSession.class);
            long maxSpeedIndex = addColumn(sessionTable,ColumnType.DOUBLE,"maxSpeed");

            // Rows are backfilled only when the column was newly added; a -1 from addColumn means
            // the column existed, and its values are left as they are.
            if(maxSpeedIndex != -1) {
                for (int i = 0; i < sessionTable.size(); i++) {
                    sessionTable.setDouble(maxSpeedIndex,i,0.0);
                }
            }
            version++;
        }

        if(version == 5) {
            Table sessionTable = realm.getTable(WatchSession.class);
            long resortIndex = addColumn(sessionTable,ColumnType.STRING,"resort");

            if(resortIndex != -1) {
                for (int i = 0; i < sessionTable.size(); i++) {
                    // Every existing row gets this fixed string as its resort.
                    sessionTable.setString(resortIndex,i,"Secret spot");
                }
            }
            version++;
        }

        if(version == 6) {
            Table sessionTable = realm.getTable(WatchSession.class);
            // The column is looked up by name, and a -1 result means it is absent, so nothing is
            // converted.
            long fieldIndex = getIndexForProperty(sessionTable,"resort");
            if(fieldIndex != -1)
                sessionTable.convertColumnToNullable(fieldIndex);
            version++;
        }

        if(version == 7) {
            version++;
        }

        if(version == 8) {
            version++;
        }
        return version;
    }

    private long getIndexForProperty(Table table, String name) {
        // Linear scan over the column names, returning -1 when none matches.
        for (int i = 0; i < table.getColumnCount(); i++) {
            if (table.getColumnName(i).equals(name)) {
                return i;
            }
        }
        return -1;
    }


    /** Adds the column if it doesn't exist yet; returns its index, or -1 if it was already there. */
    private long addColumn(Table table,ColumnType type,String columnName) {
        long retVal = -1;
        if(table.getColumnIndex(columnName) == -1) {
            retVal = table.addColumn(type, columnName);
        }
        return retVal;
    }
}
