/*
 * Logs under the single tag "MobileApp", each message prefixed with a class and method name taken
 * from the current thread's stack trace. The public loggers pass depth 3 to format. method lets
 * the caller choose the depth.
 */
package com.lormeno.mobileapp.utilities.debug;

import android.util.Log;

/**
 * Static logging over android.util.Log. The tag is the calling class and method.
 */
public final class DebugLog {

    private static final String TAG = "MobileApp";
    private static boolean sDebugMode = true;

    private DebugLog() {
    }

    public static boolean isInDebugMode() {
        return sDebugMode;
    }

    public static void d(Object... values) {
        Log.d(TAG, format(3, values));
    }

    public static void v(Object... values) {
        Log.v(TAG, format(3, values));
    }

    public static void w(String message) {
        Log.w(TAG, format(3, message));
    }

    public static void e(Exception e) {
        Log.e(TAG, format(3), e);
    }

    public static void ex(Exception e) {
        Log.e(TAG, format(3), e);
    }

    public static void ex(Exception e, String message) {
        Log.e(TAG, format(3, message), e);
    }

    /**
     * Logs the values with the name of the method stackDepth frames up the call stack.
     */
    public static void method(int stackDepth, Object... values) {
        // stackDepth is used directly as an index into the stack trace, so a depth past its end
        // logs the values without a prefix.
        Log.d(TAG, format(stackDepth, values));
    }

    private static String format(int depth, Object... values) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();
        // When the stack is shorter than depth, the class and method prefix is left out and only
        // the values are logged.
        if (depth < stack.length) {
            StackTraceElement caller = stack[depth];
            String className = caller.getClassName();
            // Only the simple class name is kept, so "com.lormeno.mobileapp.utilities.AppUtility"
            // becomes "AppUtility.generateHash()". A name with no dot makes lastIndexOf return -1,
            // and substring(0) then keeps the whole name.
            sb.append(className.substring(className.lastIndexOf('.') + 1)).append('.').append(caller.getMethodName()).append("()");
        }
        for (Object value : values) {
            // Each value is appended through String.valueOf, so null prints as "null" and arrays
            // print their default identity text.
            sb.append(' ').append(value);
        }
        return sb.toString();
    }
}
