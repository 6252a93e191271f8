/*
 * Declares a single no-argument, void dispose method that implementing types must provide.
 */
package com.zalribex.android.widgets.imageviewtouch;

public interface IDisposable {

    void dispose();

}
