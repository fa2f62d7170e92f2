// Stands in for Realm's Android database (io.realm.RealmConfiguration): a small file-backed store
// for running under Robolectric, where Realm's native library cannot load. The store file is
// default.realm in the app's files directory.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    final File mFile;
    final long mSchemaVersion;
    final RealmMigration mMigration;

    private RealmConfiguration(Builder builder) {
        mFile = builder.mFile;
        mSchemaVersion = builder.mSchemaVersion;
        mMigration = builder.mMigration;
    }

    public static class Builder {
        private final File mFile;
        private long mSchemaVersion;
        private RealmMigration mMigration;

        public Builder(Context context) {
            mFile = new File(context.getFilesDir(), "default.realm");
        }

        public Builder schemaVersion(long schemaVersion) {
            mSchemaVersion = schemaVersion;
            return this;
        }

        /** The store makes a table for each model class it is used with, so modules add nothing. */
        public Builder setModules(Object baseModule, Object... additionalModules) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            mMigration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
