/*
 * Names the two orientations, vertical and horizontal.
 */
package app.viewmodel

enum class Orientation {
    VERTICAL,
    HORIZONTAL
}
