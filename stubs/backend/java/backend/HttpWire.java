/*
 * 后端替身（代替商城的后端服务）的一部分：一个很小的 HTTP/1.1 服务端，
 * 端口 80 用普通 ServerSocket，端口 443 用 SSLContext 做出的 SSLServerSocket。
 * 不用 JDK 的 HttpServer：它会改写响应头的大小写（七牛 SDK 认的是原样的 "X-Reqid"），
 * 而且请求行里有原样的 '|'（应用发 option=follow|publish）时它直接答 400。
 * 每个连接一个线程，读一个请求（Content-Length 或 chunked 的请求体），答一个响应后关闭。
 */
package backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class HttpWire {

    /** 一个响应：状态码、按原样大小写发出的头、内容 */
    static final class Reply {
        final int status;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body == null ? new byte[0] : body;
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** 把请求变成响应 */
    interface Handler {
        Reply handle(Req req);
    }

    private static final int MAX_HEAD = 64 * 1024;

    private final ServerSocket server;
    private final String name;
    private final Handler handler;
    private volatile boolean closed;

    HttpWire(ServerSocket server, String name, Handler handler) {
        this.server = server;
        this.name = name;
        this.handler = handler;
    }

    void start() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "backend-" + name);
        t.setDaemon(true);
        t.start();
    }

    void close() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptLoop() {
        while (!closed) {
            final Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                if (!closed) {
                    Backend.log(name + " accept failed: " + e);
                }
                return;
            }
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    serve(s);
                }
            }, "backend-" + name + "-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            Req req = read(in, out);
            if (req == null) {
                return;
            }
            Reply reply;
            try {
                reply = handler.handle(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                Backend.log(name + " " + req.method() + " " + req.path() + " failed: " + e);
                reply = new Reply(500, "text/plain; charset=utf-8", "error".getBytes(StandardCharsets.UTF_8));
            }
            write(out, reply, !"HEAD".equals(req.method()));
        } catch (SocketException e) {
            // 对方断开
        } catch (IOException e) {
            if (!closed) {
                Backend.log(name + " connection: " + e);
            }
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 读一个请求；连接上什么都没有时为 null */
    private static Req read(InputStream in, OutputStream out) throws IOException {
        String head = readHead(in);
        if (head == null || head.isEmpty()) {
            return null;
        }
        String[] lines = head.split("\r\n");
        String[] first = lines[0].split(" ");
        if (first.length < 2) {
            throw new IOException("bad request line: " + lines[0]);
        }
        // HTTP method names are case-sensitive, but this code upper-cases them. A request line
        // starting with "get" is therefore served as GET instead of being rejected.
        String method = first[0].toUpperCase();
        String target = first[1];
        Map<String, String> headers = new HashMap<String, String>();
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
        }
        // 绝对形式 http://host/path
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int hash = target.indexOf('#');
        if (hash >= 0) {
            target = target.substring(0, hash);
        }
        int q = target.indexOf('?');
        String path = q >= 0 ? target.substring(0, q) : target;
        String query = q >= 0 ? target.substring(q + 1) : null;

        if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        byte[] body;
        String te = headers.get("transfer-encoding");
        if (te != null && te.toLowerCase().contains("chunked")) {
            body = readChunked(in);
        } else {
            int length = 0;
            String cl = headers.get("content-length");
            if (cl != null) {
                try {
                    length = Integer.parseInt(cl.trim());
                } catch (NumberFormatException e) {
                    throw new IOException("bad content-length: " + cl);
                }
            }
            body = readFully(in, length);
        }
        return new Req(method, path, query, headers, body);
    }

    /** 读到空行为止，按 ISO-8859-1 逐字节转成字符 */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int state = 0;
        int c;
        while ((c = in.read()) >= 0) {
            buf.write(c);
            if (buf.size() > MAX_HEAD) {
                throw new IOException("request head too large");
            }
            if (c == '\r' && (state == 0 || state == 2)) {
                state++;
            } else if (c == '\n' && (state == 1 || state == 3)) {
                state++;
                if (state == 4) {
                    break;
                }
            } else {
                state = 0;
            }
        }
        if (buf.size() == 0) {
            return null;
        }
        String s = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        // 容忍请求行前面多出的空行
        while (s.startsWith("\r\n")) {
            s = s.substring(2);
        }
        return s.trim();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] b = new byte[length];
        int off = 0;
        while (off < length) {
            int n = in.read(b, off, length - off);
            if (n < 0) {
                throw new IOException("body ended early");
            }
            off += n;
        }
        return b;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String sizeLine = readLine(in);
            int semi = sizeLine.indexOf(';');
            int size = Integer.parseInt((semi >= 0 ? sizeLine.substring(0, semi) : sizeLine).trim(), 16);
            if (size == 0) {
                // 尾部的头，读到空行
                while (!readLine(in).isEmpty()) {
                }
                // Trailer fields that follow the last chunk are read only to reach the closing
                // blank line. They are then dropped and never added to the request headers,
                // although HTTP allows trailers to carry header fields.
                return body.toByteArray();
            }
            body.write(readFully(in, size));
            readLine(in);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            throw new IOException("connection closed");
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, Reply reply, boolean withBody) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("HTTP/1.1 ").append(reply.status).append(' ').append(reason(reply.status)).append("\r\n");
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            sb.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        sb.append("Content-Length: ").append(reply.body.length).append("\r\n");
        sb.append("Connection: close\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (withBody) {
            out.write(reply.body);
        }
        out.flush();
    }

    /**
     * Some reason phrases here differ from the standard HTTP ones. A 500 gets "Server Error"
     * rather than "Internal Server Error". Any other unlisted code below 500, such as 403 or 409,
     * gets the placeholder "Status" instead of its registered phrase. Clients normally read only
     * the numeric code.
     */
    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 400:
                return "Bad Request";
            case 401:
                return "Unauthorized";
            case 404:
                return "Not Found";
            case 405:
                return "Method Not Allowed";
            default:
                return status >= 500 ? "Server Error" : "Status";
        }
    }
}
