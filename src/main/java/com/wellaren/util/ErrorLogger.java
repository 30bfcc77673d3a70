/*
 * Logs at error level under one tag; String.valueOf turns a null message into "null" rather than
 * failing.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable throwable) {
        Log.e("ErrorLogger", String.valueOf(throwable.getMessage()), throwable);
    }
}
