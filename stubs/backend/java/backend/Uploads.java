/*
 * 后端替身（代替商城的后端服务）的一部分：七牛上传服务器和图片主机。
 * 上传：upload.qiniu.com / up.qiniu.com 上 multipart/form-data 的 POST /，字段 token、key、file；
 * token 必须是 user_info.html?op=1 发出的（表 uploadTokens），文件字节按 key 存进 Store，
 * 答 200 {"key","hash"} 和原样大小写的 X-Reqid 头。拒绝都用 4xx（SDK 会拿 5xx 去重试别的地址）。
 * 图片：图片主机上任何路径都答图，上传过的 key 答原来的字节，其余答一张按 key 着色的小 PNG。
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Uploads {

    private Uploads() {
    }

    static HttpWire.Reply upload(Req req) {
        try {
            return doUpload(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return refuse(400, "bad request: " + e);
        }
    }

    private static HttpWire.Reply doUpload(Req req) {
        if (!"POST".equals(req.method())) {
            return refuse(405, "only form upload by POST is served");
        }
        String type = req.header("content-type");
        String boundary = boundary(type);
        if (boundary == null) {
            // Only multipart form uploads are served, so a resumable (chunked) upload, which the
            // real Qiniu service accepts as non-multipart POSTs, gets 400 here.
            return refuse(400, "multipart/form-data required");
        }
        Map<String, byte[]> fields = multipart(req.body(), boundary);
        String token = fields.containsKey("token") ? new String(fields.get("token"), StandardCharsets.UTF_8) : "";
        Store store = Backend.store();
        // This stub only checks that the token is a row of the uploadTokens table, whereas the
        // real Qiniu upload service verifies the token's signature and its upload policy (such as
        // its deadline and scope) before storing anything.
        if (token.isEmpty() || store.find("uploadTokens", "token", token) == null) {
            Backend.log("upload refused: bad token");
            return refuse(401, "bad token");
        }
        byte[] file = fields.get("file");
        if (file == null || file.length == 0) {
            Backend.log("upload refused: no file");
            return refuse(400, "file is empty");
        }
        String hash = etag(file);
        String key = fields.containsKey("key") ? new String(fields.get("key"), StandardCharsets.UTF_8) : "";
        if (key.isEmpty()) {
            key = hash;
        }
        store.putFile(key, file);
        Backend.log("upload " + key + " (" + file.length + " bytes)");
        JSONObject body = new JSONObject(true);
        body.put("key", key);
        body.put("hash", hash);
        return Backend.json(200, body)
                .header("Content-Type", "application/json")
                .header("X-Reqid", Store.randomHex(8));
    }

    private static HttpWire.Reply refuse(int status, String error) {
        JSONObject body = new JSONObject(true);
        body.put("error", error);
        return Backend.json(status, body)
                .header("Content-Type", "application/json")
                .header("X-Reqid", Store.randomHex(8));
    }

    /** 图片主机：上传过的字节，否则生成的 PNG */
    static HttpWire.Reply image(Req req) {
        String key = Req.decode(req.path(), false);
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        byte[] data = Backend.store().file(key);
        if (data != null) {
            return new HttpWire.Reply(200, contentType(data), data);
        }
        // A key that was never uploaded still gets status 200 and a generated PNG in this stub,
        // whereas a real Qiniu storage domain answers 404 for a missing object.
        return new HttpWire.Reply(200, "image/png", png(key));
    }

    private static String contentType(byte[] d) {
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 11 && d[0] == 'R' && d[1] == 'I' && d[8] == 'W' && d[9] == 'E') {
            return "image/webp";
        }
        return "application/octet-stream";
    }

    /** 一张 160x120 的 PNG：底色由 key 定，带浅色斜纹 */
    static byte[] png(String key) {
        int w = 160;
        int h = 120;
        int seed = key.hashCode();
        int r = 80 + ((seed >> 16) & 0x7f);
        int g = 80 + ((seed >> 8) & 0x7f);
        int b = 80 + (seed & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean stripe = ((x + y) / 12) % 2 == 0;
                raw.write(stripe ? r : Math.min(255, r + 40));
                raw.write(stripe ? g : Math.min(255, g + 40));
                raw.write(stripe ? b : Math.min(255, b + 40));
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(0x0d);
        out.write(0x0a);
        out.write(0x1a);
        out.write(0x0a);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(8);  // 位深
        ihdr.write(2);  // RGB
        ihdr.write(0);
        ihdr.write(0);
        ihdr.write(0);
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int32(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t, 0, t.length);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** 七牛的 etag：4MB 一块的 SHA-1，URL 安全的 Base64 */
    static String etag(byte[] data) {
        try {
            int block = 4 * 1024 * 1024;
            byte[] out;
            if (data.length <= block) {
                byte[] sha = MessageDigest.getInstance("SHA-1").digest(data);
                out = new byte[21];
                out[0] = 0x16;
                System.arraycopy(sha, 0, out, 1, 20);
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int off = 0; off < data.length; off += block) {
                    MessageDigest one = MessageDigest.getInstance("SHA-1");
                    one.update(data, off, Math.min(block, data.length - off));
                    all.update(one.digest());
                }
                byte[] sha = all.digest();
                out = new byte[21];
                out[0] = (byte) 0x96;
                System.arraycopy(sha, 0, out, 1, 20);
            }
            return Base64.getUrlEncoder().encodeToString(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String boundary(String contentType) {
        if (contentType == null || !contentType.toLowerCase().contains("multipart/form-data")) {
            return null;
        }
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                String b = part.substring("boundary=".length());
                if (b.startsWith("\"") && b.endsWith("\"") && b.length() > 1) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        return null;
    }

    /** 字段名 → 内容（文件字段是文件字节） */
    private static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> fields = new LinkedHashMap<String, byte[]>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            // 跳过分隔行的 CRLF
            int headStart = indexOf(body, new byte[]{'\r', '\n'}, start);
            if (headStart < 0) {
                break;
            }
            headStart += 2;
            int headEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, headStart);
            if (headEnd < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int next = indexOf(body, delim, dataStart);
            if (next < 0) {
                break;
            }
            int dataEnd = next;
            if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            String name = dispositionName(head);
            if (name != null && !fields.containsKey(name)) {
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                fields.put(name, data);
            }
            pos = next;
        }
        return fields;
    }

    private static String dispositionName(String head) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) {
                continue;
            }
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith("name=")) {
                    String n = p.substring(5);
                    if (n.startsWith("\"") && n.endsWith("\"") && n.length() > 1) {
                        n = n.substring(1, n.length() - 1);
                    }
                    return n;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
