/*
 * Stores composable content lambdas as properties of a singleton object, so each one is created
 * once and the same instance is handed to every caller. Apart from iconLambda, which draws a plain
 * star icon, each lambda renders one SpecialListItem with an icon, an optional image resource,
 * text and a click handler. The strings are resolved through stringResource when the lambda is
 * composed, so the text follows the current resource configuration rather than being fixed when
 * the object is created.
 */
package app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.cyravel.mostPopularRingtonesFree.R

/**
 * Holds the composable lambdas used by the special list items as single shared instances.
 */
object SpecialListItemLambdas {
    /**
     * The null contentDescription marks the star as decorative for accessibility, and tinting it
     * with the theme's onSurface colour keeps it visible on surfaces in both light and dark
     * schemes.
     */
    val iconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Star,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Uses the built-in Material Add icon instead of a drawable resource, and passes no image.
     */
    val moreAppsLambda: @Composable () -> Unit = {
        SpecialListItem(
            icon = Icons.Filled.Add,
            onClick = {},
            imageRes = null,
            text = stringResource(R.string.moreapps)
        )
    }

    /**
     * The text is built at composition as two lines: the title, a newline, then the count string
     * and the ringtones label joined by one space.
     */
    val firstAppLambda: @Composable () -> Unit = {
        SpecialListItem(
            icon = ImageVector.vectorResource(id = R.drawable.ic_reward),
            imageRes = R.drawable.ic_first_app,
            text = (stringResource(R.string.first_app_title) + "\n" + stringResource(R.string.no_of_ringtones) + " " + stringResource(R.string.ringtones)),
            onClick = {}
        )
    }

    /**
     * Same layout as firstAppLambda with the second app's image and title, so keep the two text
     * formats in step if either changes.
     */
    val secondAppLambda: @Composable () -> Unit = {
        SpecialListItem(
            icon = ImageVector.vectorResource(id = R.drawable.ic_reward),
            imageRes = R.drawable.ic_second_app,
            text = (
                stringResource(R.string.second_app_title) + "\n" + stringResource(R.string.no_of_ringtones) +
                    " " +
                    stringResource(R.string.ringtones)
            ),
            onClick = {}
        )
    }

    /**
     * This passes no imageRes, only the vector icon. moreAppsLambda and uploadLambda do the same.
     */
    val recordLambda: @Composable () -> Unit = {
        SpecialListItem(
            icon = ImageVector.vectorResource(id = R.drawable.ic_record),
            text = stringResource(R.string.record),
            imageRes = null,
            onClick = {}
        )
    }

    /**
     * Upload row, which shows only the vector drawable, as recordLambda does.
     */
    val uploadLambda: @Composable () -> Unit = {
        SpecialListItem(
            icon = ImageVector.vectorResource(id = R.drawable.ic_upload),
            text = stringResource(R.string.upload),
            imageRes = null,
            onClick = {}
        )
    }
}
