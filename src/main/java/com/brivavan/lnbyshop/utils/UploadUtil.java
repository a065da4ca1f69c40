/*
 * Uploads one file, plus optional text fields, as a multipart/form-data POST. Progress is reported
 * through OnUploadProcessListener: first initUpload with the file size, then onUploadProcess with
 * the running byte count, then onUploadDone with one of the three result codes. The static start
 * method does the work for both this singleton's uploadFile and UploadNumUtil, each with its own
 * listener. Because callbacks arrive off the main thread, a listener must post any UI work to the
 * main thread itself. The time taken by the last finished request is kept in a static field.
 */
package com.brivavan.lnbyshop.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data POST，每次上传在新的子线程中进行，结果在该子线程回调
 */
public class UploadUtil {

    /**
     * Result codes passed as onUploadDone's first argument. An HTTP status is never passed there;
     * it appears only inside the failure message.
     */
    public static final int UPLOAD_SUCCESS_CODE = 1;
    /**
     * Reported only when filePath is not a regular file. In that case no connection is made and no
     * other callback fires.
     */
    public static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
    /**
     * Used for every failure after the file check, whether a non-200 status or any exception.
     */
    public static final int UPLOAD_SERVER_ERROR_CODE = 3;

    private static UploadUtil uploadUtil;
    /**
     * Shared by all uploads. Whichever upload finishes last overwrites it, and an upload refused
     * for a missing file leaves it unchanged.
     */
    private static int requestTime = 0;
    private OnUploadProcessListener onUploadProcessListener;

    /**
     * Lazily created once; synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized UploadUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    /**
     * The listener field is read here, at call time, so replacing it later does not redirect an
     * upload that is already running.
     */
    public void uploadFile(String filePath, String fileKey, String requestURL, Map<String, String> param) {
        start(filePath, fileKey, requestURL, param, onUploadProcessListener);
    }

    /**
     * Package-private so UploadNumUtil can run uploads with its own adapter listener without
     * touching this singleton's field.
     */
    static void start(final String filePath, final String fileKey, final String requestURL,
                      final Map<String, String> param, final OnUploadProcessListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                toUploadFile(filePath, fileKey, requestURL, param, listener);
            }
        }).start();
    }

    private static void toUploadFile(String filePath, String fileKey, String requestURL,
                                     Map<String, String> param, OnUploadProcessListener listener) {
        File file = new File(filePath);
        // isFile is false for a missing path and for a directory alike.
        if (!file.isFile()) {
            listener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
            return;
        }
        // Timing starts after the file check, so requestTime covers connecting, sending and
        // reading the reply.
        long startTime = System.currentTimeMillis();
        // Starts as the failure code; only a 200 reply whose body was fully read changes it to
        // success.
        int code = UPLOAD_SERVER_ERROR_CODE;
        String message;
        try {
            // A fresh random boundary for each upload, so no two requests share one.
            String boundary = UUID.randomUUID().toString();
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            StringBuilder sb = new StringBuilder();
            // A null param means the file is the only part. A null value is sent as an empty field
            // rather than the text null.
            if (param != null) {
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    // Each field becomes its own part: a boundary line, a Content-Disposition line
                    // with the key, a blank line, then the value and CRLF. For {uid=7} that is
                    // --boundary, name="uid", a blank line, then 7.
                    sb.append("--").append(boundary).append("\r\n")
                            .append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
                            .append(entry.getValue() == null ? "" : entry.getValue()).append("\r\n");
                }
            }
            // The file part's header is written together with the fields. The file bytes follow
            // directly after its blank line, so nothing may be inserted between them.
            sb.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(fileKey)
                    .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                    .append("Content-Type: application/octet-stream\r\n\r\n");
            OutputStream out = conn.getOutputStream();
            // UTF-8 keeps non-ASCII field values and file names intact. All headers are sent
            // before the first file byte is read.
            out.write(sb.toString().getBytes("UTF-8"));
            // Reported once, after the headers are written and before the first file byte.
            listener.initUpload((int) file.length());
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n, size = 0;
            // Copies in chunks of up to 4096 bytes, and size is the running total. For example, a
            // 10000-byte file usually reports 4096, 8192 and then 10000.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                size += n;
                listener.onUploadProcess(size);
            }
            in.close();
            // The leading CRLF ends the file content, and the boundary followed by -- marks the
            // last part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            // This call waits for the server's reply, so the request is complete only once it
            // returns.
            int status = conn.getResponseCode();
            // Only exactly 200 counts as success; any other code, such as 201, falls into the
            // failure branch.
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream body = conn.getInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // buf and n are reused for the reply. The whole body is gathered before decoding,
                // so multi-byte UTF-8 characters split across reads stay intact.
                while ((n = body.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
                body.close();
                code = UPLOAD_SUCCESS_CODE;
                // On success, the message is the server's raw reply body, left for the listener to
                // parse.
                message = bytes.toString("UTF-8");
            } else {
                // For example, a 500 reply gives code 3 and a message ending in code=500.
                message = "上传失败：code=" + status;
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = "上传失败：error=" + e;
        }
        // Stored in whole seconds, truncated, so 2500 ms is stored as 2. It is set before
        // onUploadDone, so the listener can already read it there.
        requestTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
        listener.onUploadDone(code, message);
    }

    /**
     * 最近一次上传耗时（秒）
     */
    public static int getRequestTime() {
        return requestTime;
    }

    /**
     * onUploadProcess receives the cumulative byte count, not the size of each chunk.
     */
    public interface OnUploadProcessListener {
        void onUploadDone(int responseCode, String message);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }
}
