/*
 * 后端替身（代替商城的后端服务）的一部分：商城商品（表 mall_items）的公用读法，
 * 供 ShopRoutes、OrderRoutes 使用。
 * 商品行里内嵌 saleProperties（规格）和 skus（pairs "pid:vid,..." 按 pid 升序，价格为分，库存）。
 * 抢购商品在种子里写 startOffsetMinutes / endOffsetMinutes（相对启动时刻的分钟数），
 * 第一次读取时换算成 startTime / endTime（毫秒时刻），这样倒计时总是围绕“现在”。
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

final class MallItems {

    static final String ITEMS = "mall_items";

    /** 已换算过时间的那个 Store（替身重启后重新换算） */
    private static Store timesResolved;

    private MallItems() {
    }

    static Store store() {
        return Backend.store();
    }

    /** 把种子里的相对时间换算成绝对时刻，只做一次。 */
    static void resolveTimes() {
        Store store = store();
        synchronized (store) {
            if (timesResolved == store) {
                return;
            }
            long now = System.currentTimeMillis();
            for (Object o : store.table(ITEMS)) {
                JSONObject item = (JSONObject) o;
                if (item.containsKey("startOffsetMinutes")) {
                    item.put("startTime", now + item.getLongValue("startOffsetMinutes") * 60000L);
                }
                if (item.containsKey("endOffsetMinutes")) {
                    item.put("endTime", now + item.getLongValue("endOffsetMinutes") * 60000L);
                }
            }
            timesResolved = store;
        }
    }

    static List<JSONObject> all() {
        resolveTimes();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : store().table(ITEMS)) {
            list.add((JSONObject) o);
        }
        return list;
    }

    static JSONObject item(int id) {
        resolveTimes();
        return store().find(ITEMS, "id", id);
    }

    static JSONObject item(int id, String failMessage) throws Fail {
        JSONObject item = item(id);
        if (item == null) {
            throw new Fail(failMessage);
        }
        return item;
    }

    static JSONArray skus(JSONObject item) {
        JSONArray skus = item.getJSONArray("skus");
        return skus == null ? new JSONArray() : skus;
    }

    static JSONObject sku(JSONObject item, int skuId) {
        for (Object o : skus(item)) {
            JSONObject sku = (JSONObject) o;
            if (sku.getIntValue("id") == skuId) {
                return sku;
            }
        }
        return null;
    }

    /** 库存 = 各 SKU 库存之和。 */
    static int stock(JSONObject item) {
        int stock = 0;
        for (Object o : skus(item)) {
            stock += ((JSONObject) o).getIntValue("stock");
        }
        return stock;
    }

    static long startTime(JSONObject item) {
        return item.getLongValue("startTime");
    }

    static long endTime(JSONObject item) {
        return item.getLongValue("endTime");
    }

    /** 1 在售，-1 下架，-2 售完（库存为 0 或抢购已结束）。 */
    static int status(JSONObject item) {
        int status = item.getIntValue("status");
        if (status != 1) {
            return status;
        }
        long end = endTime(item);
        if (end > 0 && System.currentTimeMillis() > end) {
            return -2;
        }
        if (stock(item) <= 0) {
            return -2;
        }
        return 1;
    }

    /** 1 已开始，0 未开始。 */
    static int buyStatus(JSONObject item) {
        long start = startTime(item);
        return start > 0 && System.currentTimeMillis() < start ? 0 : 1;
    }

    static String timeOrEmpty(long ms) {
        return ms > 0 ? Store.time(ms) : "";
    }

    /** 可以下单：在售、已开始、所选 SKU 有货。 */
    static boolean buyable(JSONObject item, JSONObject sku) {
        return item != null && sku != null && status(item) == 1 && buyStatus(item) == 1
                && sku.getIntValue("stock") > 0;
    }

    /** 下单前的检查：商品、SKU 存在，可买，数量不超过库存。 */
    static JSONObject checkSku(JSONObject item, int skuId, int buyNum) throws Fail {
        if (item == null) {
            throw new Fail("商品不存在");
        }
        JSONObject sku = sku(item, skuId);
        if (sku == null) {
            throw new Fail("商品规格不存在");
        }
        int status = status(item);
        if (status == -1) {
            throw new Fail("商品已下架");
        }
        if (status == -2) {
            throw new Fail(item.getIntValue("type") == 0 ? "商品已售完" : "商品已抢光");
        }
        if (buyStatus(item) == 0) {
            throw new Fail("抢购还未开始");
        }
        if (buyNum < 1) {
            throw new Fail("购买数量不正确");
        }
        if (buyNum > sku.getIntValue("stock")) {
            throw new Fail("库存不足，仅剩" + sku.getIntValue("stock") + "件");
        }
        return sku;
    }

    static int minPrice(JSONObject item) {
        int min = -1;
        for (Object o : skus(item)) {
            int price = ((JSONObject) o).getIntValue("price");
            if (min < 0 || price < min) {
                min = price;
            }
        }
        return min < 0 ? item.getIntValue("price") : min;
    }

    static boolean hasPriceRange(JSONObject item) {
        int min = minPrice(item);
        for (Object o : skus(item)) {
            if (((JSONObject) o).getIntValue("price") != min) {
                return true;
            }
        }
        return false;
    }

    /** 最低价那个 SKU 的原价。 */
    static int originalPrice(JSONObject item) {
        int min = minPrice(item);
        for (Object o : skus(item)) {
            JSONObject sku = (JSONObject) o;
            if (sku.getIntValue("price") == min) {
                return sku.getIntValue("originalPrice");
            }
        }
        return item.getIntValue("originalPrice");
    }

    /** 折扣，十分制保留一位，向上取：851/1000 -> "8.6"。 */
    static String discount(int price, int originalPrice) {
        if (originalPrice <= 0 || price >= originalPrice) {
            return "10.0";
        }
        BigDecimal d = BigDecimal.valueOf(price).multiply(BigDecimal.TEN)
                .divide(BigDecimal.valueOf(originalPrice), 1, RoundingMode.UP);
        return d.toPlainString();
    }

    static String mainImage(JSONObject item) {
        JSONArray images = item.getJSONArray("images");
        if (images == null || images.isEmpty()) {
            return "";
        }
        return store().image(images.getString(0));
    }

    static JSONArray images(JSONObject item) {
        JSONArray list = new JSONArray();
        JSONArray images = item.getJSONArray("images");
        if (images != null) {
            for (Object o : images) {
                list.add(store().image(String.valueOf(o)));
            }
        }
        return list;
    }

    /** SKU 的规格文字，如 ["颜色:白色","容量:350ml"]。 */
    static JSONArray pairsValue(JSONObject item, JSONObject sku) {
        JSONArray list = new JSONArray();
        String pairs = sku.getString("pairs");
        if (pairs == null || pairs.isEmpty()) {
            return list;
        }
        JSONArray props = item.getJSONArray("saleProperties");
        for (String pair : pairs.split(",")) {
            String[] pv = pair.split(":");
            if (pv.length != 2 || props == null) {
                continue;
            }
            for (Object p : props) {
                JSONObject prop = (JSONObject) p;
                if (!pv[0].trim().equals(prop.getString("id"))) {
                    continue;
                }
                for (Object v : prop.getJSONArray("values")) {
                    JSONObject value = (JSONObject) v;
                    if (pv[1].trim().equals(value.getString("id"))) {
                        list.add(prop.getString("name") + ":" + value.getString("value"));
                    }
                }
            }
        }
        return list;
    }

    static JSONObject shareInfo(JSONObject item) {
        JSONObject share = new JSONObject();
        share.put("title", item.getString("title"));
        share.put("content", item.getString("remark") == null ? "" : item.getString("remark"));
        share.put("content2", item.getString("title"));
        share.put("url", "http://m.shop.example/#/product/" + item.getIntValue("id"));
        share.put("image", mainImage(item));
        share.put("originalImage", mainImage(item));
        return share;
    }

    /** 列表里的商品（PreferGood）。 */
    static JSONObject preferGood(JSONObject item) {
        JSONObject good = new JSONObject();
        good.put("id", item.getIntValue("id"));
        good.put("title", item.getString("title"));
        good.put("image", mainImage(item));
        good.put("price", Store.yuan(minPrice(item)));
        good.put("status", status(item));
        // 列表读 channelId 为来源：1 带来源图标，0 不带（种子的 channelType）
        good.put("channelId", item.getIntValue("channelType"));
        return good;
    }

    /** 抢购列表里的商品（SnapGoods）。 */
    static JSONObject snapGoods(JSONObject item) {
        JSONObject good = new JSONObject();
        good.put("id", item.getIntValue("id"));
        good.put("title", item.getString("title"));
        good.put("image", mainImage(item));
        good.put("price", Store.yuan(minPrice(item)));
        good.put("originalPrice", Store.yuan(originalPrice(item)));
        good.put("hasPriceRange", hasPriceRange(item));
        good.put("status", status(item));
        good.put("buyStatus", buyStatus(item));
        good.put("startTime", timeOrEmpty(startTime(item)));
        good.put("endTime", timeOrEmpty(endTime(item)));
        good.put("currentTime", Store.time(System.currentTimeMillis()));
        return good;
    }

    /** 商品详情（GoodsInfo）。 */
    static JSONObject goodsInfo(JSONObject item) {
        Store store = store();
        JSONObject info = new JSONObject();
        int price = minPrice(item);
        int originalPrice = originalPrice(item);
        info.put("id", item.getIntValue("id"));
        info.put("title", item.getString("title"));
        info.put("status", status(item));
        info.put("buyStatus", buyStatus(item));
        info.put("images", images(item));
        info.put("price", Store.yuan(price));
        info.put("originalPrice", Store.yuan(originalPrice));
        info.put("discount", discount(price, originalPrice));
        info.put("stock", stock(item));
        info.put("remark", text(item, "remark"));
        info.put("startTime", timeOrEmpty(startTime(item)));
        info.put("endTime", timeOrEmpty(endTime(item)));
        info.put("currentTime", Store.time(System.currentTimeMillis()));
        StringBuilder desc = new StringBuilder(text(item, "description"));
        JSONArray descImages = item.getJSONArray("descImages");
        if (descImages != null) {
            for (Object o : descImages) {
                desc.append("<p><img src=\"").append(store.image(String.valueOf(o)))
                        .append("\" width=\"100%\"/></p>");
            }
        }
        info.put("description", desc.toString());
        info.put("hasPriceRange", hasPriceRange(item));
        info.put("type", item.getIntValue("type"));
        info.put("freeTax", item.getIntValue("freeTax"));
        info.put("freight", Store.yuan(item.getIntValue("freight")));
        info.put("refund", item.getIntValue("refund"));
        info.put("shipAddress", text(item, "shipAddress"));
        info.put("shipTime", text(item, "shipTime"));
        info.put("express", text(item, "express"));
        info.put("shipRange", text(item, "shipRange"));
        JSONObject brand = new JSONObject();
        JSONObject seedBrand = item.getJSONObject("brand");
        brand.put("description", seedBrand == null ? "" : text(seedBrand, "description"));
        brand.put("logoImage", seedBrand == null ? "" : store.image(seedBrand.getString("logoImage")));
        info.put("brand", brand);
        info.put("shareInfo", shareInfo(item));
        info.put("properties", list(item, "properties"));
        JSONArray skus = new JSONArray();
        for (Object o : skus(item)) {
            JSONObject sku = (JSONObject) o;
            JSONObject s = new JSONObject();
            s.put("id", sku.getIntValue("id"));
            s.put("pairs", sku.getString("pairs"));
            s.put("price", Store.yuan(sku.getIntValue("price")));
            s.put("originalPrice", Store.yuan(sku.getIntValue("originalPrice")));
            s.put("stock", sku.getIntValue("stock"));
            skus.add(s);
        }
        info.put("skus", skus);
        info.put("saleProperties", list(item, "saleProperties"));
        info.put("serviceInfo", list(item, "serviceInfo"));
        info.put("channelId", item.getIntValue("channelId"));
        info.put("salesVolume", item.getIntValue("salesVolume"));
        return info;
    }

    static String text(JSONObject row, String key) {
        String value = row.getString(key);
        return value == null ? "" : value;
    }

    static JSONArray list(JSONObject row, String key) {
        JSONArray value = row.getJSONArray(key);
        return value == null ? new JSONArray() : value;
    }

    /** "12,15," -> [12, 15]；空段跳过，非数字答错。 */
    static List<Integer> ints(String csv) throws Fail {
        List<Integer> list = new ArrayList<Integer>();
        if (csv == null) {
            return list;
        }
        for (String part : csv.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            try {
                list.add(Integer.parseInt(part));
            } catch (NumberFormatException e) {
                throw new Fail("参数格式不正确");
            }
        }
        return list;
    }

    /** 减库存（负数即加回），并相应改销量。 */
    static void addStock(JSONObject item, JSONObject sku, int delta) {
        sku.put("stock", sku.getIntValue("stock") + delta);
        item.put("salesVolume", Math.max(0, item.getIntValue("salesVolume") - delta));
    }
}
