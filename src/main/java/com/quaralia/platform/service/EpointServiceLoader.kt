/*
 * Finds the first provider that ServiceLoader lists for an interface, using that interface's own
 * class loader. The provider is cached by class name, so later lookups return the same instance.
 * get throws where getNullable returns null.
 */
package com.quaralia.platform.service

import java.util.ServiceLoader

/**
 * Loads service providers registered under META-INF/services, one cached instance per type.
 */
object EpointServiceLoader {
    private val serviceHolder: MutableMap<String, Any> = HashMap()

    @JvmStatic
    fun <T> get(tClass: Class<T>): T {
        return getNullable(tClass)
            ?: throw IllegalStateException("service ${tClass.name} implementation not found in project scope")
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getNullable(tClass: Class<T>): T? {
        serviceHolder[tClass.name]?.let { return it as T }
        val loads = ServiceLoader.load(tClass, tClass.classLoader).iterator()
        val service = if (loads.hasNext()) loads.next() else null
        if (service != null) {
            serviceHolder[tClass.name] = service
        }
        return service
    }
}
