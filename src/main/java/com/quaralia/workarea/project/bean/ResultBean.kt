/*
 * Immutable data holder of ten String fields, with equality and copy from the data class.
 */
package com.quaralia.workarea.project.bean

data class ResultBean(
    val signchannel: String,
    val applyername: String,
    val attachguid: String,
    val certnum: String,
    val v: String,
    val v1: String,
    val v2: String,
    val v3: String,
    val width: String,
    val height: String
)
