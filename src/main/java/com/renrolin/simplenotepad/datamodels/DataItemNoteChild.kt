/*
 * Note texts and pinned flag, without DataItemNote's id, timestamp or sync status.
 */
package com.renrolin.simplenotepad.datamodels

class DataItemNoteChild(
    var titleContent: String,
    var noteContent: String,
    var categoryContent: String,
    var pinned: Int
)
