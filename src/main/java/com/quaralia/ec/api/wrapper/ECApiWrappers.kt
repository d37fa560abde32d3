/*
 * Binds page-callable API objects to a lifecycle owner. Each class is a one-line subclass of
 * ECLifecycleWrapper that passes its owner and a new instance of one API class to the base
 * constructor. Each wrapper therefore has its own API object. State held by an API, such as the
 * navigator's callbackPool or the util API's request-code pool, belongs to one wrapper and is not
 * shared between owners.
 */
package com.quaralia.ec.api.wrapper

import androidx.lifecycle.LifecycleOwner
import com.quaralia.ec.api.ECAppletAudioApi
import com.quaralia.ec.api.ECAppletDeviceApi
import com.quaralia.ec.api.ECAppletEventApi
import com.quaralia.ec.api.ECAppletIOApi
import com.quaralia.ec.api.ECAppletMiniH5Api
import com.quaralia.ec.api.ECAppletNavigatorApi
import com.quaralia.ec.api.ECAppletPageApi
import com.quaralia.ec.api.ECAppletRuntimeApi
import com.quaralia.ec.api.ECAppletStorageApi
import com.quaralia.ec.api.ECAppletStreamApi
import com.quaralia.ec.api.ECAppletUIApi
import com.quaralia.ec.api.ECAppletUtilApi
import com.quaralia.ec.business.businessapi.ECBusinessIOApi
import com.quaralia.ec.business.businessapi.ECBusinessNavigatorApi
import com.quaralia.ec.business.businessapi.ECBusinessPageApi
import com.quaralia.ec.business.businessapi.ECBusinessRuntimeApi
import com.quaralia.ec.business.businessapi.ECBusinessUIApi
import com.quaralia.ec.business.businessapi.ECBusinessUtilApi
import com.quaralia.ec.core.bridge.ECLifecycleWrapper
import com.quaralia.workarea.ejsapi.XYEjsApi
import com.quaralia.workplatform.api.ECToolApi
import com.quaralia.workplatform.api.ECUtilApi

// One wrapper per API class, named <Api>Wrapper: the scopes of ECApiWrapperPackage and `event.config` make them by name.

class ECAppletEventApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletEventApi())
/**
 * The device API's eventLiveData is per instance, so each wrapper has its own.
 */
class ECAppletDeviceApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletDeviceApi())
class ECAppletIOApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletIOApi())
class ECAppletMiniH5ApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletMiniH5Api())
/**
 * Each navigator wrapper has its own callbackPool and eventLiveData, so ports only need to be
 * distinct within one owner.
 */
class ECAppletNavigatorApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletNavigatorApi())
class ECAppletPageApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletPageApi())
class ECAppletRuntimeApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletRuntimeApi())
/**
 * The storage API launches its work on the owner passed to each call.
 */
class ECAppletStorageApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletStorageApi())
class ECAppletStreamApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletStreamApi())
class ECAppletUIApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletUIApi())
/**
 * A request code lives only in this wrapper's pool, so a result must reach this same API's
 * onActivityResult to answer its caller.
 */
class ECAppletUtilApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletUtilApi())
class ECAppletAudioApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECAppletAudioApi())
/**
 * The business APIs come from another package, but each is wrapped the same way: an owner plus a
 * new API instance.
 */
class ECBusinessIOApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECBusinessIOApi())
class ECBusinessNavigatorApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECBusinessNavigatorApi())
class ECBusinessPageApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECBusinessPageApi())
class ECBusinessRuntimeApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECBusinessRuntimeApi())
class ECBusinessUIApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECBusinessUIApi())
class ECBusinessUtilApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECBusinessUtilApi())
/**
 * The tool, ejs and util APIs from other modules are wrapped the same way.
 */
class ECToolApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECToolApi())
class XYEjsApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, XYEjsApi())
class ECUtilApiWrapper(owner: LifecycleOwner) : ECLifecycleWrapper<LifecycleOwner>(owner, ECUtilApi())
