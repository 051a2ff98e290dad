/*
 * Plays the .mp4 and .avi files of a directory one after another in a VideoView that fills its
 * parent, and keeps a mute setting. reloadPlayList builds the list, play starts at its first
 * entry, and the completion listener calls next so playback loops. The error listener drops the
 * failing entry and moves on. Each onPrepared stores the new MediaPlayer in the static m_mp and
 * reapplies the mute flag. Listeners and path are set only by the constructor that takes
 * attributes.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.view;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.StorageManager;

/**
 * 此控件做视频播放功能
 */

public class MyVideoView extends VideoView {
    //---------------------------------属性---------------------------------------------------
    public static  MediaPlayer m_mp;
    //是否静音
    private boolean isflag=false;
    //播放的列表
    private ArrayList<String> playList = new ArrayList<>();
    /**
     * Index of the entry now playing. play resets it, next moves it forward, and the error
     * listener shifts it back after removing an entry.
     */
    private int currentPlayIndex = 0;
    String path;
    //---------------------------------构造函数-------------------------------------------------
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //此处初始化播放媒体资源的路径
        path = StorageManager.getInstance().getPath();
        super.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.e(TAG, "onPrepared: 准备开始");
                m_mp=mp;
                // The stored flag is reapplied here because volume set on an earlier player does
                // not carry over to this one.
                mute(isflag);
            }
        });
        //当前歌曲播放完自动自动下一曲播放
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    next();
                } catch (playerListEmptyException e) {
                    e.printStackTrace();
                    Log.e(TAG, "onCompletion: 下一曲时播放的错误" + e.getMessage());
                }
            }
        });
        //当异常发生时,自动跳入下一曲播放
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An empty list has nothing to remove, so the error is reported as handled.
                if (playList.isEmpty()) return true;
                //删除异常媒体信息
                playList.remove(currentPlayIndex);
                // next() moves on to the entry that took the removed one's place
                currentPlayIndex--;
                // With three entries and index 1 failing, the list shrinks to two, the index drops
                // to 0, and next plays the former third entry. A failing last entry wraps the
                // index to 0. If the only entry fails, next throws and false is returned.
                try {
                    if (isPlaying()) {
                        stopPlayback();
                    }
                    //跳到下一曲
                    next();
                } catch (playerListEmptyException e) {
                    Log.e(TAG, "setOnErrorListener: 下一曲时播放的错误" + e.getMessage() );
                    return false;
                }
                return true;
            }
        });
    }

    //---------------------------------方法-----------------------------------------------------
    /**
     * 设置是否静音
     * @param isflag 为true则静音,为false则取消静音
     */
    public void mute(boolean isflag){
       this.isflag= isflag;
        // isflag is stored before this check, so the setting is still applied at the next
        // onPrepared when no player exists yet.
        if(m_mp==null){
            Log.e(TAG, "mute: m_mp==null");
            return;
        }
        try {
            // setVolume takes scalars from 0 to 1, so (0,0) silences both channels and (1,1)
            // restores full level.
            if(isflag){
                m_mp.setVolume(0,0);
                Log.e(TAG, "mute: 静音");
            }else {
                m_mp.setVolume(1,1);
                Log.e(TAG, "取消静音mute: 静音");
            }
        } catch (IllegalStateException e) {
            // the player was released; onPrepared applies the flag to the next one
            Log.e(TAG, "mute: 播放器已释放");
        }
    }
    /**
     * 切换到下一个视频
     * @throws playerListEmptyException
     */
    public void next() throws playerListEmptyException {
        if (playList.isEmpty()) {
            throw new playerListEmptyException();
        }
        currentPlayIndex++;
        if (currentPlayIndex > (playList.size() - 1)) {
            currentPlayIndex = 0;
        }

        // start follows setVideoPath directly without waiting for onPrepared.
        this.setVideoPath(playList.get(currentPlayIndex));
        //正式开始播放

        super.start();
    }

    /**
     * 重新设置播放的列表
     */
    public void reloadPlayList(String listPath) {
        if (isPlaying()) {
            Log.e(TAG, "reloadPlayList():正在播放 就停止");
            stopPlayback();
        }
        playList.clear();
        File f = new File(listPath);
        String[] names = f.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.toLowerCase().endsWith(".mp4") || filename.toLowerCase().endsWith(".avi")) {
                    return true;
                } else return false;
            }
        });
        // When names is null the empty array keeps the list empty. currentPlayIndex is left
        // unchanged, but play resets it and next wraps it past the new end.
        for (String name : names != null ? names : new String[0]) {
            playList.add(listPath + "/" + name);
        }
    }

    public void play() throws playerListEmptyException {
        if (isPlaying()) {
            Log.e(TAG, "play():正在播放 就停止");
            stopPlayback();
        }
        if (playList.isEmpty()) throw new playerListEmptyException();
        // play always starts from the first entry.
        currentPlayIndex = 0;
        this.setVideoPath(playList.get(0));
        super.start();
    }

    @Override
    public void pause() {
        if (isPlaying()) {
            super.pause();
        }
    }

    @Override
    public void resume() {
        // Only a player that is not playing is started, so calling this while playing changes
        // nothing.
        if (!isPlaying()) {
            super.start();
        }
    }

    /**
     * 当播放器开始播放,但是播放列表已经被修空了,无法播放
     */
    public class playerListEmptyException extends Exception {
    }

    //直接按父布局给出的大小设置尺寸
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getDefaultSize returns the spec's size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
        // The view therefore takes all the space its parent offers, replacing the aspect-ratio
        // size that super.onMeasure computed.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
