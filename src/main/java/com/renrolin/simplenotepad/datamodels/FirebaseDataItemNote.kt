/*
 * Note shape for Firebase Realtime Database; every parameter has a default, which gives the mapper
 * the no-argument constructor it needs.
 */
package com.renrolin.simplenotepad.datamodels

import com.google.firebase.database.IgnoreExtraProperties

@IgnoreExtraProperties
data class FirebaseDataItemNote(
    val titleContent: String? = null,
    val noteContent: String? = null,
    val categoryContent: String? = null,
    val pinned: Int? = 0,
)
