// Stand-in for Firebase App Check KTX: Firebase.appCheck.
package com.google.firebase.appcheck.ktx

import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.ktx.Firebase

private val appCheck = FirebaseAppCheck()

val Firebase.appCheck: FirebaseAppCheck
    get() = com.google.firebase.appcheck.ktx.appCheck
