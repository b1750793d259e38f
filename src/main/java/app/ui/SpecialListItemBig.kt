/*
 * Draws a large clickable tile that takes its full size from the parent. Up to three optional
 * layers are stacked in this order: a square vector image across the full width, a centered icon
 * sized from a dimension resource, and a title at the top center. Each later layer is drawn on top
 * of the earlier ones.
 */
package app.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.sp

import app.theme.AppColors

import com.cyravel.mostPopularRingtonesFree.R

/**
 * All three content parameters are optional and drawn only when non-null. With all of them null
 * the tile still shows its background and still takes clicks. imageRes has no default, so callers
 * must pass it, even as null.
 */
@Composable
fun SpecialListItemBig(
        icon: ImageVector? = null,
        text: AnnotatedString? = null,
        @DrawableRes imageRes: Int?,
        onClick: ()->Unit) {

    // fillMaxSize means the caller's constraints decide the tile's size. SpecialListItem instead
    // fixes its own width-to-height ratio.
    Box(modifier = Modifier
            .fillMaxSize()
            .background(AppColors.lightScheme)
            .clickable { onClick() }
    ) {

        // fillMaxWidth sets the width and aspectRatio(1f) makes the height match it. For example,
        // a tile 160dp wide gets a 160 by 160dp image centered in the box.
        imageRes?.let {
            Image(ImageVector.vectorResource(it),"",
                    modifier = Modifier.fillMaxWidth().aspectRatio(1f).align(Alignment.Center))
        }

        // It is drawn after the image, so it sits over the image's center. The one dimension
        // resource sets both its width and its height.
        icon?.let {
            Icon(imageVector = it,
                    tint = MaterialTheme.colorScheme.onPrimary,
                    contentDescription = null,
                    modifier = Modifier
                            .size(dimensionResource(R.dimen.big_item_play_button_width_height))
                            .align(Alignment.Center))
        }

        // The title is aligned to the top center, with left, top and right insets from dimension
        // resources and no bottom inset.
        text?.let {
            // dimensionResource returns a Dp. Only its number is kept and read as sp, so a
            // dimension of 18dp gives 18.sp text.
            Text(text,
                    color = MaterialTheme.colorScheme.onPrimary,
                    fontSize = dimensionResource(R.dimen.big_item_title_text_size).value.sp,
                    modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(start = dimensionResource(R.dimen.big_item_title_margin_left),
                                    top = dimensionResource(R.dimen.big_item_title_margin_top),
                                    end = dimensionResource(R.dimen.big_item_title_margin_right))
            )
        }
    }
}
