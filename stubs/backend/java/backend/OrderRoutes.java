/*
 * 后端替身（代替商城的后端服务）的一部分：订单、物流、售后。
 * 表：orders（子订单 subOrders、物流 logistics 内嵌在订单行里）、refunds（种子 orders.json）。
 * 订单状态：-1 已关闭，0 待付款，1 待发货，2 已发货，3 已完成，4 已评价；子订单 5 = 售后中。
 * 支付由支付服务完成：下单和支付调用只给出支付串，不会因此把订单改成已付款。
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrderRoutes {

    static final String ORDERS = "orders";
    static final String REFUNDS = "refunds";

    /** 支付宝、微信支付串用的商户信息（替身自己的，与真实商户无关）。 */
    static final String ALIPAY_PARTNER = "2088000000000001";
    static final String ALIPAY_SELLER = "pay@sample-store.example";
    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    static final String WX_PARTNER_ID = "1000000001";

    private static final SecureRandom RANDOM = new SecureRandom();
    private static KeyPair alipayKey;
    private static String wxKey;

    private OrderRoutes() {
    }

    public static void register() {
        Backend.route("/order/create_pre_order.html", new Route() {
            public Object handle(Req req) throws Fail {
                return createPreOrder(req);
            }
        });
        Backend.route("/order/pay_order_pay.html", new Route() {
            public Object handle(Req req) throws Fail {
                return payOrderPay(req);
            }
        });
        Backend.route("/order/my_order_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return myOrderList(req);
            }
        });
        Backend.route("/order/order_detail.html", new Route() {
            public Object handle(Req req) throws Fail {
                return orderDetail(req);
            }
        });
        Backend.route("/order/order_cancel.html", new Route() {
            public Object handle(Req req) throws Fail {
                return orderCancel(req);
            }
        });
        Backend.route("/order/order_delete.html", new Route() {
            public Object handle(Req req) throws Fail {
                return orderDelete(req);
            }
        });
        Backend.route("/order/order_extend_deliver_time.html", new Route() {
            public Object handle(Req req) throws Fail {
                return orderExtend(req);
            }
        });
        Backend.route("/order/order_finish_confirm.html", new Route() {
            public Object handle(Req req) throws Fail {
                return orderFinish(req);
            }
        });
        Backend.route("/logistics_detail.html", new Route() {
            public Object handle(Req req) throws Fail {
                return logisticsDetail(req);
            }
        });
        Backend.route("/order/save_refund_order.html", new Route() {
            public Object handle(Req req) throws Fail {
                return saveRefundOrder(req);
            }
        });
        Backend.route("/order/refund_order_detail.html", new Route() {
            public Object handle(Req req) throws Fail {
                return refundOrderDetail(req);
            }
        });
    }

    // ------------------------------------------------------------------ 下单

    /** 预览里的一件商品（SubOrder / CatSubOrder）。 */
    static JSONObject subOrderPreview(JSONObject item, JSONObject sku, int buyNum) {
        JSONObject sub = new JSONObject();
        sub.put("subOrderStatus", 0);
        sub.put("itemFee", Store.yuan(sku.getIntValue("price")));
        sub.put("itemId", item.getIntValue("id"));
        sub.put("itemTitle", item.getString("title"));
        sub.put("originalPrice", Store.yuan(sku.getIntValue("originalPrice")));
        sub.put("itemMainImage", MallItems.mainImage(item));
        sub.put("skuId", sku.getIntValue("id"));
        sub.put("skuPairsValue", MallItems.pairsValue(item, sku));
        sub.put("buyNum", buyNum);
        sub.put("itemStock", sku.getIntValue("stock"));
        return sub;
    }

    /** 立即购买的预览：一件商品，带默认地址和默认身份证。 */
    static Object createPreOrder(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int buyNum = req.intParam("buyNum", 0);
        synchronized (store) {
            JSONObject item = MallItems.item(req.intParam("itemId", 0), "商品不存在");
            JSONObject sku = MallItems.checkSku(item, req.intParam("skuId", 0), buyNum);
            int freight = item.getIntValue("freight");
            JSONObject model = new JSONObject();
            model.put("supplierId", item.getIntValue("supplierId"));
            model.put("supplierName", MallItems.text(item, "supplierName"));
            model.put("channelType", item.getIntValue("channelType"));
            model.put("depotType", item.getIntValue("depotType"));
            model.put("logisticsFee", Store.yuan(freight));
            model.put("coupon", Store.yuan(0));
            model.put("orderStatus", 0);
            model.put("orderFee", Store.yuan(sku.getIntValue("price") * buyNum + freight));
            AddressRoutes.putDefaults(model, user.getIntValue("id"));
            JSONArray subs = new JSONArray();
            subs.add(subOrderPreview(item, sku, buyNum));
            model.put("subOrders", subs);
            return model;
        }
    }

    static int payType(Req req) throws Fail {
        int payType = req.intParam("payType", 0);
        if (payType != 1 && payType != 2) {
            throw new Fail("请选择支付方式");
        }
        return payType;
    }

    /**
     * 建未付款订单：groups 每组一张订单，每行 {itemId, skuId, buyNum}。先查完所有库存再扣减。
     * 金额按商店价格计算：商品金额 + 运费（组内最高运费），无优惠券。
     * 调用方须持有 store 的锁。
     */
    static List<JSONObject> createOrders(Req req, int userId, List<List<int[]>> groups, String orderDesc) throws Fail {
        Store store = Backend.store();
        String addressName = req.param("addressName", "").trim();
        String addressPhone = req.param("addressPhone", "").trim();
        String addressDetail = req.param("addressDetail", "").trim();
        if (addressName.isEmpty() || addressPhone.isEmpty() || addressDetail.isEmpty()) {
            throw new Fail("请填写完整的收货地址");
        }
        // 先按 SKU 合计数量检查
        Map<Integer, Integer> wanted = new HashMap<Integer, Integer>();
        boolean needCard = false;
        for (List<int[]> lines : groups) {
            for (int[] line : lines) {
                Integer sum = wanted.get(line[1]);
                wanted.put(line[1], (sum == null ? 0 : sum) + line[2]);
            }
        }
        for (List<int[]> lines : groups) {
            for (int[] line : lines) {
                JSONObject item = MallItems.item(line[0]);
                MallItems.checkSku(item, line[1], line[2]);
                MallItems.checkSku(item, line[1], wanted.get(line[1]));
                if (item.getIntValue("depotType") == 1) {
                    needCard = true;
                }
            }
        }
        String cardName = req.param("cardName", "").trim();
        String cardNum = req.param("cardNum", "").trim();
        if (needCard && (cardName.isEmpty() || cardNum.isEmpty())) {
            throw new Fail("跨境商品需要填写身份证信息");
        }

        long now = System.currentTimeMillis();
        String createDate = Store.time(now);
        int subId = nextSubOrderId();
        List<JSONObject> created = new ArrayList<JSONObject>();
        for (List<int[]> lines : groups) {
            int id = store.nextId(ORDERS);
            String orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + String.format("%04d", id);
            JSONObject order = new JSONObject();
            order.put("id", id);
            order.put("orderNum", orderNum);
            order.put("userId", userId);
            order.put("orderStatus", 0);
            order.put("createDate", createDate);
            order.put("addressName", addressName);
            order.put("addressPhone", addressPhone);
            order.put("addressDetail", addressDetail);
            order.put("addressPostCode", req.param("addressPostCode", ""));
            order.put("orderDesc", orderDesc);
            order.put("cardName", cardName);
            order.put("cardNum", cardNum);
            order.put("shareInviteCode", req.param("shareInviteCode", ""));
            order.put("payType", 0);
            order.put("extended", false);
            order.put("deleted", false);
            JSONArray subs = new JSONArray();
            int goodsFee = 0;
            int freight = 0;
            int depotType = 0;
            for (int i = 0; i < lines.size(); i++) {
                int[] line = lines.get(i);
                JSONObject item = MallItems.item(line[0]);
                JSONObject sku = MallItems.sku(item, line[1]);
                JSONObject sub = new JSONObject();
                sub.put("id", subId++);
                sub.put("subOrderNum", orderNum + String.format("%02d", i + 1));
                sub.put("itemId", line[0]);
                sub.put("skuId", line[1]);
                sub.put("itemTitle", item.getString("title"));
                JSONArray images = item.getJSONArray("images");
                sub.put("itemMainImage", images == null || images.isEmpty() ? "" : images.getString(0));
                sub.put("itemFee", sku.getIntValue("price"));
                sub.put("originalPrice", sku.getIntValue("originalPrice"));
                sub.put("buyNum", line[2]);
                sub.put("skuPairsValue", MallItems.pairsValue(item, sku));
                sub.put("subOrderStatus", 0);
                sub.put("refundStatus", 0);
                sub.put("channelType", item.getIntValue("channelType"));
                subs.add(sub);
                goodsFee += sku.getIntValue("price") * line[2];
                freight = Math.max(freight, item.getIntValue("freight"));
                if (item.getIntValue("depotType") == 1) {
                    depotType = 1;
                }
                order.put("supplierId", item.getIntValue("supplierId"));
                order.put("supplierName", MallItems.text(item, "supplierName"));
                MallItems.addStock(item, sku, -line[2]);
            }
            order.put("depotType", depotType);
            order.put("coupon", 0);
            order.put("logisticsFee", freight);
            order.put("orderFee", goodsFee + freight);
            order.put("subOrders", subs);
            store.table(ORDERS).add(order);
            created.add(order);
            Backend.log("新订单 " + orderNum + " 用户 " + userId + " 金额 " + Store.yuan(goodsFee + freight) + "（待付款）");
        }
        return created;
    }

    static int nextSubOrderId() {
        int max = 0;
        for (Object o : Backend.store().table(ORDERS)) {
            for (Object s : MallItems.list((JSONObject) o, "subOrders")) {
                max = Math.max(max, ((JSONObject) s).getIntValue("id"));
            }
        }
        return max + 1;
    }

    /** 支付串：1 支付宝 AliPayData{orderNum, aliPayObject}，2 微信 PayData{orderNum, wxOrderObject}。 */
    static JSONObject payModel(List<JSONObject> orders, int payType) throws Fail {
        StringBuilder nums = new StringBuilder();
        int total = 0;
        int count = 0;
        String title = "";
        for (JSONObject order : orders) {
            if (nums.length() > 0) {
                nums.append(",");
            }
            nums.append(order.getString("orderNum"));
            total += order.getIntValue("orderFee");
            for (Object s : MallItems.list(order, "subOrders")) {
                JSONObject sub = (JSONObject) s;
                if (title.isEmpty()) {
                    title = sub.getString("itemTitle");
                }
                count += sub.getIntValue("buyNum");
            }
            order.put("payType", payType);
        }
        String orderNum = nums.toString();
        String subject = count > 1 ? title + "等" + count + "件商品" : title;
        JSONObject model = new JSONObject();
        model.put("orderNum", orderNum);
        if (payType == 1) {
            model.put("aliPayObject", aliPayString(orderNum, subject, total));
        } else {
            model.put("wxOrderObject", wxPayObject());
        }
        Backend.log("支付串 订单 " + orderNum + " payType " + payType + " 金额 " + Store.yuan(total));
        return model;
    }

    /** 支付宝移动支付的订单串（partner=""&...&sign=""&sign_type="RSA"），用替身自己的 RSA 密钥签名。 */
    static String aliPayString(String orderNum, String subject, int total) throws Fail {
        String info = "partner=\"" + ALIPAY_PARTNER + "\""
                + "&seller_id=\"" + ALIPAY_SELLER + "\""
                + "&out_trade_no=\"" + orderNum + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + subject + "\""
                + "&total_fee=\"" + Store.yuan(total) + "\""
                + "&notify_url=\"https://api.shop.example/pay/alipay_notify.html\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\""
                + "&return_url=\"m.alipay.com\"";
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(alipayKey().getPrivate());
            signature.update(info.getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(signature.sign());
            return info + "&sign=\"" + URLEncoder.encode(sign, "UTF-8") + "\"&sign_type=\"RSA\"";
        } catch (Exception e) {
            throw new Fail("生成支付信息失败");
        }
    }

    /**
     * Alipay checks the signature against a merchant key registered with Alipay, but this RSA pair
     * is generated here on first use and kept only in memory, so Alipay could not verify it, and
     * each restart signs with a new key.
     */
    static synchronized KeyPair alipayKey() throws Exception {
        if (alipayKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, RANDOM);
            alipayKey = generator.generateKeyPair();
        }
        return alipayKey;
    }

    /** 微信 PayReq 的字段（WXPayData），sign 为按字段名排序后加 key 的 MD5 大写。 */
    static JSONObject wxPayObject() throws Fail {
        // WeChat Pay returns a real prepay id from its unified-order call, but this one is built
        // locally from the clock and random hex. The MD5 sign also uses the per-process random key
        // from wxKey rather than a merchant API key, so WeChat Pay would not accept this request.
        String prepayId = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + randomHex(8);
        String nonceStr = randomHex(16);
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        String plain = "appid=" + WX_APP_ID + "&noncestr=" + nonceStr + "&package=Sign=WXPay"
                + "&partnerid=" + WX_PARTNER_ID + "&prepayid=" + prepayId + "&timestamp=" + timeStamp
                + "&key=" + wxKey();
        JSONObject wx = new JSONObject();
        wx.put("appId", WX_APP_ID);
        wx.put("partnerId", WX_PARTNER_ID);
        wx.put("prepayId", prepayId);
        wx.put("packageValue", "Sign=WXPay");
        wx.put("nonceStr", nonceStr);
        wx.put("timeStamp", timeStamp);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
            wx.put("sign", hex(md5).toUpperCase());
        } catch (Exception e) {
            throw new Fail("生成支付信息失败");
        }
        return wx;
    }

    static synchronized String wxKey() {
        if (wxKey == null) {
            wxKey = randomHex(16);
        }
        return wxKey;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    /** op 1 建单并取支付串（查库存、扣减）；op 2 给已有的待付款订单取支付串。 */
    static Object payOrderPay(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        int op = req.intParam("op", 0);
        int payType = payType(req);
        synchronized (store) {
            if (op == 1) {
                List<Integer> itemIds = MallItems.ints(req.require("itemIds"));
                List<Integer> skuIds = MallItems.ints(req.require("skuIds"));
                List<Integer> nums = MallItems.ints(req.require("buyNums"));
                if (itemIds.size() != skuIds.size() || itemIds.size() != nums.size() || itemIds.isEmpty()) {
                    throw new Fail("参数格式不正确");
                }
                List<int[]> lines = new ArrayList<int[]>();
                for (int i = 0; i < itemIds.size(); i++) {
                    lines.add(new int[]{itemIds.get(i), skuIds.get(i), nums.get(i)});
                }
                List<List<int[]>> groups = new ArrayList<List<int[]>>();
                groups.add(lines);
                List<JSONObject> created = createOrders(req, userId, groups, req.param("orderDesc", ""));
                return payModel(created, payType);
            } else if (op == 2) {
                JSONObject order = ownOrder(req, userId);
                if (order.getIntValue("orderStatus") != 0) {
                    throw new Fail("该订单不是待付款订单");
                }
                return payModel(Collections.singletonList(order), payType);
            }
        }
        throw new Fail("不支持的操作");
    }

    // ------------------------------------------------------------------ 订单

    static JSONObject ownOrder(Req req, int userId) throws Fail {
        JSONObject order = Backend.store().find(ORDERS, "orderNum", req.require("orderNum"));
        if (order == null || order.getIntValue("userId") != userId || order.getBooleanValue("deleted")) {
            throw new Fail("订单不存在");
        }
        return order;
    }

    static JSONObject orderItem(JSONObject sub) {
        Store store = Backend.store();
        JSONObject item = new JSONObject();
        item.put("id", sub.getIntValue("id"));
        item.put("subOrderNum", sub.getString("subOrderNum"));
        item.put("itemMainImage", store.image(sub.getString("itemMainImage")));
        item.put("itemTitle", sub.getString("itemTitle"));
        item.put("itemFee", Store.yuan(sub.getIntValue("itemFee")));
        item.put("originalPrice", Store.yuan(sub.getIntValue("originalPrice")));
        item.put("buyNum", sub.getIntValue("buyNum"));
        item.put("subOrderStatus", sub.getIntValue("subOrderStatus"));
        item.put("refundStatus", sub.getIntValue("refundStatus"));
        item.put("itemId", sub.getIntValue("itemId"));
        item.put("skuId", sub.getIntValue("skuId"));
        item.put("skuPairsValue", MallItems.list(sub, "skuPairsValue"));
        item.put("channelType", sub.getIntValue("channelType"));
        return item;
    }

    static JSONArray orderItems(JSONObject order) {
        JSONArray list = new JSONArray();
        for (Object s : MallItems.list(order, "subOrders")) {
            list.add(orderItem((JSONObject) s));
        }
        return list;
    }

    /** 我的订单：orderStatus 为空是全部，带各状态的数量。 */
    static Object myOrderList(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        String filter = req.param("orderStatus", "");
        int wait = 0;
        int noDeliver = 0;
        int yesDeliver = 0;
        int finish = 0;
        List<JSONObject> rows = new ArrayList<JSONObject>();
        synchronized (store) {
            for (JSONObject order : store.all(ORDERS, "userId", userId)) {
                if (order.getBooleanValue("deleted")) {
                    continue;
                }
                int status = order.getIntValue("orderStatus");
                if (status == 0) {
                    wait++;
                } else if (status == 1) {
                    noDeliver++;
                } else if (status == 2) {
                    yesDeliver++;
                } else if (status == 3 || status == 4) {
                    finish++;
                }
                if (filter.isEmpty() || filter.trim().equals(String.valueOf(status))) {
                    rows.add(order);
                }
            }
            Collections.sort(rows, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    int c = MallItems.text(b, "createDate").compareTo(MallItems.text(a, "createDate"));
                    return c != 0 ? c : ShopRoutes.compareInt(b.getIntValue("id"), a.getIntValue("id"));
                }
            });
            List<JSONObject> parents = new ArrayList<JSONObject>();
            for (JSONObject order : rows) {
                JSONObject p = new JSONObject();
                p.put("id", order.getIntValue("id"));
                p.put("orderNum", order.getString("orderNum"));
                p.put("orderStatus", order.getIntValue("orderStatus"));
                p.put("createDate", order.getString("createDate"));
                p.put("orderFee", Store.yuan(order.getIntValue("orderFee")));
                p.put("listSubOrders", orderItems(order));
                parents.add(p);
            }
            JSONObject model = new JSONObject();
            model.put("page", req.intParam("page", 1));
            model.put("limit", req.intParam("limit", 10));
            model.put("waitPayCount", wait);
            model.put("noDeliverCount", noDeliver);
            model.put("yesDeliverCount", yesDeliver);
            model.put("finishCount", finish);
            model.put("totalCount", parents.size());
            model.put("imageRatio", 1.0);
            model.put("listPOrders", Store.page(parents, req));
            return model;
        }
    }

    static JSONArray tracks(JSONObject order) {
        JSONObject logistics = order.getJSONObject("logistics");
        return logistics == null ? new JSONArray() : MallItems.list(logistics, "tracks");
    }

    /** 订单详情（OrdersInfo）。 */
    static Object orderDetail(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject order = ownOrder(req, user.getIntValue("id"));
            JSONObject info = new JSONObject();
            info.put("id", order.getIntValue("id"));
            info.put("orderNum", order.getString("orderNum"));
            info.put("orderStatus", order.getIntValue("orderStatus"));
            info.put("createDate", MallItems.text(order, "createDate"));
            info.put("orderFee", Store.yuan(order.getIntValue("orderFee")));
            info.put("addressDetail", MallItems.text(order, "addressDetail"));
            info.put("addressPhone", MallItems.text(order, "addressPhone"));
            info.put("addressName", MallItems.text(order, "addressName"));
            info.put("addressPostCode", MallItems.text(order, "addressPostCode"));
            info.put("orderDesc", MallItems.text(order, "orderDesc"));
            JSONObject logistics = order.getJSONObject("logistics");
            info.put("logisticsId", logistics == null ? 0 : logistics.getIntValue("id"));
            JSONArray tracks = tracks(order);
            info.put("logisticsMessage", tracks.isEmpty() ? "" : MallItems.text(tracks.getJSONObject(0), "info"));
            info.put("logisticsFee", Store.yuan(order.getIntValue("logisticsFee")));
            info.put("coupon", Store.yuan(order.getIntValue("coupon")));
            info.put("payConfirmTime", MallItems.text(order, "payConfirmTime"));
            info.put("shipmentStartTime", MallItems.text(order, "shipmentStartTime"));
            info.put("orderCloseTime", MallItems.text(order, "orderCloseTime"));
            info.put("orderConfirmTime", MallItems.text(order, "orderConfirmTime"));
            info.put("payType", order.getIntValue("payType"));
            info.put("tradeId", MallItems.text(order, "tradeId"));
            info.put("subOrders", orderItems(order));
            return info;
        }
    }

    static void setSubStatus(JSONObject order, int from, int to) {
        for (Object s : MallItems.list(order, "subOrders")) {
            JSONObject sub = (JSONObject) s;
            if (from == Integer.MIN_VALUE || sub.getIntValue("subOrderStatus") == from) {
                sub.put("subOrderStatus", to);
            }
        }
    }

    /** 取消待付款订单：关闭（-1）并把库存加回。 */
    static Object orderCancel(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject order = ownOrder(req, user.getIntValue("id"));
            if (order.getIntValue("orderStatus") != 0) {
                throw new Fail("只有待付款的订单可以取消");
            }
            for (Object s : MallItems.list(order, "subOrders")) {
                JSONObject sub = (JSONObject) s;
                JSONObject item = MallItems.item(sub.getIntValue("itemId"));
                JSONObject sku = item == null ? null : MallItems.sku(item, sub.getIntValue("skuId"));
                if (sku != null) {
                    MallItems.addStock(item, sku, sub.getIntValue("buyNum"));
                }
            }
            order.put("orderStatus", -1);
            order.put("orderCloseTime", Store.time(System.currentTimeMillis()));
            setSubStatus(order, Integer.MIN_VALUE, -1);
            return null;
        }
    }

    /** 删除（只做标记）：已关闭、已完成的订单。 */
    static Object orderDelete(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject order = ownOrder(req, user.getIntValue("id"));
            int status = order.getIntValue("orderStatus");
            if (status != -1 && status != 3 && status != 4) {
                throw new Fail("只有已关闭或已完成的订单可以删除");
            }
            order.put("deleted", true);
            return null;
        }
    }

    /** 延长收货：已发货的订单可延长一次，"1" 已延长，"2" 之前已延长过。 */
    static Object orderExtend(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject order = ownOrder(req, user.getIntValue("id"));
            if (order.getIntValue("orderStatus") != 2) {
                throw new Fail("只有已发货的订单可以延长收货");
            }
            if (order.getBooleanValue("extended")) {
                return "2";
            }
            order.put("extended", true);
            return "1";
        }
    }

    /** 确认收货：已发货 -> 已完成（3），答 "1"。 */
    static Object orderFinish(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject order = ownOrder(req, user.getIntValue("id"));
            if (order.getIntValue("orderStatus") != 2) {
                throw new Fail("只有已发货的订单可以确认收货");
            }
            order.put("orderStatus", 3);
            order.put("orderConfirmTime", Store.time(System.currentTimeMillis()));
            setSubStatus(order, 2, 3);
            return "1";
        }
    }

    /** 物流详情（EmsInfo），轨迹新的在前。 */
    static Object logisticsDetail(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        synchronized (store) {
            JSONObject order = ownOrder(req, user.getIntValue("id"));
            JSONObject logistics = order.getJSONObject("logistics");
            if (logistics == null) {
                throw new Fail("该订单还没有发货");
            }
            JSONArray subs = MallItems.list(order, "subOrders");
            int count = 0;
            for (Object s : subs) {
                count += ((JSONObject) s).getIntValue("buyNum");
            }
            JSONObject ems = new JSONObject();
            ems.put("id", logistics.getIntValue("id"));
            ems.put("status", logistics.getIntValue("status"));
            ems.put("companyName", MallItems.text(logistics, "companyName"));
            ems.put("companyMobile", MallItems.text(logistics, "companyMobile"));
            ems.put("orderNum", order.getString("orderNum"));
            ems.put("logisNum", MallItems.text(logistics, "logisNum"));
            ems.put("image", subs.isEmpty() ? "" : store.image(subs.getJSONObject(0).getString("itemMainImage")));
            ems.put("count", count);
            JSONArray tracks = new JSONArray();
            for (Object t : tracks(order)) {
                JSONObject track = (JSONObject) t;
                JSONObject e = new JSONObject();
                e.put("time", MallItems.text(track, "time"));
                e.put("info", MallItems.text(track, "info"));
                tracks.add(e);
            }
            ems.put("tracks", tracks);
            return ems;
        }
    }

    // ------------------------------------------------------------------ 售后

    /** 用户自己订单里的子订单：返回 {订单, 子订单}。 */
    static JSONObject[] ownSubOrder(int userId, String subOrderNum) throws Fail {
        for (JSONObject order : Backend.store().all(ORDERS, "userId", userId)) {
            if (order.getBooleanValue("deleted")) {
                continue;
            }
            for (Object s : MallItems.list(order, "subOrders")) {
                JSONObject sub = (JSONObject) s;
                if (subOrderNum.equals(sub.getString("subOrderNum"))) {
                    return new JSONObject[]{order, sub};
                }
            }
        }
        throw new Fail("订单不存在");
    }

    /** 申请售后：已付款之后的商品，金额不超过商品实付金额；子订单进入售后（5），退款审核中（0）。 */
    static Object saveRefundOrder(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        synchronized (store) {
            JSONObject[] found = ownSubOrder(userId, req.require("subOrderNum"));
            JSONObject order = found[0];
            JSONObject sub = found[1];
            int status = order.getIntValue("orderStatus");
            if (status != 1 && status != 2 && status != 3) {
                throw new Fail("当前订单状态不能申请售后");
            }
            if (sub.getIntValue("subOrderStatus") == 5) {
                throw new Fail("该商品已申请过售后");
            }
            int reason = req.intParam("reason", 0);
            if (reason < 1 || reason > 10) {
                throw new Fail("请选择退款原因");
            }
            int type = req.intParam("type", 0);
            if (type != 1 && type != 2) {
                throw new Fail("请选择售后类型");
            }
            int fee;
            try {
                fee = (int) Math.round(Double.parseDouble(req.require("fee").trim()));
            } catch (NumberFormatException e) {
                throw new Fail("退款金额不正确");
            }
            if (fee <= 0) {
                throw new Fail("退款金额不正确");
            }
            if (fee > sub.getIntValue("itemFee")) {
                throw new Fail("退款金额不能大于商品实付金额");
            }
            JSONArray images = new JSONArray();
            String imageList = req.param("images", "");
            for (String key : imageList.split(",")) {
                if (!key.trim().isEmpty()) {
                    images.add(key.trim());
                }
            }
            JSONObject refund = new JSONObject();
            refund.put("id", store.nextId(REFUNDS));
            refund.put("userId", userId);
            refund.put("subOrderNum", sub.getString("subOrderNum"));
            refund.put("reason", reason);
            refund.put("type", type);
            refund.put("fee", fee);
            refund.put("describe", req.param("describe", ""));
            refund.put("images", images);
            refund.put("refundStatus", 0);
            refund.put("createTime", Store.time(System.currentTimeMillis()));
            store.table(REFUNDS).add(refund);
            sub.put("subOrderStatus", 5);
            sub.put("refundStatus", 0);
            return null;
        }
    }

    /** 售后详情（RefundInfo），取该子订单最近一次申请。 */
    static Object refundOrderDetail(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        synchronized (store) {
            String subOrderNum = req.require("subOrderNum");
            ownSubOrder(userId, subOrderNum);
            JSONObject refund = null;
            for (JSONObject r : store.all(REFUNDS, "subOrderNum", subOrderNum)) {
                if (refund == null || r.getIntValue("id") > refund.getIntValue("id")) {
                    refund = r;
                }
            }
            if (refund == null) {
                throw new Fail("没有售后申请");
            }
            JSONObject info = new JSONObject();
            info.put("id", refund.getIntValue("id"));
            info.put("subOrderNum", subOrderNum);
            info.put("reason", refund.getIntValue("reason"));
            info.put("type", refund.getIntValue("type"));
            info.put("refundStatus", refund.getIntValue("refundStatus"));
            info.put("fee", Store.yuan(refund.getIntValue("fee")));
            info.put("describe", MallItems.text(refund, "describe"));
            info.put("createTime", MallItems.text(refund, "createTime"));
            JSONArray images = new JSONArray();
            for (Object o : MallItems.list(refund, "images")) {
                images.add(store.image(String.valueOf(o)));
            }
            info.put("images", images);
            return info;
        }
    }
}
