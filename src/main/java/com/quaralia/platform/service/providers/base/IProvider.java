package com.quaralia.platform.service.providers.base;

/**
 * Base of every service provider that {@link com.quaralia.platform.service.EpointServiceLoader} loads.
 */
public interface IProvider {
}
