package com.renrolin.simplenotepad.fragments

internal class PickImageSelectionBlock(private val fragment: AccountFragment) {
    operator fun invoke() {
        // The URI is stored before launch so the result handler can find the captured file.
        val uri = fragment.getTmpFileUri()
        // Remember the temp file uri and hand it to the camera
        fragment.latestTmpUri = uri
        fragment.takeImageResult.launch(uri)
    }
}
