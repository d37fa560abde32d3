/*
 * Builds and holds one page's API wrappers, keyed by scope name. Each wrapper is created by
 * reflection from a class name and given the page's lifecycle owner. initScope takes class names
 * from the shared scopeWrappers table, and configExtraApis takes explicit scope-to-class pairs.
 * Both go through add, so a later call for the same scope replaces the earlier wrapper. Lookups by
 * scope then return the wrapper or the API object it provides, and destroy empties the map.
 */
package com.quaralia.ec.core.bridge

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.ecapi.annotation.IECLifecycleWrapper
import timber.log.Timber

/**
 * The API objects of one page, by scope name. A scope's wrapper class (com.quaralia.ec.api.wrapper.<Api>Wrapper,
 * made with the page's owner) comes from [scopeWrappers]; `event.config` adds more by class name.
 */
class ECApiWrapperPackage(private val owner: LifecycleOwner) {

    private val wrappers = LinkedHashMap<String, IECLifecycleWrapper<LifecycleOwner>>()

    fun initScope(scopes: Set<String>) {
        // Scopes with no entry in scopeWrappers are skipped without a log; e.g. the set {"io",
        // "foo"} creates only the io wrapper.
        scopes.forEach { scope -> scopeWrappers[scope]?.let { add(scope, it) } }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> api(scope: String): T? = wrappers[scope]?.provideApi() as T?

    fun provideApiWrapper(scope: String?): IECLifecycleWrapper<LifecycleOwner>? = wrappers[scope]

    /**
     * Returns the live map itself, so a caller holding it sees later additions and the clearing
     * done by destroy.
     */
    fun getApiWrappers(): Map<String, IECLifecycleWrapper<*>> = wrappers

    fun configExtraApis(extraApis: Map<String, String>) {
        extraApis.forEach { (scope, wrapperClass) -> add(scope, wrapperClass) }
    }

    fun destroy() {
        wrappers.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun add(scope: String, wrapperClass: String) {
        runCatching {
            // The class needs a public constructor taking exactly a LifecycleOwner. A missing
            // class or constructor, a throwing constructor, or a class that fails the cast is
            // logged, and the scope is left absent.
            wrappers[scope] = Class.forName(wrapperClass).getConstructor(LifecycleOwner::class.java)
                .newInstance(owner) as IECLifecycleWrapper<LifecycleOwner>
        }.onFailure { Timber.tag("EC").w(it, "no api wrapper $wrapperClass for $scope") }
    }

    companion object {
        private const val WRAPPER = "com.quaralia.ec.api.wrapper."

        /**
         * The API class of each scope of this app.
         */
        val scopeWrappers: MutableMap<String, String> = hashMapOf(
            "event" to WRAPPER + "ECAppletEventApiWrapper",
            "device" to WRAPPER + "ECAppletDeviceApiWrapper",
            "io" to WRAPPER + "ECBusinessIOApiWrapper",
            "miniH5" to WRAPPER + "ECAppletMiniH5ApiWrapper",
            "navigator" to WRAPPER + "ECBusinessNavigatorApiWrapper",
            "page" to WRAPPER + "ECBusinessPageApiWrapper",
            "runtime" to WRAPPER + "ECBusinessRuntimeApiWrapper",
            "storage" to WRAPPER + "ECAppletStorageApiWrapper",
            "ui" to WRAPPER + "ECBusinessUIApiWrapper",
            "util" to WRAPPER + "ECUtilApiWrapper",
            "stream" to WRAPPER + "ECAppletStreamApiWrapper",
            "audio" to WRAPPER + "ECAppletAudioApiWrapper",
            "tool" to WRAPPER + "ECToolApiWrapper",
            "xy" to WRAPPER + "XYEjsApiWrapper",
        )
    }
}
