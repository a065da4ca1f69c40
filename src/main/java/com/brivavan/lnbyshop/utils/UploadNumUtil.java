/*
 * Runs a multipart upload through UploadUtil.start and tags the completion callback with a
 * caller-chosen integer. This lets one listener tell apart several uploads running at once.
 * Progress and initial-size callbacks pass through untagged. The single lazily created instance
 * holds the listener.
 */
package com.brivavan.lnbyshop.utils;

import java.util.Map;

/**
 * 与 UploadUtil 相同的上传，回调时带回本次上传的 who
 */
public class UploadNumUtil {

    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    private static UploadNumUtil uploadUtil;
    private OnUploadProcessListener onUploadProcessListener;

    /**
     * Synchronized, so two threads calling it for the first time cannot create two instances.
     */
    public static synchronized UploadNumUtil getInstance() {
        if (uploadUtil == null) {
            uploadUtil = new UploadNumUtil();
        }
        return uploadUtil;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
        this.onUploadProcessListener = onUploadProcessListener;
    }

    public void uploadFile(String filePath, String fileKey, String requestURL, Map<String, String> param, final int who) {
        // The listener is read once per call, so a listener set later does not redirect uploads
        // already started.
        final OnUploadProcessListener listener = onUploadProcessListener;
        UploadUtil.start(filePath, fileKey, requestURL, param, new UploadUtil.OnUploadProcessListener() {
            @Override
            public void onUploadDone(int responseCode, String message) {
                // who is captured per call. For example, uploads started with 0 and 1 report
                // onUploadDone(…, 0) and onUploadDone(…, 1) in whichever order they finish.
                listener.onUploadDone(responseCode, message, who);
            }

            @Override
            public void onUploadProcess(int uploadSize) {
                listener.onUploadProcess(uploadSize);
            }

            @Override
            public void initUpload(int fileSize) {
                listener.initUpload(fileSize);
            }
        });
    }

    public interface OnUploadProcessListener {
        /**
         * ranking receives the who value that was passed to uploadFile.
         */
        void onUploadDone(int responseCode, String message, int ranking);

        void onUploadProcess(int uploadSize);

        void initUpload(int fileSize);
    }
}
