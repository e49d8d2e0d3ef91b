/*
 * 后端替身（代替商城的后端服务）的一部分：首页、专题、评测、专辑、日记、评论、收藏、计数和旧的好物目录。
 * 内容类型（收藏、评论、计数的 type）：1 好物 items，2 专题 topics，3 评测 evaluations，4 日记 notes，8 专辑 albums。
 * 表（content.json）：categories、topics、evaluations、banners {slot home|note}、albums {type 1 专辑 2 日记专辑
 * 3 商品专辑, items [{type, dataId}], recommends [{type, id}]}、notes {status 1 草稿 3 已发布 -1 已删}、comments、
 * favorites、itemCategories、items、pages、eventLogs。专题、评测、专辑、好物的 status 1 为正常。
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ContentRoutes {

    private ContentRoutes() {
    }

    public static void register() {
        Backend.route("/home_content.html", ContentRoutes::homeContent);
        Backend.route("/article_list.html", ContentRoutes::articleList);
        Backend.route("/topic_list.html", ContentRoutes::topicList);
        Backend.route("/topic_detail.html", ContentRoutes::topicDetail);
        Backend.route("/evaluation_detail.html", ContentRoutes::evaluationDetail);
        Backend.route("/album/album_detail.html", ContentRoutes::albumDetail);
        Backend.route("/banner_list.html", ContentRoutes::bannerList);
        Backend.route("/note_list.html", ContentRoutes::noteList);
        Backend.route("/note_detail.html", ContentRoutes::noteDetail);
        Backend.route("/edit_note_detail.html", ContentRoutes::draftDetail);
        Backend.route("/save_note.html", ContentRoutes::saveNote);
        Backend.route("/my_note_list.html", ContentRoutes::myNotes);
        Backend.route("/note/delete_note.html", ContentRoutes::deleteNote);
        Backend.route("/space_note_list.html", ContentRoutes::spaceNotes);
        Backend.route("/evaluation/my_evaluation_list.html", ContentRoutes::myEvaluations);
        Backend.route("/evaluation/space_evaluation_list.html", ContentRoutes::spaceEvaluations);
        Backend.route("/topic/my_topic_list.html", ContentRoutes::myTopics);
        Backend.route("/topic/space_topic_list.html", ContentRoutes::spaceTopics);
        Backend.route("/comment_list.html", ContentRoutes::commentList);
        Backend.route("/comment.html", ContentRoutes::comment);
        Backend.route("/favorite.html", ContentRoutes::favorite);
        Backend.route("/favorite_list.html", ContentRoutes::favoriteList);
        Backend.route("/favorite/space_user_favorite_list.html", ContentRoutes::spaceFavoriteList);
        Backend.route("/counter.html", ContentRoutes::counter);
        Backend.route("/event/event_log.html", ContentRoutes::eventLog);
        Backend.route("/category_list.html", ContentRoutes::itemCategories);
        Backend.route("/item_list.html", ContentRoutes::itemList);
        Backend.route("/item_detail.html", ContentRoutes::itemDetail);
    }

    private static Store store() {
        return Backend.store();
    }

    // ================================================================ 共用

    /** 内容类型对应的表，未知类型为 null */
    static String tableOf(int type) {
        switch (type) {
            case 1:
                return "items";
            case 2:
                return "topics";
            case 3:
                return "evaluations";
            case 4:
                return "notes";
            case 8:
                return "albums";
            default:
                return null;
        }
    }

    static JSONObject content(int type, int id) {
        String table = tableOf(type);
        return table == null ? null : store().find(table, "id", id);
    }

    /** 正常可见：日记已发布，其余 status 为 1（好物失效的也算在，收藏里显示失效） */
    static boolean isVisible(int type, JSONObject row) {
        if (row == null) {
            return false;
        }
        if (type == 4) {
            return row.getIntValue("status") == 3;
        }
        if (type == 1) {
            return true;
        }
        return row.getIntValue("status") == 1;
    }

    /** status 为 1 的行 */
    static List<JSONObject> visible(List<JSONObject> rows) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (row.getIntValue("status") == 1) {
                out.add(row);
            }
        }
        return out;
    }

    /** 已发布（status 3）的日记 */
    static List<JSONObject> published(List<JSONObject> notes) {
        return withStatus(notes, 3);
    }

    private static List<JSONObject> withStatus(List<JSONObject> rows, int status) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (row.getIntValue("status") == status) {
                out.add(row);
            }
        }
        return out;
    }

    /** 消息和收藏里用的标题和图片，内容不存在时为 null */
    static JSONObject brief(int type, int id) {
        JSONObject row = content(type, id);
        if (row == null) {
            return null;
        }
        JSONObject b = new JSONObject(true);
        b.put("title", title(type, row));
        b.put("image", cover(type, row));
        return b;
    }

    private static String title(int type, JSONObject row) {
        if (type == 4) {
            String d = str(row.getString("detail"));
            return d.length() > 20 ? d.substring(0, 20) + "…" : d;
        }
        return str(row.getString("title"));
    }

    private static String cover(int type, JSONObject row) {
        Store s = store();
        if (type == 4) {
            JSONArray images = row.getJSONArray("images");
            return images == null || images.isEmpty() ? "" : s.image(images.getString(0));
        }
        if (type == 8) {
            return s.image(row.getString("mainImage"));
        }
        return s.image(row.getString("image"));
    }

    private static int authorOf(int type, JSONObject row) {
        if (type == 4) {
            return row.getIntValue("userId");
        }
        if (type == 2 || type == 3) {
            return row.getIntValue("authorId");
        }
        return 0;
    }

    /** 表里的全部行（同一批对象） */
    private static List<JSONObject> rows(String table) {
        JSONArray t = store().table(table);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; i < t.size(); i++) {
            out.add(t.getJSONObject(i));
        }
        return out;
    }

    private static List<JSONObject> rowsOf(String table, int type, int dataId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : store().all(table, "dataId", dataId)) {
            if (row.getIntValue("type") == type) {
                out.add(row);
            }
        }
        return out;
    }

    static int favoriteNum(int type, int id) {
        return rowsOf("favorites", type, id).size();
    }

    static int commentNum(int type, int id) {
        return rowsOf("comments", type, id).size();
    }

    private static JSONObject favoriteRow(int userId, int type, int id) {
        if (userId == 0) {
            return null;
        }
        for (JSONObject f : rowsOf("favorites", type, id)) {
            if (f.getIntValue("userId") == userId) {
                return f;
            }
        }
        return null;
    }

    static boolean hasFavorite(int userId, int type, int id) {
        return favoriteRow(userId, type, id) != null;
    }

    /** 分享信息：标题、文案、链接、图 */
    static JSONObject shareInfo(int type, JSONObject row) {
        int id = row.getIntValue("id");
        String url;
        String content;
        switch (type) {
            case 2:
                url = "http://m.shop.example/native#/nativeSexyTopicDetail/" + id;
                content = str(row.getString("subTitle"));
                break;
            case 3:
                url = "http://m.shop.example/native#/nativeEvaluation/" + id;
                content = str(row.getString("subTitle"));
                break;
            case 4:
                url = "http://m.shop.example/native#/nativeNoteDetail/" + id;
                content = str(row.getString("detail"));
                break;
            case 8:
                url = "http://m.shop.example/native#/albumDetail/" + id;
                content = str(row.getString("description"));
                break;
            default:
                url = "http://m.shop.example/native#/product/" + id;
                content = str(row.getString("shopName"));
                break;
        }
        JSONObject share = new JSONObject(true);
        share.put("title", type == 4 ? "来自" + userName(row.getIntValue("userId")) + "的日记" : title(type, row));
        share.put("content", content.length() > 60 ? content.substring(0, 60) : content);
        share.put("content2", content);
        share.put("url", url);
        share.put("image", cover(type, row));
        share.put("originalImage", cover(type, row));
        return share;
    }

    private static String userName(int userId) {
        JSONObject u = store().find("users", "id", userId);
        return u == null ? "" : str(u.getString("userName"));
    }

    static JSONObject commentItem(JSONObject c) {
        Store s = store();
        JSONObject u = s.find("users", "id", c.getIntValue("userId"));
        int replyId = c.getIntValue("replyUserId");
        JSONObject m = new JSONObject(true);
        m.put("id", c.getIntValue("id"));
        m.put("userId", c.getIntValue("userId"));
        m.put("dataId", c.getIntValue("dataId"));
        m.put("userName", u == null ? "" : str(u.getString("userName")));
        m.put("userAvatar", u == null ? "" : s.image(u.getString("userAvatar")));
        m.put("timestamp", str(c.getString("createDate")));
        m.put("replyUserId", replyId == 0 ? "" : String.valueOf(replyId));
        m.put("replyUsername", replyId == 0 ? "" : userName(replyId));
        m.put("content", str(c.getString("content")));
        return m;
    }

    /** 最新的 max 条评论和总数 */
    static JSONObject commentModel(int type, int id, int max) {
        List<JSONObject> all = Store.newestFirst(rowsOf("comments", type, id), "createDate");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.size() && i < max; i++) {
            list.add(commentItem(all.get(i)));
        }
        JSONObject m = new JSONObject(true);
        m.put("totalCount", all.size());
        m.put("comments", list);
        return m;
    }

    private static String categoryName(int categoryId) {
        JSONObject c = store().find("categories", "id", categoryId);
        return c == null ? "" : str(c.getString("name"));
    }

    /** 首页列表的一条（专题 type 2 或评测 type 3） */
    static JSONObject article(int type, JSONObject row, int viewer) {
        Store s = store();
        int id = row.getIntValue("id");
        JSONObject a = new JSONObject(true);
        a.put("id", id);
        a.put("type", type);
        a.put("status", row.getIntValue("status"));
        a.put("categoryId", row.getIntValue("categoryId"));
        a.put("categoryName", categoryName(row.getIntValue("categoryId")));
        a.put("title", str(row.getString("title")));
        a.put("subtitle", str(row.getString("subTitle")));
        a.put("image", s.image(row.getString("image")));
        a.put("hasFavorite", hasFavorite(viewer, type, id));
        a.put("hasFeatured", row.getBooleanValue("hasFeatured"));
        a.put("hasRecommend", row.getBooleanValue("hasRecommend"));
        a.put("favoriteNum", favoriteNum(type, id));
        a.put("commentNum", commentNum(type, id));
        a.put("shareNum", row.getIntValue("shareNum"));
        a.put("viewNum", row.getIntValue("viewNum"));
        a.put("timestamp", str(row.getString("createDate")));
        a.put("shareInfo", shareInfo(type, row));
        a.put("userInfo", AccountRoutes.card(row.getIntValue("authorId"), viewer));
        a.put("subType", row.getIntValue("subType"));
        a.put("subCHTypeValue", str(row.getString("subCHTypeValue")));
        a.put("subENTypeValue", str(row.getString("subENTypeValue")));
        return a;
    }

    /** 频道的文章：专题和评测一起，从新到旧；频道 0 是全部。每项是 {type, row} */
    private static List<JSONObject> articles(int categoryId) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int type = 2; type <= 3; type++) {
            for (JSONObject row : visible(rows(tableOf(type)))) {
                if (categoryId == 0 || row.getIntValue("categoryId") == categoryId) {
                    JSONObject holder = new JSONObject();
                    holder.put("type", type);
                    holder.put("row", row);
                    holder.put("createDate", row.getString("createDate"));
                    out.add(holder);
                }
            }
        }
        return Store.newestFirst(out, "createDate");
    }

    private static JSONObject articleModel(int categoryId, Req r) {
        List<JSONObject> rows = articles(categoryId);
        JSONArray list = new JSONArray();
        int viewer = r.userId();
        for (Object o : Store.page(rows, r)) {
            JSONObject holder = (JSONObject) o;
            list.add(article(holder.getIntValue("type"), holder.getJSONObject("row"), viewer));
        }
        JSONObject m = new JSONObject(true);
        m.put("page", r.intParam("page", 1));
        m.put("totalCount", rows.size());
        m.put("articles", list);
        return m;
    }

    private static List<JSONObject> sortedBy(List<JSONObject> rows, final String key) {
        List<JSONObject> out = new ArrayList<JSONObject>(rows);
        Collections.sort(out, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.getIntValue(key) - b.getIntValue(key);
            }
        });
        return out;
    }

    private static JSONArray banners(String slot) {
        Store s = store();
        JSONArray list = new JSONArray();
        for (JSONObject b : sortedBy(s.all("banners", "slot", slot), "sort")) {
            JSONObject m = new JSONObject(true);
            m.put("type", b.getIntValue("type"));
            m.put("dataId", b.getIntValue("dataId"));
            m.put("url", str(b.getString("url")));
            m.put("image", s.image(b.getString("image")));
            list.add(m);
        }
        return list;
    }

    private static int categoryParam(Req r) throws Fail {
        int categoryId = r.intParam("categoryId", -1);
        if (categoryId < 0) {
            throw new Fail("缺少参数categoryId");
        }
        if (categoryId != 0) {
            store().get("categories", "id", categoryId, "频道不存在");
        }
        return categoryId;
    }

    // ================================================================ 首页、专题、评测、专辑

    static Object homeContent(Req r) throws Fail {
        Store s = store();
        JSONObject categoryModel = new JSONObject(true);
        categoryModel.put("imageRatio", 1.0f);
        categoryModel.put("categories", categoryRows("categories"));

        JSONObject bannerModel = new JSONObject(true);
        bannerModel.put("imageRatio", 0.5f);
        bannerModel.put("banners", banners("home"));

        JSONArray specials = new JSONArray();
        for (JSONObject a : visible(rows("albums"))) {
            if (a.getBooleanValue("onHome")) {
                JSONObject m = new JSONObject(true);
                m.put("dataId", a.getIntValue("id"));
                m.put("title", str(a.getString("title")));
                m.put("image", s.image(a.getString("mainImage")));
                specials.add(m);
            }
        }
        JSONObject albumBannerModel = new JSONObject(true);
        albumBannerModel.put("imageRatio", 0.75f);
        albumBannerModel.put("banners", specials);

        JSONObject home = new JSONObject(true);
        home.put("categoryModel", categoryModel);
        home.put("bannerModel", bannerModel);
        home.put("albumBannerModel", albumBannerModel);
        home.put("evaluationModel", new JSONObject());
        home.put("articleModel", articleModel(0, r));
        return home;
    }

    static Object articleList(Req r) throws Fail {
        return articleModel(categoryParam(r), r);
    }

    static Object topicList(Req r) throws Fail {
        int categoryId = categoryParam(r);
        Store s = store();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject t : visible(rows("topics"))) {
            if (categoryId == 0 || t.getIntValue("categoryId") == categoryId) {
                rows.add(t);
            }
        }
        JSONArray list = new JSONArray();
        for (Object o : Store.page(Store.newestFirst(rows, "createDate"), r)) {
            JSONObject t = (JSONObject) o;
            JSONObject m = new JSONObject(true);
            m.put("id", t.getIntValue("id"));
            m.put("title", str(t.getString("title")));
            m.put("subTitle", str(t.getString("subTitle")));
            m.put("image", s.image(t.getString("image")));
            m.put("categoryName", categoryName(t.getIntValue("categoryId")));
            m.put("viewNum", t.getIntValue("viewNum"));
            m.put("hasFeatured", t.getBooleanValue("hasFeatured"));
            m.put("hasRecommend", t.getBooleanValue("hasRecommend"));
            list.add(m);
        }
        JSONObject model = new JSONObject(true);
        model.put("page", r.intParam("page", 1));
        model.put("totalCount", rows.size());
        model.put("topics", list);
        return model;
    }

    static Object topicDetail(Req r) throws Fail {
        int id = r.intParam("id", 0);
        JSONObject t = store().find("topics", "id", id);
        if (!isVisible(2, t)) {
            // 没有或已下线：成功但不带 topic，应用显示“还没有内容”
            return noContent();
        }
        int viewer = r.userId();
        JSONObject topic = new JSONObject(true);
        topic.put("id", id);
        topic.put("title", str(t.getString("title")));
        topic.put("subTitle", str(t.getString("subTitle")));
        topic.put("image", store().image(t.getString("image")));
        topic.put("categoryName", categoryName(t.getIntValue("categoryId")));
        topic.put("viewNum", t.getIntValue("viewNum"));
        topic.put("commentNum", commentNum(2, id));
        topic.put("favoriteNum", favoriteNum(2, id));
        topic.put("shareNum", t.getIntValue("shareNum"));
        topic.put("hasFavorite", hasFavorite(viewer, 2, id));
        topic.put("timestamp", str(t.getString("createDate")));
        topic.put("userInfo", AccountRoutes.card(t.getIntValue("authorId"), viewer));
        topic.put("shareInfo", shareInfo(2, t));
        JSONObject m = new JSONObject(true);
        m.put("imageRatio", 0.5f);
        m.put("topic", topic);
        m.put("commentModel", commentModel(2, id, 10));
        return m;
    }

    /** 专题、评测详情里找不到内容时的 model：只有图片比例和空的评论 */
    private static JSONObject noContent() {
        JSONObject comments = new JSONObject(true);
        comments.put("totalCount", 0);
        comments.put("comments", new JSONArray());
        JSONObject m = new JSONObject(true);
        m.put("imageRatio", 0.5f);
        m.put("commentModel", comments);
        return m;
    }

    static Object evaluationDetail(Req r) throws Fail {
        Store s = store();
        int id = r.intParam("id", 0);
        JSONObject e = s.find("evaluations", "id", id);
        if (!isVisible(3, e)) {
            // 没有或已下线：成功但不带 evaluation，应用显示“没有相关内容”
            return noContent();
        }
        int viewer = r.userId();
        JSONArray contents = new JSONArray();
        JSONArray stored = e.getJSONArray("contents");
        if (stored != null) {
            for (int i = 0; i < stored.size(); i++) {
                JSONObject c = stored.getJSONObject(i);
                JSONObject m = new JSONObject(true);
                int type = c.getIntValue("type");
                m.put("type", type);
                m.put("order", c.getIntValue("order"));
                m.put("value", type == 2 ? s.image(c.getString("value")) : str(c.getString("value")));
                m.put("hasPriceRange", c.getBooleanValue("hasPriceRange"));
                m.put("price", c.containsKey("price") ? Store.yuan(c.getIntValue("price")) : "0.00");
                m.put("platformItemId", str(c.getString("platformItemId")));
                m.put("outerItemId", str(c.getString("outerItemId")));
                contents.add(m);
            }
        }
        JSONObject card = AccountRoutes.card(e.getIntValue("authorId"), viewer);
        card.put("score", str(e.getString("score")));
        card.put("summary", str(e.getString("summary")));
        card.put("timestamp", str(e.getString("createDate")));
        JSONObject eva = new JSONObject(true);
        eva.put("id", id);
        eva.put("status", e.getIntValue("status"));
        eva.put("categoryId", e.getIntValue("categoryId"));
        eva.put("title", str(e.getString("title")));
        eva.put("image", s.image(e.getString("image")));
        eva.put("timestamp", str(e.getString("createDate")));
        eva.put("subTitle", str(e.getString("subTitle")));
        eva.put("hasFavorite", hasFavorite(viewer, 3, id));
        eva.put("favoriteNum", favoriteNum(3, id));
        eva.put("commentNum", commentNum(3, id));
        eva.put("shareNum", e.getIntValue("shareNum"));
        eva.put("headContent", str(e.getString("headContent")));
        eva.put("tailContent", str(e.getString("tailContent")));
        eva.put("contents", contents);
        eva.put("userInfo", card);
        eva.put("shareInfo", shareInfo(3, e));
        JSONObject m = new JSONObject(true);
        m.put("imageRatio", 0.5f);
        m.put("evaluation", eva);
        m.put("commentModel", commentModel(3, id, 10));
        return m;
    }

    static Object albumDetail(Req r) throws Fail {
        Store s = store();
        int id = r.intParam("id", 0);
        JSONObject a = s.find("albums", "id", id);
        if (!isVisible(8, a)) {
            // 没有或已下线：成功且没有 model，应用显示“还没有内容”
            return null;
        }
        int viewer = r.userId();
        JSONArray subs = new JSONArray();
        JSONArray items = a.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject sub = subAlbum(items.getJSONObject(i).getIntValue("type"), items.getJSONObject(i).getIntValue("dataId"), viewer);
            if (sub != null) {
                subs.add(sub);
            }
        }
        JSONObject m = new JSONObject(true);
        m.put("id", id);
        m.put("type", a.getIntValue("type"));
        m.put("title", str(a.getString("title")));
        m.put("description", str(a.getString("description")));
        m.put("mainImage", s.image(a.getString("mainImage")));
        m.put("commentNum", commentNum(8, id));
        m.put("favoriteNum", favoriteNum(8, id));
        m.put("shareNum", a.getIntValue("shareNum"));
        m.put("hasFavorite", hasFavorite(viewer, 8, id));
        m.put("shareInfo", shareInfo(8, a));
        m.put("commentModel", commentModel(8, id, 10));
        JSONObject recommendModel = new JSONObject(true);
        recommendModel.put("items", recommends(a.getJSONArray("recommends")));
        m.put("recommendModel", recommendModel);
        m.put("subAlbums", subs);
        return m;
    }

    /** 专辑里的一项：专题、评测、日记取自内容表，商品（type 1）是商城商品（MallItems） */
    private static JSONObject subAlbum(int type, int dataId, int viewer) {
        JSONObject m = new JSONObject(true);
        m.put("type", type);
        m.put("dataId", dataId);
        if (type == 1) {
            JSONObject g = MallItems.item(dataId);
            if (g == null) {
                return null;
            }
            m.put("title", str(g.getString("title")));
            m.put("mainImage", MallItems.mainImage(g));
            m.put("price", Store.yuan(MallItems.minPrice(g)));
            m.put("salesVolume", g.getIntValue("salesVolume"));
            m.put("status", MallItems.status(g));
            return m;
        }
        JSONObject row = content(type, dataId);
        if (row == null || !isVisible(type, row)) {
            return null;
        }
        JSONObject card = AccountRoutes.card(authorOf(type, row), viewer);
        m.put("title", title(type, row));
        m.put("mainImage", cover(type, row));
        m.put("price", "0.00");
        m.put("salesVolume", 0);
        m.put("status", 1);
        m.put("userInfo", card);
        return m;
    }

    /** 推荐项 [{type, id}] → [{id, type, title, image}]，缺的跳过 */
    private static JSONArray recommends(JSONArray refs) {
        JSONArray list = new JSONArray();
        for (int i = 0; refs != null && i < refs.size(); i++) {
            int type = refs.getJSONObject(i).getIntValue("type");
            int id = refs.getJSONObject(i).getIntValue("id");
            JSONObject m = new JSONObject(true);
            m.put("id", id);
            m.put("type", type);
            if (type == 1) {
                JSONObject g = MallItems.item(id);
                if (g == null) {
                    continue;
                }
                m.put("title", str(g.getString("title")));
                m.put("image", MallItems.mainImage(g));
            } else {
                JSONObject row = content(type, id);
                if (row == null || !isVisible(type, row)) {
                    continue;
                }
                m.put("title", title(type, row));
                m.put("image", cover(type, row));
            }
            list.add(m);
        }
        return list;
    }

    // ================================================================ 日记

    static Object bannerList(Req r) throws Fail {
        String slot = r.param("id", "note");
        JSONObject m = new JSONObject(true);
        m.put("imageRatio", 0.4f);
        m.put("banners", banners(slot));
        return m;
    }

    private static JSONArray images(JSONObject note) {
        Store s = store();
        JSONArray out = new JSONArray();
        JSONArray images = note.getJSONArray("images");
        for (int i = 0; images != null && i < images.size(); i++) {
            out.add(s.image(images.getString(i)));
        }
        return out;
    }

    /** 日记（列表里的 DiaryItem，详情的 DiaryInfo 同样的键） */
    static JSONObject diary(JSONObject n, int viewer, int comments) {
        int id = n.getIntValue("id");
        JSONObject m = new JSONObject(true);
        m.put("id", id);
        m.put("status", n.getIntValue("status"));
        m.put("userId", n.getIntValue("userId"));
        m.put("detail", str(n.getString("detail")));
        m.put("publishDate", str(n.getString(n.getIntValue("status") == 3 ? "publishDate" : "createDate")));
        m.put("images", images(n));
        m.put("commentNum", commentNum(4, id));
        m.put("shareNum", n.getIntValue("shareNum"));
        m.put("favoriteNum", favoriteNum(4, id));
        m.put("hasFavorite", hasFavorite(viewer, 4, id));
        m.put("userInfo", AccountRoutes.card(n.getIntValue("userId"), viewer));
        m.put("shareInfo", shareInfo(4, n));
        m.put("commentModel", commentModel(4, id, comments));
        JSONObject recommendModel = new JSONObject(true);
        recommendModel.put("imageRatio", 1.0f);
        recommendModel.put("items", recommends(n.getJSONArray("recommends")));
        m.put("recommendModel", recommendModel);
        return m;
    }

    static Object noteList(Req r) throws Fail {
        List<JSONObject> notes = Store.newestFirst(published(rows("notes")), "publishDate");
        JSONArray list = new JSONArray();
        int viewer = r.userId();
        for (Object o : Store.page(notes, r)) {
            list.add(diary((JSONObject) o, viewer, 3));
        }
        JSONObject m = new JSONObject(true);
        m.put("page", r.intParam("page", 1));
        m.put("totalCount", notes.size());
        m.put("notes", list);
        return m;
    }

    static Object noteDetail(Req r) throws Fail {
        int id = r.intParam("id", 0);
        JSONObject n = store().get("notes", "id", id, "日记不存在");
        int viewer = r.userId();
        int status = n.getIntValue("status");
        if (status != 3 && !(status == 1 && n.getIntValue("userId") == viewer)) {
            throw new Fail("日记不存在");
        }
        return diary(n, viewer, 10);
    }

    /** 自己的草稿：{detail, images} */
    static Object draftDetail(Req r) throws Fail {
        JSONObject me = store().user(r);
        JSONObject n = ownNote(me, r.intParam("id", 0), "草稿不存在");
        if (n.getIntValue("status") != 1) {
            throw new Fail("草稿不存在");
        }
        JSONObject m = new JSONObject(true);
        m.put("id", n.getIntValue("id"));
        m.put("detail", str(n.getString("detail")));
        m.put("images", images(n));
        return m;
    }

    private static JSONObject ownNote(JSONObject me, int id, String failMessage) throws Fail {
        JSONObject n = store().find("notes", "id", id);
        if (n == null || n.getIntValue("userId") != me.getIntValue("id") || n.getIntValue("status") == -1) {
            throw new Fail(failMessage);
        }
        return n;
    }

    /** 写日记：op add 新建，op edit 改自己的草稿；status 1 存草稿，3 发布 */
    static Object saveNote(Req r) throws Fail {
        Store s = store();
        JSONObject me = s.user(r);
        String op = r.require("op");
        int status = r.intParam("status", 0);
        if (status != 1 && status != 3) {
            throw new Fail("参数错误");
        }
        String detail = r.param("description", "").trim();
        JSONArray images = new JSONArray();
        for (String key : r.param("images", "").split(",")) {
            if (!key.trim().isEmpty()) {
                images.add(key.trim());
            }
        }
        if (detail.isEmpty() && images.isEmpty()) {
            throw new Fail("日记内容不能为空");
        }
        JSONObject n;
        if ("add".equals(op)) {
            n = new JSONObject(true);
            n.put("id", s.nextId("notes"));
            n.put("userId", me.getIntValue("id"));
            n.put("shareNum", 0);
            n.put("viewNum", 0);
            n.put("recommends", new JSONArray());
            n.put("createDate", Store.now());
            s.table("notes").add(n);
        } else if ("edit".equals(op)) {
            n = ownNote(me, r.intParam("id", 0), "草稿不存在");
            if (n.getIntValue("status") != 1) {
                throw new Fail("只能修改草稿");
            }
        } else {
            throw new Fail("参数错误");
        }
        n.put("detail", detail);
        n.put("images", images);
        n.put("status", status);
        if (status == 3) {
            n.put("publishDate", Store.now());
        } else {
            n.put("createDate", Store.now());
        }
        return diary(n, me.getIntValue("id"), 10);
    }

    private static JSONObject noteData(List<JSONObject> notes, Req r, String dateKey) {
        Store s = store();
        JSONArray list = new JSONArray();
        for (Object o : Store.page(Store.newestFirst(notes, dateKey), r)) {
            JSONObject n = (JSONObject) o;
            JSONObject m = new JSONObject(true);
            m.put("id", n.getIntValue("id"));
            m.put("image", cover(4, n));
            m.put("detail", str(n.getString("detail")));
            m.put("status", n.getIntValue("status"));
            list.add(m);
        }
        JSONObject m = new JSONObject(true);
        m.put("page", r.intParam("page", 1));
        m.put("totalCount", notes.size());
        m.put("imageRatio", 1.0f);
        m.put("notes", list);
        return m;
    }

    static Object myNotes(Req r) throws Fail {
        JSONObject me = store().user(r);
        int status = r.intParam("status", 3);
        if (status != 1 && status != 3) {
            throw new Fail("参数错误");
        }
        List<JSONObject> notes = withStatus(store().all("notes", "userId", me.getIntValue("id")), status);
        return noteData(notes, r, status == 3 ? "publishDate" : "createDate");
    }

    static Object deleteNote(Req r) throws Fail {
        JSONObject me = store().user(r);
        JSONObject n = ownNote(me, r.intParam("id", 0), "日记不存在");
        n.put("status", -1);
        return null;
    }

    private static int person(Req r) throws Fail {
        int personId = r.intParam("personId", 0);
        store().get("users", "id", personId, "用户不存在");
        return personId;
    }

    static Object spaceNotes(Req r) throws Fail {
        int personId = person(r);
        return noteData(published(store().all("notes", "userId", personId)), r, "publishDate");
    }

    // ================================================================ 我的/他人的评测和专题

    private static JSONObject authored(String table, int authorId, Req r, String listKey) {
        Store s = store();
        List<JSONObject> rows = Store.newestFirst(visible(s.all(table, "authorId", authorId)), "createDate");
        JSONArray list = new JSONArray();
        for (Object o : Store.page(rows, r)) {
            JSONObject row = (JSONObject) o;
            JSONObject m = new JSONObject(true);
            m.put("id", row.getIntValue("id"));
            m.put("title", str(row.getString("title")));
            m.put("image", s.image(row.getString("image")));
            list.add(m);
        }
        JSONObject m = new JSONObject(true);
        m.put("page", r.intParam("page", 1));
        m.put("totalCount", rows.size());
        m.put(listKey, list);
        return m;
    }

    static Object myEvaluations(Req r) throws Fail {
        return authored("evaluations", store().user(r).getIntValue("id"), r, "evaluations");
    }

    static Object spaceEvaluations(Req r) throws Fail {
        return authored("evaluations", person(r), r, "evaluations");
    }

    static Object myTopics(Req r) throws Fail {
        return authored("topics", store().user(r).getIntValue("id"), r, "topics");
    }

    static Object spaceTopics(Req r) throws Fail {
        return authored("topics", person(r), r, "topics");
    }

    // ================================================================ 评论

    private static int typeParam(Req r) throws Fail {
        int type = r.intParam("type", 0);
        if (tableOf(type) == null) {
            throw new Fail("参数错误");
        }
        return type;
    }

    static Object commentList(Req r) throws Fail {
        int type = typeParam(r);
        int dataId = r.intParam("dataId", 0);
        if (content(type, dataId) == null) {
            throw new Fail("内容不存在");
        }
        List<JSONObject> rows = Store.newestFirst(rowsOf("comments", type, dataId), "createDate");
        JSONArray list = new JSONArray();
        for (Object o : Store.page(rows, r)) {
            list.add(commentItem((JSONObject) o));
        }
        JSONObject m = new JSONObject(true);
        m.put("page", r.intParam("page", 1));
        m.put("totalCount", rows.size());
        m.put("comments", list);
        return m;
    }

    /** 发评论：内容的作者收到 type 1 消息，被回复的人收到 type 2 消息 */
    static Object comment(Req r) throws Fail {
        Store s = store();
        JSONObject me = s.user(r);
        int userId = me.getIntValue("id");
        int type = typeParam(r);
        int dataId = r.intParam("dataId", 0);
        JSONObject row = content(type, dataId);
        if (!isVisible(type, row)) {
            throw new Fail("内容不存在");
        }
        String text = r.param("content", "").strip();
        if (text.isEmpty()) {
            throw new Fail("评论内容不能为空");
        }
        int replyId = r.intParam("replyId", 0);
        if (replyId != 0) {
            s.get("users", "id", replyId, "回复的用户不存在");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", s.nextId("comments"));
        c.put("type", type);
        c.put("dataId", dataId);
        c.put("userId", userId);
        c.put("replyUserId", replyId);
        c.put("content", text);
        c.put("createDate", Store.now());
        s.table("comments").add(c);
        int owner = authorOf(type, row);
        if (owner != replyId) {
            AccountRoutes.message(owner, 1, userId, text, type, dataId);
        }
        if (replyId != 0) {
            AccountRoutes.message(replyId, 2, userId, text, type, dataId);
        }
        JSONObject m = new JSONObject(true);
        m.put("comment", commentItem(c));
        return m;
    }

    // ================================================================ 收藏

    static Object favorite(Req r) throws Fail {
        Store s = store();
        JSONObject me = s.user(r);
        int userId = me.getIntValue("id");
        int type = typeParam(r);
        int dataId = r.intParam("dataId", 0);
        String op = r.require("op");
        JSONObject f = favoriteRow(userId, type, dataId);
        if ("add".equals(op)) {
            if (!isVisible(type, content(type, dataId))) {
                throw new Fail("内容不存在");
            }
            if (f == null) {
                f = new JSONObject(true);
                f.put("id", s.nextId("favorites"));
                f.put("userId", userId);
                f.put("type", type);
                f.put("dataId", dataId);
                f.put("createDate", Store.now());
                s.table("favorites").add(f);
            }
            return null;
        }
        if ("cancel".equals(op)) {
            if (f != null) {
                s.table("favorites").remove(f);
            }
            return null;
        }
        throw new Fail("参数错误");
    }

    static Object favoriteList(Req r) throws Fail {
        return favorites(store().user(r).getIntValue("id"), r);
    }

    static Object spaceFavoriteList(Req r) throws Fail {
        return favorites(person(r), r);
    }

    /** {favorites:[{timestamp, item|topic|evaluation|note|album:{id,title,image,status,...}}]} */
    private static JSONObject favorites(int userId, Req r) throws Fail {
        Store s = store();
        int type = typeParam(r);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject f : s.all("favorites", "userId", userId)) {
            if (f.getIntValue("type") == type) {
                rows.add(f);
            }
        }
        Store.newestFirst(rows, "createDate");
        JSONArray list = new JSONArray();
        for (Object o : Store.page(rows, r)) {
            JSONObject f = (JSONObject) o;
            int dataId = f.getIntValue("dataId");
            JSONObject row = content(type, dataId);
            JSONObject data = new JSONObject(true);
            data.put("id", dataId);
            data.put("title", row == null ? "" : title(type, row));
            data.put("image", row == null ? "" : cover(type, row));
            if (type == 1) {
                data.put("price", row == null ? "0.00" : Store.yuan(row.getIntValue("price")));
                data.put("status", row != null && row.getIntValue("status") == 1 ? 1 : -3);
            } else {
                data.put("status", isVisible(type, row) ? 1 : -1);
            }
            if (type == 4 && row != null) {
                data.put("detail", str(row.getString("detail")));
            }
            JSONObject item = new JSONObject(true);
            item.put("timestamp", str(f.getString("createDate")));
            item.put(favoriteKey(type), data);
            list.add(item);
        }
        JSONObject m = new JSONObject(true);
        m.put("page", r.intParam("page", 1));
        m.put("totalCount", rows.size());
        m.put("favorites", list);
        return m;
    }

    private static String favoriteKey(int type) {
        switch (type) {
            case 1:
                return "item";
            case 2:
                return "topic";
            case 3:
                return "evaluation";
            case 4:
                return "note";
            default:
                return "album";
        }
    }

    // ================================================================ 计数和阅读日志

    /** action 2：分享数 +1（type 1 是商品页 SnapGoodsInfoActivity 分享的商城商品） */
    static Object counter(Req r) throws Fail {
        int type = typeParam(r);
        int dataId = r.intParam("dataId", 0);
        JSONObject row = type == 1 ? MallItems.item(dataId) : content(type, dataId);
        if (row == null) {
            throw new Fail("内容不存在");
        }
        if (r.intParam("action", 0) != 2) {
            throw new Fail("参数错误");
        }
        row.put("shareNum", row.getIntValue("shareNum") + 1);
        return null;
    }

    /** 记下阅读事件；详情页的事件给内容的阅读数 +1 */
    static Object eventLog(Req r) throws Fail {
        Store s = store();
        String eventId = r.require("eventId");
        JSONObject e = new JSONObject(true);
        e.put("id", s.nextId("eventLogs"));
        e.put("eventId", eventId);
        e.put("dataId", r.param("dataId", ""));
        e.put("userId", r.userId());
        e.put("uuid", r.param("uuid", ""));
        e.put("du", r.param("du", ""));
        e.put("createDate", Store.now());
        s.table("eventLogs").add(e);
        int type = 0;
        if ("E_DETAIL_TOPIC".equals(eventId)) {
            type = 2;
        } else if ("E_DETAIL_EVAL".equals(eventId)) {
            type = 3;
        } else if ("E_DETAIL_NOTE".equals(eventId)) {
            type = 4;
        } else if ("E_DETAIL_ALBUM".equals(eventId)) {
            type = 8;
        }
        JSONObject row = type == 0 ? null : content(type, r.intParam("dataId", 0));
        if (row != null) {
            row.put("viewNum", row.getIntValue("viewNum") + 1);
        }
        return null;
    }

    // ================================================================ 旧的好物目录

    static Object itemCategories(Req r) throws Fail {
        JSONObject m = new JSONObject(true);
        m.put("categories", categoryRows("itemCategories"));
        return m;
    }

    /** 频道表或好物目录表按 sort 排好的各行：id、name 和选中、未选中时的图 */
    private static JSONArray categoryRows(String table) {
        Store s = store();
        JSONArray list = new JSONArray();
        for (JSONObject c : sortedBy(rows(table), "sort")) {
            JSONObject m = new JSONObject(true);
            m.put("id", c.getIntValue("id"));
            m.put("name", str(c.getString("name")));
            m.put("selectedImage", s.image(c.getString("selectedImage")));
            m.put("unselectedImage", s.image(c.getString("unselectedImage")));
            list.add(m);
        }
        return list;
    }

    /** 好物的评测人卡片：评分、短评、优缺点 */
    private static JSONObject reviewer(JSONObject item, int viewer) {
        JSONObject card = AccountRoutes.card(item.getIntValue("reviewerId"), viewer);
        card.put("score", str(item.getString("score")));
        card.put("content", str(item.getString("review")));
        card.put("timestamp", str(item.getString("createDate")));
        card.put("summary", str(item.getString("summary")));
        JSONArray merits = item.getJSONArray("merits");
        JSONArray defects = item.getJSONArray("defects");
        card.put("merits", merits == null ? new JSONArray() : merits);
        card.put("defects", defects == null ? new JSONArray() : defects);
        card.put("steps", new JSONArray());
        return card;
    }

    static Object itemList(Req r) throws Fail {
        Store s = store();
        int categoryId = r.intParam("categoryId", 0);
        s.get("itemCategories", "id", categoryId, "分类不存在");
        List<JSONObject> rows = Store.newestFirst(s.all("items", "categoryId", categoryId), "createDate");
        int viewer = r.userId();
        JSONArray list = new JSONArray();
        for (Object o : Store.page(rows, r)) {
            JSONObject it = (JSONObject) o;
            int id = it.getIntValue("id");
            JSONObject m = new JSONObject(true);
            m.put("id", id);
            m.put("status", it.getIntValue("status"));
            m.put("categoryId", categoryId);
            m.put("title", str(it.getString("title")));
            m.put("image", s.image(it.getString("image")));
            m.put("hasFavorite", hasFavorite(viewer, 1, id));
            m.put("favoriteNum", favoriteNum(1, id));
            m.put("commentNum", commentNum(1, id));
            m.put("shareNum", it.getIntValue("shareNum"));
            m.put("evaluation", reviewer(it, viewer));
            m.put("shareInfo", shareInfo(1, it));
            list.add(m);
        }
        JSONObject m = new JSONObject(true);
        m.put("categoryId", categoryId);
        m.put("imageRatio", "1.0");
        m.put("page", r.intParam("page", 1));
        m.put("totalCount", rows.size());
        m.put("items", list);
        return m;
    }

    static Object itemDetail(Req r) throws Fail {
        Store s = store();
        int id = r.intParam("id", 0);
        JSONObject it = s.get("items", "id", id, "商品不存在");
        int viewer = r.userId();
        JSONArray comments = new JSONArray();
        for (JSONObject c : Store.newestFirst(rowsOf("comments", 1, id), "createDate")) {
            comments.add(commentItem(c));
        }
        JSONObject g = new JSONObject(true);
        g.put("id", id);
        g.put("status", it.getIntValue("status"));
        g.put("categoryId", it.getIntValue("categoryId"));
        g.put("title", str(it.getString("title")));
        g.put("image", s.image(it.getString("image")));
        g.put("itemUrl", str(it.getString("itemUrl")));
        g.put("price", Store.yuan(it.getIntValue("price")));
        g.put("originalPrice", Store.yuan(it.getIntValue("originalPrice")));
        g.put("hasPriceRange", it.getBooleanValue("hasPriceRange"));
        g.put("quantity", it.getIntValue("quantity"));
        g.put("volume", it.getIntValue("volume"));
        g.put("flashSale", false);
        g.put("shopName", str(it.getString("shopName")));
        g.put("hasFavorite", hasFavorite(viewer, 1, id));
        g.put("favoriteNum", favoriteNum(1, id));
        g.put("commentNum", comments.size());
        g.put("shareNum", it.getIntValue("shareNum"));
        g.put("outerItemId", str(it.getString("outerItemId")));
        g.put("evaluation", reviewer(it, viewer));
        g.put("shareInfo", shareInfo(1, it));
        g.put("comments", comments);
        g.put("recommendItems", new JSONArray());
        JSONObject m = new JSONObject(true);
        m.put("imageRatio", 1.0f);
        m.put("item", g);
        return m;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }
}
