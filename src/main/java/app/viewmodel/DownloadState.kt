/*
 * Lists the two download states: idle or in progress.
 */
package app.viewmodel

enum class DownloadState {
    IDLE,
    DOWNLOADING
}
