// Stand-in for the game SDK's retrofit2 call implementation: builds the request from the method's
// annotations, sends it with HttpURLConnection and converts the reply (text, or gson for other types).
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.google.gson.Gson;
import com.ss.android.common.applog.NetUtil;

import app.main.ApiResponse;
import app.main.CommonHeader;
import app.main.JsonBody;
import app.main.ResponseCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

final class HttpCall<T> implements Call<T> {
    private static final int TIMEOUT_MS = 15000;
    private static final Pattern ABSOLUTE = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://.*");
    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "retrofit-call");
        thread.setDaemon(true);
        return thread;
    });

    private final String baseUrl;
    private final Method method;
    private final Object[] args;

    HttpCall(String baseUrl, Method method, Object[] args) {
        this.baseUrl = baseUrl;
        this.method = method;
        this.args = args;
    }

    @Override
    public void enqueue(ResponseCallback<T> callback) {
        EXECUTOR.execute(() -> {
            Runnable delivery;
            try {
                T body = convert(execute());
                delivery = () -> callback.onResponse(this, new ApiResponse<>(body));
            } catch (Throwable t) {
                delivery = () -> callback.onFailure(this, t);
            }
            new Handler(Looper.getMainLooper()).post(delivery);
        });
    }

    /** The request as it goes on the wire. */
    static final class Request {
        final String method;
        final String url;
        final Map<String, String> headers = new LinkedHashMap<>();
        String contentType;
        byte[] body;

        Request(String method, String url) {
            this.method = method;
            this.url = url;
        }
    }

    Request request() throws IOException {
        String httpMethod;
        String path;
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get != null) {
            httpMethod = "GET";
            path = get.value();
        } else if (post != null) {
            httpMethod = "POST";
            path = post.value();
        } else {
            throw new IllegalStateException(method + " has no @GET or @POST");
        }

        String url = null;
        boolean addCommon = false;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, String> headers = new LinkedHashMap<>();
        JsonBody body = null;
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            Object arg = args[i];
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    url = arg == null ? null : String.valueOf(arg);
                } else if (a instanceof QueryMap) {
                    putAll(query, (Map<?, ?>) arg);
                } else if (a instanceof FieldMap) {
                    putAll(fields, (Map<?, ?>) arg);
                } else if (a instanceof Body) {
                    body = (JsonBody) arg;
                } else if (a instanceof HeaderList && arg != null) {
                    for (Object item : (List<?>) arg) {
                        CommonHeader header = (CommonHeader) item;
                        if (header != null && header.getName() != null && header.getValue() != null) {
                            headers.put(header.getName(), header.getValue());
                        }
                    }
                } else if (a instanceof AddCommonParam) {
                    addCommon = Boolean.TRUE.equals(arg);
                }
            }
        }

        String fullUrl = resolve(url != null ? url : path);
        if (addCommon) {
            Set<String> present = queryNames(fullUrl);
            present.addAll(query.keySet());
            Map<String, String> common = new LinkedHashMap<>();
            NetUtil.putCommonParams(common, true);
            for (Map.Entry<String, String> e : common.entrySet()) {
                if (e.getValue() != null && !present.contains(e.getKey())) {
                    query.put(e.getKey(), e.getValue());
                }
            }
        }

        Request request = new Request(httpMethod, appendQuery(fullUrl, query));
        request.headers.putAll(headers);
        if (method.isAnnotationPresent(FormUrlEncoded.class)) {
            request.contentType = "application/x-www-form-urlencoded; charset=UTF-8";
            request.body = encode(fields).getBytes(StandardCharsets.UTF_8);
        } else if (body != null) {
            request.contentType = body.contentType();
            request.body = body.bytes();
        }
        if (request.body != null && "GET".equals(httpMethod)) {
            throw new IllegalStateException(method + ": a GET request has no body");
        }
        return request;
    }

    /** Sends the request; the reply's text on 2xx, else an IOException. */
    String execute() throws IOException {
        Request request = request();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> e : request.headers.entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue());
            }
            if ("POST".equals(request.method)) {
                byte[] body = request.body == null ? new byte[0] : request.body;
                if (request.contentType != null) {
                    connection.setRequestProperty("Content-Type", request.contentType);
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                InputStream error = connection.getErrorStream();
                if (error != null) {
                    readAll(error);
                }
                throw new IOException("HTTP " + code + " for " + request.method + " " + request.url);
            }
            byte[] bytes = readAll(connection.getInputStream());
            return new String(bytes, charsetOf(connection.getContentType()));
        } finally {
            connection.disconnect();
        }
    }

    @SuppressWarnings("unchecked")
    T convert(String text) {
        Type type = method.getGenericReturnType();
        if (!(type instanceof ParameterizedType)) {
            return (T) text;
        }
        Type bodyType = ((ParameterizedType) type).getActualTypeArguments()[0];
        if (bodyType == String.class) {
            return (T) text;
        }
        return GSON.fromJson(text, bodyType);
    }

    private String resolve(String target) throws IOException {
        if (target == null || target.isEmpty()) {
            if (baseUrl == null) {
                throw new IOException("no URL for " + method);
            }
            return baseUrl;
        }
        if (ABSOLUTE.matcher(target).matches()) {
            return target;
        }
        if (baseUrl == null) {
            throw new IOException("relative URL " + target + " without a base URL");
        }
        return new URL(new URL(baseUrl), target).toString();
    }

    private static void putAll(Map<String, String> to, Map<?, ?> from) {
        if (from == null) {
            return;
        }
        for (Map.Entry<?, ?> e : from.entrySet()) {
            if (e.getKey() != null && e.getValue() != null) {
                to.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
    }

    private static Set<String> queryNames(String url) throws UnsupportedEncodingException {
        Set<String> names = new HashSet<>();
        int start = url.indexOf('?');
        if (start < 0) {
            return names;
        }
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        for (String pair : query.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                names.add(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"));
            }
        }
        return names;
    }

    private static String appendQuery(String url, Map<String, String> query) throws UnsupportedEncodingException {
        if (query.isEmpty()) {
            return url;
        }
        int hash = url.indexOf('#');
        String fragment = hash < 0 ? "" : url.substring(hash);
        String base = hash < 0 ? url : url.substring(0, hash);
        String separator = base.indexOf('?') < 0 ? "?" : (base.endsWith("?") || base.endsWith("&") ? "" : "&");
        return base + separator + encode(query) + fragment;
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String p = part.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                    try {
                        return Charset.forName(p.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException ignored) {
                        // an unknown charset: fall back to UTF-8
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
