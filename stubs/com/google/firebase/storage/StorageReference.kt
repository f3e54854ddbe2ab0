// Stand-in for Cloud Storage for Firebase: references, uploads, download URLs, listing and
// deletion over the bytes FirebaseStorage keeps.
package com.google.firebase.storage

import android.app.Activity
import android.net.Uri
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.concurrent.Executor

class StorageException(message: String) : FirebaseException(message)

class ListResult internal constructor(val items: List<StorageReference>)

class StorageReference internal constructor(val path: String) {
    private val objects get() = FirebaseStorage.getInstance().objects

    fun child(name: String) = StorageReference((path.split("/") + name.split("/")).filter { it.isNotEmpty() }.joinToString("/"))

    fun putBytes(bytes: ByteArray): UploadTask {
        objects[path] = bytes.copyOf()
        return UploadTask(Tasks.forResult(UploadTask.TaskSnapshot(bytes.size.toLong())))
    }

    /**
     * The URL uses the reserved .invalid domain, so it cannot be fetched; the real one is a
     * working https download link.
     */
    val downloadUrl: Task<Uri>
        get() = if (path in objects) Tasks.forResult(Uri.parse("https://storage.invalid/$path"))
        else Tasks.forException(StorageException("Object does not exist at location."))

    /**
     * Only objects directly under the path are returned, with no prefixes; the real ListResult
     * also reports subfolders as prefixes.
     */
    fun listAll(): Task<ListResult> =
        Tasks.forResult(ListResult(objects.keys.filter { it.substringBeforeLast("/", "") == path }.map { StorageReference(it) }))

    fun delete(): Task<Void> =
        if (objects.remove(path) != null) Tasks.forResult(null)
        else Tasks.forException(StorageException("Object does not exist at location."))
}

class UploadTask internal constructor(private val task: Task<TaskSnapshot>) : Task<UploadTask.TaskSnapshot>() {
    class TaskSnapshot internal constructor(val bytesTransferred: Long)

    override fun isComplete() = task.isComplete
    override fun isSuccessful() = task.isSuccessful
    override fun isCanceled() = task.isCanceled
    override fun getResult(): TaskSnapshot = task.result
    override fun <X : Throwable?> getResult(type: Class<X>): TaskSnapshot = task.getResult(type)
    override fun getException() = task.exception
    override fun addOnSuccessListener(listener: OnSuccessListener<in TaskSnapshot>) = task.addOnSuccessListener(listener)
    override fun addOnSuccessListener(activity: Activity, listener: OnSuccessListener<in TaskSnapshot>) = task.addOnSuccessListener(activity, listener)
    override fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener<in TaskSnapshot>) = task.addOnSuccessListener(executor, listener)
    override fun addOnFailureListener(listener: OnFailureListener) = task.addOnFailureListener(listener)
    override fun addOnFailureListener(activity: Activity, listener: OnFailureListener) = task.addOnFailureListener(activity, listener)
    override fun addOnFailureListener(executor: Executor, listener: OnFailureListener) = task.addOnFailureListener(executor, listener)
}
