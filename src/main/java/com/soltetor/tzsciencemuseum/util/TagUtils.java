/*
 * Picks a javascript: URL to run in a page; a null url, or one without the server path, gets a
 * script that does nothing.
 */
package com.soltetor.tzsciencemuseum.util;

/**
 * 页面加载完成后注入的 JS。馆内服务器的页面有自己的标题栏（id="header"），而显示它们的界面
 * 已有标题栏，所以把页面的标题栏隐藏；其他页面不做处理。
 */
public class TagUtils {

    public static String getJs(String url) {
        if (url != null && url.contains("/TZScienceMuseum/")) {
            return "javascript:(function(){var h=document.getElementById('header');if(h){h.style.display='none';}})()";
        }
        return "javascript:void(0)";
    }
}
