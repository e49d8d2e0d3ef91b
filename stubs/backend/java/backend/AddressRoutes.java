/*
 * 后端替身（代替商城的后端服务）的一部分：收货地址与身份证。
 * 表：addresses、idcards、regions（省市区 id -> 名称，与 assets/addressDetail.json 的 id 相同）
 * （种子 address.json）。每个用户最多一个默认地址、一个默认身份证。
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class AddressRoutes {

    static final String ADDRESSES = "addresses";
    static final String IDCARDS = "idcards";

    private AddressRoutes() {
    }

    public static void register() {
        Backend.route("/user_address_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return addressList(req);
            }
        });
        Backend.route("/user_address_detail.html", new Route() {
            public Object handle(Req req) throws Fail {
                return addressDetail(req);
            }
        });
        Backend.route("/save_user_address.html", new Route() {
            public Object handle(Req req) throws Fail {
                return saveAddress(req);
            }
        });
        Backend.route("/delete_user_address.html", new Route() {
            public Object handle(Req req) throws Fail {
                return deleteAddress(req);
            }
        });
        Backend.route("/change_default_address.html", new Route() {
            public Object handle(Req req) throws Fail {
                return changeDefaultAddress(req);
            }
        });
        Backend.route("/user_default_address.html", new Route() {
            public Object handle(Req req) throws Fail {
                return defaultAddress(req);
            }
        });
        Backend.route("/idcard/idcard_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return idCardList(req);
            }
        });
        Backend.route("/idcard/idcard_detail.html", new Route() {
            public Object handle(Req req) throws Fail {
                return idCardDetail(req);
            }
        });
        Backend.route("/idcard/save_idcard.html", new Route() {
            public Object handle(Req req) throws Fail {
                return saveIdCard(req);
            }
        });
        Backend.route("/idcard/delete_idcard.html", new Route() {
            public Object handle(Req req) throws Fail {
                return deleteIdCard(req);
            }
        });
        Backend.route("/idcard/default_idcard.html", new Route() {
            public Object handle(Req req) throws Fail {
                return defaultIdCardSet(req);
            }
        });
        Backend.route("/idcard/user_default_idcard.html", new Route() {
            public Object handle(Req req) throws Fail {
                return defaultIdCard(req);
            }
        });
    }

    // ------------------------------------------------------------------ 公用

    /** 用户的行，默认的在前，其余新的在前。 */
    static List<JSONObject> rows(String table, int userId) {
        List<JSONObject> rows = Backend.store().all(table, "userId", userId);
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = ShopRoutes.compareInt(b.getIntValue("isDefault"), a.getIntValue("isDefault"));
                return c != 0 ? c : ShopRoutes.compareInt(b.getIntValue("id"), a.getIntValue("id"));
            }
        });
        return rows;
    }

    static JSONObject ownRow(String table, int userId, int id, String failMessage) throws Fail {
        JSONObject row = Backend.store().find(table, "id", id);
        if (row == null || row.getIntValue("userId") != userId) {
            throw new Fail(failMessage);
        }
        return row;
    }

    static JSONObject defaultRow(String table, int userId) {
        for (JSONObject row : Backend.store().all(table, "userId", userId)) {
            if (row.getIntValue("isDefault") == 1) {
                return row;
            }
        }
        return null;
    }

    static void makeDefault(String table, JSONObject row) {
        for (JSONObject other : Backend.store().all(table, "userId", row.getIntValue("userId"))) {
            other.put("isDefault", 0);
        }
        row.put("isDefault", 1);
    }

    /** 删除后若没有默认的，把剩下最新的一条设为默认；答默认的 id（没有为 0）。 */
    static int deleteRow(String table, JSONObject row) {
        Store store = Backend.store();
        int userId = row.getIntValue("userId");
        store.table(table).remove(row);
        JSONObject def = defaultRow(table, userId);
        if (def == null) {
            List<JSONObject> rest = rows(table, userId);
            if (!rest.isEmpty()) {
                def = rest.get(0);
                makeDefault(table, def);
            }
        }
        return def == null ? 0 : def.getIntValue("id");
    }

    static String regionName(int id) {
        JSONObject region = id == 0 ? null : Backend.store().find("regions", "id", id);
        return region == null ? "" : MallItems.text(region, "name");
    }

    /** 省 + 市（与省同名时省去）+ 区 + 详细地址。 */
    static String fullAddress(JSONObject row) {
        String province = regionName(row.getIntValue("province"));
        String city = regionName(row.getIntValue("city"));
        String county = regionName(row.getIntValue("county"));
        StringBuilder sb = new StringBuilder(province);
        if (!city.equals(province)) {
            sb.append(city);
        }
        sb.append(county).append(MallItems.text(row, "detail"));
        return sb.toString();
    }

    /** UserAddress。 */
    static JSONObject userAddress(JSONObject row) {
        JSONObject a = new JSONObject();
        a.put("id", row.getIntValue("id"));
        a.put("userName", MallItems.text(row, "userName"));
        a.put("userMobile", MallItems.text(row, "userMobile"));
        a.put("postCode", MallItems.text(row, "postCode"));
        a.put("detail", MallItems.text(row, "detail"));
        a.put("fullAddress", fullAddress(row));
        a.put("isDefault", row.getIntValue("isDefault"));
        return a;
    }

    static JSONObject emptyAddress() {
        JSONObject a = new JSONObject();
        a.put("id", 0);
        a.put("userName", "");
        a.put("userMobile", "");
        a.put("postCode", "");
        a.put("detail", "");
        a.put("fullAddress", "");
        a.put("isDefault", 0);
        return a;
    }

    /** IDCard。 */
    static JSONObject idCard(JSONObject row) {
        JSONObject c = new JSONObject();
        c.put("id", row.getIntValue("id"));
        c.put("userName", MallItems.text(row, "userName"));
        c.put("userCard", MallItems.text(row, "userCard"));
        c.put("isDefault", row.getIntValue("isDefault"));
        return c;
    }

    static JSONObject emptyIdCard() {
        JSONObject c = new JSONObject();
        c.put("id", 0);
        c.put("userName", "");
        c.put("userCard", "");
        c.put("isDefault", 0);
        return c;
    }

    /** 下单预览里的默认地址（address*）和默认身份证（cardName/cardNum），没有时为空串。 */
    static void putDefaults(JSONObject model, int userId) {
        JSONObject address = defaultRow(ADDRESSES, userId);
        model.put("addressName", address == null ? "" : MallItems.text(address, "userName"));
        model.put("addressPhone", address == null ? "" : MallItems.text(address, "userMobile"));
        model.put("addressDetail", address == null ? "" : fullAddress(address));
        model.put("addressPostCode", address == null ? "" : MallItems.text(address, "postCode"));
        JSONObject card = defaultRow(IDCARDS, userId);
        model.put("cardName", card == null ? "" : MallItems.text(card, "userName"));
        model.put("cardNum", card == null ? "" : MallItems.text(card, "userCard"));
    }

    // ------------------------------------------------------------------ 地址

    /** 地址列表（数组）。 */
    static Object addressList(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONArray list = new JSONArray();
            for (JSONObject row : rows(ADDRESSES, user.getIntValue("id"))) {
                list.add(userAddress(row));
            }
            return list;
        }
    }

    /** 地址详情（AddressInfo），只带 id。 */
    static Object addressDetail(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject row = store.get(ADDRESSES, "id", req.intParam("id", 0), "地址不存在");
        JSONObject a = new JSONObject();
        a.put("id", row.getIntValue("id"));
        a.put("userName", MallItems.text(row, "userName"));
        a.put("userMobile", MallItems.text(row, "userMobile"));
        a.put("postCode", MallItems.text(row, "postCode"));
        a.put("detail", MallItems.text(row, "detail"));
        a.put("province", row.getIntValue("province"));
        a.put("city", row.getIntValue("city"));
        a.put("county", row.getIntValue("county"));
        a.put("isDefault", row.getIntValue("isDefault"));
        return a;
    }

    /** 新增或修改地址。 */
    static Object saveAddress(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        String op = req.param("op", "add");
        String userName = req.param("userName", "").trim();
        String userMobile = req.param("userMobile", "").trim();
        String detail = req.param("detail", "").trim();
        if (userName.isEmpty()) {
            throw new Fail("请填写收货人姓名");
        }
        if (!userMobile.matches("1\\d{10}")) {
            throw new Fail("请填写正确的手机号码");
        }
        int province = req.intParam("province", 0);
        int city = req.intParam("city", 0);
        int county = req.intParam("county", 0);
        if (province == 0 || city == 0 || county == 0) {
            throw new Fail("请选择所在地区");
        }
        if (detail.isEmpty()) {
            throw new Fail("请填写详细地址");
        }
        String postCode = req.param("postCode", "").trim();
        if (!postCode.isEmpty() && !postCode.matches("\\d{6}")) {
            throw new Fail("邮政编码不正确");
        }
        synchronized (store) {
            JSONObject row;
            if ("edit".equals(op)) {
                row = ownRow(ADDRESSES, userId, req.intParam("id", 0), "地址不存在");
            } else if ("add".equals(op)) {
                row = new JSONObject();
                row.put("id", store.nextId(ADDRESSES));
                row.put("userId", userId);
                row.put("isDefault", 0);
                store.table(ADDRESSES).add(row);
            } else {
                throw new Fail("不支持的操作");
            }
            row.put("userName", userName);
            row.put("userMobile", userMobile);
            row.put("postCode", postCode);
            row.put("province", province);
            row.put("city", city);
            row.put("county", county);
            row.put("detail", detail);
            if ("1".equals(req.param("isDefault", "0")) || defaultRow(ADDRESSES, userId) == null) {
                makeDefault(ADDRESSES, row);
            }
            return null;
        }
    }

    /** 删除地址，答删除后默认地址的 id。 */
    static Object deleteAddress(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject row = ownRow(ADDRESSES, user.getIntValue("id"), req.intParam("id", 0), "地址不存在");
            return deleteRow(ADDRESSES, row);
        }
    }

    /** 设为默认地址。 */
    static Object changeDefaultAddress(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            makeDefault(ADDRESSES, ownRow(ADDRESSES, user.getIntValue("id"), req.intParam("id", 0), "地址不存在"));
            return null;
        }
    }

    /**
     * 默认地址；没有时 userName 为空串。下单页把这里的 detail 当作订单的收货地址，
     * 所以 detail 是省市区加详细地址（与下单预览的 addressDetail 相同）。
     */
    static Object defaultAddress(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject row = defaultRow(ADDRESSES, user.getIntValue("id"));
            if (row == null) {
                return emptyAddress();
            }
            JSONObject a = userAddress(row);
            a.put("detail", fullAddress(row));
            return a;
        }
    }

    // ------------------------------------------------------------------ 身份证

    /** 身份证列表（数组）。 */
    static Object idCardList(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONArray list = new JSONArray();
            for (JSONObject row : rows(IDCARDS, user.getIntValue("id"))) {
                list.add(idCard(row));
            }
            return list;
        }
    }

    /** 身份证详情。 */
    static Object idCardDetail(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        return idCard(ownRow(IDCARDS, user.getIntValue("id"), req.intParam("id", 0), "身份证信息不存在"));
    }

    /** 新增或修改身份证，答保存后的 IDCard。 */
    static Object saveIdCard(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        String op = req.param("op", "add");
        String userName = req.param("userName", "").trim();
        String userCard = req.param("userCard", "").trim().toUpperCase();
        if (userName.isEmpty()) {
            throw new Fail("请填写身份证上的姓名");
        }
        if (!userCard.matches("\\d{17}[\\dX]")) {
            throw new Fail("请填写正确的18位身份证号码");
        }
        synchronized (store) {
            JSONObject row;
            if ("edit".equals(op)) {
                row = ownRow(IDCARDS, userId, req.intParam("id", 0), "身份证信息不存在");
            } else if ("add".equals(op)) {
                row = new JSONObject();
                row.put("id", store.nextId(IDCARDS));
                row.put("userId", userId);
                row.put("isDefault", 0);
                store.table(IDCARDS).add(row);
            } else {
                throw new Fail("不支持的操作");
            }
            row.put("userName", userName);
            row.put("userCard", userCard);
            if ("1".equals(req.param("isDefault", "0")) || defaultRow(IDCARDS, userId) == null) {
                makeDefault(IDCARDS, row);
            }
            return idCard(row);
        }
    }

    /** 删除身份证，答删除后默认身份证的 id。 */
    static Object deleteIdCard(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject row = ownRow(IDCARDS, user.getIntValue("id"), req.intParam("id", 0), "身份证信息不存在");
            return deleteRow(IDCARDS, row);
        }
    }

    /** 设为默认身份证。 */
    static Object defaultIdCardSet(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            makeDefault(IDCARDS, ownRow(IDCARDS, user.getIntValue("id"), req.intParam("id", 0), "身份证信息不存在"));
            return null;
        }
    }

    /** 默认身份证；没有时姓名、号码为空串。 */
    static Object defaultIdCard(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject row = defaultRow(IDCARDS, user.getIntValue("id"));
            return row == null ? emptyIdCard() : idCard(row);
        }
    }
}
