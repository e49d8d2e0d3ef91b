/*
 * 后端替身（代替商城的后端服务）的一部分：一次请求。
 * 参数先取查询串，再取 x-www-form-urlencoded 的请求体。解码宽松：应用拼接 URL 时大多不编码，
 * 所以原样的 '|'、中文、坏掉的 '%' 都保留；查询串里的 '+' 保持原样（应用从不把空格编码成 '+'），
 * 表单体里的 '+' 是空格（Volley 用 URLEncoder 编码）。
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Req {

    private final String method;
    private final String path;
    private final Map<String, String> headers;
    private final byte[] body;
    private final String rawQuery;
    private final Map<String, String> query = new LinkedHashMap<String, String>();
    private final Map<String, String> form = new LinkedHashMap<String, String>();

    /**
     * @param headers 头名已转成小写
     * @param rawQuery 请求行里 '?' 之后的原文（按 ISO-8859-1 逐字节读入），可为 null
     */
    Req(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.headers = headers;
        this.body = body == null ? new byte[0] : body;
        this.rawQuery = rawQuery;
        parse(rawQuery, false, query);
        String type = header("content-type");
        if (type != null && type.toLowerCase().contains("application/x-www-form-urlencoded") && this.body.length > 0) {
            parse(new String(this.body, StandardCharsets.ISO_8859_1), true, form);
        }
    }

    public String path() {
        return path;
    }

    public String method() {
        return method;
    }

    /** 查询串优先，其次是表单体；没有时为 null */
    public String param(String name) {
        if (query.containsKey(name)) {
            return query.get(name);
        }
        return form.get(name);
    }

    /** 没有或为空时返回 def */
    public String param(String name, String def) {
        String v = param(name);
        return v == null || v.isEmpty() ? def : v;
    }

    /** 没有、为空或不是数字时返回 def */
    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) {
            return def;
        }
        v = v.trim();
        if (v.endsWith(",")) {
            v = v.substring(0, v.length() - 1);
        }
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** 没有或为空白时 Fail("缺少参数" + name) */
    public String require(String name) throws Fail {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Fail("缺少参数" + name);
        }
        return v;
    }

    /** intParam("userId", 0) */
    public int userId() {
        return intParam("userId", 0);
    }

    /** 请求头（名字不分大小写），没有时为 null */
    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** 查询串原文，没有时为 null */
    String rawQuery() {
        return rawQuery;
    }

    /** 原始请求体 */
    public byte[] body() {
        return body;
    }

    /** Host 头去掉端口后的主机名（小写），没有时为 "" */
    public String host() {
        String h = header("host");
        if (h == null) {
            return "";
        }
        int colon = h.indexOf(':');
        return (colon >= 0 ? h.substring(0, colon) : h).trim().toLowerCase();
    }

    private static void parse(String raw, boolean plusIsSpace, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq >= 0 ? pair.substring(0, eq) : pair, plusIsSpace);
            String value = eq >= 0 ? decode(pair.substring(eq + 1), plusIsSpace) : "";
            if (!into.containsKey(name)) {
                into.put(name, value);
            }
        }
    }

    /** 字符按 ISO-8859-1 还原成字节，合法的 %XX 解成字节，其余保留，最后按 UTF-8 读 */
    static String decode(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < n && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c == '+' && plusIsSpace) {
                out.write(' ');
            } else if (c < 256) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        }
        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }
        return -1;
    }
}
