/*
 * Singleton that watches the internal and external image content URIs. startListen builds one
 * MediaContentObserverImpl per URI, giving each the application context, a main-looper Handler and
 * the current listener, and registers it with the ContentResolver. stopListen unregisters and
 * drops both. setListenListener must run before startListen, because the listener is passed in
 * when the observers are built and a later call does not reach them. isListeningFlag turns a
 * repeated start or stop into a no-op.
 */
package com.quaralia.epointscreenshot.util

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.quaralia.core.util.EpointUtil
import com.quaralia.epointscreenshot.impl.OnScreenShotListener
import com.quaralia.epointscreenshot.observer.MediaContentObserver
import com.quaralia.epointscreenshot.observer.MediaContentObserverImpl
import kotlin.LazyThreadSafetyMode

class ScreenShotListenManager private constructor(){
    /**
     * 应用的上下文
     */
    private val mContext : Application by lazy {
        EpointUtil.getApplication()
    }
    private var mListener : OnScreenShotListener? = null
    private var isListeningFlag : Boolean = false
    private var mInternalObserver: MediaContentObserver? = null
    private  var mExternalObserver: MediaContentObserver? = null
    private var uiHandler = Handler(Looper.getMainLooper())

    companion object{
        // Built once, on first access; SYNCHRONIZED stops two threads that arrive at the same time
        // from each creating a manager.
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED){
            ScreenShotListenManager()
        }
    }

    fun setListenListener(listener: OnScreenShotListener){
        mListener = listener
    }

    /**
     * 启动监听
     */
    fun startListen(){
        if (isListeningFlag){
            return
        }
        isListeningFlag = true

        mInternalObserver = MediaContentObserverImpl(mContext,
            MediaStore.Images.Media.INTERNAL_CONTENT_URI, uiHandler, mListener)
        mExternalObserver = MediaContentObserverImpl(mContext,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, uiHandler, mListener)
        // notifyForDescendants is true, so changes to single image rows under these URIs are
        // reported as well.
        mContext.contentResolver.registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true,
            mInternalObserver!!
        )
        mContext.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
            mExternalObserver!!
        )
    }

    /**
     * 停止监听
     */
    fun stopListen(){
        if (!isListeningFlag) {
            return
        }
        isListeningFlag = false
        // Each unregister has its own try block, so a failure on the internal observer still lets
        // the external one be removed and both references be cleared.
        try {
            mContext.contentResolver.unregisterContentObserver(mInternalObserver!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mInternalObserver = null
        try {
            mContext.contentResolver.unregisterContentObserver(mExternalObserver!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mExternalObserver = null
    }

}
