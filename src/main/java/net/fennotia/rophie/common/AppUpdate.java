/*
 * Checks the server for a newer build and, when there is one, downloads it and opens it for
 * installation. checkUpdateForTV reads the installed versionCode and sends it to
 * GetConfig.check_update. Only a reply with status 1 and a larger version_code calls onNewVersion
 * and starts download, with the path appended to GetConfig.RES_URL. download saves the file as
 * update.apk under StorageManager's path and forwards progress, then reports completion and starts
 * an ACTION_VIEW intent on the file. Each failure on this path ends in OnResult.onError, and
 * cancellation reports nothing.
 */
package net.fennotia.rophie.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

import net.fennotia.www.hcb_queuing_machine.hcb409.GetConfig;
import net.fennotia.www.hcb_queuing_machine.hcb409.StorageManager;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 检查并安装新版本。
 * 请求：GET check_update?version_code=本机版本号
 * 应答：{"status":1,"data":{"version_code":新版本号,"url":"Uploads下的apk路径"}}，无新版本时 status 为 0
 * 回调均在主线程。
 */
public class AppUpdate {

    /**
     * Receives every outcome: a new version gives onNewVersion, then zero or more onDownloading
     * calls, then onDownLoaCompleted or onError.
     */
    public interface OnResult {
        void onNewVersion();

        void onLatestVersion();

        void onDownloading(long bytes, long size);

        void onDownLoaCompleted();

        void onError();
    }

    private Activity activity;

    public AppUpdate(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdateForTV(final OnResult onResult) {
        final int versionCode;
        try {
            // The installed versionCode is what the server compares against; if the own package
            // cannot be found, it aborts before any request is sent.
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            onResult.onError();
            return;
        }
        RequestParams params = new RequestParams(GetConfig.check_update);
        params.addParameter("version_code", versionCode);
        x.http().get(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A status other than 1, or an equal or lower version_code, counts as up to
                    // date; e.g. local 5 and server 5 give onLatestVersion. A missing status, data
                    // or url key throws into the catch and becomes onError.
                    if (result.getInt("status") == 1
                            && result.getJSONObject("data").getInt("version_code") > versionCode) {
                        onResult.onNewVersion();
                        download(GetConfig.RES_URL + result.getJSONObject("data").getString("url"), onResult);
                    } else {
                        onResult.onLatestVersion();
                    }
                } catch (Exception e) {
                    onResult.onError();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onResult.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void download(String url, final OnResult onResult) {
        RequestParams params = new RequestParams(url);
        // Fixed file name, so every download targets the same update.apk path.
        params.setSaveFilePath(new StorageManager().getPath() + "/update.apk");
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Progress is forwarded only when total is positive, with the order flipped to
                // (bytes so far, total size) to match onDownloading.
                if (total > 0) {
                    onResult.onDownloading(current, total);
                }
            }

            @Override
            public void onSuccess(File result) {
                onResult.onDownLoaCompleted();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the installer start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + result.getAbsolutePath()),
                        "application/vnd.android.package-archive");
                activity.startActivity(intent);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                onResult.onError();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
