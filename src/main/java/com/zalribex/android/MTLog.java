package com.zalribex.android;

import android.util.Log;

/**
 * Logging utility class.
 * 
 * Used to normalize application, and its log trace and filter.
 * 
 * 
 */
public class MTLog {
    /** The Constant TAG. */
    public static final String TAG = "ZalriBex";

    /*
     * 
     * DEBUG
     */
    
    /**
     * Logs message in debug mode
     *
     * @param message Message to display
     */
    public static void d(final String message) {
        // Plain overloads log under TAG alone. The Class overloads log under TAG plus the simple
        // class name, so every message shares the "ZalriBex" prefix.
        Log.d(TAG, message);
    }
    
    /**
     * Logs message in debug mode.
     *
     * @param message Message to display
     * @param e Exception to display
     */
    public static void d(final String message, final Exception e) {
        // Passing the exception lets android.util.Log append its stack trace after the message.
        Log.d(TAG, message, e);
    }
    
    /**
     * Logs message in debug mode, with custom class name.
     *
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     */
    public static void d(final String message, final Class<?> clazz) {
        // clazz must not be null, because getClassTAG calls getSimpleName on it.
        Log.d(getClassTAG(clazz), message);
    }
    
    /**
     * Logs message in debug mode, with custom class name.
     *
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     * @param e Exception to display
     */
    public static void d(final String message, final Class<?> clazz, final Exception e) {
        // The exception and class variants can be combined. The tag comes from clazz, and the
        // stack trace is appended as in the two-argument form.
        Log.d(getClassTAG(clazz), message, e);
    }
    
    /*
     * 
     * INFO
     */

    /**
     * Logs message in info mode.
     *
     * @param message Message to display
     */
    public static void i(final String message) {
        // The info, verbose, warning and error groups below mirror the debug group overload for
        // overload; only the Log level differs.
        Log.i(TAG, message);
    }
    
    /**
     * Logs message in info mode.
     *
     * @param message Message to display
     * @param e Exception to display
     */
    public static void i(final String message, final Exception e) {
        Log.i(TAG, message, e);
    }
    
    /**
     * Logs message in info mode, with custom class name. 
     * 
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     */
    public static void i(final String message, final Class<?> clazz) {
        Log.i(getClassTAG(clazz), message);
    }
    
    /**
     * Logs message in info mode, with custom class name.
     *
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     * @param e Exception to display
     */
    public static void i(final String message, final Class<?> clazz, final Exception e) {
        Log.i(getClassTAG(clazz), message, e);
    }

    /*
     * 
     * VERBOSE
     */
    
    /**
     * Logs message in verbose mode.
     *
     * @param message Message to display
     */
    public static void v(final String message) {
        // Verbose messages use the same tag rules as the other levels. Whether they are shown is
        // left to the platform's log level filtering.
        Log.v(TAG, message);
    }
    
    /**
     * Logs message in verbose mode.
     * 
     * @param message Message to display
     * @param e Exception to display
     */
    public static void v(final String message, final Exception e) {
        Log.v(TAG, message, e);
    }

    /**
     * Logs message in verbose mode, with custom class name. 
     * 
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     */
    public static void v(final String message, final Class<?> clazz) {
        Log.v(getClassTAG(clazz), message);
    }
    
    /**
     * Logs message in verbose mode, with custom class name.
     * 
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     * @param e Exception to display
     */
    public static void v(final String message, final Class<?> clazz, final Exception e) {
        Log.v(getClassTAG(clazz), message, e);
    }

    /*
     * 
     * WARNING
     */
    
    /**
     * Logs message in warning mode.
     * 
     * @param message Message to display
     */
    public static void w(final String message) {
        Log.w(TAG, message);
    }
    
    /**
     * Logs message in warning mode.
     *
     * @param message Message to display
     * @param e Exception to display
     */
    public static void w(final String message, final Exception e) {
        Log.w(TAG, message, e);
    }
    
    /**
     * Logs message in warning mode, with custom class name. 
     * 
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     */
    public static void w(final String message, final Class<?> clazz) {
        Log.w(getClassTAG(clazz), message);
    }
    
    /**
     * Logs message in warning mode, with custom class name.
     * 
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     * @param e Exception to display
     */
    public static void w(final String message, final Class<?> clazz, final Exception e) {
        Log.w(getClassTAG(clazz), message, e);
    }
    
    /*
     * 
     * ERROR
     */

    /**
     * Logs message in error mode.
     *
     * @param message Message to display
     */
    public static void e(final String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs message in error mode.
     *
     * @param message Message to display
     * @param e Exception to display
     */
    public static void e(final String message, final Exception e) {
        Log.e(TAG, message, e);
    }

    
    /**
     * Logs message in error mode, with custom class name. 
     * 
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     */
    public static void e(final String message, final Class<?> clazz) {        
        Log.e(getClassTAG(clazz), message);
    }
    
    /**
     * Logs message in error mode, with custom class name.
     * 
     * @param message Message to display
     * @param clazz Calling activity or subclass of which message is sent from
     * @param e Exception to display
     */
    public static void e(final String message, final Class<?> clazz, final Exception e) {        
        Log.e(getClassTAG(clazz), message, e);
    }

    /**
     * Gets user-defined TAG that integrates given Class' name.
     *
     * @param clazz The Class for logger TAG
     * @return The user-defined TAG
     */
    private static String getClassTAG(final Class<?> clazz) {
        // For PhotoUtils.class this gives "ZalriBex (PhotoUtils)". An anonymous class has an
        // empty simple name, which gives "ZalriBex ()".
        return TAG + " (" + clazz.getSimpleName() + ")";
    }
}
