/*
 * Tags which user action started a download; NONE means no action.
 */
package app.ringtone.permission

enum class UserAction {
    RINGTONE,
    CONTACT,
    NOTIFICATION,
    ALARM,
    TIMER,
    WIDGET,
    EDIT_RINGTONE,
    NONE
}
