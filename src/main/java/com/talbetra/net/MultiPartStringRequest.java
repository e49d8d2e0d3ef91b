/*
 * Volley request that sends text fields and files as one multipart/form-data body and delivers the
 * response as a string. Subclasses supply the parts by overriding getStringUploads and
 * getFileUploads. getBody asks for both maps, writes one part per text entry and then one per
 * file, each opened by the boundary line, and finishes with the closing boundary. Response bytes
 * are decoded with the charset named in the headers and handed to the listener passed to the
 * constructor.
 */
package com.talbetra.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文本和文件一起提交的 multipart/form-data 请求，返回字符串。
 * 子类覆盖 getStringUploads()（文本字段）和 getFileUploads()（文件，值为 File）。
 */
public class MultiPartStringRequest extends Request<String> {

    /**
     * Computed once when the class loads, so every request in this process shares it; the header
     * from getBodyContentType and the delimiters in getBody must carry this same value for the
     * server to split the parts.
     */
    private static final String BOUNDARY = "----TordetraFormBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";
    private static final String CHARSET = "UTF-8";

    private final Response.Listener<String> mListener;

    public MultiPartStringRequest(int method, String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    /**
     * 文本字段
     */
    public Map<String, String> getStringUploads() {
        return new HashMap<String, String>();
    }

    /**
     * 文件字段，值为 File
     */
    public Map<String, ?> getFileUploads() {
        // getBody casts each value to File, so an overriding map must hold File values.
        return new HashMap<String, File>();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            Map<String, String> strings = getStringUploads();
            if (strings != null) {
                for (Map.Entry<String, String> entry : strings.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(BOUNDARY).append(LINE_END);
                    // A text part with key name and value Tom consists of the boundary line, a
                    // Content-Disposition header naming "name", the text/plain type line, an empty
                    // line, and then Tom.
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                    sb.append(LINE_END);
                    sb.append(entry.getValue()).append(LINE_END);
                    bos.write(sb.toString().getBytes(CHARSET));
                }
            }
            Map<String, ?> files = getFileUploads();
            if (files != null) {
                for (Map.Entry<String, ?> entry : files.entrySet()) {
                    // The file's own name is sent as filename, and its bytes follow as
                    // application/octet-stream.
                    File file = (File) entry.getValue();
                    StringBuilder sb = new StringBuilder();
                    sb.append("--").append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
                    sb.append("Content-Type: application/octet-stream").append(LINE_END);
                    sb.append(LINE_END);
                    bos.write(sb.toString().getBytes(CHARSET));
                    // The file is copied into the in-memory body, so the whole upload sits in
                    // memory before it is sent.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            bos.write(buffer, 0, len);
                        }
                    } finally {
                        in.close();
                    }
                    // The CRLF after the file bytes ends the part before the next boundary line.
                    bos.write(LINE_END.getBytes(CHARSET));
                }
            }
            // The closing delimiter is the boundary followed by two dashes.
            bos.write(("--" + BOUNDARY + "--" + LINE_END).getBytes(CHARSET));
        } catch (IOException e) {
            // getBody may throw only AuthFailureError, so read and encoding failures are wrapped
            // in it.
            throw new AuthFailureError("组装上传内容失败", e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the header names one Java does not
            // support.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
