/*
 * Counts successful file deletions on one shared counter, then asks the account fragment to delete
 * the user after the last one.
 */
package com.renrolin.simplenotepad.fragments

import kotlin.jvm.internal.Ref

internal class DeleteFilesCallback(
    private val deletedFiles: Ref.IntRef,
    private val totalFiles: Int,
    private val fragment: AccountFragment
) : (Void?) -> Unit {
    override fun invoke(p1: Void?) {
        deletedFiles.element++
        if (deletedFiles.element == totalFiles) {
            fragment.deleteUser()
        }
    }
}
