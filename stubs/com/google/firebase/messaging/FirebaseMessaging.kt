// Stand-in for Firebase Cloud Messaging: plain, topic subscription succeeds;
// no message is ever delivered.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging internal constructor() {
    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult(null)
}
