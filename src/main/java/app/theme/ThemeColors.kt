package app.theme

import androidx.compose.ui.graphics.Brush

/**
 * Colors and brushes that screens import by name; each is built from the colors of [AppColors].
 */

// Behind the ringtones list, the same dark tone as the native ad slots
val BackgroundColor = AppColors.primary

// Filled dialog buttons
val PrimaryButtonColor = AppColors.container

// Dialog header bars: the app's two gradient colors, left to right
val HeaderBrush = Brush.horizontalGradient(listOf(AppColors.gradientStart, AppColors.container))
