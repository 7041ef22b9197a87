/*
 * A plain WebView subclass that adds only the context constructor and no behaviour of its own.
 */
package com.baidu.mobad.feeds.remote.util;

import android.content.Context;
import android.webkit.WebView;

/**
 * The off-screen WebView in which DownloaderTask opens a download URL; the page's file comes to
 * the task's DownloadListener.
 */
public class DownloadWebView extends WebView {

    public DownloadWebView(Context context) {
        super(context);
    }
}
