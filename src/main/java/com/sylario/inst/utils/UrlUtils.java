package com.sylario.inst.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

public class UrlUtils {

    /**
     * The url to load for the text typed in the url box
     */
    public static String createUrl(String text) {
        return URLUtil.guessUrl(text);
    }

    /**
     * Whether the url is a youtube video page: a watch page with its video id, or a youtu.be link
     */
    public static boolean verifiyIsVideo(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        // Text such as "about:blank" has no host and is never a video.
        if (host == null) {
            return false;
        }
        if (host.equals("youtu.be")) {
            // Anything past "/" counts as the id: "youtu.be/abc" passes, "youtu.be/" fails.
            return uri.getPath().length() > 1;
        }
        // The host must be youtube.com or one of its subdomains, so "notyoutube.com" fails. The
        // path must be exactly /watch with a non-empty v.
        return (host.equals("youtube.com") || host.endsWith(".youtube.com")) && "/watch".equals(uri.getPath())
                && !TextUtils.isEmpty(uri.getQueryParameter("v"));
    }
}
