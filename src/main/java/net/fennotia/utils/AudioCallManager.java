/*
 * Turns a "|"-separated announcement template into a list of audio clip paths, queues it, and
 * plays queued announcements one after another on a single static MediaPlayer. callNumber expands
 * the template part equal to the number into spoken-digit clips. loadMPStream joins all clip bytes
 * into one cache file and plays it. The completion and error listeners start the next queued item,
 * or fire callEnd once the queue is empty; isPlaying and voicelist carry the state between these
 * steps.
 */
package net.fennotia.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.fennotia.Bean.AudioCallItem;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

public class AudioCallManager {
	public static MediaPlayer mediaP = new MediaPlayer();
	FileInputStream fis;
	public String url = Main409Activity.Usepath+"/Voice/";
	public List<AudioCallItem> voicelist = new ArrayList<>();

	public File file = null;

	private boolean isPlaying=false;

	public AudioCallManager(String audio_address){
		url = audio_address;
	}

	/**
	 * mp must be non-empty, since its first character is read. "#" in the number becomes "号", so
	 * "12#3" splits into "12" and "3", each read as digits with a "号" clip between them.
	 */
	public void callNumber(String mp,String number,final CallNumberEndListener callNumberEndListener){
		if(mp.substring(0,1).equals("|")){
			mp=mp.substring(1);
		}
		if(mp.contains("、")){
			mp=mp.replace("、","");
		}
		if(number.contains("#")){
			number = number.replace("#","号");
		}
		String[] voice = mp.split("\\|");
		final ArrayList<String> mpList = new ArrayList<>();
		for (int i = 0; i < voice.length ; i++) {
			if(voice[i].equals(number)){
				String[] split = number.trim().split("号");
				for (int j = 0; j < split.length ; j++) {
					ArrayList<String> strings = sliceNumber(split[j]);
					int len = strings.size();
					for (int k = 0; k < len; k++) {
						mpList.add(url+strings.get(k)+".mp3");
					}
					mpList.add(url+"号.mp3");
				}
				// Drops the "号" clip added after the final part.
				mpList.remove(mpList.size()-1);
			}else{
				mpList.add(url+voice[i]+".mp3");
			}
		}
		// Removes the last waiting entry, then queues the new announcement twice, so each call is
		// played two times.
		if(voicelist.size()>0) {
			voicelist.remove(voicelist.size() - 1);
		}
		final String tpl = mp.replace("|","");
		voicelist.add(new AudioCallItem(tpl,mpList));
		voicelist.add(new AudioCallItem(tpl,mpList));
		if(!isPlaying){
			loadMPStream(callNumberEndListener);
		}

	}

	/**
	 * Converts a digit string into spoken tokens: each non-zero digit is followed by its place
	 * label, and a zero is added only when a non-zero digit comes later. "105" gives [1, 百, 0, 5];
	 * "12" gives [1, 十, 2], then the leading "1" is dropped to [十, 2].
	 */
	private ArrayList<String> sliceNumber(String number){
		ArrayList<String> list = new ArrayList<>();
		int length = number.length();
		String[] digit = {"","十","百","千","万","十万","百万","千万","亿"};
		int k = length - 1;
		int max=length-1;
		for (int i = 0; i < length; i++) {
			String s = String.valueOf(number.charAt(i));
			if(s.equalsIgnoreCase("0")){
				if(i!=max){
					for (int j = i+1; j < length ; j++) {
						if(!String.valueOf(number.charAt(j)).equals("0")){
							list.add(s);
							break;
						}
					}
				}
				k--;
			}else{
				list.add(s);
				if(!digit[k].isEmpty()) {
					list.add(digit[k]);
					k--;
				}
			}
		}
		if (length == 2 && number.substring(0,1).equals("1")) {
			list.remove(0);
		}
		return list;
	}

	private void loadMPStream(final CallNumberEndListener callNumberEndListener) {
		if(voicelist.isEmpty()){
			return;
		}
		// Takes the head of the queue and reports its template to callBegin before reading clips;
		// a clip that cannot be read is skipped.
		ArrayList<String> mpList = voicelist.get(0).getMpList();
		callNumberEndListener.callBegin(voicelist.get(0).getTpl());
		voicelist.remove(0);
		isPlaying=true;
		ArrayList<Byte> list = new ArrayList<>();
		for (int i = 0; i < mpList.size(); i++) {
			try {
				fis = new FileInputStream(mpList.get(i));
				byte[] bytes = new byte[fis.available()];
				fis.read(bytes);
				fis.close();
				for (int j = 0; j < bytes.length; j++) {
					list.add(bytes[j]);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = list.get(i);
		}

		try {
			// Every announcement overwrites the same cache file, which is deleted and recreated
			// first.
			file = new File("/data/data/net.fennotia.www.hcb_queuing_machine/cachevoice.mp3");
			if(file.exists()){
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			fos.close();
			FileInputStream fip = new FileInputStream(file);
			// stop and reset return the shared player to idle so a new data source can be set even
			// mid-playback.
			mediaP.stop();
			mediaP.reset();
			mediaP.setDataSource(fip.getFD());
			fip.close();
			mediaP.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaP.prepare();
			mediaP.start();
			mediaP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					file = null;
					isPlaying=false;
					if(voicelist.isEmpty()){
						callNumberEndListener.callEnd();
					}else{
						loadMPStream(callNumberEndListener);
					}
				}
			});
			// Returning true marks the error as handled, so the completion listener is not also
			// called.
			mediaP.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					isPlaying=false;
					file = null;
					if(voicelist.isEmpty()){
						callNumberEndListener.callEnd();
					}else{
						loadMPStream(callNumberEndListener);
					}
					return true;
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
			isPlaying=false;
		}

	}

	/**
	 * Empties the queue without calling callEnd.
	 */
	public void stopMP() {
		if(mediaP.isPlaying()){
			mediaP.stop();
		}
		file=null;
		isPlaying=false;
		voicelist.clear();
	}

	public boolean isPlaying(){
		return isPlaying;
	}
}
