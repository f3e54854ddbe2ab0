// Stand-in for Firebase Remote Config: plain, nothing is fetched; a value is the default given,
// else 0.
package com.google.firebase.remoteconfig

class FirebaseRemoteConfig internal constructor() {
    // The app gives no defaults, so every value is 0.
    fun getLong(key: String): Long = 0L
}
