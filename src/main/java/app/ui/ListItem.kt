package app.ui

/**
 * An entry of the ringtones list: either a ringtone or one of the special rows of [ListItemType].
 */
interface ListItem
