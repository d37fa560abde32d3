/*
 * Looks up IECServiceProvider implementations with java.util.ServiceLoader and takes only the
 * first one it finds. getNullable caches that instance in serviceHolder by class name, so later
 * calls return the same object. get wraps getNullable and throws IllegalStateException when
 * nothing is registered. getNullableWithNoCache loads afresh on every call and never touches the
 * cache. A missing provider is not cached, so each later lookup for it runs ServiceLoader again.
 */
package com.quaralia.ec.ecservice

import com.quaralia.ec.ecservice.base.IECServiceProvider
import java.util.HashMap
import java.util.ServiceLoader

/**
 * 获取 IECServiceProvider 实例的加载器
 */
object ECServiceLoader {

    private val serviceHolder: MutableMap<String, IECServiceProvider> = HashMap()

    /**
     * 获取 ECServerProvider 实例
     * 如果实例不存在，则抛出错误
     */
    @JvmStatic
    fun <T : IECServiceProvider> get(tClass: Class<T>): T {
        return getNullable(tClass)
            ?: throw IllegalStateException("service ${tClass.name} implementation not found in project scope")
    }

    /**
     * 获取 ServerProvider 实例
     * 走到这里的实例只能为单例，如果要实现多例的情况，请用 [getNullableWithNoCache]
     * @return null if not found
     */
    @JvmStatic
    fun <T : IECServiceProvider> getNullable(tClass: Class<T>): T? {
        if (serviceHolder.containsKey(tClass.name)) {
            // The cast holds because an entry is stored only under the name of the class it was
            // loaded for.
            return serviceHolder[tClass.name] as T
        } else {
            var service: T? = null
            val loads = ServiceLoader.load(tClass).iterator()
            if (loads.hasNext()) {
                service = loads.next()
            }
            if (service != null) {
                serviceHolder[tClass.name] = service
            }
            return service
        }
    }

    /**
     * 获取 ServerProvider 实例
     * 获取的所有实例都是新的实例（多例的情况），如果要实现单例，请用 [getNullable]
     * @return null iff not found
     */
    @JvmStatic
    fun <T : IECServiceProvider> getNullableWithNoCache(tClass: Class<T>): T? {
        // A new ServiceLoader is created on each call, so each call yields a newly instantiated
        // provider.
        val loads = ServiceLoader.load(tClass).iterator()
        return if (loads.hasNext()) {
            loads.next()
        } else {
            null
        }
    }
}
