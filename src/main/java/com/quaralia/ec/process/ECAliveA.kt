/*
 * Keep-alive web screen that reports to the service as slot "ECAliveA".
 */
package com.quaralia.ec.process

class ECAliveA : ECKeepAliveActivity() {
    override fun provideAliveProcessName(): String {
        return "ECAliveA"
    }

}
