/*
 * A widget provider that adds nothing to the base class; a widget's tap action is set by
 * ConfigureWidgetActivity.
 */
package com.norlerel.apps.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

class RingtoneWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }
}
