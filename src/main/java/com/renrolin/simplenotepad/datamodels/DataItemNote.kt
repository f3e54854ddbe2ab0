/*
 * Mutable note record: id, creation time, three texts, and Int pinned and syncStatus values.
 */
package com.renrolin.simplenotepad.datamodels

class DataItemNote(
    var id: Long,
    var createdTime: Long,
    var titleContent: String,
    var noteContent: String,
    var categoryContent: String,
    var pinned: Int,
    var syncStatus: Int
)
