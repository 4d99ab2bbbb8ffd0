// Stand-in for Unity LevelPlay's interstitial listener, which is not served here. The app only names
// it as a parameter type and no interstitial ad is made, so it has no members.
package com.unity3d.mediation.interstitial

interface LevelPlayInterstitialAdListener
