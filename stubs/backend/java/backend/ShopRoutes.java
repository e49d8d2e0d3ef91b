/*
 * 后端替身（代替商城的后端服务）的一部分：福利社商城与购物车。
 * 表：mall_banners、mall_prefer、mall_share（商城首页的分享信息）、mall_modules、mall_channels、
 * mall_items（见 MallItems）、cart（种子 shop.json）。金额存分、答元；时间答 "yyyy-MM-dd HH:mm:ss"。
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ShopRoutes {

    private ShopRoutes() {
    }

    public static void register() {
        Backend.route("/item/mall_home.html", new Route() {
            public Object handle(Req req) throws Fail {
                return mallHome(req);
            }
        });
        Backend.route("/item/mall_item_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return mallItemList(req);
            }
        });
        Backend.route("/purchase_item_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return purchaseItemList(req);
            }
        });
        Backend.route("/purchase_item_detail.html", new Route() {
            public Object handle(Req req) throws Fail {
                return purchaseItemDetail(req);
            }
        });
        Backend.route("/cart/cart_list.html", new Route() {
            public Object handle(Req req) throws Fail {
                return cartList(req);
            }
        });
        Backend.route("/cart/cart_edit.html", new Route() {
            public Object handle(Req req) throws Fail {
                return cartEdit(req);
            }
        });
        Backend.route("/cart/cart_pre_order.html", new Route() {
            public Object handle(Req req) throws Fail {
                return cartPreOrder(req);
            }
        });
        Backend.route("/cart/cart_order_pay.html", new Route() {
            public Object handle(Req req) throws Fail {
                return cartOrderPay(req);
            }
        });
    }

    // ------------------------------------------------------------------ 商城

    /** 福利社首页：轮播、优选头图、推荐商品、模块。 */
    static Object mallHome(Req req) {
        Store store = Backend.store();
        JSONObject model = new JSONObject();

        JSONObject bannerModel = new JSONObject();
        bannerModel.put("imageRatio", 0.5);
        JSONArray banners = new JSONArray();
        for (Object o : store.table("mall_banners")) {
            JSONObject row = (JSONObject) o;
            JSONObject banner = new JSONObject();
            banner.put("type", row.getIntValue("type"));
            banner.put("dataId", row.getIntValue("dataId"));
            banner.put("url", MallItems.text(row, "url"));
            banner.put("image", store.image(row.getString("image")));
            banners.add(banner);
        }
        bannerModel.put("banners", banners);
        model.put("bannerModel", bannerModel);

        JSONArray prefer = new JSONArray();
        for (Object o : store.table("mall_prefer")) {
            JSONObject row = (JSONObject) o;
            JSONObject item = new JSONObject();
            item.put("image", store.image(row.getString("image")));
            prefer.add(item);
        }
        model.put("preferenceModel", prefer);

        JSONObject itemModel = new JSONObject();
        JSONArray items = new JSONArray();
        for (JSONObject item : MallItems.all()) {
            if (item.getBooleanValue("recommend")) {
                items.add(MallItems.preferGood(item));
            }
        }
        itemModel.put("items", items);
        model.put("itemModel", itemModel);

        JSONObject shareRow = store.table("mall_share").getJSONObject(0);
        JSONObject share = new JSONObject();
        share.put("title", MallItems.text(shareRow, "title"));
        share.put("content", MallItems.text(shareRow, "content"));
        share.put("content2", MallItems.text(shareRow, "content2"));
        share.put("url", MallItems.text(shareRow, "url"));
        share.put("image", store.image(shareRow.getString("image")));
        share.put("originalImage", share.getString("image"));
        model.put("shareInfo", share);

        String now = Store.time(System.currentTimeMillis());
        model.put("systemTime", now);

        JSONObject contentModuleModel = new JSONObject();
        JSONArray modules = new JSONArray();
        for (Object o : store.table("mall_modules")) {
            JSONObject row = (JSONObject) o;
            JSONObject module = new JSONObject();
            module.put("name", MallItems.text(row, "name"));
            module.put("subtitle", MallItems.text(row, "subtitle"));
            module.put("showMode", row.getIntValue("showMode"));
            module.put("showStyle", MallItems.text(row, "showStyle"));
            module.put("showMore", row.getBooleanValue("showMore"));
            module.put("channelId", row.getIntValue("channelId"));
            JSONArray elements = new JSONArray();
            for (Object e : MallItems.list(row, "elements")) {
                JSONObject seed = (JSONObject) e;
                JSONObject item = MallItems.item(seed.getIntValue("dataId"));
                if (item == null) {
                    continue;
                }
                JSONObject element = new JSONObject();
                element.put("type", 1);
                element.put("dataId", item.getIntValue("id"));
                element.put("title", item.getString("title"));
                element.put("image", MallItems.mainImage(item));
                element.put("description", MallItems.text(seed, "description"));
                element.put("itemPrice", Store.yuan(MallItems.minPrice(item)));
                element.put("itemOriginalPrice", Store.yuan(MallItems.originalPrice(item)));
                element.put("itemStatus", MallItems.status(item));
                element.put("itemType", item.getIntValue("type"));
                element.put("itemBuyStatus", MallItems.buyStatus(item));
                element.put("itemStartTime", MallItems.timeOrEmpty(MallItems.startTime(item)));
                element.put("itemEndTime", MallItems.timeOrEmpty(MallItems.endTime(item)));
                element.put("itemCurrentTime", now);
                elements.add(element);
            }
            module.put("elements", elements);
            modules.add(module);
        }
        contentModuleModel.put("modules", modules);
        model.put("contentModuleModel", contentModuleModel);
        return model;
    }

    /** 商品列表：channel 为空或 0（福利社底部的“查看更多”）是全部；order = ground（上新）| volume（销量）| price，sort = asc | desc。 */
    static Object mallItemList(Req req) {
        Store store = Backend.store();
        String channel = req.param("channel", "");
        if ("0".equals(channel)) {
            channel = "";
        }
        final String order = req.param("order", "ground");
        String sort = req.param("sort", "");
        final boolean asc = "".equals(sort) ? "price".equals(order) : "asc".equals(sort);

        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject item : MallItems.all()) {
            if ("".equals(channel) || channel.equals(item.getString("channelId"))) {
                rows.add(item);
            }
        }
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c;
                if ("volume".equals(order)) {
                    c = compareInt(a.getIntValue("salesVolume"), b.getIntValue("salesVolume"));
                } else if ("price".equals(order)) {
                    c = compareInt(MallItems.minPrice(a), MallItems.minPrice(b));
                } else {
                    c = MallItems.text(a, "groundTime").compareTo(MallItems.text(b, "groundTime"));
                }
                if (c == 0) {
                    c = compareInt(a.getIntValue("id"), b.getIntValue("id"));
                }
                return asc ? c : -c;
            }
        });

        List<JSONObject> goods = new ArrayList<JSONObject>();
        for (JSONObject item : rows) {
            goods.add(MallItems.preferGood(item));
        }

        JSONObject model = new JSONObject();
        JSONObject ch = "".equals(channel) ? null : store.find("mall_channels", "id", channel);
        model.put("page", req.intParam("page", 1));
        model.put("totalCount", goods.size());
        model.put("imageRatio", 1.0);
        model.put("title", ch == null ? "福利社" : MallItems.text(ch, "title"));
        JSONArray channelImages = new JSONArray();
        if (ch != null) {
            for (Object o : MallItems.list(ch, "channelImages")) {
                channelImages.add(store.image(String.valueOf(o)));
            }
        }
        model.put("channelImages", channelImages);
        JSONObject share = new JSONObject();
        share.put("title", model.getString("title"));
        share.put("content", ch == null ? "福利社好物" : MallItems.text(ch, "subtitle"));
        share.put("content2", model.getString("title"));
        share.put("url", "http://m.shop.example/#/mall/" + channel);
        share.put("image", channelImages.isEmpty() ? store.image("share_mall.png") : channelImages.getString(0));
        share.put("originalImage", share.getString("image"));
        model.put("shareInfo", share);
        model.put("items", Store.page(goods, req));
        return model;
    }

    static int compareInt(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /** 抢购列表：进行中的与即将开始的限时抢购商品。 */
    static Object purchaseItemList(Req req) {
        Store store = Backend.store();
        List<JSONObject> flash = new ArrayList<JSONObject>();
        for (JSONObject item : MallItems.all()) {
            if (item.getIntValue("type") != 0 && item.getIntValue("status") != -1) {
                flash.add(item);
            }
        }
        Collections.sort(flash, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(MallItems.startTime(a), MallItems.startTime(b));
            }
        });
        JSONArray current = new JSONArray();
        JSONArray wait = new JSONArray();
        for (JSONObject item : flash) {
            if (MallItems.buyStatus(item) == 1) {
                current.add(MallItems.snapGoods(item));
            } else {
                wait.add(MallItems.snapGoods(item));
            }
        }
        JSONObject model = new JSONObject();
        JSONObject ch = store.find("mall_channels", "id", 2);
        model.put("title", ch == null ? "限时抢购" : MallItems.text(ch, "title"));
        JSONArray channelImages = new JSONArray();
        if (ch != null) {
            for (Object o : MallItems.list(ch, "channelImages")) {
                channelImages.add(store.image(String.valueOf(o)));
            }
        }
        if (channelImages.isEmpty()) {
            channelImages.add(store.image("channel_snap.jpg"));
        }
        model.put("channelImages", channelImages);
        JSONObject currentPurchase = new JSONObject();
        currentPurchase.put("imageRatio", 1.0);
        currentPurchase.put("totalCount", current.size());
        currentPurchase.put("items", current);
        model.put("currentPurchase", currentPurchase);
        JSONObject waitPurchase = new JSONObject();
        waitPurchase.put("imageRatio", 1.0);
        waitPurchase.put("totalCount", wait.size());
        waitPurchase.put("items", wait);
        model.put("waitPurchase", waitPurchase);
        return model;
    }

    /** 商品详情。 */
    static Object purchaseItemDetail(Req req) throws Fail {
        JSONObject item = MallItems.item(req.intParam("itemId", 0), "商品不存在");
        JSONObject model = new JSONObject();
        model.put("imageRatio", 1.0);
        model.put("item", MallItems.goodsInfo(item));
        return model;
    }

    // ------------------------------------------------------------------ 购物车

    /** 购物车一行（CatItem）。 */
    static JSONObject catItem(JSONObject row, JSONObject item, JSONObject sku) {
        JSONObject c = new JSONObject();
        c.put("id", row.getIntValue("id"));
        c.put("userId", row.getIntValue("userId"));
        c.put("itemId", item.getIntValue("id"));
        c.put("itemTitle", item.getString("title"));
        c.put("itemMainImage", MallItems.mainImage(item));
        c.put("itemFee", Store.yuan(sku == null ? MallItems.minPrice(item) : sku.getIntValue("price")));
        c.put("originalPrice", Store.yuan(sku == null ? MallItems.originalPrice(item) : sku.getIntValue("originalPrice")));
        c.put("skuId", row.getIntValue("skuId"));
        c.put("skuPairsValue", sku == null ? new JSONArray() : MallItems.pairsValue(item, sku));
        c.put("buyNum", row.getIntValue("buyNum"));
        c.put("itemStock", sku == null ? 0 : sku.getIntValue("stock"));
        c.put("supplierId", item.getIntValue("supplierId"));
        c.put("name", MallItems.text(item, "supplierName"));
        c.put("channelType", item.getIntValue("channelType"));
        c.put("depotType", item.getIntValue("depotType"));
        return c;
    }

    static List<JSONObject> cartRows(int userId) {
        List<JSONObject> rows = Backend.store().all("cart", "userId", userId);
        Collections.sort(rows, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return compareInt(b.getIntValue("id"), a.getIntValue("id"));
            }
        });
        return rows;
    }

    /** 购物车：可买的在 cartItems，下架、售完、规格没了的在 invalidCartItems。 */
    static Object cartList(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        JSONArray valid = new JSONArray();
        JSONArray lost = new JSONArray();
        synchronized (store) {
            for (JSONObject row : cartRows(user.getIntValue("id"))) {
                JSONObject item = MallItems.item(row.getIntValue("itemId"));
                if (item == null) {
                    continue;
                }
                JSONObject sku = MallItems.sku(item, row.getIntValue("skuId"));
                if (MallItems.buyable(item, sku)) {
                    valid.add(catItem(row, item, sku));
                } else {
                    lost.add(catItem(row, item, sku));
                }
            }
        }
        JSONObject model = new JSONObject();
        model.put("cartItems", valid);
        model.put("invalidCartItems", lost);
        return model;
    }

    static JSONObject ownRow(int userId, int id) throws Fail {
        JSONObject row = Backend.store().find("cart", "id", id);
        if (row == null || row.getIntValue("userId") != userId) {
            throw new Fail("购物车里没有这件商品");
        }
        return row;
    }

    /** op 1 加入（同一 SKU 合并，不超过库存），op 2 删除 ids，op 3 改数量 ids/buyNums。 */
    static Object cartEdit(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        int op = req.intParam("op", 0);
        synchronized (store) {
            if (op == 1) {
                JSONObject item = MallItems.item(req.intParam("itemId", 0), "商品不存在");
                int skuId = req.intParam("skuId", 0);
                int buyNum = req.intParam("buyNum", 0);
                JSONObject row = null;
                for (JSONObject r : store.all("cart", "userId", userId)) {
                    if (r.getIntValue("skuId") == skuId && r.getIntValue("itemId") == item.getIntValue("id")) {
                        row = r;
                    }
                }
                int total = buyNum + (row == null ? 0 : row.getIntValue("buyNum"));
                if (buyNum < 1) {
                    throw new Fail("购买数量不正确");
                }
                MallItems.checkSku(item, skuId, total);
                if (row == null) {
                    row = new JSONObject();
                    row.put("id", store.nextId("cart"));
                    row.put("userId", userId);
                    row.put("itemId", item.getIntValue("id"));
                    row.put("skuId", skuId);
                    row.put("createTime", Store.time(System.currentTimeMillis()));
                    store.table("cart").add(row);
                }
                row.put("buyNum", total);
                return null;
            } else if (op == 2) {
                List<Integer> ids = MallItems.ints(req.require("ids"));
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (Integer id : ids) {
                    rows.add(ownRow(userId, id));
                }
                store.table("cart").removeAll(rows);
                return null;
            } else if (op == 3) {
                List<Integer> ids = MallItems.ints(req.require("ids"));
                List<Integer> nums = MallItems.ints(req.require("buyNums"));
                if (ids.size() != nums.size()) {
                    throw new Fail("参数格式不正确");
                }
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (int i = 0; i < ids.size(); i++) {
                    JSONObject row = ownRow(userId, ids.get(i));
                    int num = nums.get(i);
                    if (num < 1) {
                        throw new Fail("购买数量不正确");
                    }
                    JSONObject item = MallItems.item(row.getIntValue("itemId"));
                    JSONObject sku = item == null ? null : MallItems.sku(item, row.getIntValue("skuId"));
                    // 失效的商品只记下数量；可买的不能超过库存
                    if (MallItems.buyable(item, sku) && num > sku.getIntValue("stock")) {
                        throw new Fail(item.getString("title") + " 库存不足，仅剩" + sku.getIntValue("stock") + "件");
                    }
                    rows.add(row);
                }
                for (int i = 0; i < rows.size(); i++) {
                    rows.get(i).put("buyNum", nums.get(i));
                }
                return null;
            }
        }
        throw new Fail("不支持的操作");
    }

    /** 购物车结算预览：按供应商分单，带默认地址和默认身份证。 */
    static Object cartPreOrder(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        List<Integer> ids = MallItems.ints(req.require("cartIds"));
        List<Integer> nums = MallItems.ints(req.param("buyNums"));
        if (ids.isEmpty()) {
            throw new Fail("您还没有选结算的商品");
        }
        synchronized (store) {
            Map<Integer, JSONObject> orders = new LinkedHashMap<Integer, JSONObject>();
            Map<Integer, Integer> goodsFees = new LinkedHashMap<Integer, Integer>();
            int depotType = 0;
            StringBuilder cartIds = new StringBuilder();
            for (int i = 0; i < ids.size(); i++) {
                JSONObject row = ownRow(userId, ids.get(i));
                int buyNum = i < nums.size() ? nums.get(i) : row.getIntValue("buyNum");
                JSONObject item = MallItems.item(row.getIntValue("itemId"), "商品已失效");
                JSONObject sku = MallItems.checkSku(item, row.getIntValue("skuId"), buyNum);
                int supplierId = item.getIntValue("supplierId");
                JSONObject order = orders.get(supplierId);
                if (order == null) {
                    order = new JSONObject();
                    order.put("orderStatus", 0);
                    order.put("supplierId", supplierId);
                    order.put("supplierName", MallItems.text(item, "supplierName"));
                    order.put("channelType", item.getIntValue("channelType"));
                    order.put("depotType", item.getIntValue("depotType"));
                    order.put("warehouseName", MallItems.text(item, "warehouseName"));
                    order.put("logisticsFeeCents", 0);
                    order.put("subOrders", new JSONArray());
                    orders.put(supplierId, order);
                    goodsFees.put(supplierId, 0);
                }
                // 同一供应商一单运费，取其中最高的
                order.put("logisticsFeeCents", Math.max(order.getIntValue("logisticsFeeCents"), item.getIntValue("freight")));
                goodsFees.put(supplierId, goodsFees.get(supplierId) + sku.getIntValue("price") * buyNum);
                if (item.getIntValue("depotType") == 1) {
                    depotType = 1;
                    order.put("depotType", 1);
                }
                order.getJSONArray("subOrders").add(OrderRoutes.subOrderPreview(item, sku, buyNum));
                if (cartIds.length() > 0) {
                    cartIds.append(",");
                }
                cartIds.append(row.getIntValue("id"));
            }
            JSONArray list = new JSONArray();
            int total = 0;
            int logistics = 0;
            for (Map.Entry<Integer, JSONObject> e : orders.entrySet()) {
                JSONObject order = e.getValue();
                int fee = order.getIntValue("logisticsFeeCents");
                order.remove("logisticsFeeCents");
                int orderFee = goodsFees.get(e.getKey()) + fee;
                order.put("logisticsFee", Store.yuan(fee));
                order.put("coupon", Store.yuan(0));
                order.put("orderFee", Store.yuan(orderFee));
                total += orderFee;
                logistics += fee;
                list.add(order);
            }
            JSONObject model = new JSONObject();
            model.put("cartIds", cartIds.toString());
            model.put("cartOrderStatus", 0);
            model.put("cartOrderFee", Store.yuan(total));
            model.put("cartCoupon", Store.yuan(0));
            model.put("cartLogisticsFee", Store.yuan(logistics));
            model.put("depotType", depotType);
            AddressRoutes.putDefaults(model, userId);
            model.put("orders", list);
            return model;
        }
    }

    /**
     * 购物车下单并取支付串：每组（";" 分隔）一张未付款订单，查库存并扣减，移出购物车里的这些行。
     * 订单金额以商店的价格为准。支付由支付服务完成，这里不把订单改成已付款。
     */
    static Object cartOrderPay(Req req) throws Fail {
        Store store = Backend.store();
        JSONObject user = store.user(req);
        int userId = user.getIntValue("id");
        int payType = OrderRoutes.payType(req);
        String[] itemGroups = req.require("itemIdses").split(";");
        String[] skuGroups = req.require("skuIdses").split(";");
        String[] numGroups = req.require("buyNumses").split(";");
        if (itemGroups.length != skuGroups.length || itemGroups.length != numGroups.length) {
            throw new Fail("参数格式不正确");
        }
        synchronized (store) {
            List<Integer> cartIds = MallItems.ints(req.param("cartIds"));
            List<JSONObject> cartRows = new ArrayList<JSONObject>();
            for (Integer id : cartIds) {
                cartRows.add(ownRow(userId, id));
            }
            List<List<int[]>> groups = new ArrayList<List<int[]>>();
            for (int g = 0; g < itemGroups.length; g++) {
                List<Integer> itemIds = MallItems.ints(itemGroups[g]);
                List<Integer> skuIds = MallItems.ints(skuGroups[g]);
                List<Integer> nums = MallItems.ints(numGroups[g]);
                if (itemIds.size() != skuIds.size() || itemIds.size() != nums.size() || itemIds.isEmpty()) {
                    throw new Fail("参数格式不正确");
                }
                List<int[]> lines = new ArrayList<int[]>();
                for (int i = 0; i < itemIds.size(); i++) {
                    lines.add(new int[]{itemIds.get(i), skuIds.get(i), nums.get(i)});
                }
                groups.add(lines);
            }
            String desc = req.param("cartOrderDesc", "");
            List<JSONObject> created = OrderRoutes.createOrders(req, userId, groups, desc);
            store.table("cart").removeAll(cartRows);
            return OrderRoutes.payModel(created, payType);
        }
    }
}
