package com.sylario.inst.operations;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The browser's WebView, whose full-screen videos VideoEnabledWebChromeClient shows
 */
public class VideoEnabledWebView extends WebView {

    /**
     * The constructor layout inflation uses, so the view can be declared in XML.
     */
    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
