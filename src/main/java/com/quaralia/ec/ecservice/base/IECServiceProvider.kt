package com.quaralia.ec.ecservice.base

/**
 * A service the container loads through [com.quaralia.ec.ecservice.ECServiceLoader]
 * (META-INF/services/<interface name>).
 */
interface IECServiceProvider
