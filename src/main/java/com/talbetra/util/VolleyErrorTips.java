/*
 * Turns a Volley error into a short Toast message in Chinese. A null error, an error without a
 * network response, and each listed status code each get their own text. Codes 900 to 903 lie
 * outside the standard HTTP status codes, yet each has its own message here. Any other status
 * shows the unknown-error text.
 */
package com.talbetra.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class VolleyErrorTips {

    public static final String HTTP_0 = "其他错误";
    public static final String HTTP_1 = "";
    public static final String HTTP_404 = "404错误,请求链接无效";
    public static final String HTTP_500 = "网络500错误,服务器端程序出错";
    public static final String HTTP_900 = "网络传输协议出错";
    public static final String HTTP_901 = "连接超时";
    public static final String HTTP_902 = "网络中断";
    public static final String HTTP_903 = "网络数据流传输出错";
    public static final String HTTP_UNKONW = "未知的错误";

    /**
     * Every branch shows exactly one LENGTH_SHORT Toast, so like any Toast it must be called on a
     * thread that has a Looper, normally the main thread.
     */
    public static void ShowError(final Context context, final VolleyError error){
        if(error == null){
            Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
        }else {
            // Volley leaves networkResponse null when no HTTP response arrived, so that case gets
            // its own can't-connect message rather than a status text.
            NetworkResponse response = error.networkResponse;
            if (response == null) {
                //no status code
                Toast.makeText(context, "无法连接服务器",Toast.LENGTH_SHORT).show();
            } else {
                // Status 0 and any code not listed, such as 401 or 503, fall through to the
                // default unknown-error message.
                switch(response.statusCode){
                    case 404://client error
                        Toast.makeText(context, HTTP_404, Toast.LENGTH_SHORT).show();
                        break;
                    case 500://server error
                        Toast.makeText(context, HTTP_500, Toast.LENGTH_SHORT).show();
                        break;
                    case 900://faked http_code
                        Toast.makeText(context, HTTP_900, Toast.LENGTH_SHORT).show();
                        break;
                    case 901://faked http_code
                        Toast.makeText(context, HTTP_901, Toast.LENGTH_SHORT).show();
                        break;
                    case 902://faked http_code
                        Toast.makeText(context, HTTP_902,Toast.LENGTH_SHORT).show();
                        break;
                    case 903://faked http_code
                        Toast.makeText(context, HTTP_903, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(context, HTTP_UNKONW, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
