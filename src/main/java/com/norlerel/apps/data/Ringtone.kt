/*
 * Defines one row of the ringtones table and lets the same object cross Android component
 * boundaries as a Parcelable. Room stores every constructor property except playingStatus and
 * downloadingStatus, which are @Ignore yet still parceled. writeToParcel and CREATOR form a pair
 * that must keep one field order and one wire type per field, so a new property has to be added to
 * both at the same position.
 */
package com.norlerel.apps.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import app.ringtone.permission.PlaybackState
import app.viewmodel.DownloadState
import app.ui.ListItem

@Keep
@Entity(tableName = "ringtones")
data class Ringtone(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var ringtoneName: String = "",
    var categoryName: String = "",
    var categoryIndex: Int = 0,
    var locationOriginal: String = "",
    var locationFileSystemRingtone: String = "",
    var locationFileSystemNotification: String = "",
    var locationFileSystemAlarm: String = "",
    var locationFileSystem: String = "",
    var isRewarded: Boolean = false,
    var isFavorite: Boolean = false,
    var length: Int = 0,
    @ColumnInfo(defaultValue = "-1")
    var downloadId: Long = -1,
    // Not columns: the list fills them in from the player and the downloader.
    @Ignore
    var playingStatus: PlaybackState = PlaybackState.STOPPED,
    @Ignore
    var downloadingStatus: DownloadState = DownloadState.IDLE
) : Parcelable, ListItem {
    /**
     * Zero, because none of the written fields is a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Booleans go out as 1 or 0 and enums as their names; createFromParcel reads the same fifteen
     * values in this exact order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(ringtoneName)
        dest.writeString(categoryName)
        dest.writeInt(categoryIndex)
        dest.writeString(locationOriginal)
        dest.writeString(locationFileSystemRingtone)
        dest.writeString(locationFileSystemNotification)
        dest.writeString(locationFileSystemAlarm)
        dest.writeString(locationFileSystem)
        dest.writeInt(if (isRewarded) 1 else 0)
        dest.writeInt(if (isFavorite) 1 else 0)
        dest.writeInt(length)
        dest.writeLong(downloadId)
        // @Ignore only affects Room, so these two states survive a parcel round trip.
        dest.writeString(playingStatus.name)
        dest.writeString(downloadingStatus.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Ringtone>
            = object : Parcelable.Creator<Ringtone>
        {
            override fun createFromParcel(parcel: Parcel): Ringtone
            {
                // Any nonzero int reads back as true; valueOf throws IllegalArgumentException if a
                // status name matches no constant, for example after one is renamed.
                return Ringtone(
                    id = parcel.readInt(),
                    ringtoneName = parcel.readString()!!,
                    categoryName = parcel.readString()!!,
                    categoryIndex = parcel.readInt(),
                    locationOriginal = parcel.readString()!!,
                    locationFileSystemRingtone = parcel.readString()!!,
                    locationFileSystemNotification = parcel.readString()!!,
                    locationFileSystemAlarm = parcel.readString()!!,
                    locationFileSystem = parcel.readString()!!,
                    isRewarded = parcel.readInt() != 0,
                    isFavorite = parcel.readInt() != 0,
                    length = parcel.readInt(),
                    downloadId = parcel.readLong(),
                    playingStatus = PlaybackState.valueOf(parcel.readString()!!),
                    downloadingStatus = DownloadState.valueOf(parcel.readString()!!)
                );
            }

            override fun newArray(size: Int): Array<Ringtone?> {
                // Slots start null and are filled by the caller.
                return arrayOfNulls(size);
            }
        }
    }
}
