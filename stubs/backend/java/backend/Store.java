/*
 * 后端替身（代替商城的后端服务）的一部分：内存里的全部状态。
 * 启动时读入各组的种子文件（类路径 /backend/<组>.json，每个是 表名 → 行数组），之后各接口在这里读写。
 * 行是 fastjson 的 JSONObject；钱存整数分，时间存 "yyyy-MM-dd HH:mm:ss" 字符串，图片存 key 或 http 地址。
 * 上传到七牛替身的文件字节也存在这里。
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /** 种子文件的组名，依次合并；缺的文件跳过 */
    static final String[] GROUPS = {"account", "content", "shop", "orders", "address", "president"};

    /** 后端给出的图片地址都在这个主机上（端口 80 的替身负责送图） */
    public static final String IMAGE_HOST = "http://img1.sample-store.example/";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Map<String, JSONArray> tables = new LinkedHashMap<String, JSONArray>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    Store() {
    }

    /** 读入全部种子文件 */
    synchronized void load() {
        for (String group : GROUPS) {
            InputStream in = Backend.class.getResourceAsStream("/backend/" + group + ".json");
            if (in == null) {
                continue;
            }
            try {
                String text = new String(readAll(in), StandardCharsets.UTF_8);
                JSONObject seed = JSON.parseObject(text, Feature.OrderedField);
                int rows = 0;
                for (String name : seed.keySet()) {
                    JSONArray list = seed.getJSONArray(name);
                    if (list == null) {
                        continue;
                    }
                    for (int i = 0; i < list.size(); i++) {
                        table(name).add(list.getJSONObject(i));
                        rows++;
                    }
                }
                Backend.log("seed " + group + ": " + seed.size() + " tables, " + rows + " rows");
            } catch (IOException e) {
                throw new IllegalStateException("cannot read seed " + group, e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** 表，没有时建一个空的，从不为 null */
    public synchronized JSONArray table(String name) {
        JSONArray t = tables.get(name);
        if (t == null) {
            t = new JSONArray();
            tables.put(name, t);
        }
        return t;
    }

    /** 第一行 key 等于 value 的（按字符串比较），没有时为 null */
    public synchronized JSONObject find(String table, String key, Object value) {
        JSONArray t = table(table);
        for (int i = 0; i < t.size(); i++) {
            JSONObject row = t.getJSONObject(i);
            if (same(row.get(key), value)) {
                return row;
            }
        }
        return null;
    }

    /** 同 find，没有时 Fail(failMessage) */
    public synchronized JSONObject get(String table, String key, Object value, String failMessage) throws Fail {
        JSONObject row = find(table, key, value);
        if (row == null) {
            throw new Fail(failMessage);
        }
        return row;
    }

    /** 所有 key 等于 value 的行，按表里的顺序 */
    public synchronized List<JSONObject> all(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        JSONArray t = table(table);
        for (int i = 0; i < t.size(); i++) {
            JSONObject row = t.getJSONObject(i);
            if (same(row.get(key), value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** 最大 "id" + 1，空表为 1 */
    public synchronized int nextId(String table) {
        int max = 0;
        JSONArray t = table(table);
        for (int i = 0; i < t.size(); i++) {
            max = Math.max(max, t.getJSONObject(i).getIntValue("id"));
        }
        return max + 1;
    }

    /**
     * 参数 userId 对应的用户行。userId 为 0、缺少或不存在时，或带了非空 token 而与该用户的 token 不同时，
     * Fail("请先登录")
     */
    public JSONObject user(Req r) throws Fail {
        int userId = r.userId();
        if (userId == 0) {
            throw new Fail("请先登录");
        }
        JSONObject u = find("users", "id", userId);
        if (u == null) {
            throw new Fail("请先登录");
        }
        String token = r.param("token");
        if (token != null && !token.isEmpty() && !token.equals(u.getString("token"))) {
            throw new Fail("请先登录");
        }
        return u;
    }

    /** 内嵌在各模型里的用户卡片（应用的 Evaluation、userInfo 等读这些键） */
    public JSONObject userCard(int userId) {
        JSONObject u = find("users", "id", userId);
        JSONObject card = new JSONObject(true);
        card.put("userId", userId);
        card.put("userName", u == null ? "" : str(u.getString("userName")));
        String avatar = u == null ? "" : image(u.getString("userAvatar"));
        card.put("userAvatar", avatar);
        card.put("userImage", avatar);
        card.put("userTagValue", u == null ? "" : str(u.getString("userTagValue")));
        card.put("hasFollowed", false);
        return card;
    }

    /** 图片的绝对地址：种子里的裸 key 接到图片主机后面，http 地址原样返回，空为 "" */
    public String image(String key) {
        if (key == null || key.isEmpty()) {
            return "";
        }
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        return IMAGE_HOST + (key.startsWith("/") ? key.substring(1) : key);
    }

    /** 按参数 limit（默认 10）和 page（从 1 起）取一页 */
    public static JSONArray page(List<JSONObject> rows, Req r) {
        int limit = r.intParam("limit", 10);
        if (limit <= 0) {
            limit = 10;
        }
        int page = r.intParam("page", 1);
        if (page < 1) {
            page = 1;
        }
        JSONArray out = new JSONArray();
        long from = (long) (page - 1) * limit;
        for (long i = from; i < rows.size() && i < from + limit; i++) {
            out.add(rows.get((int) i));
        }
        return out;
    }

    /** 分 → 元字符串，如 1250 → "12.50" */
    public static String yuan(int cents) {
        String sign = cents < 0 ? "-" : "";
        long abs = Math.abs((long) cents);
        long fen = abs % 100;
        return sign + (abs / 100) + "." + (fen < 10 ? "0" : "") + fen;
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String time(long epochMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(epochMs));
    }

    /** 当前时间，格式同 time */
    public static String now() {
        return time(System.currentTimeMillis());
    }

    /** 按 key（时间字符串）从新到旧排，相同时 id 大的在前；返回同一个列表 */
    public static List<JSONObject> newestFirst(List<JSONObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = str(b.getString(key)).compareTo(str(a.getString(key)));
                return c != 0 ? c : b.getIntValue("id") - a.getIntValue("id");
            }
        });
        return rows;
    }

    /** 随机的十六进制串（token 等） */
    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** 0 到 bound-1 的随机数 */
    public static int randomInt(int bound) {
        return RANDOM.nextInt(bound);
    }

    /** 存一个上传的文件（七牛替身收到的） */
    public synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    /** 上传过的文件，没有时为 null */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.toString().equals(b.toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
