/*
 * Tracks what each slot, ECAliveA to ECAliveE, last reported, and picks the slot that should open
 * an app or a page. updateAliveMap is fed by ECMessengerService. dispatchAlivePath reads the map
 * and returns the slot name, its Activity class and whether the slot already shows the target.
 */
package com.quaralia.ec.process

import com.quaralia.ec.view.ECWebActivity

import kotlin.Triple

object ECProcessManager {
    /**
     * Insertion order A to E decides which idle slot is picked first; "hang" means idle.
     */
    private val mainProcessAliveMap = linkedMapOf<String, String>().apply {
        put("ECAliveA", "hang")
        put("ECAliveB", "hang")
        put("ECAliveC", "hang")
        put("ECAliveD", "hang")
        put("ECAliveE", "hang")
    }

    /**
     * Names outside the five keys are dropped, so no slot is ever added.
     */
    fun updateAliveMap(processName: String, initialUrl: String) {
        if (mainProcessAliveMap.containsKey(processName))
            mainProcessAliveMap[processName] = initialUrl
    }

    fun dispatchAlivePath(appId: String? = null, pageUrl: String?): Triple<String, Class<*>, Boolean> {
        //仅有appId时，优先复用已打开该应用的进程，否则取空闲进程
        if (pageUrl.isNullOrEmpty() && !appId.isNullOrEmpty()) {
            var idleProcessName: String? = null
            mainProcessAliveMap.forEach { (key, value) ->
                if (value == "hang" && idleProcessName.isNullOrEmpty())
                    idleProcessName = key
                // appId matches as a substring, so a stored URL containing it counts; with
                // A="app1" and B="hang", "app1" gives (ECAliveA, true) and "app2" gives (ECAliveB,
                // false).
                if (value.contains(appId))
                    return Triple(key, dispatchClassByProcessName(key), true)
            }
            if (!idleProcessName.isNullOrEmpty()) {
                return Triple(idleProcessName!!, dispatchClassByProcessName(idleProcessName!!), false)
            }
        }
        //有pageUrl时，优先复用已打开该页面的进程，否则取空闲进程
        if (!pageUrl.isNullOrEmpty() && mainProcessAliveMap.isNotEmpty()) {
            var idleProcessName: String? = null
            mainProcessAliveMap.forEach { (key, value) ->
                if (value == "hang" && idleProcessName.isNullOrEmpty())
                    idleProcessName = key
                // Needs an exact match; this branch runs whenever pageUrl is non-empty, even if
                // appId is given too.
                if (value == pageUrl)
                    return Triple(key, dispatchClassByProcessName(key), true)
            }
            if (!idleProcessName.isNullOrEmpty()) {
                return Triple(idleProcessName!!, dispatchClassByProcessName(idleProcessName!!), false)
            }
        }
        // Reached when no slot matches and none is idle, or when both arguments are empty.
        return Triple("UNKNOWN", ECWebActivity::class.java, false)
    }

    private fun dispatchClassByProcessName(processName: String): Class<*> {
        return when (processName) {
            "ECAliveA" -> ECAliveA::class.java
            "ECAliveB" -> ECAliveB::class.java
            "ECAliveC" -> ECAliveC::class.java
            "ECAliveD" -> ECAliveD::class.java
            "ECAliveE" -> ECAliveE::class.java
            else -> ECWebActivity::class.java
        }
    }
}
