// Stand-in for Google Analytics v2 (Log of the Android tracking library), which no registry
// serves: like the library with its debug mode off, it writes nothing.
package com.google.analytics.tracking.android;

public class Log {
    public static void d(String message) {
    }
}
