package app.ringtone.dao

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.util.Log
import com.norlerel.apps.BaseApplication
import com.norlerel.apps.data.Ringtone
import java.io.File

/**
 * Tells where a ringtone is on the device and maps it to the columns of the `ringtones` table.
 * A bundled ringtone keeps a bare asset file name in locationOriginal; a downloaded one a URL. The
 * locationFileSystem* fields hold the copies saved for each action, "" when there is none.
 */
object RingtoneMapper {

    /**
     * A bare name such as "TopMobile_226.mp3": no scheme and no path, played as `asset:///name`.
     */
    fun isAsset(ringtone: Ringtone): Boolean {
        val location = ringtone.locationOriginal.trim()
        return location.isNotEmpty() && Uri.parse(location).scheme == null && !location.contains("/")
    }

    /**
     * The first copy of the ringtone that still opens: a saved copy, or an original that is a local
     * file (a recording or an upload). Null when the ringtone is not on the device.
     */
    fun toUri(ringtone: Ringtone): Uri? {
        val candidates = listOf(
            ringtone.locationFileSystem,
            ringtone.locationFileSystemRingtone,
            ringtone.locationFileSystemNotification,
            ringtone.locationFileSystemAlarm,
        ) + if (isAsset(ringtone)) emptyList() else listOf(ringtone.locationOriginal)
        return candidates
            .filter { it.isNotBlank() }
            .map { Uri.parse(it) }
            .firstOrNull { isLocal(it) && opens(it) }
    }

    /**
     * True when the location saved for an action (parsed from a field that may be "") still opens.
     */
    fun fileExists(ringtone: Ringtone, uri: Uri): Boolean {
        val exists = uri.toString().isNotBlank() && opens(uri)
        Log.d("appdebug", "fileExists: ${ringtone.ringtoneName} at $uri is $exists")
        return exists
    }

    /**
     * No network is needed: the ringtone is bundled or a copy is on the device.
     */
    fun hasLocalFile(ringtone: Ringtone): Boolean {
        return isAsset(ringtone) || toUri(ringtone) != null
    }

    /**
     * The uri the ringtone plays from on the device, or null when it would have to be downloaded.
     */
    fun map(ringtone: Ringtone): Uri? {
        return if (isAsset(ringtone)) Uri.parse("asset:///${ringtone.locationOriginal}") else toUri(ringtone)
    }

    /**
     * The local copy of the ringtone, or null; bundled ringtones have none.
     */
    fun getLocalFile(ringtone: Ringtone): Uri? {
        return toUri(ringtone)
    }

    /**
     * True when the ringtone can be played without a download, bundled ones included.
     */
    fun isDownloaded(ringtone: Ringtone): Boolean {
        return hasLocalFile(ringtone)
    }

    /**
     * The file name under public Downloads: the name as RingtoneLibrary saves it (at most 100
     * characters) and the extension of the original, "mp3" when it has none.
     */
    fun getDownloadFileName(ringtone: Ringtone): String {
        val fileName = ringtone.ringtoneName.take(100)
        val fileExtension = ringtone.locationOriginal.substringAfterLast(".", "mp3")
        return "$fileName.$fileExtension"
    }

    /**
     * Every column but id (filled in by AUTOINCREMENT), length and downloadId.
     */
    fun toContentValues(ringtone: Ringtone): ContentValues {
        val values = ContentValues()
        values.put("ringtoneName", ringtone.ringtoneName)
        values.put("categoryName", ringtone.categoryName)
        values.put("categoryIndex", ringtone.categoryIndex)
        values.put("locationOriginal", ringtone.locationOriginal)
        values.put("locationFileSystemRingtone", ringtone.locationFileSystemRingtone)
        values.put("locationFileSystemNotification", ringtone.locationFileSystemNotification)
        values.put("locationFileSystemAlarm", ringtone.locationFileSystemAlarm)
        values.put("locationFileSystem", ringtone.locationFileSystem)
        values.put("isRewarded", ringtone.isRewarded)
        values.put("isFavorite", ringtone.isFavorite)
        return values
    }

    /**
     * The same as toContentValues, plus length.
     */
    fun toContentValuesWithLength(ringtone: Ringtone): ContentValues {
        val values = toContentValues(ringtone)
        values.put("length", ringtone.length)
        return values
    }

    // A device location: a content or file uri, or a bare absolute path.
    private fun isLocal(uri: Uri): Boolean {
        return when (uri.scheme) {
            ContentResolver.SCHEME_CONTENT, ContentResolver.SCHEME_FILE -> true
            null -> uri.path?.startsWith("/") == true
            else -> false
        }
    }

    private fun opens(uri: Uri): Boolean {
        if (uri.scheme == null) {
            return File(uri.path ?: return false).isFile
        }
        return try {
            BaseApplication.getInstance().contentResolver
                .openAssetFileDescriptor(uri, "r")?.use { true } ?: false
        } catch (exception: Exception) {
            // A deleted row, a missing file or a row this app may no longer read.
            false
        }
    }
}
