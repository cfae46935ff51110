/*
 * Builds the server base URLs from JVM system properties when the class loads. updateIP() points
 * them at the host that answered a ping, and encodeUrl() prepares values to put into these URLs.
 */
package com.soltetor.tzsciencemuseum.constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器地址。主机是一项设置（系统属性 museum.host，默认本机），PINGIP 是应答 pingAPP 的主机
 * （系统属性 museum.pingip，默认同 museum.host）；ping 成功后 updateIP() 切换到 PINGIP。
 * WXAPI 是微信登录接口的地址（系统属性 wechat.api，默认微信自己的地址）。
 */
public class Urls {
    public static final String PORT = "8080";
    public static String IP = System.getProperty("museum.host", "localhost");
    /**
     * IP is declared first because static fields initialise in order, so this default is the host
     * already read.
     */
    public static String PINGIP = System.getProperty("museum.pingip", IP);
    public static String URL = base(IP);
    public static String USERURL = URL;
    public static String URL80 = URL + "app/";
    public static String WXAPI = System.getProperty("wechat.api", "https://api.weixin.qq.com/");

    private static String base(String host) {
        return "http://" + host + ":" + PORT + "/TZScienceMuseum/";
    }

    /** 切换到应答了 ping 的服务器 */
    public static void updateIP() {
        IP = PINGIP;
        // URL, USERURL and URL80 are plain strings derived from IP, so each one must be rebuilt
        // here; copies taken earlier keep the old host.
        URL = base(IP);
        USERURL = URL;
        URL80 = URL + "app/";
    }

    /** UTF-8 URL 编码 */
    public static String encodeUrl(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
