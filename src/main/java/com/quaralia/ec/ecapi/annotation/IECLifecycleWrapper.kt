package com.quaralia.ec.ecapi.annotation

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject

/**
 * One API object of a page, called by method name.
 */
interface IECLifecycleWrapper<T : LifecycleOwner> {

    /**
     * Calls [methodName] of the API with the page's owner, [port], [params] and [callback]; [extra] holds
     * the callbacks of the request's extra ports. Answers a fail through [callback] when there is no such method.
     */
    fun invoke(
        port: String?,
        methodName: String?,
        params: JsonObject?,
        callback: ((JsonObject) -> Unit)?,
        extra: HashMap<String, Any> = HashMap()
    )

    fun provideApi(): IECApi

    fun provideMethodNames(): Collection<String>

    /**
     * Visit types that may not call [methodName].
     */
    fun provideBlackListByMethodName(methodName: String): Collection<String>

    /**
     * Visit types that alone may call [methodName]; empty when every type may.
     */
    fun provideWhiteListByMethodName(methodName: String): Collection<String>
}
