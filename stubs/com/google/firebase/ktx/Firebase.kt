// Stand-in for the Firebase KTX entry point: the receiver of the extension properties
// (Firebase.auth, Firebase.database, ...) that the other stand-ins in stubs/ define.
package com.google.firebase.ktx

object Firebase
