package config;

import java.util.List;
import java.util.Map;

import tw.com.privaza.chineseradio.controller.ClientStreamInfoTemp;

/**
 * The stream configuration of the channel being resolved: set from the decrypted stream info
 * (setStreamInfo) and read by RadioUrlTask, StreamHelper and the service's player.
 */
public final class AppConfig {

    /** The page or address to request first (also the cookie request address). */
    public static String url;
    /** The auth type: C1 and C2 scrape a page, the others go through the cookie request. */
    public static String type;
    public static String method;
    public static Map params;
    public static List headerNames;
    public static List headerValues;
    public static String urlPattern;
    public static String keyword;
    public static List replacement;
    public static String urlMarker;
    public static String cookieHeaderName;
    public static String cookieName;
    public static String authHeaderKey;
    public static List programInfo;
    public static int streamType;
    /** The address the player opens. */
    public static String streamUrl;

    public static void setStreamInfo(ClientStreamInfoTemp info) {
        url = info.requestUrl;
        type = info.requestIsClient;
        method = info.requestMethod;
        params = info.postData;
        headerNames = info.requestHeaderKey;
        headerValues = info.requestHeaderValue;
        urlPattern = info.requestPattern;
        keyword = info.findKeyword;
        replacement = info.replacePattern;
        urlMarker = info.domainName;
        cookieHeaderName = info.responseHeaderCookieName;
        cookieName = info.responseHederCookiePattern;
        authHeaderKey = info.requestHeaderCookieName;
        programInfo = info.program;
        streamType = info.mmsType;
    }
}
