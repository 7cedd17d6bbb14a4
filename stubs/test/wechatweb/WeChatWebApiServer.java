/*
 * Stand-in for WeChat's sign-in web API (sns/oauth2/access_token and sns/userinfo), for
 * tests only: an HTTP server on 127.0.0.1. It knows one app (its id and secret) and the
 * sign-in codes that users granted it; it trades such a code for an access token and an
 * openid, and answers the user's info for a token it issued. Anything else is answered
 * with an errcode, as WeChat does.
 */
package wechatweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WeChatWebApiServer {
    private final String appId;
    private final String secret;
    private final Map<String, String> nicknameByCode = new ConcurrentHashMap<>();
    private final Map<String, String> openIdByToken = new ConcurrentHashMap<>();
    private final Map<String, String> nicknameByOpenId = new ConcurrentHashMap<>();
    private final HttpServer server;

    public WeChatWebApiServer(String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/sns/oauth2/access_token", exchange -> answer(exchange, accessToken(query(exchange))));
        server.createContext("/sns/userinfo", exchange -> answer(exchange, userInfo(query(exchange))));
        server.start();
    }

    /** The address to use as the API's base, ending in '/'. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A user with this nickname signed in at WeChat, which gave the app this code. */
    public void grant(String code, String nickname) {
        nicknameByCode.put(code, nickname);
    }

    public void stop() {
        server.stop(0);
    }

    private String accessToken(Map<String, String> q) {
        String nickname = q.get("code") == null ? null : nicknameByCode.remove(q.get("code"));
        if (!appId.equals(q.get("appid")) || !secret.equals(q.get("secret"))
                || !"authorization_code".equals(q.get("grant_type")) || nickname == null) {
            return "{\"errcode\":40029,\"errmsg\":\"invalid code\"}";
        }
        String token = UUID.randomUUID().toString();
        String openId = "o" + UUID.nameUUIDFromBytes((appId + nickname).getBytes(StandardCharsets.UTF_8));
        openIdByToken.put(token, openId);
        nicknameByOpenId.put(openId, nickname);
        // A token here never expires, though the answer gives 7200 seconds as WeChat's does.
        return "{\"access_token\":\"" + token + "\",\"expires_in\":7200,\"openid\":\"" + openId
                + "\",\"scope\":\"snsapi_userinfo\"}";
    }

    private String userInfo(Map<String, String> q) {
        String openId = q.get("access_token") == null ? null : openIdByToken.get(q.get("access_token"));
        if (openId == null || !openId.equals(q.get("openid"))) {
            return "{\"errcode\":40001,\"errmsg\":\"invalid credential, access_token is invalid\"}";
        }
        // Answers only openid and nickname; WeChat's userinfo also gives headimgurl, privilege and
        // others.
        return "{\"openid\":\"" + openId + "\",\"nickname\":\"" + nicknameByOpenId.get(openId) + "\"}";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
