/*
 * Moves the database from schema version 1 to 2 by deleting every ringtones row and reinserting
 * the provider's catalog, replacing on conflict so a repeated key overwrites instead of failing.
 */
package com.norlerel.apps.data

import androidx.room.migration.Migration
import app.ringtone.dao.RingtoneMapper
import com.norlerel.apps.BaseApplication

public class Migration1To2 : Migration(1, 2) {
    public override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
        db.delete(RingtonesDB.getTableName(), null, null)

        for (ringtone in RingtoneProvider.instance.loadRingtones(BaseApplication.getInstance())) {
            db.insert(RingtonesDB.getTableName(), android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, RingtoneMapper.toContentValues(ringtone))
        }
    }
}
