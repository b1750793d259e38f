package media

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.Log
import com.norlerel.apps.data.Ringtone

/**
 * Title and artist tags of a ringtone's file (its locationFileSystem: a content or file uri, or a
 * plain path). The title falls back to the ringtone's name when the file has none or cannot be
 * read; the artist is then null.
 */
class RingtoneMetadata(context: Context, ringtone: Ringtone?) {
    val title: String?
    val artist: String?

    init {
        var tagTitle: String? = null
        var tagArtist: String? = null
        val location = ringtone?.locationFileSystem
        if (!location.isNullOrBlank()) {
            val retriever = MediaMetadataRetriever()
            try {
                val uri = Uri.parse(location)
                if (uri.scheme == null) retriever.setDataSource(location) else retriever.setDataSource(context, uri)
                tagTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                tagArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
            } catch (e: RuntimeException) {
                Log.w("appdebug", "RingtoneMetadata: no tags read from $location", e)
            } finally {
                retriever.release()
            }
        }
        title = tagTitle?.takeIf { it.isNotBlank() } ?: ringtone?.ringtoneName
        artist = tagArtist?.takeIf { it.isNotBlank() }
    }
}
