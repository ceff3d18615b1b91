/*
 * Serializable bag of public fields that callers read and write directly. The fields hold request
 * details for a stream: URL, method, header keys and values, cookie names and patterns, post data,
 * a domain, and patterns for finding and replacing. clearAllData resets every field at once, and
 * toString dumps them all.
 */
package tw.com.privaza.chineseradio.controller;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClientStreamInfoTemp implements Serializable {
    /* get client parameter */

    public static final long serialVersionUID = 331662L;
    public String responseHeaderCookieName;
    public String responseHederCookiePattern;
    public String requestHeaderCookieName;

    public String requestUrl;
    public ArrayList<String> requestHeaderKey;
    public ArrayList<String> requestHeaderValue;

    public String domainName;
    public String requestPattern;
    public String requestIsClient;
    public String currentPlayMMS;
    public int mmsType;
    public String findKeyword;
    public ArrayList<String> replacePattern;

    public String requestMethod;
    public List<String> program;
    /**
     * These fields are declared as interfaces, so serialization succeeds only if the List and Map
     * assigned to them are themselves serializable.
     */
    public Map<String, String> postData;

    /**
     * Nulls every reference field. mmsType is a primitive and cannot be null, so it is set to 99
     * instead.
     */
    public void clearAllData() {
        currentPlayMMS = null;
        // Code that reads mmsType after a clear sees 99, not 0.
        mmsType = 99;
        responseHeaderCookieName = null;
        responseHederCookiePattern = null;
        requestHeaderCookieName = null;

        requestUrl = null;
        requestHeaderKey = null;
        requestHeaderValue = null;

        domainName = null;
        requestPattern = null;
        requestIsClient = null;
        findKeyword = null;
        replacePattern = null;

        requestMethod = null;
        postData = null;
        program = null;

    }

    @Override
    public String toString() {
        // postData is printed under the label postFormData, and the int mmsType is quoted like the
        // strings.
        return "ClientStreamInfoTemp{" +
                "currentPlayMMS='" + currentPlayMMS + '\'' +
                ", mmsType='" + mmsType + '\'' +
                ", responseHeaderCookieName='" + responseHeaderCookieName + '\'' +
                ", responseHederCookiePattern='" + responseHederCookiePattern + '\'' +
                ", requestHeaderCookieName='" + requestHeaderCookieName + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", requestHeaderKey='" + requestHeaderKey + '\'' +
                ", requestHeaderValue='" + requestHeaderValue + '\'' +
                ", domainName='" + domainName + '\'' +
                ", requestPattern='" + requestPattern + '\'' +
                ", requestIsClient='" + requestIsClient + '\'' +
                ", findKeyword='" + findKeyword + '\'' +
                ", replacePattern='" + replacePattern + '\'' +
                ", requestMethod='" + requestMethod + '\'' +
                ", postFormData='" + postData + '\'' +
                ", program='" + program + '\'' +
                '}';
    }
}
