/*
 * Holds one mutable creation timestamp stored as a Long.
 */
package com.renrolin.simplenotepad.datamodels

class DataItemCreatedTime(
    var createdTime: Long)
