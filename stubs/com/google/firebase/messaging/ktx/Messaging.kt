// Stand-in for Firebase Messaging KTX: Firebase.messaging.
package com.google.firebase.messaging.ktx

import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessaging

private val messaging = FirebaseMessaging()

val Firebase.messaging: FirebaseMessaging
    get() = com.google.firebase.messaging.ktx.messaging
