/*
 * Moves the database from schema version 2 to 3. It adds a non-null length column with default 0,
 * empties the ringtones table, and refills it from the catalog with length values included.
 */
package com.norlerel.apps.data

import androidx.room.migration.Migration
import app.ringtone.dao.RingtoneMapper
import com.norlerel.apps.BaseApplication

public class Migration2To3 : Migration(2, 3) {
    public override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE " + RingtonesDB.getTableName() + " ADD " + "COLUMN length INTEGER NOT NULL " + "DEFAULT 0")

        db.delete(RingtonesDB.getTableName(), null, null)

        // Removing the table's sqlite_sequence row resets its AUTOINCREMENT counter, so the
        // reinserted rows are numbered from 1 again.
        db.delete("sqlite_sequence", "name = '" + RingtonesDB.getTableName() + "'", null)

        for (ringtone in RingtoneProvider.instance.loadRingtones(BaseApplication.getInstance())) {
            db.insert(RingtonesDB.getTableName(), android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, RingtoneMapper.toContentValuesWithLength(ringtone))
        }
    }
}
