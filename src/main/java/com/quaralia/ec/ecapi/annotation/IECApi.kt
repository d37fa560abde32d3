package com.quaralia.ec.ecapi.annotation

/**
 * Marks a class whose public methods a page can call through the bridge, in one of the shapes
 * (callback), (params, callback), (owner, params, callback) or (owner, port, params, callback).
 */
interface IECApi
