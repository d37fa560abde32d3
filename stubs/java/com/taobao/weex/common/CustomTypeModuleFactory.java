// Stand-in for the Weex SDK (not served by any registry): only the members this app calls.
package com.taobao.weex.common;

/** Builds a module of one class, for one instance id (null: for every instance). */
public class CustomTypeModuleFactory<T extends WXModule> {
    private final Class<T> clazz;
    private final String instanceId;

    public CustomTypeModuleFactory(Class<T> clazz, String instanceId) {
        this.clazz = clazz;
        this.instanceId = instanceId;
    }

    public T buildInstance() throws Exception {
        return clazz.getDeclaredConstructor().newInstance();
    }

    public String getInstanceId() {
        return instanceId;
    }
}
