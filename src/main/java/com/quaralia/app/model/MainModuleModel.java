package com.quaralia.app.model;

/**
 * The home tab's portal requests.
 */
public class MainModuleModel {
    /**
     * getAll of the portal request that asks for every portal.
     */
    public static final String GET_PORTAL_ALL = null;
}
