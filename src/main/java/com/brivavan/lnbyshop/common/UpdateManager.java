/*
 * showUpdateDialog asks the user, downloadApk fetches apkUrl into update.apk in the app's external
 * files dir on a background thread, and installApk opens that file in the system installer through
 * a FileProvider URI. Progress reaches the caller's Handler as messages whose Bundle has tag and
 * status. update_download_tag is sent with "downloading" first and an empty status when the
 * transfer ends. apply_install is sent when install permission is missing. apkUrl must be set
 * before the user taps update.
 */
package com.brivavan.lnbyshop.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问、下载安装包、安装
 */
public class UpdateManager {

    public String apkUrl = "";
    private Context mContext;
    private Handler mHandler;
    private File apkFile;

    public UpdateManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        apkFile = new File(context.getExternalFilesDir(null), "update.apk");
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public String getVersion() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public void showUpdateDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否更新？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadApk();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void downloadApk() {
        // Sent before the thread starts, so the Handler sees the downloading state at once.
        send("update_download_tag", "downloading");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    int length = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(apkFile);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                    out.close();
                    in.close();
                    // An unknown length (-1) is accepted; otherwise the bytes written must match,
                    // so a header of 5000000 with 4999000 written gives false and no install.
                    ok = length < 0 || apkFile.length() == length;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on both success and failure, so the Handler can always clear its
                // downloading state.
                send("update_download_tag", "");
                if (!ok) {
                    return;
                }
                // From Android O on, the app needs permission to install packages; without it,
                // installation is left to the Handler's owner, which can call installApk later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mContext.getPackageManager().canRequestPackageInstalls()) {
                    send("apply_install", "");
                } else {
                    // installApk runs on the Handler's thread, not the download thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            installApk();
                        }
                    });
                }
            }
        }).start();
    }

    private void send(String tag, String status) {
        Message msg = mHandler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("tag", tag);
        data.putString("status", status);
        msg.setData(data);
        mHandler.sendMessage(msg);
    }

    public void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus ".fileprovider" and must match a provider
        // declared for the app that covers the external files dir.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(intent);
    }
}
