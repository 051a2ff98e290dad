/*
 * Downloads videos over HTTP with the xUtils library, saves each one as a file and reports
 * progress through a DownLoadCallback. The batch method first lists the target folder's .mp4 files
 * and removes every play-list entry whose "<id>.mp4" is already there. It then starts one
 * asynchronous GET for each remaining entry. A failed batch download is passed to the single-file
 * method, which keeps retrying until it succeeds.
 */
package net.fennotia.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import net.fennotia.Bean.NetVideo;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoDownLoad {
    // 下载回调接口
    public interface DownLoadCallback {
        public void onStart();
        public void onComplete(String fileName);
    }
    // 下载单个视频文件，失败后1秒重试
    public void DownLoadNetVideo(final String url, final String fileName, final DownLoadCallback callback) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(Main409Activity.Usepath + "/Video/" + fileName);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                //result--文件的保存路径
                callback.onComplete(result.getName());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                x.task().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DownLoadNetVideo(url,fileName,callback);
                    }
                }, 1000);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
    // 多文件批量下载，跳过目录中已存在的视频
    public void DownLoadNetVideoFromNetPlayList(ArrayList<NetVideo> playList, String videoDirPath, final DownLoadCallback callback){
        final File videoDir = new File(videoDirPath);
        // 列出目录下所有mp4文件
        String[] strings = videoDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.toLowerCase().endsWith(".mp4")){
                    return true;
                }else{
                    return false;
                }
            }
        });
        ArrayList<NetVideo> currPlayList = new ArrayList<>();
        // If the folder is missing or unreadable, strings is null and the check is skipped, so
        // every entry is downloaded. Matching ignores case, so id 12 matches "12.MP4".
        for (int i = 0; strings != null && i < playList.size(); i++) {
            for (String fileName : strings) {
                if ((String.valueOf(playList.get(i).getId())+".mp4").equalsIgnoreCase(fileName)) {
                    currPlayList.add(playList.get(i));
                    break;
                }
            }
        }
        // 从播放列表中移除已下载的视频
        for (NetVideo netVideo:currPlayList) {
            playList.remove(netVideo);
        }
        for (NetVideo netVideo:playList) {
            callback.onStart();

            String url = netVideo.getUrl();

            RequestParams params = new RequestParams(url);
            String videoFileName = String.valueOf(netVideo.getId())+".mp4";
            params.setSaveFilePath(videoDir.getAbsolutePath()+"/" + videoFileName);
            x.http().get(params, new Callback.CommonCallback<File>() {
                @Override
                public void onSuccess(File result) {
                    callback.onComplete(result.getName());
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // 失败后交给单个下载，1秒后重试
                    DownLoadNetVideo(url, videoFileName, callback);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }
}
