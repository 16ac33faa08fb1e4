/*
 * Stand-in for the Gimbal SDK's core, not the real library: made by GimbalService.onCreate, it
 * makes each of its parts on first use and keeps it until a() shuts the core down; after that
 * every part is refused.
 */
package com.qsl.faar.service;

import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public interface c_2 extends m {

    /** Shuts the core down. */
    void a();

    static c_2 a(Context context) {
        Map<Class<?>, Object> parts = new HashMap<>();
        boolean[] shutDown = {false};
        return (c_2) Proxy.newProxyInstance(c_2.class.getClassLoader(), new Class<?>[] {c_2.class}, (core, method, args) -> {
            Class<?> part = method.getReturnType();
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? core == args[0]
                        : part == int.class ? System.identityHashCode(core) : "core";
            }
            if (method.getName().equals("a")) {
                shutDown[0] = true;
                return null;
            }
            if (shutDown[0]) {
                throw new IllegalStateException("core is shut down");
            }
            if (!parts.containsKey(part)) {
                parts.put(part, part.getConstructor().newInstance());
            }
            return parts.get(part);
        });
    }
}
