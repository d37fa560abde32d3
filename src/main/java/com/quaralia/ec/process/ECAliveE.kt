/*
 * Keep-alive web screen that reports to the service as slot "ECAliveE".
 */
package com.quaralia.ec.process

class ECAliveE : ECKeepAliveActivity() {
    override fun provideAliveProcessName(): String {
        return "ECAliveE"
    }
}
