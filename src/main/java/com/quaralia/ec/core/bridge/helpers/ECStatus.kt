package com.quaralia.ec.core.bridge.helpers

/**
 * Result codes of an API answer.
 */
enum class ECStatus(val code: Int, val msg: String) {
    SUCCESS(1, "success"),
    FAIL(0, "fail"),
    FAIL_CANCEL(-1, "cancel")
}
