// Stand-in for the Alipay SDK's PayTask (plain billing stand-in: answers as a user who cancels, nothing is paid)
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * 支付结果码：默认 6001（用户取消，未付款）。只有测试代码可以改成 "9000"（付款成功）。
     */
    public static volatile String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * 返回形如 resultStatus={6001};memo={用户取消};result={} 的结果串。
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = testResultStatus;
        String memo = "6001".equals(status) ? "用户取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
