package com.quaralia.ec.ecapi.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 任何ECAPI的实现类都必须用@EC注解
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class EC(val apiName: String, val level: Int = 0)
