// Stand-in for the Firebase Realtime Database (no registry here serves it): a small working
// replacement keeping one in-memory tree per process. Values are stored as the server stores
// them (maps, strings, booleans, Long and Double); beans are read through their getters and
// written back into their fields. Listeners are answered on the main thread, as the real client does.
// As under rules that admit signed-in users only, a read or write without a signed-in user is refused.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import java.lang.reflect.Modifier

@Target(AnnotationTarget.CLASS)
annotation class IgnoreExtraProperties

class DatabaseError(val message: String)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class FirebaseDatabase private constructor() {
    internal val root = LinkedHashMap<String, Any?>()

    val reference: DatabaseReference
        get() = DatabaseReference(emptyList())

    fun getReference(path: String) = DatabaseReference(split(path))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

private fun denied() = FirebaseAuth.getInstance().currentUser == null

/**
 * Keys containing . # $ [ or ] are accepted here; the real client throws on them.
 */
private fun split(path: String) = path.split("/").filter { it.isNotEmpty() }

private fun read(path: List<String>): Any? =
    path.fold(FirebaseDatabase.getInstance().root as Any?) { node, key -> (node as? Map<*, *>)?.get(key) }

@Suppress("UNCHECKED_CAST")
private fun write(path: List<String>, value: Any?) {
    val root = FirebaseDatabase.getInstance().root
    if (path.isEmpty()) {
        root.clear()
        (value as? Map<String, Any?>)?.let { root.putAll(it) }
        return
    }
    val parents = ArrayList<MutableMap<String, Any?>>()
    var node: MutableMap<String, Any?> = root
    for (key in path.dropLast(1)) {
        parents.add(node)
        node = node[key] as? MutableMap<String, Any?> ?: LinkedHashMap<String, Any?>().also { node[key] = it }
    }
    if (value == null) node.remove(path.last()) else node[path.last()] = value
    // Like the server, a node left without children is gone.
    for (i in parents.indices.reversed()) {
        if (node.isEmpty()) parents[i].remove(path[i])
        node = parents[i]
    }
}

/** Turns what the app hands to setValue into the server's form. */
private fun plain(value: Any?): Any? = when (value) {
    // Other objects are read through getters only; the real mapper also reads public fields and
    // honors @Exclude and @PropertyName.
    null, is String, is Boolean -> value
    is Float, is Double -> (value as Number).toDouble()
    is Number -> value.toLong()
    is Map<*, *> -> value.entries.mapNotNull { e -> plain(e.value)?.let { e.key.toString() to it } }.toMap(LinkedHashMap())
    is Collection<*> -> plain(value.withIndex().associate { it.index.toString() to it.value })
    else -> value.javaClass.methods
        .filter { it.parameterCount == 0 && it.name != "getClass" && !Modifier.isStatic(it.modifiers) && it.name.matches(Regex("(get|is)[A-Z].*")) }
        .associate { it.name.removePrefix("get").removePrefix("is").replaceFirstChar(Char::lowercaseChar) to it.invoke(value) }
        .let { plain(it) }
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    /**
     * Children come in stored insertion order; the real snapshot lists them sorted by key.
     */
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { DataSnapshot(it.key.toString(), it.value) } ?: emptyList()

    val childrenCount: Long
        get() = ((value as? Map<*, *>)?.size ?: 0).toLong()

    /**
     * Fields are set directly, private ones too, bypassing setters; the real mapper uses setters
     * or public fields and converts nested beans.
     */
    fun <T> getValue(type: Class<T>): T? {
        if (value == null) return null
        if (value !is Map<*, *>) return convert(value, type) as T?
        val bean = type.getDeclaredConstructor().newInstance()
        var c: Class<*>? = type
        while (c != null && c != Any::class.java) {
            for (field in c.declaredFields) {
                if (Modifier.isStatic(field.modifiers) || !value.containsKey(field.name)) continue
                field.isAccessible = true
                field.set(bean, convert(value[field.name], field.type))
            }
            c = c.superclass
        }
        return bean
    }

    private fun convert(v: Any?, type: Class<*>): Any? = when {
        v == null -> null
        type == Int::class.javaObjectType || type == Int::class.javaPrimitiveType -> (v as Number).toInt()
        type == Long::class.javaObjectType || type == Long::class.javaPrimitiveType -> (v as Number).toLong()
        type == Double::class.javaObjectType || type == Double::class.javaPrimitiveType -> (v as Number).toDouble()
        type == String::class.java -> v.toString()
        else -> v
    }
}

open class Query internal constructor(
    internal val path: List<String>,
    private val after: String? = null,
    private val limit: Int = Int.MAX_VALUE
) {
    fun orderByKey() = Query(path, after, limit)

    fun startAfter(key: String) = Query(path, key, limit)

    fun limitToFirst(limit: Int) = Query(path, after, limit)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Handler(Looper.getMainLooper()).post {
            if (denied()) return@post listener.onCancelled(DatabaseError("Permission denied"))
            val node = read(path)
            val value = if (node is Map<*, *>) {
                // Keys compare as plain strings, so "10" sorts before "9"; real orderByKey puts
                // keys parsing as 32-bit integers first, numerically.
                node.entries.map { it.key.toString() to it.value }.sortedBy { it.first }
                    .filter { after == null || it.first > after }.take(limit).toMap(LinkedHashMap())
                    .takeIf { it.isNotEmpty() }
            } else node
            listener.onDataChange(DataSnapshot(path.lastOrNull(), value))
        }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(path + split(pathString))

    fun setValue(value: Any?): Task<Void> {
        if (denied()) return Tasks.forException(IllegalStateException("Permission denied"))
        write(path, plain(value))
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    fun get(): Task<DataSnapshot> =
        if (denied()) Tasks.forException(IllegalStateException("Permission denied")) else Tasks.forResult(DataSnapshot(key, read(path)))
}
