/*
 * The four record-button actions that AudioRecorderViewModel.handleAction dispatches on.
 */
package app.viewmodel

enum class RecordButtonAction {
    START_RECORDING,
    STOP_RECORDING,
    START_PLAYING,
    STOP_PLAYING,
}
