// Stand-in for AppLovin MAX's ad, error and reward types, which are not served here. The app reads
// none of their members; the stand-in MaxRewardedAd hands out empty ones.
package com.applovin.mediation

interface MaxAd

interface MaxError

interface MaxReward
