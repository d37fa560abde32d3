/*
 * Exposes an API object's methods to callers by name and dispatches the calls through reflection.
 * At construction it keeps each public method that fits one of four parameter shapes ending in a
 * one-argument function, keyed by name. invoke then fills the arguments from the owner, port,
 * params and callback according to the parameter count. Failures are sent to the callback as a
 * fail envelope instead of being thrown. The top-level extension adapts a callback that takes JSON
 * text to this form.
 */
package com.quaralia.ec.core.bridge

import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.quaralia.ec.core.bridge.helpers.invokeFail
import com.quaralia.ec.ecapi.annotation.IECApi
import com.quaralia.ec.ecapi.annotation.IECLifecycleWrapper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Calls the public methods of [api] by name, in whichever of the four shapes a method has:
 * (callback), (params, callback), (owner, params, callback), (owner, port, params, callback).
 */
open class ECLifecycleWrapper<T : LifecycleOwner>(private val owner: T, private val api: IECApi) : IECLifecycleWrapper<T> {

    /**
     * Methods are keyed by name only, so if two overloads both qualify, associateBy keeps only the
     * last one that getMethods returns.
     */
    private val methods: Map<String, Method> = api.javaClass.methods.filter { isApiMethod(it) }.associateBy { it.name }

    override fun invoke(port: String?, methodName: String?, params: JsonObject?, callback: ((JsonObject) -> Unit)?, extra: HashMap<String, Any>) {
        // An unknown or null name answers fail with the class and method name; with no callback
        // the call does nothing.
        val method = methods[methodName]
            ?: return callback?.invokeFail("${api.javaClass.simpleName} has no method $methodName") ?: Unit
        // The count alone picks the argument order, which isApiMethod has already checked; e.g. a
        // method (JsonObject, Function1) receives params and then callback.
        val args: Array<Any?> = when (method.parameterCount) {
            1 -> arrayOf(callback)
            2 -> arrayOf(params, callback)
            3 -> arrayOf(owner, params, callback)
            else -> arrayOf(owner, port, params, callback)
        }
        try {
            method.invoke(api, *args)
        } catch (e: InvocationTargetException) {
            // Only exceptions thrown inside the API method become a fail answer, with the cause's
            // toString as message; other reflection exceptions reach the caller.
            callback?.invokeFail(e.targetException.toString())
        }
    }

    override fun provideApi(): IECApi = api

    override fun provideMethodNames(): Collection<String> = methods.keys

    override fun provideBlackListByMethodName(methodName: String): Collection<String> = emptyList()

    override fun provideWhiteListByMethodName(methodName: String): Collection<String> = emptyList()

    private fun isApiMethod(method: Method): Boolean {
        val types = method.parameterTypes
        // The last parameter must be exactly Function1, the JVM type of a Kotlin one-argument
        // lambda. The other parameter types are compared exactly, except the owner, which may be
        // any LifecycleOwner subtype.
        if (types.isEmpty() || types.last() != Function1::class.java) return false
        return when (types.size) {
            1 -> true
            2 -> types[0] == JsonObject::class.java
            3 -> LifecycleOwner::class.java.isAssignableFrom(types[0]) && types[1] == JsonObject::class.java
            4 -> LifecycleOwner::class.java.isAssignableFrom(types[0]) && types[1] == String::class.java && types[2] == JsonObject::class.java
            else -> false
        }
    }
}

/**
 * The web page's form of [IECLifecycleWrapper.invoke]: its callbacks take the answer as JSON text.
 */
fun IECLifecycleWrapper<*>.invoke(port: String?, methodName: String?, params: JsonObject?, callback: ((String) -> Any?)?, extra: HashMap<String, Any>) =
    invoke(port, methodName, params, callback?.let { cb -> { json: JsonObject -> cb(json.toString()) } }, extra)
