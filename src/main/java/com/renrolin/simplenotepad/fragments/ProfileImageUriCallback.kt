package com.renrolin.simplenotepad.fragments

import android.net.Uri
import android.widget.Toast
import com.bumptech.glide.Glide
import com.renrolin.simplenotepad.R
import com.renrolin.simplenotepad.functions.sharedPrefValues
import com.google.firebase.auth.UserProfileChangeRequest

/**
 * Sets the downloaded image URI as the signed-in user's profile photo.
 */
internal class ProfileImageUriCallback(private val fragment: AccountFragment ) : (Uri) -> Unit {
    override fun invoke(uri: Uri) {
        // The application context outlives the fragment, so an update that finishes after the
        // user has left the account screen is still shown and saved.
        val context = fragment.profileimage.context.applicationContext
        // Update current user profile pic
        fragment.auth.currentUser!!.updateProfile(
            UserProfileChangeRequest.Builder().setPhotoUri(uri).build()).addOnCompleteListener{
                // Image display and cached URL change only after the profile update succeeds.
                updateTask -> if (updateTask.isSuccessful) {
            Toast.makeText(context, context.getString(R.string.image_saved),Toast.LENGTH_SHORT).show()
            // Update the userprofile pic
            Glide.with(context).load(uri).circleCrop().into(fragment.profileimage)
            // Save photo url to sharedprefs
            sharedPrefValues.prefsEditor.putString("photourl", uri.toString())
            // apply() writes asynchronously, so the UI is not blocked.
            sharedPrefValues.prefsEditor.apply()
        } else {
            // On failure the old picture and stored URL stay as they were.
            Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
        }
        }
    }
}
