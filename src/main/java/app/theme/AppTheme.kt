/*
 * Wraps content in MaterialTheme using one fixed light color scheme built from AppColors and the
 * typography from AppTypography. When the view belongs to a running activity, a SideEffect runs
 * after each successful composition. It paints the status bar with the scheme's primary color and
 * passes darkTheme to the status-bar appearance flag.
 */
package app.theme

import android.app.Activity

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val PrimaryContainer: () -> Color = PrimaryContainerColor.Instance
private val SecondaryContainer: () -> Color = SecondaryContainerColor.Instance

private val ColorScheme = lightColorScheme(
    primary = AppColors.primary,
    onPrimary = AppColors.surface,
    secondary = AppColors.secondary,
    onSecondary = AppColors.background,
    background = AppColors.onPrimary,
    onBackground = AppColors.tertiary,
    surface = AppColors.onSurface,
    onSurface = AppColors.outline,
)

@Composable
fun AppTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit
) {
    // The same scheme is used in light and dark mode
    val colorScheme = ColorScheme

    val view = LocalView.current
    // In edit mode, as in layout previews, view.context may not be an Activity, so the cast and
    // window calls are skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.primary.toArgb()
            // Setting this flag to true asks for dark status-bar icons; here it follows darkTheme
            // directly.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = darkTheme
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = AppTypography.typography,
        content = content
    )
}
