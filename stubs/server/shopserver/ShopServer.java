/*
 * Test stand-in for the remote shop server the app talks to (it replaces every host the app
 * names: www.shop.example, www.app-server.example, www.orders.example, www.photobook.example, ...;
 * stubs/hosts maps them all to 127.0.0.1). One route table on HTTP ports 80 and 8080 and on HTTPS
 * port 443, whatever the Host header says. Catalogue data comes from stubs/server/data, uploads go
 * to target/stubs/uploads, placed orders to target/stubs/orders. JDK, with fastjson for JSON.
 *
 * System properties: shop.data (data folder), shop.uploads, shop.orders, shop.keystore
 * (JKS with key "shop", passwords "changeit"; default target/stubs/shop.jks).
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer implements HttpHandler {

    /** The slot placeholder the app shows while a photo slot is empty. */
    public static final String PLACEHOLDER = "8a8edb6f-8ffa-469a-9f9a-928f042f8885.png";
    private static final String IMAGE_DIR = "/ImageResourceMongo/UploadedFile/dimension/";

    private static boolean started;
    private static boolean running;

    private final Catalog catalog;
    private final Store store;

    ShopServer(Catalog catalog, Store store) {
        this.catalog = catalog;
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        start();
        if (running) {
            System.out.println("shopserver: running (80, 8080" + (new File(System.getProperty("shop.keystore", "target/stubs/shop.jks")).isFile() ? ", 443" : "") + "); stop with Ctrl-C");
            new CountDownLatch(1).await();
        }
    }

    /**
     * Starts the listeners once per JVM. If port 80 is already taken (a server started by an
     * earlier run or another JVM), that one is left to serve and nothing is started.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        final List<HttpServer> servers = new ArrayList<HttpServer>();
        try {
            Catalog catalog = new Catalog(new File(System.getProperty("shop.data", "stubs/server/data")));
            try {
                servers.add(HttpServer.create(new InetSocketAddress(80), 0));
            } catch (BindException e) {
                System.out.println("shopserver: port 80 is in use, leaving the running server to answer");
                started = true;
                return;
            }
            servers.add(HttpServer.create(new InetSocketAddress(8080), 0));
            File keyStore = new File(System.getProperty("shop.keystore", "target/stubs/shop.jks"));
            if (keyStore.isFile()) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore)));
                servers.add(https);
            } else {
                System.out.println("shopserver: no key store at " + keyStore + ", HTTPS (443) not started");
            }
            ShopServer shop = new ShopServer(catalog, new Store(catalog,
                    new File(System.getProperty("shop.uploads", "target/stubs/uploads")),
                    new File(System.getProperty("shop.orders", "target/stubs/orders"))));
            ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
                private final AtomicInteger n = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "shopserver-" + n.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }
            });
            for (HttpServer s : servers) {
                s.createContext("/", shop);
                s.setExecutor(executor);
            }
            // The dispatcher threads take their daemon flag from the thread that starts them.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (HttpServer s : servers) {
                        s.start();
                    }
                }
            }, "shopserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
            running = true;
        } catch (Exception e) {
            // A listener is only released by a started server's dispatcher.
            for (HttpServer s : servers) {
                s.start();
                s.stop(0);
            }
            throw new IllegalStateException("shopserver: cannot start: " + e, e);
        }
    }

    private static SSLContext sslContext(File keyStore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(keyStore);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- routing -------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Request req = new Request(ex);
            Object reply = route(path, req);
            if (reply != null) {
                send(ex, 200, "application/json;charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                File f = asset(path);
                if (f != null) {
                    send(ex, 200, f.getName().toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg",
                            Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The JSON reply of an endpoint, or null when the path is no endpoint. */
    private Object route(String path, Request req) throws IOException {
        if ("/app/taobao_homepic.do".equals(path)) {
            return catalog.home();
        } else if ("/phone/diyapp_phone_goods_cata_list.do".equals(path)) {
            return goodsCata();
        } else if ("/phone/diyapp_phone_goods_list.do".equals(path)) {
            return goodsList(req.number("menuid"));
        } else if ("/app/taobao_product_list.do".equals(path)) {
            return productList(req.number("cataid"));
        } else if ("/app/taobao_product_template_list.do".equals(path)) {
            return templateList(req.number("cataid"));
        } else if ("/mobile/get_diy_detail.do".equals(path)) {
            Long dgid = req.number("designergoodsId");
            Map<String, Object> detail = dgid == null ? null : catalog.detail(dgid);
            return detail == null ? Json.obj("result", "error", "info", "模板不存在")
                    : Json.obj("result", "ok", "detail", detail);
        } else if ("/app/taobao_about_info.do".equals(path)) {
            String html = catalog.about(req.get("type"));
            return html == null ? Json.obj("result", "error", "info", "没有找到相关内容")
                    : Json.obj("result", "ok", "info", html);
        } else if ("/app/reg_phone_code.do".equals(path)) {
            return store.sendCode(req.get("moblile"));
        } else if ("/app/register.do".equals(path)) {
            return store.register(req.get("moblile"), req.get("code"), req.get("password"));
        } else if ("/app/app_auto_login.do".equals(path)) {
            return store.autoLogin(req.get("userName"), req.get("pwd"));
        } else if ("/app/uploadTaobaoPhoto.do".equals(path)) {
            Part photo = req.file("photo");
            return photo == null ? Json.obj("result", "error", "info", "没有收到照片")
                    : store.upload(photo.filename, photo.content);
        } else if ("/app/taobao_getGoods.do".equals(path)) {
            Long id = req.number("goodsid");
            Map<String, Object> goods = id == null ? null : catalog.printGoods(id);
            return goods == null ? Json.obj("result", "error", "error", "商品不存在")
                    : Json.obj("result", "ok", "name", goods.get("name"), "price", goods.get("price"));
        } else if ("/app/taobao_submit.do".equals(path)) {
            return store.submit(req.get("workname"), req.get("wangwang"), req.get("mobile"), req.get("cart"));
        }
        return null;
    }

    /** Home categories that have templates. */
    private Object goodsCata() {
        List<Object> cata = new ArrayList<Object>();
        for (Object o : catalog.home()) {
            Map<String, Object> h = Json.map(o);
            if (!catalog.templates(Json.lng(h, "id", -1)).isEmpty()) {
                cata.add(Json.obj("id", Json.str(h, "id"), "name", h.get("picname")));
            }
        }
        return Json.obj("result", "ok", "cata", cata);
    }

    /** Goods of a category: its templates as pojo.Goods rows. */
    private Object goodsList(Long menuid) {
        if (menuid == null) {
            return Json.obj("result", "error", "info", "缺少分类");
        }
        List<Object> goods = new ArrayList<Object>();
        for (Map<String, Object> t : catalog.templates(menuid)) {
            goods.add(Json.obj("dgid", t.get("dgid"), "goodsname", t.get("name"), "viewimage", t.get("image"),
                    "price", Json.str(t, "price"), "sales", Json.str(t, "sales")));
        }
        return Json.obj("result", "ok", "desPath", IMAGE_DIR.substring(1) + "small/", "dgList", goods);
    }

    /** Products of a category: its templates as pojo.ProductCata rows. */
    private Object productList(Long cataid) {
        if (cataid == null) {
            return Json.obj("result", "error", "info", "缺少分类");
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> t : catalog.templates(cataid)) {
            list.add(Json.obj("id", Json.str(t, "dgid"), "name", t.get("name"), "introduction", t.get("detail"),
                    "image", t.get("image")));
        }
        return Json.obj("result", "ok", "list", list);
    }

    /** Templates of a category in the shape of pojo.Template. */
    private Object templateList(Long cataid) {
        if (cataid == null) {
            return Json.obj("result", "error", "info", "缺少分类");
        }
        List<Object> list = new ArrayList<Object>();
        for (Map<String, Object> t : catalog.templates(cataid)) {
            list.add(catalog.templateView(t));
        }
        return Json.obj("result", "ok", "list", list);
    }

    /** An uploaded or data asset named by the last segment of /name, .../big/name or .../small/name. */
    private File asset(String path) {
        String name;
        if (path.startsWith(IMAGE_DIR + "big/")) {
            name = path.substring(IMAGE_DIR.length() + 4);
        } else if (path.startsWith(IMAGE_DIR + "small/")) {
            name = path.substring(IMAGE_DIR.length() + 6);
        } else {
            name = path.substring(1);
        }
        if (!name.matches("[A-Za-z0-9_-][A-Za-z0-9._-]*")) {
            return null;
        }
        File f = new File(store.uploadDir(), name);
        if (!f.isFile()) {
            f = new File(catalog.assetDir(), name);
        }
        return f.isFile() ? f : null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    // ---- requests ------------------------------------------------------------------------------

    /** A file part of a multipart body. */
    static class Part {
        String name;
        String filename;
        byte[] content;
    }

    /** Form fields from the query string, a urlencoded body or a multipart body, plus file parts. */
    static class Request {
        final Map<String, String> fields = new HashMap<String, String>();
        final List<Part> files = new ArrayList<Part>();

        Request(HttpExchange ex) throws IOException {
            parseUrlEncoded(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
            if (lower.startsWith("multipart/")) {
                parseMultipart(body, type);
            } else if (body.length > 0 && (lower.isEmpty() || lower.startsWith("application/x-www-form-urlencoded"))) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
            }
        }

        String get(String name) {
            return fields.get(name);
        }

        /** A whole number field, or null when absent or not a number. */
        Long number(String name) {
            String v = fields.get(name);
            try {
                return v == null ? null : Long.valueOf(v.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The file part of that name, else the first file part. */
        Part file(String name) {
            for (Part p : files) {
                if (name.equals(p.name)) {
                    return p;
                }
            }
            return files.isEmpty() ? null : files.get(0);
        }

        private void parseUrlEncoded(String s) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String type) {
            String boundary = param(type, "boundary");
            if (boundary == null) {
                return;
            }
            // ISO-8859-1 maps each byte to one char, so offsets in the text are byte offsets.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delimiter = "--" + boundary;
            int pos = text.indexOf(delimiter);
            while (pos >= 0) {
                int start = pos + delimiter.length();
                if (text.startsWith("--", start)) {
                    break;
                }
                int headerEnd = text.indexOf("\r\n\r\n", start);
                int next = text.indexOf("\r\n" + delimiter, start);
                if (headerEnd < 0 || next < 0 || headerEnd > next) {
                    break;
                }
                String headers = utf8(text.substring(start, headerEnd));
                String disposition = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                        disposition = line;
                    }
                }
                String name = disposition == null ? null : param(disposition, "name");
                String filename = disposition == null ? null : param(disposition, "filename");
                String value = text.substring(headerEnd + 4, next);
                if (filename != null) {
                    Part p = new Part();
                    p.name = name;
                    p.filename = filename;
                    p.content = value.getBytes(StandardCharsets.ISO_8859_1);
                    files.add(p);
                } else if (name != null) {
                    fields.put(name, utf8(value));
                }
                pos = next + 2;
            }
        }

        private static String utf8(String latin1) {
            return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }

        /** A parameter of a header value: boundary=..., name="...". */
        private static String param(String header, String key) {
            for (String part : header.split(";")) {
                String p = part.trim();
                int eq = p.indexOf('=');
                if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                    String v = p.substring(eq + 1).trim();
                    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
            return null;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
