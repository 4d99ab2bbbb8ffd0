// Stand-in for Unity LevelPlay's ad info and ad error types, which are not served here. The app only
// names them as parameter types, so they have no members.
package com.unity3d.mediation

class LevelPlayAdInfo

class LevelPlayAdError
