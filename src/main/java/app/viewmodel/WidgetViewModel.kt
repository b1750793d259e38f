/*
 * Exposes locally available database ringtones, tags the media player's selected one with its
 * playback state, and toggles favorites. The init block must set the filtered flow before
 * combining it with the selected id and playback state. A new value from any of the three re-runs
 * the mapping.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ringtone.dao.RingtoneMapper
import app.ringtone.permission.PlaybackState
import com.norlerel.apps.BaseApplication
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.data.RingtonesDB
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class WidgetViewModel(
    private val mediaPlayerViewModel: MediaPlayerViewModel
) : ViewModel() {

    val ringtones: Flow<List<Ringtone>>
    private lateinit var downloadedRingtones: Flow<List<Ringtone>>

    init {
        // Undispatched, so the flow is set before it is read below on any thread.
        viewModelScope.launch(start = CoroutineStart.UNDISPATCHED) {
            val dao = RingtonesDB.getDatabase(BaseApplication.getInstance()).ringtoneDao()
            downloadedRingtones = RingtoneFlow(dao.observeAllRingtones())
        }
        ringtones = combine(
            downloadedRingtones,
            mediaPlayerViewModel.selectedRingtoneId,
            mediaPlayerViewModel.playbackState
        ) { list, selectedId, playbackState ->
            list.map { ringtone ->
                if (selectedId != null && ringtone.id == selectedId) {
                    // Only the selected item is copied. With selectedId 5 and a null
                    // playbackState, id 5 becomes STOPPED and every other item passes through
                    // unchanged.
                    ringtone.copy(playingStatus = playbackState ?: PlaybackState.STOPPED)
                } else {
                    ringtone
                }
            }
        }
    }

    fun changeFavoriteState(ringtone: Ringtone) {
        viewModelScope.launch(Dispatchers.IO) {
            // Flips the flag on a copy and writes the whole object back, off the main thread.
            val updated = ringtone.copy(isFavorite = !ringtone.isFavorite)
            RingtonesDB.getDatabase(BaseApplication.getInstance()).ringtoneDao().updateRingtones(updated)
        }
    }

    // Emits only the ringtones that are available locally.
    private class RingtoneFlow(
        private val upstream: Flow<List<Ringtone>>
    ) : Flow<List<Ringtone>> {
        /**
         * Each collection of ringtones starts a fresh upstream collection and filters every list
         * it emits; an empty list is passed on, not skipped.
         */
        override suspend fun collect(collector: FlowCollector<List<Ringtone>>) {
            upstream.collect { list ->
                collector.emit(
                    list.filter { RingtoneMapper.getLocalFile(it) != null || RingtoneMapper.isDownloaded(it) }
                )
            }
        }
    }
}
