/*
 * Plays the .mp3 files of one directory in a loop through a shared MediaPlayer subclass.
 * reloadPlayList fills the path list, play starts at the current index, and next and previous step
 * through the list with wraparound. The constructor's completion and error listeners both call
 * next, so playback advances by itself. Each track change runs reset, setDataSource,
 * setAudioStreamType, prepare and start in that order. A MediaPlayer takes a new source only after
 * reset, and it starts only after prepare.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.view;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 此类做音频播放功能
 */
public class MyMediaPlayer extends MediaPlayer {
    /**
     * Created lazily by getMyMediaPlayer, so every caller of that method shares one player, one
     * list and one index.
     */
    private static MyMediaPlayer myMediaPlayer;

    private ArrayList<String> playList=new ArrayList<>();
    /**
     * Index into playList of the track started last. reloadPlayList keeps it, so play and next
     * bring it back into range.
     */
    private int currentPlayIndex=0;

    public MyMediaPlayer() {
        //当前歌曲播放完自动自动下一曲播放
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    next();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (playerListEmptyException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        //当异常发生时,自动跳入下一曲播放
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the completion listener is not
                // also called. If next fails here, false is returned.
                try {
                    next();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        });
    }

    public static MyMediaPlayer getMyMediaPlayer(){
        if(myMediaPlayer==null){
            myMediaPlayer=new MyMediaPlayer();
        }
        return myMediaPlayer;
    }

    //刷新歌曲资源列表
    public void reloadPlayList(String listPath){
        if(isPlaying()){
            this.stop();
        }
        playList.clear();
        File f=new File(listPath);
        // The match is case-insensitive, so .MP3 counts too. File.list returns null when the path
        // is not a readable directory, which leaves the list empty. Its order is not guaranteed to
        // be sorted.
        String []list=f.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if(name.toLowerCase().endsWith(".mp3")){
                    return true;
                }else {
                    return false;
                }
            }
        });
        if(list!=null && list.length>0){
            for(String file:list){
                playList.add(listPath+"/"+file);
            }
        }
    }

    public void play() throws playerListEmptyException, IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        if(isPlaying()){
            stop();
        }
        reset();
        if(playList.isEmpty()){
           throw new playerListEmptyException();
        }
        // play starts from currentPlayIndex, not from the first track; past a reloaded, shorter
        // list it starts over.
        if(currentPlayIndex>playList.size()-1){
            currentPlayIndex=0;
        }
        setDataSource(playList.get(currentPlayIndex));
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepare blocks until the file is ready, so play can take a while on the calling thread.
        prepare();
        start();
    }

    public void next() throws playerListEmptyException, IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        if(playList.isEmpty()){
            throw new playerListEmptyException();
        }
        // Wraps to the start: with three tracks, index 2 becomes 3 and then 0.
        currentPlayIndex++;
        if(currentPlayIndex>playList.size()-1){
            currentPlayIndex=0;
        }
        reset();
        setDataSource(playList.get(currentPlayIndex));
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        prepare();
        start();
    }
    public void previous() throws playerListEmptyException, IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        if(playList.isEmpty()){
            throw new playerListEmptyException();
        }
        // Wraps to the end: with three tracks, index 0 becomes -1 and then 2.
        currentPlayIndex--;
        if(currentPlayIndex<0){
            currentPlayIndex=playList.size()-1;
        }
        reset();
        setDataSource(playList.get(currentPlayIndex));
        setAudioStreamType(AudioManager.STREAM_MUSIC);
        prepare();
        start();
    }
    @Override
    public void pause() {
        // The guard makes a call while nothing is playing do nothing.
        if (isPlaying()) {
            super.pause();
        }
    }

    public void resume() {
        if (!isPlaying()) {
            start();
        }
    }

    //播放列表为空,无法播放
    public class playerListEmptyException extends Exception {
    }
}
