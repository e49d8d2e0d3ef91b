/*
 * 后端替身（代替商城的后端服务）的一部分：业务规则不满足时抛出，
 * 核心把它答成 {"code":"fail","message":<message>}。
 */
package backend;

public class Fail extends Exception {

    public Fail(String message) {
        super(message);
    }
}
