/*
 * 后端替身（代替商城的后端服务）的一部分：社长（分销）——资料、成员、奖励、提现。
 * 表：presidents（社长资料 name/wxNum/phoneNum 与可提现余额 balance，分）、cash_accounts（提现账户）、
 * incomes（奖励，来自成员的订单）、withdrawals（提现记录）（种子 president.json）。
 * 用户行（users，account.json）里读 userPresidentStatus、userPresidentLevel、superiorUserId、
 * userName、userAvatar、createDate。
 * 奖励的时间在种子里写 createDaysAgo + createClock，第一次读取时换算成 createTime。
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class PresidentRoutes {

    static final String PRESIDENTS = "presidents";
    static final String CASH_ACCOUNTS = "cash_accounts";
    static final String INCOMES = "incomes";
    static final String WITHDRAWALS = "withdrawals";

    /** 已换算过时间的那个 Store（替身重启后重新换算） */
    private static Store timesResolved;

    private PresidentRoutes() {
    }

    public static void register() {
        Backend.route("/user/get_president.html", new Route() {
            public Object handle(Req req) throws Fail {
                return getPresident(req);
            }
        });
        Backend.route("/user/update_president.html", new Route() {
            public Object handle(Req req) throws Fail {
                return updatePresident(req);
            }
        });
        Backend.route("/user/fans_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return fansList(req);
            }
        });
        Backend.route("/user/fans_income_number.html", new Route() {
            public Object handle(Req req) throws Fail {
                return fansIncomeNumber(req);
            }
        });
        Backend.route("/order/income_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return incomeList(req);
            }
        });
        Backend.route("/order/income_detail.html", new Route() {
            public Object handle(Req req) throws Fail {
                return incomeDetail(req);
            }
        });
        Backend.route("/user/get_cash_info.html", new Route() {
            public Object handle(Req req) throws Fail {
                return getCashInfo(req);
            }
        });
        Backend.route("/user/update_cash_info.html", new Route() {
            public Object handle(Req req) throws Fail {
                return updateCashInfo(req);
            }
        });
        Backend.route("/order/cashing.html", new Route() {
            public Object handle(Req req) throws Fail {
                return cashing(req);
            }
        });
        Backend.route("/order/cash_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return cashList(req);
            }
        });
    }

    // ------------------------------------------------------------------ 公用

    static void resolveTimes() {
        Store store = Backend.store();
        synchronized (store) {
            if (timesResolved == store) {
                return;
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            for (Object o : store.table(INCOMES)) {
                JSONObject income = (JSONObject) o;
                if (income.containsKey("createDaysAgo")) {
                    long ms = System.currentTimeMillis() - income.getLongValue("createDaysAgo") * 86400000L;
                    String clock = income.getString("createClock");
                    income.put("createTime", day.format(new Date(ms)) + " " + (clock == null ? "12:00:00" : clock));
                }
            }
            timesResolved = store;
        }
    }

    static List<JSONObject> newestFirst(List<JSONObject> rows, final String timeKey) {
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = MallItems.text(b, timeKey).compareTo(MallItems.text(a, timeKey));
                return c != 0 ? c : ShopRoutes.compareInt(b.getIntValue("id"), a.getIntValue("id"));
            }
        });
        return rows;
    }

    /** 用户行里的注册时间：createDate（字符串）或 createdAt（毫秒）。 */
    static String userDate(JSONObject user) {
        Object value = user.get("createDate");
        if (value == null) {
            value = user.get("createdAt");
        }
        if (value instanceof Number) {
            return Store.time(((Number) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    static JSONObject userInfo(int userId) {
        Store store = Backend.store();
        JSONObject user = store.find("users", "id", userId);
        JSONObject info = new JSONObject();
        info.put("userName", user == null ? "" : MallItems.text(user, "userName"));
        info.put("userAvatar", user == null ? "" : store.image(user.getString("userAvatar")));
        return info;
    }

    static JSONObject president(int userId) {
        return Backend.store().find(PRESIDENTS, "userId", userId);
    }

    static JSONObject order(String orderNum) {
        return orderNum == null ? null : Backend.store().find(OrderRoutes.ORDERS, "orderNum", orderNum);
    }

    static int incomeOrderStatus(JSONObject income) {
        JSONObject order = order(income.getString("orderNum"));
        return order == null ? income.getIntValue("orderStatus") : order.getIntValue("orderStatus");
    }

    static int incomeOrderFee(JSONObject income) {
        JSONObject order = order(income.getString("orderNum"));
        return order == null ? income.getIntValue("orderFee") : order.getIntValue("orderFee");
    }

    static JSONObject paged(String key, List<JSONObject> rows, Req req) {
        JSONObject model = new JSONObject();
        model.put("totalCount", rows.size());
        model.put("page", req.intParam("page", 1));
        model.put(key, Store.page(rows, req));
        return model;
    }

    // ------------------------------------------------------------------ 社长资料

    /** 社长资料；还没填过时各项为空串。 */
    static Object getPresident(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        JSONObject row = president(user.getIntValue("id"));
        JSONObject model = new JSONObject();
        model.put("name", row == null ? "" : MallItems.text(row, "name"));
        model.put("wxNum", row == null ? "" : MallItems.text(row, "wxNum"));
        model.put("phoneNum", row == null ? "" : MallItems.text(row, "phoneNum"));
        return model;
    }

    /** 保存社长资料（姓名、手机号必填）；有申请资格（1）的用户由此成为社长（2）。 */
    static Object updatePresident(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        String name = req.param("name", "").trim();
        String phoneNum = req.param("phoneNum", "").trim();
        if (name.isEmpty() || phoneNum.isEmpty()) {
            throw new Fail("姓名或手机号不能为空");
        }
        synchronized (store) {
            int status = user.getIntValue("userPresidentStatus");
            if (status != 1 && status != 2) {
                throw new Fail("未达到申请条件");
            }
            int userId = user.getIntValue("id");
            JSONObject row = president(userId);
            if (row == null) {
                row = new JSONObject();
                row.put("userId", userId);
                row.put("balance", 0);
                store.table(PRESIDENTS).add(row);
            }
            row.put("name", name);
            row.put("wxNum", req.param("wxNum", "").trim());
            row.put("phoneNum", phoneNum);
            if (status == 1) {
                user.put("userPresidentStatus", 2);
                user.put("userPresidentLevel", 0);
                Backend.log("用户 " + userId + " 成为社长");
            }
            return null;
        }
    }

    // ------------------------------------------------------------------ 成员与奖励

    static List<JSONObject> members(int userId) {
        return Backend.store().all("users", "superiorUserId", userId);
    }

    /** 我的成员：superiorUserId 为我的用户，新加入的在前，每页 limit（20）条。 */
    static Object fansList(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject member : members(user.getIntValue("id"))) {
                JSONObject row = new JSONObject();
                row.put("id", member.getIntValue("id"));
                row.put("createDate", userDate(member));
                // 直接邀请的成员，第 1 层
                row.put("level", 1);
                row.put("presidentLevel", member.getIntValue("userPresidentStatus") == 2
                        ? member.getIntValue("userPresidentLevel") : -1);
                row.put("userInfo", userInfo(member.getIntValue("id")));
                rows.add(row);
            }
            newestFirst(rows, "createDate");
            for (JSONObject row : rows) {
                row.remove("id");
            }
            return paged("users", rows, req);
        }
    }

    static List<JSONObject> incomes(int userId) {
        resolveTimes();
        return newestFirst(Backend.store().all(INCOMES, "userId", userId), "createTime");
    }

    /** 成员数、总奖励、昨日奖励、可提现余额。 */
    static Object fansIncomeNumber(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        synchronized (store) {
            String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
            int total = 0;
            int pre = 0;
            for (JSONObject income : incomes(userId)) {
                total += income.getIntValue("incomeNum");
                if (MallItems.text(income, "createTime").startsWith(yesterday)) {
                    pre += income.getIntValue("incomeNum");
                }
            }
            JSONObject row = president(userId);
            JSONObject model = new JSONObject();
            model.put("fansNumber", members(userId).size());
            model.put("income", Store.yuan(total));
            model.put("preIncome", Store.yuan(pre));
            model.put("cashing", Store.yuan(row == null ? 0 : row.getIntValue("balance")));
            return model;
        }
    }

    /** 奖励列表。 */
    static Object incomeList(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject income : incomes(user.getIntValue("id"))) {
                JSONObject row = new JSONObject();
                row.put("id", income.getIntValue("id"));
                row.put("orderNum", MallItems.text(income, "orderNum"));
                row.put("createDate", MallItems.text(income, "createTime"));
                row.put("orderStatus", incomeOrderStatus(income));
                row.put("incomeNum", Store.yuan(income.getIntValue("incomeNum")));
                row.put("incomeType", income.getIntValue("incomeType"));
                row.put("userInfo", userInfo(income.getIntValue("buyerUserId")));
                rows.add(row);
            }
            return paged("incomes", rows, req);
        }
    }

    /** 奖励详情。 */
    static Object incomeDetail(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            resolveTimes();
            JSONObject income = store.find(INCOMES, "id", req.intParam("id", 0));
            if (income == null || income.getIntValue("userId") != user.getIntValue("id")) {
                throw new Fail("奖励记录不存在");
            }
            JSONObject model = new JSONObject();
            model.put("incomeType", income.getIntValue("incomeType"));
            model.put("incomeNum", Store.yuan(income.getIntValue("incomeNum")));
            model.put("orderNum", MallItems.text(income, "orderNum"));
            model.put("orderStatus", incomeOrderStatus(income));
            model.put("createDate", MallItems.text(income, "createTime"));
            model.put("orderFee", Store.yuan(incomeOrderFee(income)));
            JSONObject info = new JSONObject();
            info.put("userName", userInfo(income.getIntValue("buyerUserId")).getString("userName"));
            model.put("userInfo", info);
            return model;
        }
    }

    // ------------------------------------------------------------------ 提现

    /** 提现账户；还没填写时没有 model。 */
    static Object getCashInfo(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        JSONObject row = store.find(CASH_ACCOUNTS, "userId", user.getIntValue("id"));
        if (row == null) {
            return null;
        }
        JSONObject model = new JSONObject();
        model.put("name", MallItems.text(row, "name"));
        model.put("identityId", MallItems.text(row, "identityId"));
        model.put("bankName", MallItems.text(row, "bankName"));
        model.put("branchName", MallItems.text(row, "branchName"));
        model.put("accountNum", MallItems.text(row, "accountNum"));
        model.put("bankProvince", MallItems.text(row, "bankProvince"));
        model.put("bankCity", MallItems.text(row, "bankCity"));
        return model;
    }

    /** 保存提现账户（mode 1 银行卡）。 */
    static Object updateCashInfo(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        String name = req.param("name", "").trim();
        String identityId = req.param("identityId", "").trim().toUpperCase();
        String bankName = req.param("bankName", "").trim();
        String accountNum = req.param("accountNum", "").trim();
        String bankProvince = req.param("bankProvince", "").trim();
        String bankCity = req.param("bankCity", "").trim();
        if (name.isEmpty()) {
            throw new Fail("请填写开户人姓名");
        }
        if (!identityId.matches("\\d{17}[\\dX]")) {
            throw new Fail("请填写正确的18位身份证号码");
        }
        if (bankName.isEmpty()) {
            throw new Fail("请填写开户银行");
        }
        if (!accountNum.matches("\\d{12,19}")) {
            throw new Fail("请填写正确的银行卡号");
        }
        if (!bankProvince.matches("\\d+") || !bankCity.matches("\\d+")) {
            throw new Fail("请选择开户行所在省市");
        }
        synchronized (store) {
            int userId = user.getIntValue("id");
            JSONObject row = store.find(CASH_ACCOUNTS, "userId", userId);
            if (row == null) {
                row = new JSONObject();
                row.put("userId", userId);
                store.table(CASH_ACCOUNTS).add(row);
            }
            row.put("mode", req.intParam("mode", 1));
            row.put("name", name);
            row.put("identityId", identityId);
            row.put("bankName", bankName);
            row.put("branchName", req.param("branchName", "").trim());
            row.put("accountNum", accountNum);
            row.put("bankProvince", bankProvince);
            row.put("bankCity", bankCity);
            return null;
        }
    }

    /** 提现：inCashing 为分（如 "1250.0"），从余额里扣除，记一笔提现（处理中）。 */
    static Object cashing(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        int amount;
        try {
            amount = (int) Math.round(Double.parseDouble(req.require("inCashing").trim()));
        } catch (NumberFormatException e) {
            throw new Fail("提现金额不正确");
        }
        if (amount <= 0) {
            throw new Fail("提现金额不正确");
        }
        synchronized (store) {
            JSONObject account = store.find(CASH_ACCOUNTS, "userId", userId);
            if (account == null) {
                throw new Fail("还没有填写提现信息");
            }
            JSONObject row = president(userId);
            int balance = row == null ? 0 : row.getIntValue("balance");
            if (amount > balance) {
                throw new Fail("提现金额不能大于可提现余额");
            }
            row.put("balance", balance - amount);
            JSONObject cash = new JSONObject();
            cash.put("id", store.nextId(WITHDRAWALS));
            cash.put("userId", userId);
            cash.put("cashNum", amount);
            cash.put("cashFee", 0);
            cash.put("getCashNum", amount);
            cash.put("status", 1);
            cash.put("bankName", MallItems.text(account, "bankName"));
            cash.put("accountNum", MallItems.text(account, "accountNum"));
            cash.put("createTime", Store.time(System.currentTimeMillis()));
            store.table(WITHDRAWALS).add(cash);
            Backend.log("用户 " + userId + " 提现 " + Store.yuan(amount) + "，余额 " + Store.yuan(balance - amount));
            return null;
        }
    }

    /** 提现记录。 */
    static Object cashList(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            List<JSONObject> rows = new ArrayList<JSONObject>();
            for (JSONObject cash : newestFirst(store.all(WITHDRAWALS, "userId", user.getIntValue("id")), "createTime")) {
                JSONObject row = new JSONObject();
                row.put("id", cash.getIntValue("id"));
                row.put("createDate", MallItems.text(cash, "createTime"));
                row.put("bankName", MallItems.text(cash, "bankName"));
                row.put("accountNum", MallItems.text(cash, "accountNum"));
                row.put("cashNum", Store.yuan(cash.getIntValue("cashNum")));
                row.put("status", cash.getIntValue("status"));
                row.put("cashFee", Store.yuan(cash.getIntValue("cashFee")));
                row.put("getCashNum", Store.yuan(cash.getIntValue("getCashNum")));
                rows.add(row);
            }
            return paged("cashes", rows, req);
        }
    }
}
