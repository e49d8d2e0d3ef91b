/*
 * 后端替身（代替商城的后端服务）的一部分：账户、个人资料、关注和消息。
 * 表：users（account.json）、follows {userId 关注者, personId 被关注者}、messages {userId 收件人, type 1 评论我
 * 2 回复我 3 关注我, fromUserId, content, dataType, dataId, readType}、feedback、smsCodes、uploadTokens。
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class AccountRoutes {

    private AccountRoutes() {
    }

    public static void register() {
        Backend.route("/login.html", AccountRoutes::login);
        Backend.route("/register.html", AccountRoutes::register);
        Backend.route("/verify_mobile.html", AccountRoutes::verifyMobile);
        Backend.route("/user_info.html", AccountRoutes::userInfo);
        Backend.route("/feedback.html", AccountRoutes::feedback);
        Backend.route("/user/user_space_info.html", AccountRoutes::spaceInfo);
        Backend.route("/user/follow_user.html", AccountRoutes::follow);
        Backend.route("/user/fan_user_list.html", AccountRoutes::fans);
        Backend.route("/user/follow_user_list.html", AccountRoutes::followings);
        Backend.route("/message/my_message_list.html", AccountRoutes::messages);
        Backend.route("/im/get_token.html", AccountRoutes::imToken);
    }

    private static Store store() {
        return Backend.store();
    }

    // ---------------------------------------------------------------- 登录

    static Object login(Req r) throws Fail {
        String phone = r.require("userPhone").trim();
        String password = r.require("userPassword");
        JSONObject u = store().get("users", "userPhone", phone, "该手机号尚未注册");
        if (!password.equals(u.getString("password"))) {
            throw new Fail("密码错误");
        }
        u.put("token", Store.randomHex(16));
        return userModel(u);
    }

    // ---------------------------------------------------------------- 注册（含微信、QQ、微博的登录或注册）

    static Object register(Req r) throws Fail {
        String op = r.param("op", "normal");
        if ("wx".equals(op)) {
            return thirdParty(r, "wxOpenId", r.require("wxOpenId"), "微信用户");
        }
        if ("qq".equals(op)) {
            return thirdParty(r, "qqOpenId", r.require("qqOpenId"), "QQ用户");
        }
        if ("wb".equals(op)) {
            return thirdParty(r, "wbUid", r.require("wbUid"), "微博用户");
        }
        if (!"normal".equals(op)) {
            throw new Fail("不支持的注册方式");
        }
        String phone = r.require("userPhone").trim();
        String password = r.require("userPassword");
        String repeat = r.param("repeatPassword", "");
        if (store().find("users", "userPhone", phone) != null) {
            throw new Fail("该手机号已注册");
        }
        if (!password.equals(repeat)) {
            throw new Fail("两次输入的密码不一致");
        }
        useVerified(phone);
        JSONObject u = newUser("用户" + phone.substring(Math.max(0, phone.length() - 4)));
        u.put("userPhone", phone);
        u.put("password", password);
        store().table("users").add(u);
        Backend.log("register user " + u.getIntValue("id") + " " + phone);
        return userModel(u);
    }

    private static Object thirdParty(Req r, String key, String openId, String namePrefix) {
        JSONObject u = store().find("users", key, openId);
        if (u == null) {
            u = newUser(namePrefix + openId.substring(Math.max(0, openId.length() - 4)));
            u.put(key, openId);
            if ("wxOpenId".equals(key)) {
                u.put("wxUnionId", r.param("wxUnionId", ""));
            }
            store().table("users").add(u);
            Backend.log("register user " + u.getIntValue("id") + " by " + key);
        }
        u.put("token", Store.randomHex(16));
        return userModel(u);
    }

    private static JSONObject newUser(String name) {
        Store s = store();
        JSONObject u = new JSONObject(true);
        u.put("id", s.nextId("users"));
        u.put("userName", name);
        u.put("userPhone", "");
        u.put("password", "");
        u.put("token", Store.randomHex(16));
        u.put("userSex", 0);
        u.put("userBirthday", "");
        u.put("userAvatar", "avatar_default.png");
        u.put("userScore", 0);
        u.put("newPeople", true);
        u.put("userTagValue", "");
        String code;
        do {
            code = Integer.toString(100000 + Store.randomInt(900000));
        } while (s.find("users", "userInviteCode", code) != null);
        u.put("userInviteCode", code);
        u.put("userCodeImage", "qrcode_" + code + ".png");
        u.put("userPresidentStatus", 0);
        u.put("userPresidentLevel", 0);
        u.put("superiorUserId", 0);
        u.put("qqOpenId", "");
        u.put("wxOpenId", "");
        u.put("wxUnionId", "");
        u.put("wbUid", "");
        u.put("createDate", Store.now());
        return u;
    }

    /** 应用的 User 读的键；cookie 必须是列表 */
    static JSONObject userModel(JSONObject u) {
        Store s = store();
        JSONObject m = new JSONObject(true);
        m.put("userId", u.getIntValue("id"));
        m.put("userName", str(u.getString("userName")));
        m.put("userSex", u.getIntValue("userSex"));
        m.put("userBirthday", str(u.getString("userBirthday")));
        m.put("userAvatar", s.image(u.getString("userAvatar")));
        m.put("userScore", u.getIntValue("userScore"));
        m.put("userPhone", str(u.getString("userPhone")));
        m.put("newPeople", u.getBooleanValue("newPeople"));
        m.put("token", str(u.getString("token")));
        m.put("cookie", new JSONArray());
        m.put("userPresidentStatus", u.getIntValue("userPresidentStatus"));
        m.put("userInviteCode", str(u.getString("userInviteCode")));
        m.put("userCodeImage", s.image(u.getString("userCodeImage")));
        m.put("userInviteUrl", inviteUrl(u));
        return m;
    }

    private static String inviteUrl(JSONObject u) {
        return "http://m.app.example/#/distributorQRCode?inviteCode=" + str(u.getString("userInviteCode"));
    }

    // ---------------------------------------------------------------- 手机号与短信验证码

    static Object verifyMobile(Req r) throws Fail {
        String op = r.require("op");
        String mobile = r.require("mobile").trim();
        if ("register".equals(op)) {
            if (store().find("users", "userPhone", mobile) != null) {
                throw new Fail("该手机号已注册");
            }
            return null;
        }
        if ("fetch".equals(op)) {
            if (!mobile.matches("1\\d{10}")) {
                throw new Fail("手机号格式不正确");
            }
            JSONArray codes = store().table("smsCodes");
            codes.removeAll(store().all("smsCodes", "phone", mobile));
            String code = String.format("%06d", Store.randomInt(1000000));
            JSONObject row = new JSONObject(true);
            row.put("phone", mobile);
            row.put("code", code);
            row.put("verified", false);
            row.put("createDate", Store.now());
            codes.add(row);
            Backend.log("sms " + mobile + " " + code);
            return null;
        }
        if ("verify".equals(op)) {
            String code = r.require("code").trim();
            JSONObject row = store().find("smsCodes", "phone", mobile);
            if (row == null) {
                throw new Fail("请先获取验证码");
            }
            if (!code.equals(row.getString("code"))) {
                throw new Fail("验证码错误");
            }
            row.put("verified", true);
            return null;
        }
        throw new Fail("参数错误");
    }

    /** 注册、找回密码前，这个手机号必须刚用短信验证码验证过；用过即作废 */
    private static void useVerified(String phone) throws Fail {
        JSONObject row = store().find("smsCodes", "phone", phone);
        if (row == null || !row.getBooleanValue("verified")) {
            throw new Fail("请先验证手机号");
        }
        store().table("smsCodes").remove(row);
    }

    // ---------------------------------------------------------------- 个人资料、上传 token、改密码

    static Object userInfo(Req r) throws Fail {
        String op = r.require("op");
        if ("findPassword".equals(op)) {
            return findPassword(r);
        }
        JSONObject u = store().user(r);
        if ("fetch".equals(op)) {
            return userModel(u);
        }
        if ("1".equals(op)) {
            return uploadToken(u);
        }
        if ("editInfo".equals(op)) {
            return editInfo(r, u);
        }
        if ("editPassword".equals(op)) {
            String old = r.require("oldPassword");
            String password = r.require("newPassword");
            if (!old.equals(u.getString("password"))) {
                throw new Fail("原密码错误");
            }
            if (!password.equals(r.param("repeatPassword", ""))) {
                throw new Fail("两次输入的密码不一致");
            }
            u.put("password", password);
            return null;
        }
        throw new Fail("参数错误");
    }

    private static Object findPassword(Req r) throws Fail {
        String phone = r.require("userPhone").trim();
        String password = r.require("newPassword");
        JSONObject u = store().get("users", "userPhone", phone, "该手机号尚未注册");
        if (!password.equals(r.param("repeatPassword", ""))) {
            throw new Fail("两次输入的密码不一致");
        }
        useVerified(phone);
        u.put("password", password);
        return null;
    }

    /** 七牛的上传凭证：accessKey:签名:Base64(策略)，SDK 解析第三段的 scope 和 deadline */
    private static Object uploadToken(JSONObject u) {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "sample-store");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        String token = "standin:" + Store.randomHex(12) + ":" + Base64.getUrlEncoder()
                .encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        JSONObject row = new JSONObject(true);
        row.put("token", token);
        row.put("userId", u.getIntValue("id"));
        row.put("createDate", Store.now());
        store().table("uploadTokens").add(row);
        return token;
    }

    private static Object editInfo(Req r, JSONObject u) throws Fail {
        String name = r.param("userName");
        if (name != null) {
            name = name.trim();
            if (name.isEmpty()) {
                throw new Fail("昵称不能为空");
            }
            if (name.length() > 10) {
                throw new Fail("昵称不能超过10个字");
            }
        }
        String sex = r.param("userSex", "");
        if (!sex.isEmpty() && !"1".equals(sex) && !"2".equals(sex)) {
            throw new Fail("性别不正确");
        }
        String birthday = birthday(r.param("birthday", ""));
        if (name != null) {
            u.put("userName", name);
        }
        if (!sex.isEmpty()) {
            u.put("userSex", Integer.parseInt(sex));
        }
        if (!birthday.isEmpty()) {
            u.put("userBirthday", birthday);
        }
        String avatar = r.param("userAvatar", "");
        if (!avatar.isEmpty()) {
            u.put("userAvatar", avatar);
        }
        return userModel(u);
    }

    /** "1990- 5- 3" → "1990-05-03"；不是日期时 Fail */
    private static String birthday(String text) throws Fail {
        String s = text.replace(" ", "");
        if (s.isEmpty()) {
            return "";
        }
        String[] p = s.split("-");
        try {
            if (p.length == 3) {
                int y = Integer.parseInt(p[0]);
                int m = Integer.parseInt(p[1]);
                int d = Integer.parseInt(p[2]);
                if (m >= 1 && m <= 12 && d >= 1 && d <= 31) {
                    return String.format("%04d-%02d-%02d", y, m, d);
                }
            }
        } catch (NumberFormatException ignored) {
        }
        throw new Fail("生日格式不正确");
    }

    // ---------------------------------------------------------------- 意见反馈

    static Object feedback(Req r) throws Fail {
        String content = r.require("content").trim();
        JSONObject row = new JSONObject(true);
        row.put("id", store().nextId("feedback"));
        row.put("userId", r.userId());
        row.put("content", content);
        row.put("createDate", Store.now());
        store().table("feedback").add(row);
        return null;
    }

    // ---------------------------------------------------------------- 个人主页

    static Object spaceInfo(Req r) throws Fail {
        Store s = store();
        int personId = r.intParam("personId", 0);
        JSONObject p = s.get("users", "id", personId, "用户不存在");
        int viewer = r.userId();
        String option = r.param("option", "");

        JSONObject m = new JSONObject(true);
        m.put("userId", personId);
        m.put("userName", str(p.getString("userName")));
        m.put("userAvatar", s.image(p.getString("userAvatar")));
        m.put("userTagValue", str(p.getString("userTagValue")));
        m.put("hasFollowed", follows(viewer, personId));
        m.put("myself", viewer == personId);
        m.put("followNum", s.all("follows", "userId", personId).size());
        m.put("fanNum", s.all("follows", "personId", personId).size());
        m.put("publishNoteNum", ContentRoutes.published(s.all("notes", "userId", personId)).size());
        m.put("publishEvaluationNum", ContentRoutes.visible(s.all("evaluations", "authorId", personId)).size());
        m.put("publishTopicNum", ContentRoutes.visible(s.all("topics", "authorId", personId)).size());
        m.put("favoriteNoteNum", favorites(personId, 4).size());
        m.put("favoriteEvaluationNum", favorites(personId, 3).size());
        m.put("favoriteTopicNum", favorites(personId, 2).size());
        m.put("userInviteUrl", inviteUrl(p));
        JSONObject share = new JSONObject(true);
        share.put("title", str(p.getString("userName")) + "的主页");
        share.put("content", "来看看" + str(p.getString("userName")) + "的日记和收藏");
        share.put("content2", str(p.getString("userTagValue")));
        share.put("url", "http://m.app.example/#/userCenter/" + personId);
        share.put("image", s.image(p.getString("userAvatar")));
        share.put("originalImage", s.image(p.getString("userAvatar")));
        m.put("shareInfo", share);
        if (option.contains("president") && viewer == personId) {
            m.put("userPresidentStatus", p.getIntValue("userPresidentStatus"));
            m.put("userPresidentLevel", p.getIntValue("userPresidentLevel"));
            m.put("presidentNum", s.all("users", "superiorUserId", personId).size());
            JSONObject superior = s.find("users", "id", p.getIntValue("superiorUserId"));
            m.put("userSuperiorName", superior == null ? "" : str(superior.getString("userName")));
            m.put("userInviteCode", str(p.getString("userInviteCode")));
            m.put("userCodeImage", s.image(p.getString("userCodeImage")));
            m.put("userIncomeTotal", Store.yuan(incomeTotal(personId)));
        }
        return m;
    }

    /** 社长的收益合计（分）：表 incomes 里归这个人的各笔 */
    private static int incomeTotal(int userId) {
        int sum = 0;
        for (JSONObject row : store().all("incomes", "userId", userId)) {
            sum += row.getIntValue("incomeNum");
        }
        return sum;
    }

    private static List<JSONObject> favorites(int userId, int type) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject f : store().all("favorites", "userId", userId)) {
            if (f.getIntValue("type") == type) {
                out.add(f);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- 关注、取消关注

    static Object follow(Req r) throws Fail {
        Store s = store();
        JSONObject me = s.user(r);
        int userId = me.getIntValue("id");
        int personId = r.intParam("personId", 0);
        s.get("users", "id", personId, "用户不存在");
        if (personId == userId) {
            throw new Fail("不能关注自己");
        }
        String op = r.require("op");
        JSONObject row = followRow(userId, personId);
        if ("add".equals(op)) {
            if (row == null) {
                row = new JSONObject(true);
                row.put("id", s.nextId("follows"));
                row.put("userId", userId);
                row.put("personId", personId);
                row.put("createDate", Store.now());
                s.table("follows").add(row);
                message(personId, 3, userId, "关注了你", 0, 0);
            }
            return null;
        }
        if ("cancel".equals(op)) {
            if (row != null) {
                s.table("follows").remove(row);
            }
            return null;
        }
        throw new Fail("参数错误");
    }

    private static JSONObject followRow(int userId, int personId) {
        for (JSONObject f : store().all("follows", "userId", userId)) {
            if (f.getIntValue("personId") == personId) {
                return f;
            }
        }
        return null;
    }

    /** viewer 是否关注了 personId（viewer 为 0 时 false） */
    static boolean follows(int viewer, int personId) {
        return viewer != 0 && followRow(viewer, personId) != null;
    }

    /** 用户卡片，hasFollowed 按 viewer 算 */
    static JSONObject card(int userId, int viewer) {
        JSONObject c = store().userCard(userId);
        c.put("hasFollowed", follows(viewer, userId));
        return c;
    }

    /** 给 toUserId 发一条消息（type 1 评论我、2 回复我、3 关注我）；发给自己的不发 */
    static void message(int toUserId, int type, int fromUserId, String content, int dataType, int dataId) {
        if (toUserId == 0 || toUserId == fromUserId) {
            return;
        }
        Store s = store();
        JSONObject m = new JSONObject(true);
        m.put("id", s.nextId("messages"));
        m.put("userId", toUserId);
        m.put("type", type);
        m.put("fromUserId", fromUserId);
        m.put("content", content);
        m.put("dataType", dataType);
        m.put("dataId", dataId);
        m.put("readType", 0);
        m.put("createDate", Store.now());
        s.table("messages").add(m);
    }

    // ---------------------------------------------------------------- 粉丝和关注列表

    static Object fans(Req r) throws Fail {
        int personId = r.intParam("personId", 0);
        store().get("users", "id", personId, "用户不存在");
        List<JSONObject> ids = new ArrayList<JSONObject>(store().all("follows", "personId", personId));
        return nexus(Store.newestFirst(ids, "createDate"), "userId", r);
    }

    static Object followings(Req r) throws Fail {
        int personId = r.intParam("personId", 0);
        store().get("users", "id", personId, "用户不存在");
        List<JSONObject> ids = new ArrayList<JSONObject>(store().all("follows", "userId", personId));
        return nexus(Store.newestFirst(ids, "createDate"), "personId", r);
    }

    private static JSONObject nexus(List<JSONObject> rows, String key, Req r) {
        Store s = store();
        int viewer = r.userId();
        JSONArray users = new JSONArray();
        for (Object o : Store.page(rows, r)) {
            int id = ((JSONObject) o).getIntValue(key);
            JSONObject u = s.find("users", "id", id);
            JSONObject m = new JSONObject(true);
            m.put("userId", id);
            m.put("userName", u == null ? "" : str(u.getString("userName")));
            m.put("userAvatar", u == null ? "" : s.image(u.getString("userAvatar")));
            m.put("userTagValue", u == null ? "" : str(u.getString("userTagValue")));
            m.put("fanNum", s.all("follows", "personId", id).size());
            m.put("hasFollowed", follows(viewer, id));
            m.put("myself", viewer == id);
            users.add(m);
        }
        JSONObject model = new JSONObject(true);
        model.put("page", r.intParam("page", 1));
        model.put("totalCount", rows.size());
        model.put("users", users);
        return model;
    }

    // ---------------------------------------------------------------- 我的消息

    static Object messages(Req r) throws Fail {
        Store s = store();
        JSONObject me = s.user(r);
        int userId = me.getIntValue("id");
        int type = r.intParam("type", 0);
        if (type < 1 || type > 3) {
            throw new Fail("参数错误");
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject m : s.all("messages", "userId", userId)) {
            if (m.getIntValue("type") == type) {
                mine.add(m);
            }
        }
        JSONArray list = new JSONArray();
        for (Object o : Store.page(Store.newestFirst(mine, "createDate"), r)) {
            JSONObject m = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("id", m.getIntValue("id"));
            item.put("content", str(m.getString("content")));
            item.put("readType", m.getIntValue("readType"));
            item.put("timestamp", str(m.getString("createDate")));
            item.put("userInfo", card(m.getIntValue("fromUserId"), userId));
            JSONObject extras = new JSONObject(true);
            int dataType = m.getIntValue("dataType");
            int dataId = m.getIntValue("dataId");
            JSONObject brief = ContentRoutes.brief(dataType, dataId);
            extras.put("type", dataType);
            extras.put("dataId", dataId);
            extras.put("title", brief == null ? "" : brief.getString("title"));
            extras.put("image", brief == null ? "" : brief.getString("image"));
            item.put("extras", extras);
            list.add(item);
            // 取过就算读过
            m.put("readType", 1);
        }
        JSONObject model = new JSONObject(true);
        model.put("page", r.intParam("page", 1));
        model.put("totalCount", mine.size());
        model.put("messages", list);
        return model;
    }

    // ---------------------------------------------------------------- 客服聊天的 token

    static Object imToken(Req r) throws Fail {
        JSONObject u = store().user(r);
        String token = u.getString("imToken");
        if (token == null || token.isEmpty()) {
            token = "im" + Store.randomHex(16);
            u.put("imToken", token);
        }
        return token;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
