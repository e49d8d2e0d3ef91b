/*
 * 后端替身（代替商城的后端服务）的一部分：一个接口路径的处理。
 * 返回的对象就是 model：JSONObject、JSONArray、String、Number、Boolean 或 null（null 时没有 "model" 键）。
 */
package backend;

public interface Route {

    Object handle(Req req) throws Fail;
}
