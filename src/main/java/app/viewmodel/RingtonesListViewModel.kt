/*
 * Builds the rows of the ringtone list screen from the ringtone database and several UI state
 * flows. The sorted DAO flow is combined with the selected tab, the search text, the media
 * player's selected id and playback state, the download states and the shared selected ringtone,
 * and any emission from any of them rebuilds the whole row list. A second combine derives
 * canTakeAction from the shared selection and the orientation. The public setters only write state
 * flows or the database, and the list follows through those flows. onRewardClick needs the shared
 * navController assigned first.
 */
package app.viewmodel

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.ads.AdFetcher
import app.ringtone.dao.RingtoneMapper
import app.ringtone.permission.PlaybackState
import app.ui.ListItem
import app.ui.ListItemType
import com.norlerel.apps.BaseApplication
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.data.RingtonesDB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The three injected view models supply four of the seven flows that feed combinedItems.
 */
class RingtonesListViewModel(
    private val sharedViewModel: SharedViewModel,
    private val downloaderViewModel: DownloaderViewModel,
    private val mediaPlayerViewModel: MediaPlayerViewModel
) : androidx.lifecycle.ViewModel() {
    /**
     * The combine below reads this property directly, so the assignment in the launched block must
     * already have run by then.
     */
    lateinit var _ringtonesFromDBFlow: Flow<List<Ringtone>>
    private val ringtonesDatabase = RingtonesDB.getDatabase(BaseApplication.getInstance())
    /**
     * Starts VERTICAL; onRingtoneSelected switches it to HORIZONTAL, which canTakeAction requires.
     */
    private val _orientationState = MutableStateFlow(Orientation.VERTICAL)
    val orientationState: MutableStateFlow<Orientation> get() = _orientationState
    private val _searchTextState = MutableStateFlow("")
    val searchTextState: StateFlow<String> get() = _searchTextState
    private val _selectedTabState = MutableStateFlow(0) // 0 - New, 1 - Favourites, 2 - OnDevice
    val selectedTabState: StateFlow<Int> get() = _selectedTabState
    private val _canTakeActionState = MutableStateFlow(false)
    val canTakeAction: StateFlow<Boolean> get() = _canTakeActionState
    private val _searchFieldState = MutableStateFlow(false)

    var combinedItems: Flow<List<ListItem>>
        private set

    init {
        Log.d("appdebug", "Initializing RingtonesListViewModel: $this")

        viewModelScope.launch {
            // Non-rewarded ringtones sort before rewarded ones (false < true), then by ascending
            // categoryIndex, so a rewarded category 1 ringtone comes after a non-rewarded category
            // 4 one.
            _ringtonesFromDBFlow = ringtonesDatabase.ringtoneDao().observeAllRingtones().map { ringtones ->
                ringtones.sortedWith(
                    compareBy<Ringtone>(
                        { it.isRewarded },
                        { it.categoryIndex },
                    )
                )
            }
        }

        // With seven sources, the array overload of combine is used, so values arrive as an array
        // whose indices follow the argument order below.
        combinedItems = combine(
            _ringtonesFromDBFlow,
            selectedTabState,
            searchTextState,
            mediaPlayerViewModel.selectedRingtoneId,
            mediaPlayerViewModel.playbackState,
            downloaderViewModel.downloadStates,
            sharedViewModel.selectedRingtone
        ) { values ->

            Log.d("appdebug", "Combine called!!!!")

            @Suppress("UNCHECKED_CAST")
            val ringtones = values[0] as List<Ringtone>
            val selectedTab = values[1] as Int
            val searchText = values[2] as String
            // Safe casts turn a missing selection, playback state or download map into null, which
            // the code below treats as STOPPED, IDLE or no match.
            val selectedRingtoneId = values[3] as? Int
            val playbackState = values[4] as? PlaybackState
            @Suppress("UNCHECKED_CAST")
            val downloads = values[5] as? Map<Long, Pair<*, DownloadState>>
            val selectedRingtone = values[6] as? Ringtone

            val filteredRingtones = ringtones.filter {
                val ringtoneNameContainsSearch = it.ringtoneName.contains(searchText, ignoreCase = true)
                // Rewarded ringtones show only in categories 1 and 2, so a rewarded ringtone in
                // category 3 is hidden on every tab, while non-rewarded ones always pass.
                val categoryIsDisplayed = !it.isRewarded || (it.categoryIndex in 1..2)
                when (selectedTab) {
                    0 -> ringtoneNameContainsSearch && categoryIsDisplayed
                    1 -> ringtoneNameContainsSearch && it.isFavorite && categoryIsDisplayed
                    // The On Device tab keeps only ringtones for which RingtoneMapper.map returns
                    // a non-null result.
                    2 -> ringtoneNameContainsSearch && RingtoneMapper.map(it) != null && categoryIsDisplayed
                    else -> ringtoneNameContainsSearch && categoryIsDisplayed
                }
            }

            val listItems = mutableListOf<ListItem>().apply {
                // These two header rows always come first, even when no ringtone matches.
                add(ListItemType.RECORD_ITEM)
                add(ListItemType.UPLOAD_ITEM)

                filteredRingtones.forEachIndexed { index, ringtone ->
                    val updatedRingtone =
                        if (selectedRingtoneId != null && ringtone.id == selectedRingtoneId)
                            // Only the selected ringtone gets a copy carrying the player state,
                            // and a null state counts as STOPPED.
                            ringtone.copy(playingStatus = playbackState ?: PlaybackState.STOPPED)
                        else ringtone

                    // Looked up by downloadId in the download map, using the second value of the
                    // pair; no entry means IDLE.
                    updatedRingtone.downloadingStatus = downloads?.get(ringtone.downloadId)
                        ?.second ?: DownloadState.IDLE

                    add(updatedRingtone)

                    // Native ad slot at every eighth position, counted from index + 3
                    if ((index + 3) % 8 == 0 && AdFetcher.hasNativeAds()) {
                        // Indices 5, 13, 21 match, so an ad row follows the 6th, 14th and 22nd
                        // ringtone, and only while native ads are available.
                        add(ListItemType.NATIVE_AD_ITEM)
                    }
                }

                // On the New tab, for example, 24 filtered category 3 ringtones add this row,
                // while 25 leave it out; the category 4 check below works the same way.
                if (selectedTabState.value == 0 &&
                    filteredRingtones.count { it.categoryIndex == 3 } < 25) {
                    add(ListItemType.FIRST_APP_ITEM)
                }
                if (selectedTabState.value == 0 &&
                    filteredRingtones.count { it.categoryIndex == 4 } < 25) {
                    add(ListItemType.SECOND_APP_ITEM)
                }

                // Always the last row.
                add(ListItemType.MORE_APPS_ITEM)
            }
            listItems.toList()
        }

        // canTakeAction is true only for a selected non-rewarded ringtone in horizontal orientation that
        // is not downloading. No selection gives false.
        combine(
            sharedViewModel.selectedRingtone,
            _orientationState
        ) { selectedRingtone, orientation ->
            selectedRingtone?.let {
                !selectedRingtone.isRewarded
                        && orientation == Orientation.HORIZONTAL
                        && selectedRingtone.downloadingStatus != DownloadState.DOWNLOADING
            } ?: false
        }.onEach {
            _canTakeActionState.value = it
        }.launchIn(viewModelScope)
    }

    /**
     * Changed only through setRewardDialogVisible; onRewardClick navigates to a route instead of
     * setting it.
     */
    private val _rewardDialogState = MutableStateFlow(false)
    val rewardDialogState: StateFlow<Boolean> get() = _rewardDialogState

    fun onRewardClick(categoryIndex: Int) {
        // Requires navController on SharedViewModel to be set beforehand. The index travels inside
        // the route string.
        sharedViewModel.navController.navigate("REWARD_DIALOG/$categoryIndex")
    }

    fun setRewardDialogVisible(value: Boolean) {
        _rewardDialogState.value = value
    }

    /**
     * Starts loading an interstitial ad, then stores the selection and switches to HORIZONTAL,
     * which can make canTakeAction true.
     */
    fun onRingtoneSelected(ringtone: Ringtone) {
        AdFetcher.loadInterstitialAd()
        sharedViewModel.selectRingtone(ringtone)
        setOrientation(Orientation.HORIZONTAL)
    }

    /**
     * No local state changes here; the list shows the toggle only when the observed DAO flow emits
     * the updated row.
     */
    fun onFavoriteClick(ringtone: Ringtone) {
        viewModelScope.launch(Dispatchers.IO) {
            val ringtone = ringtone.copy(isFavorite = !ringtone.isFavorite)
            ringtonesDatabase.ringtoneDao().updateRingtones(ringtone)
        }
    }

    /**
     * An empty search text matches every name, because contains("") is true.
     */
    fun clearSearch() {
        onSearchTextChanged("")
    }

    fun setOrientation(orientation: Orientation) {
        _orientationState.value = orientation
    }

    fun onSearchTextChanged(searchText: String) { _searchTextState.value = searchText }

    /**
     * Whether the top bar shows the search field instead of the title.
     */
    fun getSearchFieldState(): StateFlow<Boolean> = _searchFieldState

    fun showSearchField(show: Boolean) { _searchFieldState.value = show }

    /**
     * Any index is stored; values outside 0..2 filter like tab 0 but never add the two app rows.
     */
    fun onTabSelected(tabIndex: Int) { _selectedTabState.value = tabIndex }
}
