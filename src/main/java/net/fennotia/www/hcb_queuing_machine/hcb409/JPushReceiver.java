/*
 * Turns JPush custom messages into actions on the running Main409Activity. The message text is
 * parsed as JSON, and its "cmd" field, compared ignoring case, selects the action. The actions
 * are: download a pushed list of videos, reboot, remove one video from the playlist, restart the
 * app, or place a call with the message's "data" string. Unknown commands are ignored.
 */
package net.fennotia.www.hcb_queuing_machine.hcb409;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.util.ArrayList;

import net.fennotia.Bean.NetVideo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        // Only custom-message broadcasts are handled; other JPush actions fall through and nothing
        // is done.
        if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            String msg = b.getString(JPushInterface.EXTRA_MESSAGE);
            JSONObject obj = null;
            // Any missing field or wrong type throws JSONException, which is printed and drops the
            // whole message. One bad entry in a "sendToTV" list therefore cancels the download of
            // every entry.
            try {
                obj = new JSONObject(msg);
                String cmd = obj.getString("cmd");
                if (cmd.equalsIgnoreCase("sendToTV")) {
                    JSONArray jsonArray = obj.getJSONArray("data");
                    ArrayList<NetVideo> lli = new ArrayList<NetVideo>();
                    for (int i= 0;i<jsonArray.length();i++) {
                        String url = jsonArray.getJSONObject(i).getString("url");
                        // Type 0 urls are paths relative to the resource base and get it
                        // prepended; any other type keeps the url as sent.
                        if(jsonArray.getJSONObject(i).getInt("type") == 0){
                            url = GetConfig.RES_URL+url;
                        }
                        NetVideo nv =new NetVideo(jsonArray.getJSONObject(i).getInt("id"), url,jsonArray.getJSONObject(i).getInt("points"));
                        lli.add(nv);
                    }
                    // The activity is reached through a static field, which must hold the live
                    // activity when a message arrives or this dereference fails.
                    Main409Activity.myMainActivity.downloadNewVideos(lli);
                }else if(cmd.equalsIgnoreCase("reboot")){
                    Main409Activity.myMainActivity.reboot();
                }else if(cmd.equalsIgnoreCase("deleteVideo")){
                    String video_id = obj.getString("video_id");
                    String videoName = video_id + ".mp4";
                    // The name equals its own File name only when the id holds no path separator,
                    // so only a bare file name reaches the playlist removal.
                    if (videoName.equals(new File(videoName).getName())) {
                        Main409Activity.myMainActivity.removeFromVideoPlayList(videoName);
                    }
                } else if (cmd.equalsIgnoreCase("restartApp")) {
                    Main409Activity.myMainActivity.restartApp();
                } else if (cmd.equalsIgnoreCase("call")) {
                    Main409Activity.myMainActivity.call(obj.getString("data"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
