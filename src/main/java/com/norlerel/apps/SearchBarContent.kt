/*
 * Draws the top app bar from states gathered by the caller and wires the bar's callbacks to the
 * RingtonesListViewModel. Each State's value is read inside drawContent, so the bar recomposes
 * when the destination, title, tab, search visibility or search text changes.
 */
package com.norlerel.apps

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.DrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.NavDestination
import app.ui.MyTopAppBar
import app.viewmodel.RingtonesListViewModel

/**
 * Top bar of the drawer content.
 */
class SearchBarContent(
    private val currentDest: NavDestination?,
    private val ringtonesListViewModel: RingtonesListViewModel,
    private val drawerState: DrawerState,
    private val title: MutableState<String>,
    private val count: State<Int>,
    private val searchShown: State<Boolean>,
    private val text: State<String>,
) {

    @Composable
    fun drawContent() {
        Column {
            // The search action and the menu both appear only when the route is exactly
            // RINGTONES_LIST; a null destination hides both of them.
            val isSearching = currentDest?.route == "RINGTONES_LIST"
            val titleText = title.value
            val isRingtonesListScreen = currentDest?.route == "RINGTONES_LIST"
            val selectedTab = count.value
            val isSearchShown = searchShown.value
            // The current search text is shown in the search field.
            val searchText = text.value
            // Tab picks, clearing, showing the field and text edits go straight to the view model.
            // Its selectedTabState, search field state and searchTextState are the flows
            // RingtoneApp collects into count, searchShown and text.
            MyTopAppBar(
                showSearchAction = isSearching,
                showMenu = isRingtonesListScreen,
                topAppBarTitle = titleText,
                onMenuItemClick = { tabIndex -> ringtonesListViewModel.onTabSelected(tabIndex) },
                selectedIndex = selectedTab,
                drawerState = drawerState,
                clearSearchFilter = ringtonesListViewModel::clearSearch,
                searchActive = isSearchShown,
                showSearchField = ringtonesListViewModel::showSearchField,
                onSearchTextChanged = ringtonesListViewModel::onSearchTextChanged,
                textToSearch = searchText
            )
        }
    }
}
