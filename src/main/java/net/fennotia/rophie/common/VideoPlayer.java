/*
 * Plays .mp4 files from a list of paths one after another in a VideoView. It remembers the path
 * last reached by next or added by addToPlayList under currentVideo in Main409Activity's shared
 * preferences, so play can resume there. reloadPlayList and addLocalVideo fill the list,
 * addToPlayList extends it, and syncPlayList and removeFromPlayList trim it and delete the files
 * from disk. currentPlay marks the position and is matched against entries ignoring case.
 * Completion reports the finished path to an optional OnPlayCompleted callback and then calls
 * next; an error drops the failing entry and continues.
 */
package net.fennotia.rophie.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;

import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;
import net.fennotia.www.hcb_queuing_machine.hcb409.StorageManager;

/**
 * 一个视频播放器
 *
 */
public class VideoPlayer extends VideoView {

    /**
     * 播完某个视频的回调
     */
    public interface OnPlayCompleted {
        void OnCompleted(String path);
    }

    private boolean isMute = false;//是否静音
    private MediaPlayer m_mp;//底层媒体播放器
    /**
     * Set by play, next, previous and the error handler; the list lookups match it ignoring case.
     */
    private String currentPlay;//当前视频播放路径
    private OnPlayCompleted mOnCompletionListener = null;//播完某个视频的后续处理
    private ArrayList<String> playList = new ArrayList<>();//播放列表
    /**
     * Root folder whose Local and Video subfolders supply files.
     */
    private String path = new StorageManager().getPath();
    public void setOnPlayCompleted(OnPlayCompleted onCompletionListener) {
        this.mOnCompletionListener = onCompletionListener;
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        //添加监听器
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Keeps the player handed over once a source is prepared and passes the stored
                // mute flag back in.
                m_mp = mp;
                mute(isMute);
            }
        });
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer arg0) {
                if (mOnCompletionListener != null) {
                    // The callback sees the path that just ended, before next moves currentPlay
                    // on.
                    mOnCompletionListener.OnCompleted(currentPlay);
                }
                next();
            }
        });
        // Drops the failing file and moves on to the one after it; always returns true, so
        // completion isn't fired as well.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (playList.isEmpty()) {
                    return true;
                }
                else {
                    // The index is taken before removal. For example, a failure at index 2 of
                    // [a,b,c,d] leaves [a,b,d]; currentPlay becomes b, and next plays d.
                    int index = playList.indexOf(currentPlay);
                    playList.remove(currentPlay);
                    if (!playList.isEmpty()) {
                        // next() moves on from the entry before the failing one
                        currentPlay = playList.get((index + playList.size() - 1) % playList.size());
                    }
                    next();
                    return true;
                }
            }
        });
    }

    public void syncPlayList(ArrayList<String> videoList) {
        // Iterating a copy lets the loop remove from playList without a
        // ConcurrentModificationException.
        ArrayList<String> temp = (ArrayList<String>) playList.clone();
        // temp keeps only paths absent from videoList, compared as exact strings. For example,
        // [a,b] synced with [a] deletes b.
        temp.removeAll(videoList);
        for (String i : temp) {
            new File(i).delete();
            playList.remove(i);
        }
    }

    public void reloadPlayList(String path) {
        if (this.isPlaying()) {
            this.stopPlayback();
        }
        // Replaces the whole list. A path that isn't a directory leaves it empty, and the order
        // follows File.list, which is unspecified.
        this.playList.clear();
        //扫描并添加到播放列表
        String[] files = new File(path).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.toLowerCase().endsWith(".mp4")) {
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        if (files != null && files.length >0) {
            for (String file : files) {
            	this.playList.add(path + "/" + file);
            }
        }
    }

    public void addLocalVideo() {
        if (this.isPlaying()) {
            this.stopPlayback();
        }
        // Appends after whatever the list already holds, without clearing it.
        String[] files = new File(path+"/Local").list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if (name.toLowerCase().endsWith(".mp4")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (files != null && files.length >0) {
            for (String file : files) {
                this.playList.add(path + "/Local/" + file);
            }
        }
    }
    public boolean play() {
        if (playList.isEmpty()) {
            return false;
        }

        if (this.isPlaying()) {
            this.stopPlayback();
        }

        boolean flag=false;
        // A saved path found in the list, ignoring case, is resumed; otherwise playback starts at
        // the first entry.
        String previousPlay=Main409Activity.sharedPreferences.getString("currentVideo", null);
        if(previousPlay!=null){
           for(int i=0;i<playList().size();i++){
               if(playList().get(i).equalsIgnoreCase(previousPlay)){
                   currentPlay=previousPlay;
                   flag=true;
                   break;
               }
           }
            if(!flag)currentPlay=playList.get(0);
        }
        else currentPlay = playList.get(0);
        this.setVideoPath(currentPlay);
        // setVideoPath opens the file asynchronously, and start asks the view to begin once it is
        // prepared.
        super.start();
        return true;
    }


    public boolean next() {
        if (playList.isEmpty()) {
            return false;
        }
        // Moves to the entry after currentPlay, wrapping from last to first. If currentPlay isn't
        // in the list, it stays unchanged and that path plays again.
        for (int i = 0; i < playList().size(); i++) {
            if (playList().get(i).equalsIgnoreCase(currentPlay)) {
                if (playList().size() > (i + 1)) {
                    currentPlay = playList.get(i + 1);
                }
                else {
                    currentPlay = playList.get(0);
                }
                break;
            }
        }
        
        if (this.isPlaying()) {
            this.stopPlayback();
        }
        this.setVideoPath(currentPlay);
        super.start();
        // apply writes asynchronously, unlike the commit in addToPlayList.
        Main409Activity.editor.putString("currentVideo", currentPlay).apply();
        return true;
    }

    public boolean previous() {
        if (playList.isEmpty()) {
            return false;
        }
        for (int i = 0; i < playList().size(); i++) {
            if (playList().get(i).equalsIgnoreCase(currentPlay)) {
                // From index 1, the else branch reaches index 0 anyway. From index 0, previous
                // stays on the first entry rather than wrapping, and it doesn't save the position.
                if ((i - 1) > 0) {
                    currentPlay = playList.get(i - 1);
                }
                else {
                    currentPlay = playList.get(0);
                }
                break;
            }
        }
        if (this.isPlaying()) {
            this.stopPlayback();
        }
        this.setVideoPath(currentPlay);
        super.start();
        return true;
    }

    public void pause() {

        if (this.isPlaying()) {
            super.pause();
        }
    }

    public void resume() {
        if (!this.isPlaying()) {
            this.start();
        }
    }

    public void mute(boolean state) {
        // Stored only; onPrepared passes it back in for each newly prepared source.
        this.isMute = state;
    }

    /**
     * Reaches VideoView's private mMediaPlayer by reflection and sets both channels to volume. Any
     * failure, such as a missing field or a null player, is printed and ignored.
     */
    private void setVolume(float volume, Object videoView) {
        Class<?> videoViewClass = null;
        Field mediaPlayerField = null;
        try {
            videoViewClass = Class.forName("android.widget.VideoView");
            mediaPlayerField = videoViewClass.getDeclaredField("mMediaPlayer");
            mediaPlayerField.setAccessible(true);
            MediaPlayer mediaPlayer = (MediaPlayer) mediaPlayerField.get(videoView);
            mediaPlayer.setVolume(volume, volume);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }

    public void addToPlayList(String fileName) {

        int index = 0;
        boolean flag = playList().isEmpty();
        if (!flag) {
            // The new file is inserted at currentPlay's index, ahead of the current entry; with an
            // empty list or no match it goes first.
            for (int i = 0; i < playList().size(); i++) {
                if (playList().get(i).equalsIgnoreCase(currentPlay)) {
                    index = i;
                    break;
                }
            }
        }
        String filePath = path + "/Video/" + fileName;
        playList.add(index, filePath);
        // commit saves synchronously, so play reads this path back, finds it and starts the new
        // file.
        Main409Activity.editor.putString("currentVideo", filePath).commit();
        this.play();
    }

    public void removeFromPlayList(String fileName) {
        String filePath = path + "/Video/" + fileName;
        if (playList.size() == 0) {
            return;
        }
        else if (playList.size() == 1) {
            if (this.isPlaying()) {
                this.stopPlayback();
            }
        }
        else if (currentPlay.equalsIgnoreCase(filePath)) {
            this.next();
        }
        playList.remove(filePath);
        new File(filePath).delete();
    }

    /**
     * Returns the live list rather than a copy, so the caller's changes alter playback order.
     */
    public ArrayList<String> playList() {
        return this.playList;
    }
}
