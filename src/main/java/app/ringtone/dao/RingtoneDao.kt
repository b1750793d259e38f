package app.ringtone.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.norlerel.apps.data.Ringtone
import kotlinx.coroutines.flow.Flow

/**
 * Access to the `ringtones` table; RingtoneDaoImpl implements it and RingtonesDB.ringtoneDao hands
 * out that implementation. The blocking calls must run off the main thread.
 */
@Dao
interface RingtoneDao {
    @Insert
    fun insertRingtones(ringtones: ArrayList<Ringtone>)

    /**
     * Rows are matched by id; a ringtone whose id matches no row changes nothing.
     */
    @Update
    fun updateRingtones(vararg ringtones: Ringtone)

    /**
     * Unlocks a category: every ringtone in it stops being rewarded.
     */
    @Query("UPDATE ringtones SET isRewarded = 0 where categoryIndex = ?")
    fun clearRewardedByCategory(categoryIndex: Int)

    @Query("SELECT * FROM ringtones WHERE downloadId = ?")
    suspend fun findByDownloadId(downloadId: Long): Ringtone?

    /**
     * Emits the whole table, and again after every change to it.
     */
    @Query("SELECT * FROM ringtones")
    fun observeAllRingtones(): Flow<List<Ringtone>>
}
