package com.quaralia.ec

/**
 * Implemented by anything that must report which sub-application it belongs to.
 */
interface IECApplet {

    // 提供子应用 Id
    fun provideAppId(): String?
}
