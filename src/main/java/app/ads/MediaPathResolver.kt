package app.ads

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File

object MediaPathResolver {

    /**
     * A path or file name for the uri that ends in the file's extension. For a content uri this is
     * the display name, or, when that has no extension, the last path segment with the extension of
     * the MIME type; for a file uri or a bare path, the path itself. Never null.
     */
    fun getPath(context: Context, uri: Uri): String {
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) {
            return uri.path ?: uri.toString()
        }
        val displayName = try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
        } catch (exception: Exception) {
            null
        }
        if (displayName != null && File(displayName).extension.isNotEmpty()) {
            return displayName
        }
        val baseName = displayName ?: uri.lastPathSegment ?: "file"
        val extension = MimeTypeMap.getSingleton()
            .getExtensionFromMimeType(context.contentResolver.getType(uri))
        return if (extension != null) "$baseName.$extension" else baseName
    }
}
