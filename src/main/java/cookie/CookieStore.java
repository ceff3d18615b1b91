package cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookie jar of the stream-address requests: the cookies a response sets are kept in the
 * caller's map under the response's host and sent back on later requests to that host, so
 * StreamHelper.fetchStreamCookies can read the session cookies out of the map after its request.
 * Mode 1 (fetchStreamCookies) and mode 2 (RadioUrlTask) keep cookies the same way.
 */
public class CookieStore implements CookieJar {

    private final HashMap<String, List<Cookie>> cookies;

    public CookieStore(HashMap<String, List<Cookie>> cookies, int mode) {
        this.cookies = cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        this.cookies.put(url.host(), cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> stored = cookies.get(url.host());
        return stored != null ? stored : new ArrayList<>();
    }
}
