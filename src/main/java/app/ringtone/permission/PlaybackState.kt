/*
 * Three playback states: STOPPED, LOADING and PLAYING.
 */
package app.ringtone.permission

enum class PlaybackState {
    STOPPED, LOADING, PLAYING
}
