// Stand-in for the Firebase core SDK (no registry here serves Firebase): the app object and the
// base exception, with only the members the app calls.
package com.google.firebase

import android.content.Context

class FirebaseApp private constructor(val context: Context) {
    companion object {
        private var app: FirebaseApp? = null

        /**
         * In this stub this never returns null.
         */
        @JvmStatic
        fun initializeApp(context: Context): FirebaseApp? {
            if (app == null) app = FirebaseApp(context.applicationContext)
            return app
        }
    }
}

open class FirebaseException(message: String) : Exception(message)
