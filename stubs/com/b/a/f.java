// Stand-in for a logging library's facade (obfuscated name com.b.a.f): a(adapter) adds an adapter;
// a(message) logs at debug and b(message) at info through every adapter added. With no adapter added,
// nothing is logged.
package com.b.a;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class f {
    private static final List<a_2> adapters = new CopyOnWriteArrayList<>();

    private f() {
    }

    public static void a(a_2 adapter) {
        adapters.add(adapter);
    }

    public static void a(String message) {
        log(Log.DEBUG, message);
    }

    public static void b(String message) {
        log(Log.INFO, message);
    }

    private static void log(int priority, String message) {
        for (a_2 adapter : adapters) {
            adapter.a(priority, message);
        }
    }
}
