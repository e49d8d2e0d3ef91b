package backend;

/**
 * 后端替身（DESIGN.md §3.1，代替商城的后端服务）的一部分：业务规则不满足时抛出，
 * 核心把它答成 {"code":"fail","message":<message>}。
 */
public class Fail extends Exception {

    public Fail(String message) {
        super(message);
    }
}
