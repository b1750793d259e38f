/*
 * Draws the app's top bar: a one-line scrolling title, or a search field while search is active,
 * plus a drawer toggle and optional search and menu actions. The bar keeps no state of its own:
 * searchActive, textToSearch, selectedIndex and the drawer state all come from the caller. Every
 * user action is reported back through showSearchField, clearSearchFilter, onSearchTextChanged and
 * onMenuItemClick. Opening and closing the drawer runs in a coroutine scope remembered for this
 * composition.
 */
package app.ui

import android.util.Log
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ArrowDropUp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.DrawerState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun MyTopAppBar(
    modifier: Modifier = Modifier,
    showSearchAction: Boolean,
    showMenu: Boolean,
    topAppBarTitle: String,
    onMenuItemClick: (Int) -> Unit = {},
    selectedIndex: Int,
    drawerState: DrawerState,
    clearSearchFilter: () -> Unit,
    searchActive: Boolean,
    showSearchField: (Boolean) -> Unit,
    onSearchTextChanged: (String) -> Unit,
    textToSearch: String
) {
    val scope = rememberCoroutineScope()

    // Without the search action the search state is reset
    if(!showSearchAction) {
        // This runs on each recomposition in which showSearchAction is false, not just once, so
        // both callbacks can be called many times in a row.
        clearSearchFilter()
        showSearchField(false)
    }

    TopAppBar(
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
        ),
        title = {
            if(!searchActive) {
                // With maxLines at 1, basicMarquee scrolls a title that is too long sideways
                // instead of wrapping it.
                Text(
                    text = topAppBarTitle,
                    modifier = Modifier.basicMarquee(),
                    maxLines = 1,
                    style = MaterialTheme.typography.titleLarge
                )
            } else {
                // Pressing the search key sends the current textToSearch again through
                // onSearchTextChanged, re-applying it. Closing the field hides it first, then
                // clears the filter.
                SearchField(
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.surfaceVariant, RoundedCornerShape(20))
                        .padding(4.dp)
                        .height(30.dp),
                    placeholderText = "Search",
                    onClose = {
                        showSearchField(false)
                        clearSearchFilter()
                    },
                    onChange =  onSearchTextChanged,
                    onSearch = { onSearchTextChanged(textToSearch) },
                    searchText = textToSearch
                    )
                }
        },

        navigationIcon = {
            IconButton(onClick = {
                Log.d("appdebug", "onCreate: On nav button click")
                scope.launch {
                    // isOpen is read inside the coroutine when the click happens, so each press
                    // switches to the opposite of the drawer's current state.
                    if (drawerState.isOpen) {
                        drawerState.close()
                    } else {
                        drawerState.open()
                    }
                }}
            ){
                // The arrow follows isOpen: it points up while the drawer is open and down while
                // it is closed.
                Icon(imageVector = (if (drawerState.isOpen) Icons.Filled.ArrowDropUp else Icons.Filled.ArrowDropDown), "Menu")
            }
        }, actions = {
            if(showSearchAction) {
                // The filter is cleared both when search opens and when it closes, so each new
                // search starts unfiltered.
                IconButton(onClick = {
                    showSearchField(!searchActive)
                    clearSearchFilter()}
                ) {
                    // While search is active, this action shows a down arrow instead of the search
                    // icon.
                    Icon(if (!searchActive) Icons.Filled.Search else Icons.Filled.ArrowDropDown, null, tint= MaterialTheme.colorScheme.onSurface )

                }
            }
            if (showMenu) {
                // List position is the index passed to onMenuItemClick and compared with
                // selectedIndex: 0 is Menu, 1 is Search, 2 is the ringtones on the device.
                val options = listOf(
                    Icons.Outlined.Menu,
                    Icons.Outlined.Search,
                    Icons.Outlined.PhoneAndroid,
                )
                // The bar never changes selectedIndex itself. The caller must pass the new index
                // after onMenuItemClick for the selection to move.
                ToolbarDropDownMenu(options, selectedIndex, onMenuItemClick)
            }
        }
    )
}
