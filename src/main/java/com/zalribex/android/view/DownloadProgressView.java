/*
 * Declares an empty public view class with no fields, constructors or methods.
 */
package com.zalribex.android.view;

public class DownloadProgressView {
}
