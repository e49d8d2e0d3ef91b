/*
 * Splits the alipay result string into key={value} pairs and keeps the resultStatus and result
 * values, ignoring any other key. A null input leaves both fields null.
 */
package com.tordetra.alipay;

/**
 * 支付宝 PayTask.pay 返回结果的解析：
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        int pos = 0;
        while (pos < rawResult.length()) {
            int eq = rawResult.indexOf("={", pos);
            if (eq < 0) {
                break;
            }
            String key = rawResult.substring(pos, eq);
            // For "resultStatus={9000};memo={};result={ok}", the key "resultStatus" ends at index
            // 12, the value runs from 14 to the "}" at 18 giving "9000", and scanning resumes at
            // 20. The last pair has no "};", so its end is the final "}". A value that itself
            // contains "};" is cut off there.
            int end = rawResult.indexOf("};", eq);
            if (end < 0) {
                end = rawResult.lastIndexOf("}");
            }
            if (end < eq + 2) {
                break;
            }
            String value = rawResult.substring(eq + 2, end);
            if ("resultStatus".equals(key)) {
                resultStatus = value;
            } else if ("result".equals(key)) {
                result = value;
            }
            pos = end + 2;
        }
    }

    /**
     * 9000 成功，8000 处理中，其他为失败
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
