/*
 * 后端替身：代替商城的后端服务，在测试的 JVM 里由测试和启动工具调用 start() 启动一次。
 * 应用保留自己的 URL，JVM 选项 jdk.net.hosts.file 把它提到的主机都指向 127.0.0.1；这里在 127.0.0.1:443
 * 听 HTTPS（证书来自系统属性 backend.keystore 指向的 PKCS12，密码 changeit，由构建用 keytool 生成；
 * Conscrypt 装着时 TLS 由它来做），在 127.0.0.1:80 听 HTTP。接口路径（host 后的
 * 精确路径）交给各组的 Route，状态全在内存的 Store 里（启动时从 stubs/backend/seed 的种子读入），
 * 每个接口都答 {"code","message","model"}，规则不满足时答 "fail" 和中文消息；端口 80 还充当七牛的上传
 * 服务器（upload.qiniu.com / up.qiniu.com，只收 user_info.html?op=1 发出的 token）和图片主机
 * （img1.sample-store.example、cdn.app.example：上传的图或生成的 PNG），m.*.example 上是 WebView 打开的
 * 小网页。短信验证码随机生成，只写进日志（logLines）。支付只生成支付串，不会因此把订单变成已付。
 * 两个端口都由 HttpWire 这个小 HTTP/1.1 服务端来听，而不是 JDK 的 HttpServer：后者改写响应头大小写，
 * 并对请求行里原样的 '|'（应用发 option=follow|publish）答 400。所有线程都是守护线程，stop() 关端口。
 */
package backend;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<String, Route>();
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    private static Store store;
    private static HttpWire https;
    private static HttpWire http;

    private Backend() {
    }

    /** 每个 JVM 一次（再调不做事）：读种子，注册接口，开 HTTPS 127.0.0.1:443 和 HTTP 127.0.0.1:80 */
    public static synchronized void start() {
        if (store != null) {
            return;
        }
        Store s = new Store();
        store = s;
        try {
            s.load();
            AccountRoutes.register();
            ContentRoutes.register();
            ShopRoutes.register();
            OrderRoutes.register();
            AddressRoutes.register();
            PresidentRoutes.register();

            HttpWire.Handler handler = new HttpWire.Handler() {
                @Override
                public HttpWire.Reply handle(Req req) {
                    return dispatch(req);
                }
            };
            InetAddress local = InetAddress.getByName("127.0.0.1");
            https = new HttpWire(sslContext().getServerSocketFactory().createServerSocket(443, 50, local), "https", handler);
            http = new HttpWire(new ServerSocket(80, 50, local), "http", handler);
            https.start();
            http.start();
            log("listening on https://127.0.0.1:443 and http://127.0.0.1:80, " + ROUTES.size() + " api paths");
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
    }

    /** 关掉两个端口并清空状态（下次 start 重新读种子） */
    public static synchronized void stop() {
        if (https != null) {
            https.close();
            https = null;
        }
        if (http != null) {
            http.close();
            http = null;
        }
        store = null;
        ROUTES.clear();
    }

    public static Store store() {
        return store;
    }

    /** 登记一个接口：精确路径，如 "/login.html"、"/item/mall_home.html" */
    public static void route(String path, Route r) {
        ROUTES.put(path, r);
    }

    /** 替身的日志：带前缀 "[backend] " 打到标准输出，并留下来 */
    public static void log(String line) {
        LOG.add(line);
        System.out.println("[backend] " + line);
    }

    /** 留下的日志行（测试或人从这里读短信验证码等） */
    public static List<String> logLines() {
        synchronized (LOG) {
            return new ArrayList<String>(LOG);
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("backend.keystore");
        if (path == null || path.isEmpty()) {
            throw new IllegalStateException("system property backend.keystore is not set");
        }
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(path);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm(), "SunJSSE");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** 一个请求的去处：七牛上传、接口、图片、网页，都不是时 404 */
    static HttpWire.Reply dispatch(Req req) {
        String host = req.host();
        if (host.equals("upload.qiniu.com") || host.equals("up.qiniu.com")) {
            return Uploads.upload(req);
        }
        Route route = ROUTES.get(req.path());
        if (route != null) {
            return api(route, req);
        }
        if (host.startsWith("img") || host.startsWith("cdn")) {
            return Uploads.image(req);
        }
        if (host.startsWith("m.")) {
            return Pages.page(req);
        }
        log(req.method() + " " + host + req.path() + " -> 404");
        JSONObject body = new JSONObject(true);
        body.put("code", "fail");
        body.put("message", "接口不存在");
        return json(404, body);
    }

    private static HttpWire.Reply api(Route route, Req req) {
        JSONObject body = new JSONObject(true);
        Store s = store;
        try {
            Object model;
            // 一次只处理一个接口，读后写的规则（库存、关注、收藏）不会互相插进来
            synchronized (s) {
                model = route.handle(req);
            }
            body.put("code", "success");
            body.put("message", "操作成功");
            if (model != null) {
                body.put("model", model);
            }
        } catch (Fail f) {
            body.put("code", "fail");
            body.put("message", f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            body.put("code", "fail");
            body.put("message", "服务器内部错误");
        }
        String message = "success".equals(body.getString("code")) ? "success" : "fail: " + body.getString("message");
        String q = req.rawQuery();
        log(req.method() + " " + req.path() + (q == null ? "" : "?" + q) + " -> " + message);
        return json(200, body);
    }

    static HttpWire.Reply json(int status, Object body) {
        byte[] bytes = com.alibaba.fastjson.JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect)
                .getBytes(StandardCharsets.UTF_8);
        return new HttpWire.Reply(status, "application/json; charset=utf-8", bytes);
    }
}
