// Stand-in for Firebase App Check: plain, it checks nothing.
package com.google.firebase.appcheck

interface AppCheckProviderFactory

class FirebaseAppCheck internal constructor() {
    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {}
}
