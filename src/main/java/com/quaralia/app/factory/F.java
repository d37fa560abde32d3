package com.quaralia.app.factory;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's factories: a page asks for a part by key, and the class registered under that key is made.
 */
public final class F {
    public static final Factory adapter = new Factory()
            .register("LanguageSettingAdapter", "com.quaralia.workplatform.features.setting.adapter.WplLanguageSettingAdapter");

    private F() {
    }

    public static final class Factory {
        private final Map<String, String> classes = new HashMap<>();

        Factory register(String key, String className) {
            classes.put(key, className);
            return this;
        }

        /**
         * A new instance of the class registered under key, made by its public constructor that takes args.
         */
        public Object newInstance(String key, Object... args) {
            String name = classes.get(key);
            if (name == null) {
                throw new IllegalArgumentException("nothing registered as " + key);
            }
            try {
                for (Constructor<?> constructor : Class.forName(name).getConstructors()) {
                    if (constructor.getParameterCount() != args.length) continue;
                    try {
                        return constructor.newInstance(args);
                    } catch (IllegalArgumentException ignored) {
                        // another constructor of that many parameters may take these arguments
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't make " + name, e);
            }
            throw new IllegalArgumentException(name + " has no constructor for these arguments");
        }
    }
}
