/*
 * Plain stand-in for WeChat's sign-in web API (a sign-in service that is not rebuilt): the four
 * calls WXEntryActivity makes, under /sns/ on the museum server stand-in's port, which registers
 * it. The app finds it through the system property wechat.api (Urls.WXAPI). A code from the WeChat
 * app gives an access token, a refresh token and an openid derived from it, once: a code is spent
 * by its exchange. sns/auth says ok (errcode and errmsg alone), and sns/userinfo gives the user,
 * only for a token it issued; sns/oauth2/refresh_token answers a refresh token it issued. The
 * WeChat app is not rebuilt either, so any code that is not empty is taken as one it issued. An
 * empty or spent code and an unknown token get an errcode, with HTTP status 400.
 */
package museumserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class WeChatApi {
    /** What each code gave, by its access token and by its refresh token. */
    private final Map<String, JsonObject> byAccessToken = new HashMap<>();
    private final Map<String, JsonObject> byRefreshToken = new HashMap<>();
    private final Set<String> spentCodes = new HashSet<>();

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = MuseumServer.query(ex.getRequestURI().getRawQuery());
        JsonObject answer;
        synchronized (this) {
            answer = route(ex.getRequestURI().getPath(), q, "http://" + ex.getRequestHeaders().getFirst("Host"));
        }
        MuseumServer.send(ex, answer.has("errcode") && answer.get("errcode").getAsInt() != 0 ? 400 : 200,
                "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject route(String path, Map<String, String> q, String host) {
        JsonObject token = byAccessToken.get(q.get("access_token"));
        boolean issued = token != null && token.get("openid").getAsString().equals(q.get("openid"));
        switch (path) {
            case "/sns/oauth2/access_token":
                return exchange(q.get("code"));
            case "/sns/oauth2/refresh_token":
                return byRefreshToken.containsKey(q.get("refresh_token")) ? byRefreshToken.get(q.get("refresh_token")) : error(40030, "invalid refresh_token");
            case "/sns/auth":
                if (!issued) {
                    return error(40001, "invalid credential");
                }
                return error(0, "ok");
            case "/sns/userinfo":
                return issued ? userInfo(token.get("openid").getAsString(), host) : error(40001, "invalid credential");
            default:
                return error(40066, "invalid url");
        }
    }

    /**
     * Only the code is read here; appid, secret and grant_type are ignored, unlike WeChat, which
     * rejects a request whose appid or secret is wrong.
     */
    private JsonObject exchange(String code) {
        if (code == null || code.isEmpty()) {
            return error(40029, "invalid code");
        }
        if (!spentCodes.add(code)) {
            return error(40163, "code been used");
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", "access_" + code);
        // These tokens never expire in this stub, though expires_in says 7200 seconds, as WeChat's
        // do.
        token.addProperty("expires_in", 7200);
        token.addProperty("refresh_token", "refresh_" + code);
        token.addProperty("openid", "openid_" + code);
        token.addProperty("scope", "snsapi_userinfo");
        byAccessToken.put("access_" + code, token);
        byRefreshToken.put("refresh_" + code, token);
        return token;
    }

    private static JsonObject userInfo(String openid, String host) {
        String code = openid.substring("openid_".length());
        JsonObject user = new JsonObject();
        user.addProperty("openid", openid);
        user.addProperty("unionid", "union_" + code);
        user.addProperty("nickname", "微信用户" + code);
        user.addProperty("headimgurl", host + MuseumServer.ROOT + "wx/" + openid + ".png");
        return user;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("errcode", code);
        e.addProperty("errmsg", message);
        return e;
    }
}
