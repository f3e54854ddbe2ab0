/*
 * After an upload succeeds, requests the stored file's download URL for ProfileImageUriCallback
 * and hides the fragment's progress bar.
 */
package com.renrolin.simplenotepad.fragments

import android.view.View
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

internal class ImageUploadSuccessCallback(
    private val ref: StorageReference,
    private val fragment: AccountFragment
    ) : (UploadTask.TaskSnapshot) -> Unit {
    override fun invoke(snapshot: UploadTask.TaskSnapshot) {
        ref.downloadUrl.addOnSuccessListener(ProfileImageUriCallback(fragment))
        // The bar is hidden before the URL lookup finishes, because that request completes later
        // through its listener.
        fragment.progressBar.visibility = View.GONE
    }
}
