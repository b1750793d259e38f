/*
 * Renders a full-screen splash with the app icon and name near the top and a bottom slot whose
 * content depends on the UiState passed in. While ads load or GDPR consent is being gathered, the
 * slot shows a progress bar. Once ad loading has finished, it shows a full-width button that calls
 * retry. Any other state leaves the slot empty. The screen keeps no state of its own, so the
 * caller must recompose it with a new uiState to move between these phases.
 */
package app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.foundation.Image
import app.theme.AppColors
import app.viewmodel.UiState
import com.cyravel.mostPopularRingtonesFree.R

/**
 * The defaults show the finished state, and if retry is null, pressing the button does nothing.
 */
@Composable
fun adsLoadingContinueScreen(
    modifier: Modifier = Modifier,
    uiState: UiState = UiState.LoadingAdsFinished,
    retry: (() -> Unit)? = null
) {
    val containerModifier =
        modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)

    // Children are placed by constraint links: the icon is anchored to the parent and the title to
    // the icon.
    ConstraintLayout(containerModifier) {
        // buttonRef is shared by the progress bar and the button, and because the two conditions
        // below cannot both hold, at most one of them claims it in any composition.
        val (iconRef, titleRef, buttonRef) = createRefs()

        Image(
            painter = painterResource(id = R.drawable.app_icon),
            contentDescription = "",
            modifier =
                Modifier
                    .size(125.dp)
                    .constrainAs(iconRef) {
                        // The 250dp top margin is fixed rather than relative to screen height, so
                        // the icon sits at the same offset on every screen size.
                        top.linkTo(parent.top, margin = 250.dp)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
        )
        Text(
            text = stringResource(R.string.app_name),
            modifier =
                Modifier.constrainAs(titleRef) {
                    // Linking start and end to the icon's edges centres the title under the icon,
                    // 24dp below it.
                    top.linkTo(iconRef.bottom, margin = 24.dp)
                    start.linkTo(iconRef.start)
                    end.linkTo(iconRef.end)
                },
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 18.sp,
            textAlign = TextAlign.Center
        )
        if (uiState == UiState.LoadingAds || uiState == UiState.GettingGDPRConsent) {
            // Called without a progress value, so the bar is indeterminate.
            LinearProgressIndicator(
                modifier =
                    Modifier.constrainAs(buttonRef) {
                        bottom.linkTo(parent.bottom, margin = 24.dp)
                        start.linkTo(parent.start, margin = 24.dp)
                        end.linkTo(parent.end, margin = 24.dp)
                        // fillToConstraints stretches the bar to the parent width minus the 24dp
                        // start and end margins.
                        width = Dimension.fillToConstraints
                        height = Dimension.wrapContent
                    },
                color = AppColors.container
            )
        }
        if (uiState == UiState.LoadingAdsFinished) {
            // The gradient-start fill comes from the background modifier, so containerColor is set
            // to transparent to let that fill show through.
            Button(
                modifier =
                    Modifier
                        .background(AppColors.gradientStart, shape = ButtonDefaults.shape)
                        .height(ButtonDefaults.MinHeight)
                        .constrainAs(buttonRef) {
                            bottom.linkTo(parent.bottom, margin = 24.dp)
                            start.linkTo(parent.start, margin = 24.dp)
                            end.linkTo(parent.end, margin = 24.dp)
                            width = Dimension.fillToConstraints
                        },
                onClick = { retry?.invoke() },
                colors =
                    ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent
                    )
            ) {
                // The label comes from buttonLambda, invoked with the RowScope receiver that
                // Button provides.
                ComposableSingletons.buttonLambda(this)
            }
        }
    }
}
