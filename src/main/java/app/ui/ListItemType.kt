/*
 * Lists the kinds of rows a list can show, each one a ListItem.
 */
package app.ui

enum class ListItemType : ListItem {
  RECORD_ITEM,
  UPLOAD_ITEM,
  NATIVE_AD_ITEM,
  FIRST_APP_ITEM,
  SECOND_APP_ITEM,
  MORE_APPS_ITEM;
}
