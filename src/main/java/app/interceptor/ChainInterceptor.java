package app.interceptor;

import android.support.v4.media.d_2;

import app.favorites.FavoriteChannelStore;

import app.stream.util.a_2;

import j1.e_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.internal.connection.RouteException;

import r6.a0_2;
import r6.b0_2;
import r6.o_2;
import r6.r_2;
import r6.u_2;
import r6.v;
import r6.y_2;

import s6.b_2;

import v6.g_2;

/**
 * Serves as one of two interceptors, chosen by kind: 0 answers from the cache, any other value
 * opens a connection through the client held in target.
 */
public final class ChainInterceptor implements r_2 {
    public final int kind;
    public final Object target;

    /**
     * These three headers describe the stored body, so when a 304 is merged they are always taken
     * from the cached response.
     */
    public static boolean isContentHeader(String str) {
        return "Content-Length".equalsIgnoreCase(str) || "Content-Encoding".equalsIgnoreCase(str) || "Content-Type".equalsIgnoreCase(str);
    }

    /**
     * Returns false for the hop-by-hop connection headers, which describe only one connection and
     * are never copied from a 304 onto the cached response. Matching ignores case.
     */
    public static boolean isEndToEndHeader(String name) {
        return !"Connection".equalsIgnoreCase(name) && !"Keep-Alive".equalsIgnoreCase(name) && !"Proxy-Authenticate".equalsIgnoreCase(name) && !"Proxy-Authorization".equalsIgnoreCase(name) && !"TE".equalsIgnoreCase(name) && !"Trailers".equalsIgnoreCase(name) && !"Transfer-Encoding".equalsIgnoreCase(name) && !"Upgrade".equalsIgnoreCase(name);
    }

    /**
     * Returns a copy with no body so it can be attached as cacheResponse or networkResponse. A
     * null response, or one whose body is already null, comes back unchanged.
     */
    public static b0_2 stripBody(b0_2 response) {
        if (response != null && response.H != null) {
            a0_2 builder = new a0_2(response);
            builder.g = null;
            response = builder.a();
        }
        return response;
    }

    public ChainInterceptor(int i, u_2 httpClient) {
        this.kind = i;
        this.target = httpClient;
    }

