/*
 * Stand-in for WeChat's sign-in web API (api.weixin.qq.com/sns/) on the loopback address:
 * GET /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code gives a token
 * derived from the code (each code works once), GET /sns/userinfo?access_token&openid gives the
 * user derived from the openid. Anything else answers errcode 40029.
 */
package com.tencent.mm.standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WxApiServer {
    private static final String TAG = "WxApi";
    private static final String[][] PLACES = {{"Guangdong", "Shenzhen"}, {"Zhejiang", "Hangzhou"}, {"Sichuan", "Chengdu"}};
    private static HttpServer server;
    private static final Set<String> usedCodes = new HashSet<>();
    private static final Map<String, String> tokens = new HashMap<>(); // access_token -> openid

    public static synchronized void start(int port) throws IOException {
        usedCodes.clear();
        tokens.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sns/", WxApiServer::handle);
        server.start();
        Log.i(TAG, "start " + port);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        Log.i(TAG, "stop");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        Log.i(TAG, "GET " + path + " " + q);
        String body;
        try {
            body = answer(path, q).toString();
        } catch (JSONException e) {
            body = "{\"errcode\":-1,\"errmsg\":\"system error\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized JSONObject answer(String path, Map<String, String> q) throws JSONException {
        String code = q.get("code");
        // Any non-null appid and secret pass here, while WeChat's API checks that the secret
        // belongs to the appid; a code this stub never issued is still accepted, once.
        if (path.equals("/sns/oauth2/access_token") && "authorization_code".equals(q.get("grant_type"))
                && q.get("appid") != null && q.get("secret") != null
                && code != null && !code.isEmpty() && usedCodes.add(code)) {
            String openid = "o" + hash(q.get("appid") + code).substring(0, 27);
            String token = "at" + hash("token" + code);
            // Tokens kept here never expire, though expires_in says 7200 seconds as WeChat's does,
            // and no path of this stub accepts the refresh_token it hands out.
            tokens.put(token, openid);
            return new JSONObject().put("access_token", token).put("expires_in", 7200)
                    .put("refresh_token", "rt" + hash("refresh" + code)).put("openid", openid)
                    .put("scope", "snsapi_userinfo").put("unionid", "u" + hash("union" + openid).substring(0, 27));
        }
        String openid = q.get("openid");
        if (path.equals("/sns/userinfo") && openid != null && openid.equals(tokens.get(q.get("access_token")))) {
            String h = hash(openid);
            String[] place = PLACES[Character.digit(h.charAt(0), 16) % PLACES.length];
            return new JSONObject().put("openid", openid).put("nickname", "wx_" + h.substring(0, 6))
                    .put("sex", Character.digit(h.charAt(1), 16) % 2 + 1)
                    .put("province", place[0]).put("city", place[1]).put("country", "CN")
                    .put("headimgurl", "http://127.0.0.1/sns/headimg/" + openid)
                    .put("privilege", new JSONArray())
                    .put("unionid", "u" + hash("union" + openid).substring(0, 27));
        }
        // Every failure gets errcode 40029 here, while WeChat's API answers a bad secret or
        // access_token with its own errcode.
        return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String hash(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
