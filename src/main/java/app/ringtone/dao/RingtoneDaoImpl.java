/*
 * Stores and reads Ringtone objects in the ringtones SQLite table through Room's RoomDatabase. The
 * constructor builds three reusable statements: an insert, a full-row update keyed by id, and a
 * query that clears isRewarded for one category. The blocking write methods each run their
 * statement inside its own transaction. findByDownloadId runs one query from a coroutine and
 * returns at most one Ringtone, while observeAllRingtones emits the whole table as a list again
 * whenever Room reports the table changed; both map columns by name onto a new Ringtone per row.
 */
package app.ringtone.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.norlerel.apps.data.Ringtone;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RingtoneDaoImpl implements RingtoneDao {
    // Every adapter, statement and query below is bound to this database, so all of them share its
    // connection and transactions.
    private final RoomDatabase database;

    // Built once in the constructor and reused for every insertRingtones call.
    private final EntityInsertionAdapter<Ringtone> insertionAdapter;

    // Runs the full-row UPDATE below once per entity passed to updateRingtones.
    private final EntityDeletionOrUpdateAdapter<Ringtone> updateAdapter;

    // Pooled statement: each use must acquire it, bind it and release it, as
    // clearRewardedByCategory does.
    private final SharedSQLiteStatement clearRewardedStatement;

    public RingtoneDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<Ringtone>(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL, so a Ringtone whose id was never set is
                // inserted without an explicit id, while any nonzero id is inserted as given. OR
                // ABORT makes a constraint conflict fail the statement, and the exception
                // propagates out of insertRingtones.
                return "INSERT OR ABORT INTO `ringtones` (`id`,`ringtoneName`,`categoryName`,`categoryIndex`,`locationOriginal`,`locationFileSystemRingtone`,`locationFileSystemNotification`,`locationFileSystemAlarm`,`locationFileSystem`,`isRewarded`,`isFavorite`,`length`,`downloadId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Ringtone entity) {
                // Bind positions 1 to 13 must follow the column order of the INSERT above, so
                // adding or reordering a column means changing both together.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getRingtoneName());
                statement.bindString(3, entity.getCategoryName());
                statement.bindLong(4, entity.getCategoryIndex());
                statement.bindString(5, entity.getLocationOriginal());
                statement.bindString(6, entity.getLocationFileSystemRingtone());
                statement.bindString(7, entity.getLocationFileSystemNotification());
                statement.bindString(8, entity.getLocationFileSystemAlarm());
                statement.bindString(9, entity.getLocationFileSystem());
                // Booleans are stored as 1 or 0, and the read paths treat any nonzero value as
                // true.
                statement.bindLong(10, entity.isRewarded() ? 1L : 0L);
                statement.bindLong(11, entity.isFavorite() ? 1L : 0L);
                statement.bindLong(12, entity.getLength());
                statement.bindLong(13, entity.getDownloadId());
            }
        };
        updateAdapter = new EntityDeletionOrUpdateAdapter<Ringtone>(database) {
            @Override
            protected String createQuery() {
                // Every column is rewritten, id included, for the row whose id equals the entity's
                // id, so even a partial change needs a fully populated Ringtone.
                return "UPDATE OR ABORT `ringtones` SET `id` = ?,`ringtoneName` = ?,`categoryName` = ?,`categoryIndex` = ?,`locationOriginal` = ?,`locationFileSystemRingtone` = ?,`locationFileSystemNotification` = ?,`locationFileSystemAlarm` = ?,`locationFileSystem` = ?,`isRewarded` = ?,`isFavorite` = ?,`length` = ?,`downloadId` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Ringtone entity) {
                // Positions 1 to 13 use the same order as the insert binding, and position 14
                // feeds the WHERE clause.
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getRingtoneName());
                statement.bindString(3, entity.getCategoryName());
                statement.bindLong(4, entity.getCategoryIndex());
                statement.bindString(5, entity.getLocationOriginal());
                statement.bindString(6, entity.getLocationFileSystemRingtone());
                statement.bindString(7, entity.getLocationFileSystemNotification());
                statement.bindString(8, entity.getLocationFileSystemAlarm());
                statement.bindString(9, entity.getLocationFileSystem());
                statement.bindLong(10, entity.isRewarded() ? 1L : 0L);
                statement.bindLong(11, entity.isFavorite() ? 1L : 0L);
                statement.bindLong(12, entity.getLength());
                statement.bindLong(13, entity.getDownloadId());
                // The WHERE parameter uses the same id as position 1, so the id column is set to
                // its own value. An entity with no matching row changes nothing and raises no
                // error.
                statement.bindLong(14, entity.getId());
            }
        };
        clearRewardedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE ringtones SET isRewarded = 0 where categoryIndex = ?";
            }
        };
    }

    @Override
    public void insertRingtones(final ArrayList<Ringtone> ringtones) {
        // Throws if called from within a coroutine-based Room transaction, where blocking DAO
        // calls are not allowed.
        database.assertNotSuspendingTransaction();
        // One transaction covers the whole list. If any insert throws, endTransaction runs without
        // setTransactionSuccessful and the batch is rolled back; an empty list commits with no
        // rows.
        database.beginTransaction();
        try {
            insertionAdapter.insert(ringtones);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateRingtones(final Ringtone[] ringtones) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Each array element is bound and executed in turn inside the single transaction, so a
            // failure part way through also rolls back the earlier updates.
            updateAdapter.handleMultiple(ringtones);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void clearRewardedByCategory(final int categoryIndex) {
        database.assertNotSuspendingTransaction();
        // The statement is acquired and bound before the try, and the outer finally returns it to
        // the pool even when the transaction throws.
        final SupportSQLiteStatement stmt = clearRewardedStatement.acquire();
        stmt.bindLong(1, categoryIndex);
        try {
            database.beginTransaction();
            try {
                // The affected row count is discarded, so a category index with no rows is a
                // silent no-op. Rows with any other categoryIndex keep their isRewarded value.
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            clearRewardedStatement.release(stmt);
        }
    }

    @Override
    public Object findByDownloadId(final long downloadId,
            Continuation<? super Ringtone> $completion) {
        final String _sql = "SELECT * FROM ringtones WHERE downloadId = ?";
        // Pooled query with one argument slot; the finally below releases it once the single run
        // finishes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, downloadId);
        // Passed to both execute and query, so cancelling the calling coroutine can cancel the
        // running SQLite query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // Runs the Callable off the caller's thread with inTransaction false and resumes
        // $completion with its result. The Object return follows Kotlin's suspend convention,
        // which is either the value or a suspension marker.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Ringtone>() {
            @Override
            public Ringtone call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, _cancellationSignal);
                try {
                    // Indexes are looked up by column name once per run, so the column order in
                    // the table does not matter, but a missing column throws
                    // IllegalArgumentException.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRingtoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtoneName");
                    final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
                    final int _cursorIndexOfCategoryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIndex");
                    final int _cursorIndexOfLocationOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOriginal");
                    final int _cursorIndexOfLocationFileSystemRingtone = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemRingtone");
                    final int _cursorIndexOfLocationFileSystemNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemNotification");
                    final int _cursorIndexOfLocationFileSystemAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemAlarm");
                    final int _cursorIndexOfLocationFileSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystem");
                    final int _cursorIndexOfIsRewarded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRewarded");
                    final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
                    final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
                    final Ringtone _result;
                    // Only the first row is read. If several rows share the downloadId, the result
                    // is whichever row SQLite yields first; if no row matches, the result is null.
                    if (_cursor.moveToFirst()) {
                        _result = new Ringtone();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpRingtoneName;
                        _tmpRingtoneName = _cursor.getString(_cursorIndexOfRingtoneName);
                        _result.setRingtoneName(_tmpRingtoneName);
                        final String _tmpCategoryName;
                        _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
                        _result.setCategoryName(_tmpCategoryName);
                        final int _tmpCategoryIndex;
                        _tmpCategoryIndex = _cursor.getInt(_cursorIndexOfCategoryIndex);
                        _result.setCategoryIndex(_tmpCategoryIndex);
                        final String _tmpLocationOriginal;
                        _tmpLocationOriginal = _cursor.getString(_cursorIndexOfLocationOriginal);
                        _result.setLocationOriginal(_tmpLocationOriginal);
                        final String _tmpLocationFileSystemRingtone;
                        _tmpLocationFileSystemRingtone = _cursor.getString(_cursorIndexOfLocationFileSystemRingtone);
                        _result.setLocationFileSystemRingtone(_tmpLocationFileSystemRingtone);
                        final String _tmpLocationFileSystemNotification;
                        _tmpLocationFileSystemNotification = _cursor.getString(_cursorIndexOfLocationFileSystemNotification);
                        _result.setLocationFileSystemNotification(_tmpLocationFileSystemNotification);
                        final String _tmpLocationFileSystemAlarm;
                        _tmpLocationFileSystemAlarm = _cursor.getString(_cursorIndexOfLocationFileSystemAlarm);
                        _result.setLocationFileSystemAlarm(_tmpLocationFileSystemAlarm);
                        final String _tmpLocationFileSystem;
                        _tmpLocationFileSystem = _cursor.getString(_cursorIndexOfLocationFileSystem);
                        _result.setLocationFileSystem(_tmpLocationFileSystem);
                        final boolean _tmpIsRewarded;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsRewarded);
                        // Example: a stored 2 would also read as true, since only 0 maps to false.
                        _tmpIsRewarded = _tmp != 0;
                        _result.setRewarded(_tmpIsRewarded);
                        final boolean _tmpIsFavorite;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                        _tmpIsFavorite = _tmp_1 != 0;
                        _result.setFavorite(_tmpIsFavorite);
                        final int _tmpLength;
                        _tmpLength = _cursor.getInt(_cursorIndexOfLength);
                        _result.setLength(_tmpLength);
                        final long _tmpDownloadId;
                        // downloadId is the only field read with getLong, matching the long used
                        // to bind the query.
                        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
                        _result.setDownloadId(_tmpDownloadId);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The statement is released here because this query runs only once, unlike the
                    // Flow query below.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    @Override
    public Flow<List<Ringtone>> observeAllRingtones() {
        // There is no ORDER BY, so the list comes in whatever order SQLite returns.
        final String _sql = "SELECT * FROM ringtones";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // createFlow re-runs the Callable and emits a new list each time Room invalidates the
        // ringtones table. The statement is therefore reused across runs instead of being released
        // after each one.
        return CoroutinesRoom.createFlow(database, false, new String[]{"ringtones"}, new Callable<List<Ringtone>>() {
            @Override
            public List<Ringtone> call() throws Exception {
                // The query runs without a cancellation signal, unlike findByDownloadId.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfRingtoneName = CursorUtil.getColumnIndexOrThrow(_cursor, "ringtoneName");
                    final int _cursorIndexOfCategoryName = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryName");
                    final int _cursorIndexOfCategoryIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryIndex");
                    final int _cursorIndexOfLocationOriginal = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOriginal");
                    final int _cursorIndexOfLocationFileSystemRingtone = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemRingtone");
                    final int _cursorIndexOfLocationFileSystemNotification = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemNotification");
                    final int _cursorIndexOfLocationFileSystemAlarm = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystemAlarm");
                    final int _cursorIndexOfLocationFileSystem = CursorUtil.getColumnIndexOrThrow(_cursor, "locationFileSystem");
                    final int _cursorIndexOfIsRewarded = CursorUtil.getColumnIndexOrThrow(_cursor, "isRewarded");
                    final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
                    final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
                    final int _cursorIndexOfDownloadId = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadId");
                    // Presized to the row count; an empty table emits an empty list, never null.
                    final List<Ringtone> _result = new ArrayList<Ringtone>(_cursor.getCount());
                    // moveToNext starts before the first row, so the loop visits every row once
                    // and builds one new Ringtone per row.
                    while (_cursor.moveToNext()) {
                        final Ringtone _item;
                        _item = new Ringtone();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpRingtoneName;
                        _tmpRingtoneName = _cursor.getString(_cursorIndexOfRingtoneName);
                        _item.setRingtoneName(_tmpRingtoneName);
                        final String _tmpCategoryName;
                        _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName);
                        _item.setCategoryName(_tmpCategoryName);
                        final int _tmpCategoryIndex;
                        _tmpCategoryIndex = _cursor.getInt(_cursorIndexOfCategoryIndex);
                        _item.setCategoryIndex(_tmpCategoryIndex);
                        final String _tmpLocationOriginal;
                        _tmpLocationOriginal = _cursor.getString(_cursorIndexOfLocationOriginal);
                        _item.setLocationOriginal(_tmpLocationOriginal);
                        final String _tmpLocationFileSystemRingtone;
                        _tmpLocationFileSystemRingtone = _cursor.getString(_cursorIndexOfLocationFileSystemRingtone);
                        _item.setLocationFileSystemRingtone(_tmpLocationFileSystemRingtone);
                        final String _tmpLocationFileSystemNotification;
                        _tmpLocationFileSystemNotification = _cursor.getString(_cursorIndexOfLocationFileSystemNotification);
                        _item.setLocationFileSystemNotification(_tmpLocationFileSystemNotification);
                        final String _tmpLocationFileSystemAlarm;
                        _tmpLocationFileSystemAlarm = _cursor.getString(_cursorIndexOfLocationFileSystemAlarm);
                        _item.setLocationFileSystemAlarm(_tmpLocationFileSystemAlarm);
                        final String _tmpLocationFileSystem;
                        _tmpLocationFileSystem = _cursor.getString(_cursorIndexOfLocationFileSystem);
                        _item.setLocationFileSystem(_tmpLocationFileSystem);
                        final boolean _tmpIsRewarded;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsRewarded);
                        _tmpIsRewarded = _tmp != 0;
                        _item.setRewarded(_tmpIsRewarded);
                        final boolean _tmpIsFavorite;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFavorite);
                        _tmpIsFavorite = _tmp_1 != 0;
                        _item.setFavorite(_tmpIsFavorite);
                        final int _tmpLength;
                        _tmpLength = _cursor.getInt(_cursorIndexOfLength);
                        _item.setLength(_tmpLength);
                        final long _tmpDownloadId;
                        _tmpDownloadId = _cursor.getLong(_cursorIndexOfDownloadId);
                        _item.setDownloadId(_tmpDownloadId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed, since the statement is needed again for the next
                    // emission.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled statement goes back to the pool only when this Callable is finalized,
                // after the Flow no longer holds it.
                _statement.release();
            }
        });
    }

    // Returns an empty list: every column maps directly to a primitive or String, so no type
    // converters are needed.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
