/*
 * getService builds a java.lang.reflect proxy that sends every call through call(). Only the first
 * argument becomes the body, and the method's generic return type drives Gson, so a
 * DataResponse<PagedList<UserVO>> arrives fully typed. Calls block their thread, and the shared
 * GSON writes a Timestamp as a number of epoch milliseconds.
 */
package com.elnorex.phonelocation.net.net;

import com.elnorex.phonelocation.util.AppUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

/**
 * Makes a synchronous client of a service interface: each method POSTs its argument as JSON to
 * API_BASE_URL + method name, with the login token in the "token" header, and parses the answer
 * into the method's return type. A network failure answers code -1 instead of throwing.
 */
public class HttpUtils {
    private static final HttpUtils INSTANCE = new HttpUtils();
    /**
     * CacheUtils uses the same instance, so stored login data and request bodies share one
     * Timestamp form: milliseconds in both directions.
     */
    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Timestamp.class, (JsonDeserializer<Timestamp>) (json, type, context) -> new Timestamp(json.getAsLong()))
            .registerTypeAdapter(Timestamp.class, (JsonSerializer<Timestamp>) (src, type, context) -> new JsonPrimitive(src.getTime()))
            .create();

    public static HttpUtils getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
                (proxy, method, args) -> call(method, args == null || args.length == 0 ? null : args[0]));
    }

    private Object call(Method method, Object body) {
        // The declared generic type, for example DataResponse<List<ProductVO>>, lets Gson build
        // the nested element type; a raw Class would lose it.
        Type type = method.getGenericReturnType();
        try {
            // The method name is appended as it stands, so the configured base URL must end with a
            // separator; request_list, for example, posts to the base plus "request_list".
            HttpURLConnection connection = (HttpURLConnection) new URL(AppUtils.getConfigValue("API_BASE_URL") + method.getName()).openConnection();
            // In milliseconds: ten seconds to connect and twenty to read; going past either
            // throws, which ends in the -1 reply.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Read from the cache on every call, so a new login applies to the next request with
            // no other wiring.
            String token = CacheUtils.getLoginData().getToken();
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(GSON.toJson(body == null ? new BaseDto() : body).getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or above is read from the error stream, so a server error body still
            // parses into code and message; when there is no body, the stream is null and the
            // failure falls through to the -1 reply.
            try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return GSON.fromJson(read(in), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Built through the same return type, so every method, ApiResponse or DataResponse,
            // gets code -1 and success() false; any exception in the request, malformed JSON
            // included, ends here.
            return GSON.fromJson("{\"code\":-1,\"message\":\"网络请求失败，请重试！\"}", type);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Stops at end of stream. The bytes are decoded once at the end, so a multi-byte UTF-8
        // character split across two reads stays whole.
        while ((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
