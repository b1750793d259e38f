/*
 * A Room database at schema version 6 holding the Ringtone table, shared through one lazily built
 * instance from getDatabase. Building it registers the 1→2, 2→3 and 5→6 migrations and permits
 * destructive migration. After creation or a destructive rebuild, DatabaseCallback refills the
 * table from RingtoneProvider. That refill runs in a background coroutine and reaches the database
 * again through getDatabase. The companion's getters expose the names and migrations that the
 * separate migration classes use.
 */
package com.norlerel.apps.data

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Database(
    entities = arrayOf(Ringtone::class),
    version = 6
)
public abstract class RingtonesDB : RoomDatabase() {
    public abstract fun ringtoneDao(): app.ringtone.dao.RingtoneDao

    public companion object {
        private val TAG: String = "RingtonesDB"

        private val DB_NAME: String = "ringtones.db"

        private val TABLE_NAME: String = "ringtones"

        private val TEMP_TABLE_NAME: String = "ringtones_temp"

        /**
         * SQLite's copy-and-rename sequence: create the new layout, copy the rows, drop the old
         * table, then rename. The order matters, because dropping first would lose the data.
         * downloadId is left out of the column lists, so every copied row gets its default of -1.
         * Copying id keeps the existing primary keys.
         */
        private val MIGRATION_5_6: androidx.room.migration.Migration =
                object : androidx.room.migration.Migration(5, 6) {
                    override fun migrate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                        // Create new table with the added "downloadId" column
                        db.execSQL("CREATE TABLE IF NOT EXISTS `" + TEMP_TABLE_NAME + "` " +
                                "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                "`ringtoneName` TEXT NOT NULL, `categoryName` TEXT NOT NULL, " +
                                "`categoryIndex` INTEGER NOT NULL, `locationOriginal` TEXT NOT NULL, " +
                                "`locationFileSystemRingtone` TEXT NOT NULL, " +
                                "`locationFileSystemNotification` TEXT NOT NULL, " +
                                "`locationFileSystemAlarm` TEXT NOT NULL, " +
                                "`locationFileSystem` TEXT NOT NULL, `isRewarded` INTEGER NOT NULL, " +
                                "`isFavorite` INTEGER NOT NULL, `length` INTEGER NOT NULL, " +
                                "`downloadId` INTEGER NOT NULL DEFAULT -1)")

                        // Copy the data
                        db.execSQL("INSERT INTO `" + TEMP_TABLE_NAME + "` " +
                                "(`id`, " +
                                "`ringtoneName`, " +
                                "`categoryName`, " +
                                "`categoryIndex`, " +
                                "`locationOriginal`, " +
                                "`locationFileSystemRingtone`, " +
                                "`locationFileSystemNotification`, " +
                                "`locationFileSystemAlarm`, " +
                                "`locationFileSystem`, " +
                                "`isRewarded`, " +
                                "`isFavorite`, " +
                                "`length`) " +
                                "SELECT `id`, " +
                                "`ringtoneName`, " +
                                "`categoryName`, " +
                                "`categoryIndex`, " +
                                "`locationOriginal`, " +
                                "`locationFileSystemRingtone`, " +
                                "`locationFileSystemNotification`, " +
                                "`locationFileSystemAlarm`, " +
                                "`locationFileSystem`, " +
                                "`isRewarded`, " +
                                "`isFavorite`, " +
                                "`length` " +
                                "FROM `" + TABLE_NAME + "`")

                        // Remove the outdated table
                        db.execSQL("DROP TABLE `" + TABLE_NAME + "`")

                        // Rename the new table
                        db.execSQL("ALTER TABLE `" + TEMP_TABLE_NAME + "` " +
                                "RENAME TO `" + TABLE_NAME + "`")
                    }
                }

        private val MIGRATION_1_2: Migration1To2 = Migration1To2()

        private val MIGRATION_2_3: Migration2To3 = Migration2To3()

        public fun getDbName(): String {
            return DB_NAME
        }

        public fun getMigration5To6(): androidx.room.migration.Migration {
            return MIGRATION_5_6
        }

        public fun getMigration1To2(): Migration1To2 {
            return MIGRATION_1_2
        }

        public fun getMigration2To3(): Migration2To3 {
            return MIGRATION_2_3
        }

        public fun getTableName(): String {
            return TABLE_NAME
        }

        public fun getTempTableName(): String {
            return TEMP_TABLE_NAME
        }

        public fun getTag(): String {
            return TAG
        }

        /**
         * Holds the cached database; getDatabase reads and writes it only inside the companion's
         * lock.
         */
        private var INSTANCE: com.norlerel.apps.data.RingtonesDB? = null

        /**
         * Room uses the registered migrations only when they chain from the stored version up to
         * 6. When no chain exists, it drops and recreates the tables, and that rebuild triggers
         * onDestructiveMigration.
         */
        private fun buildDatabase(context: Context): com.norlerel.apps.data.RingtonesDB {
            return Room.databaseBuilder(context, RingtonesDB::class.java, DB_NAME)
                    .addCallback(RingtonesDB.Companion.DatabaseCallback(context))
                    .addMigrations(*arrayOf(RingtonesDB.getMigration1To2(), RingtonesDB.getMigration2To3(), RingtonesDB.getMigration5To6()))
                    .fallbackToDestructiveMigration()
                    .build()
        }

        /**
         * The lock on the companion means concurrent first calls build just one database. Only the
         * first caller's context reaches buildDatabase and the callback; later contexts are
         * ignored.
         */
        public fun getDatabase(context: android.content.Context): com.norlerel.apps.data.RingtonesDB {
            synchronized(this) {
                var instance = INSTANCE
                if (instance == null) {
                    instance = buildDatabase(context)
                    INSTANCE = instance
                }
                return instance
            }
        }

        /**
         * Keeps the context so the callbacks can reload the catalog and reach the shared database.
         */
        public class DatabaseCallback(protected val context: android.content.Context) : RoomDatabase.Callback() {
            public override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                super.onCreate(db)
                // The catalog is built on the calling thread, while the insert runs on
                // Dispatchers.Default, so the callback returns without waiting for it. The logged
                // count is the catalog size, for example 80, not a count read back from the table.
                val ringtones = RingtoneProvider.instance.loadRingtones(context)
                CoroutineScope(Dispatchers.Default).launch {
                    getDatabase(context).ringtoneDao().insertRingtones(ringtones)
                    Log.d(getTag(), "DB was pre-filled successfully: ${ringtones.size}")
                }
            }

            public override fun onDestructiveMigration(db: androidx.sqlite.db.SupportSQLiteDatabase) {
                super.onDestructiveMigration(db)
                // A destructive migration leaves the table empty, so the catalog is reinserted the
                // same way as in onCreate.
                val ringtones = RingtoneProvider.instance.loadRingtones(context)
                CoroutineScope(Dispatchers.Default).launch {
                    getDatabase(context).ringtoneDao().insertRingtones(ringtones)
                    Log.d(getTag(), "DB was pre-filled successfully: ${ringtones.size}")
                }
            }
        }
    }
}
