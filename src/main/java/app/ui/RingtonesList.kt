/*
 * Renders a mixed list of ringtones and fixed special entries, either as a vertical scrolling list
 * or as a horizontal card pager, depending on the orientation argument. Each item goes through a
 * when that matches ListItemType constants by equality and Ringtone by type. Each match is sent to
 * a row or card composable along with the caller's callbacks. In pager mode, the shared view model
 * follows the visible page: each current page pushes its ringtone, or null for a page that is not
 * a ringtone, into selectRingtone. Special entries navigate to the recording route, request a
 * permission through the hosting activity, open a store URI, or call the rewarded callback with a
 * fixed number.
 */
package app.ui

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import com.cyravel.mostPopularRingtonesFree.R
import com.norlerel.apps.MainActivity
import com.norlerel.apps.data.Ringtone
import app.ringtone.permission.requestPermission
import app.theme.AppTheme
import app.theme.BackgroundColor
import app.viewmodel.LocalSharedViewModel
import app.viewmodel.Orientation
import kotlin.math.absoluteValue

/**
 * Only horizontal mode reads the ringtone argument, as the page to jump to on first composition.
 * Only the vertical rows use the details callback, while both the row and card forms receive the
 * play/stop, rewarded and favorite callbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RingtonesList(
    modifier: Modifier = Modifier,
    allListItems: List<ListItem>,
    ringtone: Ringtone? = null,
    onRingtoneDetailsClick: (Ringtone) -> Unit,
    onRingtonePlayPauseClick: (Ringtone) -> Unit,
    orientation: Orientation = Orientation.VERTICAL,
    onRewardedRingtoneClick: (Int) -> Unit,
    onFavoriteClick: (Ringtone) -> Unit
) {
    // The upload entries cast this context to MainActivity, so this composable assumes it is
    // hosted directly in that activity.
    val context = LocalContext.current
    // Provides the navigation controller for the record entries and receives the ringtone
    // selection in pager mode.
    val sharedViewModel = LocalSharedViewModel.current

    // Remembered across recompositions so the vertical list keeps its scroll position; the pager
    // branch does not use it.
    var listState = rememberLazyListState()
    val uriHandler = LocalUriHandler.current

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(BackgroundColor)
    ) {
        // Each orientation builds its own content tree, so switching orientation disposes the
        // other branch along with its remembered state and effects.
        when (orientation) {
            Orientation.VERTICAL -> {
               LazyColumn(
                   modifier = Modifier
                       .background(Color.Black)
                       .padding(bottom = 8.dp)
                       .clip(RoundedCornerShape(bottomEnd = 16.dp, bottomStart = 16.dp)),
                   state = listState,
                   contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp),
               ) {
                   // No key lambda is given, so Compose identifies rows by their position in
                   // allListItems.
                   items(
                       items = allListItems,
                       itemContent = { listItem ->
                           when (listItem) {
                               // Opens the recording screen through the shared controller by route
                               // string; the string must match a destination registered on that
                               // controller.
                               ListItemType.RECORD_ITEM -> {
                                   SpecialListItem(
                                       icon = ImageVector.vectorResource(id = R.drawable.ic_record),
                                       text = stringResource(id = R.string.record),
                                       imageRes = null,
                                       onClick = {
                                           sharedViewModel.navController.navigate("RECORD_RINGTONE")
                                       }
                                   )
                               }
                               // Casts the context to MainActivity and passes it to
                               // requestPermission; a context of any other type throws
                               // ClassCastException at click time.
                               ListItemType.UPLOAD_ITEM -> {
                                   SpecialListItem(
                                       icon = ImageVector.vectorResource(id = R.drawable.ic_upload),
                                       text = stringResource(id = R.string.upload),
                                       imageRes = null,
                                       onClick = {
                                           requestPermission(context as MainActivity)
                                       }
                                   )
                               }
                               is Ringtone -> {
                                   // The caller's play/pause callback is passed under the
                                   // play/stop parameter name; the row itself decides when each
                                   // callback fires.
                                   RingtoneListItem(
                                       ringtone = listItem,
                                       onRingtoneDetailsClick = onRingtoneDetailsClick,
                                       onRingtonePlayStopClick = onRingtonePlayPauseClick,
                                       onRewardedRingtoneClick = onRewardedRingtoneClick,
                                       onRingtoneFavoriteClick = onFavoriteClick
                                   )
                               }
                               // The native ad is drawn as an ordinary row inside the list's black
                               // container with rounded bottom corners.
                               ListItemType.NATIVE_AD_ITEM -> {
                                   NativeAdItem()
                               }
                               // The label joins three string resources: the title, a newline,
                               // then the count and the word separated by a space. A click passes
                               // 3 to the rewarded callback, while the second-app entry below
                               // passes 4.
                               ListItemType.FIRST_APP_ITEM -> {
                                   SpecialListItem(
                                       icon = ImageVector.vectorResource(id = R.drawable.ic_reward),
                                       text = stringResource(id = R.string.first_app_title) + "\n" +
                                               stringResource(id = R.string.no_of_ringtones) + " " +
                                               stringResource(id = R.string.ringtones),
                                       imageRes = R.drawable.ic_first_app,
                                       onClick = {
                                           onRewardedRingtoneClick(3)
                                       }
                                   )
                               }
                               ListItemType.SECOND_APP_ITEM -> {
                                   SpecialListItem(
                                       icon = ImageVector.vectorResource(id = R.drawable.ic_reward),
                                       text = stringResource(id = R.string.second_app_title) + "\n" +
                                               stringResource(id = R.string.no_of_ringtones) + " " +
                                               stringResource(id = R.string.ringtones),
                                       imageRes = R.drawable.ic_second_app,
                                       onClick = {
                                           onRewardedRingtoneClick(4)
                                       }
                                   )
                               }
                               // Opens the developer's store page through the platform URI
                               // handler, which leaves the choice of app to the system.
                               ListItemType.MORE_APPS_ITEM -> {
                                   SpecialListItem(
                                       icon = Icons.Default.Add,
                                       text = stringResource(id = R.string.moreapps),
                                       imageRes = null,
                                       onClick = {
                                           uriHandler.openUri("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
                                       }
                                   )
                               }
                           }
                       }
                   )
               }
            }
            // Shows one item per full-width page, centered vertically. The current page is drawn
            // at full size, and its neighbours are shrunk and faded.
            Orientation.HORIZONTAL -> {
                // The page count is given as a lambda over the list size rather than as a fixed
                // number.
                val pagerState = rememberPagerState(pageCount = {
                    allListItems.size
                })

                // Keyed on Unit, so it runs once when this branch enters composition; later
                // changes to the ringtone argument do not scroll the pager again.
                LaunchedEffect(Unit) {
                    if (ringtone != null) {
                        try {
                            // first throws NoSuchElementException when no Ringtone has the
                            // requested id, and the catch below handles it, so a missing ringtone
                            // leaves the pager where it is. Example: for items [RECORD_ITEM,
                            // UPLOAD_ITEM, r7, r9], where the argument's id equals r9's id, the
                            // index is 3.
                            val index = allListItems.indexOf(allListItems.first { item ->
                                item is Ringtone && item.id == ringtone.id
                            })
                            // animateScrollToPage suspends while it animates to the target,
                            // running inside this effect's coroutine.
                            if (index != -1) {
                                pagerState.animateScrollToPage(index)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Restarts whenever the list instance changes, so the collector always indexes
                // into the current list rather than one captured earlier.
                LaunchedEffect(pagerState, allListItems) {
                    // snapshotFlow emits the current page once at start, then again each time it
                    // changes, so the selection follows the page the pager treats as current
                    // during a swipe.
                    snapshotFlow { pagerState.currentPage }
                        .collect { page ->
                            Log.d("appdebug", "PAGE IS CHANGED $page")
                            // A page number outside the list, which can occur while the page count
                            // and the list are briefly out of step, is ignored and leaves the
                            // selection unchanged.
                            if (page in 0..allListItems.lastIndex) {
                                if (allListItems[page] is Ringtone) {
                                    // A page holding a Ringtone makes that ringtone the shared
                                    // selection.
                                    sharedViewModel.selectRingtone(allListItems[page] as Ringtone)
                                    Log.d("appdebug", "RingtonesList: Selected ringtone is : $ringtone")
                                } else {
                                    // Special and ad pages clear the selection, so while such a
                                    // page is current the selected ringtone is null.
                                    sharedViewModel.selectRingtone(null)
                                }
                            }
                        }
                }
                // The pager builds page content lazily. With pageSpacing at 0, the visible gap
                // between cards comes from the scaling below.
                HorizontalPager(
                    state = pagerState,
                    pageSpacing = 0.dp,
                    verticalAlignment = Alignment.CenterVertically,
                ) { page ->
                    Column(
                        modifier = Modifier
                            .fillMaxSize(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The spacers of weight 0.2 above and below the card of weight 0.8 split
                        // the height 0.2:0.8:0.2. The card gets two thirds of the column, for
                        // example 600 px of a 900 px page.
                        Spacer(modifier = Modifier.weight(0.2f))
                        // aspectRatio 0.6875 sets the width to the height times 0.6875, so a 600
                        // px tall card is about 412 px wide.
                        Card(
                            modifier = Modifier
                                .aspectRatio(0.6875f)
                                .weight(0.8f)
                                .graphicsLayer {
                                    // Scales and fades the page by its offset from the current page
                                    val pageOffset = (pagerState.currentPage - page) + pagerState.currentPageOffsetFraction
                                    // Traced values: an offset of 0 gives scale 1. An offset of
                                    // 0.5 on either side gives fraction 0.5 and scale 0.925. Any
                                    // offset of 1 or more is clamped to fraction 0, giving the
                                    // minimum scale of 0.85.
                                    val scale = lerp(
                                        start = 0.85f,
                                        stop = 1f,
                                        fraction = 1f - pageOffset.absoluteValue.coerceIn(0f, 1f)
                                    )
                                    scaleX = scale
                                    scaleY = scale
                                    // Uses the same fraction as the scale: alpha is 1 at the
                                    // center, 0.7 half a page away, and 0.4 for pages one or more
                                    // away.
                                    alpha = lerp(
                                        start = 0.4f,
                                        stop = 1f,
                                        fraction = 1f - pageOffset.absoluteValue.coerceIn(0f, 1f)
                                    )
                                },
                            elevation = CardDefaults.cardElevation(defaultElevation = 16.dp)
                        ) {
                            // Reads the item by page index, so the pager's page count must not
                            // exceed the list size that the count lambda reports.
                            when (allListItems[page]) {
                                ListItemType.RECORD_ITEM -> {
                                    SpecialListItemBig(
                                        icon = ImageVector.vectorResource(id = R.drawable.ic_record_big),
                                        imageRes = null,
                                        onClick = {
                                            sharedViewModel.navController.navigate("RECORD_RINGTONE")
                                        }
                                    )
                                }

                                ListItemType.UPLOAD_ITEM -> {
                                    SpecialListItemBig(
                                        icon = ImageVector.vectorResource(id = R.drawable.ic_upload_big),
                                        imageRes = null,
                                        onClick = {
                                            requestPermission(context as MainActivity)
                                        }
                                    )
                                }

                                is Ringtone -> {
                                    // The item is cast to Ringtone again because the when subject
                                    // is an expression rather than a stable local, so no smart
                                    // cast applies. The card form takes no details callback.
                                    RingtoneListItemBig(
                                            ringtone = allListItems[page] as Ringtone,
                                            onRingtonePlayStopClick = onRingtonePlayPauseClick,
                                            onRewardedRingtoneClick = onRewardedRingtoneClick,
                                            onRingtoneFavoriteClick = onFavoriteClick
                                        )
                                }


                                ListItemType.NATIVE_AD_ITEM -> NativeAdItemBig()

                                ListItemType.FIRST_APP_ITEM -> {
                                    // Unlike the list row, the card puts the title on the first
                                    // line and only the count string on the second, drawn at the
                                    // size taken from the dimension resource.
                                    val text = buildAnnotatedString {
                                        append(stringResource(id = R.string.first_app_title))
                                        append("\n")
                                        // dimensionResource returns Dp, and its raw value is
                                        // reused as sp. For example, 14 dp becomes 14 sp, which
                                        // then scales with the user's font-size setting.
                                        withStyle(
                                            SpanStyle(
                                                fontSize = dimensionResource(id = R.dimen.big_item_ringtone_time_text_size).value.sp
                                            )
                                        ) {
                                            append(stringResource(id = R.string.no_of_ringtones))
                                        }
                                    }

                                    SpecialListItemBig(
                                        icon = ImageVector.vectorResource(id = R.drawable.ic_play_rewarded),
                                        text = text,
                                        imageRes = R.drawable.ic_first_app_big,
                                        onClick = {
                                            onRewardedRingtoneClick(3)
                                        }
                                    )
                                }

                                ListItemType.SECOND_APP_ITEM -> {
                                    val text = buildAnnotatedString {
                                        append(stringResource(id = R.string.second_app_title))
                                        append("\n")
                                        withStyle(
                                            SpanStyle(
                                                fontSize = dimensionResource(id = R.dimen.big_item_ringtone_time_text_size).value.sp
                                            )
                                        ) {
                                            append(stringResource(id = R.string.no_of_ringtones))
                                        }
                                    }

                                    // Only this card is wrapped in AppTheme, so it draws with that
                                    // theme's colors and typography, while the first-app card uses
                                    // whatever theme surrounds this composable.
                                    AppTheme {
                                        SpecialListItemBig(
                                            icon = ImageVector.vectorResource(id = R.drawable.ic_play_rewarded),
                                            text = text,
                                            imageRes = R.drawable.ic_second_app_big,
                                            onClick = {
                                                onRewardedRingtoneClick(4)
                                            }
                                        )
                                    }
                                }

                                // No icon is passed here, so this card relies on the icon
                                // parameter's default in SpecialListItemBig.
                                ListItemType.MORE_APPS_ITEM -> {
                                    val text = buildAnnotatedString {
                                        append(stringResource(id = R.string.moreapps))
                                    }
                                    SpecialListItemBig(
                                        text = text,
                                        imageRes = R.drawable.ic_moreapps_big,
                                        onClick = {
                                            uriHandler.openUri("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")
                                        }
                                    )

                                }
                            }


                        }
                        // Matches the top spacer so the card stays vertically centered within its
                        // page.
                        Spacer(modifier = Modifier.weight(0.2f))
                    }

                }
            }
        }
    }
}