    @Override
    public final b0_2 a(g_2 realInterceptorChain) {
        int i = this.kind;
        // kind 0 answers from the cache, any other kind opens the connection
        if (i != 0) {
            y_2 request = realInterceptorChain.f;
            u6.d_2 callAllocation = realInterceptorChain.b;
            // The flag is false only for exactly "GET" (case-sensitive); every other method passes
            // true.
            boolean doHealthChecks = !request.b.equals("GET");
            u_2 httpClient = (u_2) this.target;
            int connectTimeout = realInterceptorChain.i;
            int readTimeout = realInterceptorChain.j;
            int writeTimeout = realInterceptorChain.k;
            boolean retryOnFailure = httpClient.U;
            v6.d_2 newStream;
            try {
                // lets the catch below accept IOException
                if (false) {
                    throw (IOException) null;
                }
                newStream = callAllocation.e(connectTimeout, readTimeout, writeTimeout, retryOnFailure, doHealthChecks).i(httpClient, realInterceptorChain, callAllocation);
                // The new stream is published while holding the monitor of callAllocation.d, so
                // code synchronizing on the same object sees it.
                synchronized (callAllocation.d) {
                    callAllocation.n = newStream;
                }
            } catch (IOException e) {
                // Failures while finding or connecting a route reach the caller as RouteException,
                // not as a plain IOException.
                throw new RouteException(e);
            }
            return realInterceptorChain.b(request, callAllocation, newStream, callAllocation.b());
        }
        d_2.u(this.target);
        System.currentTimeMillis();
        y_2 request2 = realInterceptorChain.f;
        a_2 cacheStrategy = new a_2(request2, null);
        y_2 request3 = (y_2) cacheStrategy.a;
        if (request3 != null) {
            r6.d_2 cacheControl = request2.f;
            // The Cache-Control header is parsed once and kept on the request for later calls.
            if (cacheControl == null) {
                cacheControl = r6.d_2.a(request2.c);
                request2.f = cacheControl;
            }
            // When a network request would be needed and flag j is set, both candidates are
            // dropped, which leads to the 504 at the end.
            if (cacheControl.j) {
                cacheStrategy = new a_2(null, null);
            }
        }
        y_2 request4 = (y_2) cacheStrategy.a;
        b0_2 response = (b0_2) cacheStrategy.b;
        d_2.u(this.target);
        // With neither a network request nor a cached response, nothing can answer, so execution
        // falls through to the synthesized 504.
        if (request4 != null || response != null) {
            // No network request is needed, so the cached response is returned with a body-less
            // copy of itself attached as cacheResponse.
            if (request4 == null) {
                a0_2 builder = new a0_2(response);
                b0_2 cacheResponse = stripBody(response);
                if (cacheResponse != null) {
                    a0_2.b("cacheResponse", cacheResponse);
                }
                builder.i = cacheResponse;
                return builder.a();
            }
            b0_2 proceed2 = realInterceptorChain.a(request4);
            if (response != null) {
                if (proceed2.D == 304) {
                    a0_2 newBuilder = new a0_2(response);
                    o_2 headers = response.G;
                    o_2 headers2 = proceed2.G;
                    ArrayList arrayList = new ArrayList(20);
                    // Names and values are stored as one flat array of pairs, so 6 entries hold 3
                    // headers.
                    int size = headers.a.length / 2;
                    for (int i3 = 0; i3 < size; i3++) {
                        String name = headers.d(i3);
                        String value = headers.f(i3);
                        // Stored Warning headers whose value starts with "1" are dropped. Other
                        // warnings are kept.
                        if (!"Warning".equalsIgnoreCase(name) || !value.startsWith("1")) {
                            // A stored header survives if it describes the body, is hop-by-hop, or
                            // is absent from the 304. For example, with stored Date and
                            // Content-Type and a 304 carrying only Date, the stored Content-Type
                            // is kept and Date comes from the 304.
                            if (isContentHeader(name) || !isEndToEndHeader(name) || headers2.c(name) == null) {
                                FavoriteChannelStore.thirdInstance.getClass();
                                arrayList.add(name);
                                arrayList.add(value.trim());
                            }
                        }
                    }
                    int size2 = headers2.a.length / 2;
                    for (int i4 = 0; i4 < size2; i4++) {
                        String name2 = headers2.d(i4);
                        if (!isContentHeader(name2) && isEndToEndHeader(name2)) {
                            FavoriteChannelStore.thirdInstance.getClass();
                            arrayList.add(name2);
                            arrayList.add(headers2.f(i4).trim());
                        }
                    }
                    String[] namesAndValues = (String[]) arrayList.toArray(new String[arrayList.size()]);
                    e_2 headersBuilder = new e_2();
                    Collections.addAll(headersBuilder.a, namesAndValues);
                    newBuilder.f = headersBuilder;
                    // The sent and received times come from the validating network exchange, not
                    // from the stored response.
                    newBuilder.k = proceed2.L;
                    newBuilder.l = proceed2.M;
                    b0_2 cacheResponse = stripBody(response);
                    if (cacheResponse != null) {
                        a0_2.b("cacheResponse", cacheResponse);
                    }
                    newBuilder.i = cacheResponse;
                    b0_2 networkResponse = stripBody(proceed2);
                    if (networkResponse != null) {
                        a0_2.b("networkResponse", networkResponse);
                    }
                    newBuilder.h = networkResponse;
                    newBuilder.a();
                    proceed2.H.close();
                    d_2.u(this.target);
                    throw null;
                }
                b_2.d(response.H);
            }
            a0_2 builder2 = new a0_2(proceed2);
            b0_2 cacheResponse2 = stripBody(response);
            if (cacheResponse2 != null) {
                a0_2.b("cacheResponse", cacheResponse2);
            }
            builder2.i = cacheResponse2;
            b0_2 networkResponse2 = stripBody(proceed2);
            if (networkResponse2 != null) {
                a0_2.b("networkResponse", networkResponse2);
            }
            builder2.h = networkResponse2;
            b0_2 result = builder2.a();
            d_2.u(this.target);
            return result;
        }
        // Synthesized reply when the request cannot be answered. The sent time is -1 because no
        // request went out.
        a0_2 builder3 = new a0_2();
        builder3.a = realInterceptorChain.f;
        builder3.b = v.HTTP_1_1;
        builder3.c = 504;
        builder3.d = "Unsatisfiable Request (only-if-cached)";
        builder3.g = b_2.c;
        builder3.k = -1L;
        builder3.l = System.currentTimeMillis();
        return builder3.a();
    }
}
