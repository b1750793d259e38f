/*
 * Names the two states a panel can be in: expanded or collapsed.
 */
package app.ui

enum class PanelState {
    Expanded, Collapsed
}
