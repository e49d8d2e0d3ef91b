/*
 * 后端替身（代替商城的后端服务）的一部分：WebView 打开的 m.*.example 网页。
 * /、/native 和 /native/index.html 是单页应用：路由在 '#' 之后，不会发到服务器，所以页面带上各内容的标题和正文，
 * 由脚本按 location.hash 显示（专题 /nativeSexyTopicDetail/{id}、评测 /nativeEvaluation/{id}、
 * 日记 /nativeNoteDetail/{id}、专辑 /albumDetail/{id}，以及表 pages 里 path 以 '#' 开头的行，如 #/distributorQRCode），
 * 路由后的 inviteCode 参数显示为邀请码，并给出应用拦截的页内路由链接（#/comment、
 * #/userCenter/{id}，以及收录该内容的专辑和专辑里其他专题、评测的 #/albumDetail/{id}、#/sexyTopicDetail/{id}、#/evaluation/{id}）。
 * 没有路由时显示表 pages 里同一路径的 {title, content}（分享用的 /）；
 * 其余路径（如横幅里的 /h5/*.html）取表 pages 的这一行。
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.charset.StandardCharsets;

final class Pages {

    private Pages() {
    }

    static HttpWire.Reply page(Req req) {
        synchronized (Backend.store()) {
            return pageOf(req);
        }
    }

    private static HttpWire.Reply pageOf(Req req) {
        String path = req.path();
        JSONObject row = Backend.store().find("pages", "path", path);
        if (path.equals("/") || path.equals("/native") || path.equals("/native/") || path.equals("/native/index.html")) {
            return html(200, spa(row == null ? entry("内容详情", "", 0) : entry(row.getString("title"), row.getString("content"), 0)));
        }
        if (row != null) {
            return html(200, simple(row.getString("title"), row.getString("content")));
        }
        return html(404, simple("页面不存在", "没有这个页面：" + path));
    }

    private static HttpWire.Reply html(int status, String text) {
        return new HttpWire.Reply(status, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static String simple(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title></head><body>"
                + "<h1>" + esc(title) + "</h1><p>" + esc(content) + "</p></body></html>";
    }

    /** 单页应用：路由 → {title, text, userId}；没有路由时显示 home */
    private static String spa(JSONObject home) {
        Store store = Backend.store();
        JSONObject routes = new JSONObject(true);
        JSONArray topics = store.table("topics");
        for (int i = 0; i < topics.size(); i++) {
            JSONObject t = topics.getJSONObject(i);
            routes.put("/nativeSexyTopicDetail/" + t.getIntValue("id"),
                    entry(t.getString("title"), t.getString("content"), t.getIntValue("authorId"))
                            .fluentPut("links", related(2, t.getIntValue("id"))));
        }
        JSONArray evas = store.table("evaluations");
        for (int i = 0; i < evas.size(); i++) {
            JSONObject e = evas.getJSONObject(i);
            StringBuilder text = new StringBuilder(str(e.getString("headContent")));
            JSONArray contents = e.getJSONArray("contents");
            if (contents != null) {
                for (int j = 0; j < contents.size(); j++) {
                    JSONObject c = contents.getJSONObject(j);
                    if (c.getIntValue("type") == 1) {
                        text.append("\n").append(str(c.getString("value")));
                    }
                }
            }
            text.append("\n").append(str(e.getString("tailContent")));
            routes.put("/nativeEvaluation/" + e.getIntValue("id"),
                    entry(e.getString("title"), text.toString().trim(), e.getIntValue("authorId"))
                            .fluentPut("links", related(3, e.getIntValue("id"))));
        }
        JSONArray notes = store.table("notes");
        for (int i = 0; i < notes.size(); i++) {
            JSONObject n = notes.getJSONObject(i);
            if (n.getIntValue("status") == 3) {
                JSONObject u = store.find("users", "id", n.getIntValue("userId"));
                String name = u == null ? "" : str(u.getString("userName"));
                routes.put("/nativeNoteDetail/" + n.getIntValue("id"),
                        entry(name + "的日记", n.getString("detail"), n.getIntValue("userId")));
            }
        }
        JSONArray albums = store.table("albums");
        for (int i = 0; i < albums.size(); i++) {
            JSONObject a = albums.getJSONObject(i);
            routes.put("/albumDetail/" + a.getIntValue("id"), entry(a.getString("title"), a.getString("description"), 0)
                    .fluentPut("links", itemLinks(a.getJSONArray("items"), 0, 0)));
        }
        JSONArray pages = store.table("pages");
        for (int i = 0; i < pages.size(); i++) {
            JSONObject p = pages.getJSONObject(i);
            if (p.getString("path").startsWith("#")) {
                routes.put(p.getString("path").substring(1), entry(p.getString("title"), p.getString("content"), 0));
            }
        }
        String data = JSON.toJSONString(routes, SerializerFeature.DisableCircularReferenceDetect).replace("</", "<\\/");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(home.getString("title")) + "</title></head><body>"
                + "<h1 id=\"title\">" + esc(home.getString("title")) + "</h1>"
                + "<div id=\"text\" style=\"white-space:pre-wrap\">" + esc(home.getString("text")) + "</div><p id=\"code\"></p>"
                + "<p><a id=\"comment\" href=\"#/comment\">查看评论</a> <a id=\"author\" href=\"#/mine\">作者主页</a></p>"
                + "<div id=\"links\"></div>"
                + "<script>var PAGES=" + data + ";"
                + "function show(){var h=location.hash.replace(/^#/,'');var q=h.indexOf('?');if(q>=0){h=h.substring(0,q);}"
                + "var p=PAGES[h];if(!p){return;}document.title=p.title;"
                + "var c=/[?&]inviteCode=([^&]*)/.exec(location.hash);"
                + "document.getElementById('code').textContent=c?'邀请码：'+decodeURIComponent(c[1]):'';"
                + "document.getElementById('title').textContent=p.title;"
                + "document.getElementById('text').textContent=p.text;"
                + "document.getElementById('author').href=p.userId?'#/userCenter/'+p.userId:'#/mine';"
                + "var l=document.getElementById('links');l.innerHTML='';(p.links||[]).forEach(function(k){"
                + "var a=document.createElement('a');a.href=k.href;a.textContent=k.text;l.appendChild(a);"
                + "l.appendChild(document.createElement('br'));});}"
                + "window.onhashchange=show;show();</script></body></html>";
    }

    /** 收录这篇专题（2）或评测（3）的专辑，和专辑里的其他专题、评测：页内路由链接 {text, href} */
    private static JSONArray related(int type, int id) {
        JSONArray links = new JSONArray();
        JSONArray albums = Backend.store().table("albums");
        for (int i = 0; i < albums.size(); i++) {
            JSONObject a = albums.getJSONObject(i);
            JSONArray items = a.getJSONArray("items");
            boolean holds = false;
            for (int j = 0; items != null && j < items.size(); j++) {
                holds |= items.getJSONObject(j).getIntValue("type") == type && items.getJSONObject(j).getIntValue("dataId") == id;
            }
            if (holds && a.getIntValue("status") == 1) {
                links.add(link("专辑：" + str(a.getString("title")), "#/albumDetail/" + a.getIntValue("id")));
                links.addAll(itemLinks(items, type, id));
            }
        }
        return links;
    }

    /** 专辑里的专题、评测（不含 skipType/skipId 这一项）的链接 */
    private static JSONArray itemLinks(JSONArray items, int skipType, int skipId) {
        JSONArray links = new JSONArray();
        for (int j = 0; items != null && j < items.size(); j++) {
            int type = items.getJSONObject(j).getIntValue("type");
            int id = items.getJSONObject(j).getIntValue("dataId");
            JSONObject row = Backend.store().find(type == 2 ? "topics" : "evaluations", "id", id);
            if ((type == 2 || type == 3) && !(type == skipType && id == skipId) && row != null && row.getIntValue("status") == 1) {
                links.add(link((type == 2 ? "专题：" : "评测：") + str(row.getString("title")),
                        (type == 2 ? "#/sexyTopicDetail/" : "#/evaluation/") + id));
            }
        }
        return links;
    }

    private static JSONObject link(String text, String href) {
        JSONObject l = new JSONObject(true);
        l.put("text", text);
        l.put("href", href);
        return l;
    }

    private static JSONObject entry(String title, String text, int userId) {
        JSONObject e = new JSONObject(true);
        e.put("title", str(title));
        e.put("text", str(text));
        e.put("userId", userId);
        return e;
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String esc(String s) {
        return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
