/*
 * Six singleton states, so screens can switch exhaustively over the splash, ad and consent steps.
 */
package app.viewmodel

sealed class UiState {
    data object ShowingSplashScreen : UiState()
    data object LoadingAds : UiState()
    data object LoadingAdsFinished : UiState()
    data object GettingGDPRConsent : UiState()
    data object ShowingConsentDialog : UiState()
    data object ShowingStartAd : UiState()
}
