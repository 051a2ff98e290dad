/*
 * Plays the .mp3 files of one directory one after another on the music stream, wrapping at the
 * end. It extends MediaPlayer and drives it through a list of paths and a current index.
 * reloadPlayList fills the list before play. play resumes from the index saved under currentMusic
 * in Main409Activity's shared preferences. The completion and error callbacks both advance with
 * next, which saves the new index back. On an empty list, play and next simply return, while
 * previous throws the nested exception.
 */
package net.fennotia.rophie.common;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

/**
 * 一个背景音频播放器
 */
public class MusicPlayer extends MediaPlayer {
    private ArrayList<String> playList = new ArrayList<>();
    /**
     * Index into playList of the track loaded last; play overwrites it from preferences.
     */
    private int currentPlayIndex = 0;

    public MusicPlayer() {
        super();
        // Completion chains to next, so tracks loop; a failure there is only printed and playback
        // stays stopped.
        super.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {

                try {
                    MusicPlayer.this.next();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        });
        // Returning true marks the error as handled, so completion isn't fired as well; if next
        // throws, false is returned instead.
        super.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    MusicPlayer.this.next();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }

        });
    }

    /**
     * A path that names no directory leaves the list empty. Order follows File.list, which is
     * unspecified.
     */
    public void reloadPlayList(String path) {
        if (this.isPlaying()) {
            this.stop();
        }
        this.playList.clear();
        //扫描并添加到播放列表
        String[] files = new File(path).list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The case of the extension is ignored, so song.MP3 is accepted too.
                if (name.toLowerCase().endsWith(".mp3")) {
                    return true;
                }
                else {
                    return false;
                }
            }
        });
        if (files != null && files.length > 0) {
            for (String file : files) {
                // Entries are full paths: /music with a.mp3 gives /music/a.mp3.
                this.playList.add(path + "/" + file);
            }
        }
    }

    public void play() throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        if (this.playList.isEmpty()) {
            return;
        }
        // A saved index beyond the list, e.g. 5 with three tracks, falls back to 0.
        currentPlayIndex=Main409Activity.sharedPreferences.getInt("currentMusic", 0);
        if(currentPlayIndex>=playList.size())
        	currentPlayIndex=0;
        if (this.isPlaying()) {
            this.stop();
        }
        // reset returns the player to idle, so setDataSource is allowed whatever state playback
        // was in.
        this.reset();
        this.setDataSource(playList.get(this.currentPlayIndex));
        this.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // prepare blocks until the file is ready; start has to come after it.
        this.prepare();
        this.start();
    }

    public void next() throws IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        if (this.playList.isEmpty()) {
            return;
        }
        this.currentPlayIndex += 1;
        // Wraps past the end, e.g. index 2 of three tracks becomes 0.
        if (this.currentPlayIndex > (this.playList.size() - 1)) {
            this.currentPlayIndex = 0;
        }
        this.reset();
        this.setDataSource(this.playList.get(this.currentPlayIndex));
        this.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.prepare();
        this.start();
        // Only next saves the index, so a track reached through previous is not remembered.
        Main409Activity.editor.putInt("currentMusic", currentPlayIndex).apply();
    }

    public void previous() throws playerListEmptyException,
            IllegalArgumentException, SecurityException,
            IllegalStateException, IOException {
        if (this.playList.isEmpty()) {
            throw new playerListEmptyException();
        }
        this.currentPlayIndex -= 1;
        // Wraps before the start, e.g. index 0 of three tracks becomes 2.
        if (this.currentPlayIndex < 0) {
            this.currentPlayIndex = this.playList.size() - 1;
        }
        this.reset();
        this.setDataSource(this.playList.get(this.currentPlayIndex));
        this.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.prepare();
        this.start();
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

    /**
     * Thrown only by previous, when the list is empty.
     */
    @SuppressWarnings("serial")
    public class playerListEmptyException extends Exception {

    }
}
