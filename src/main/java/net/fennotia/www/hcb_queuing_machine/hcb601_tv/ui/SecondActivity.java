/*
 * Drives a queue board screen: a list with one row per group showing its size, called number,
 * current number and waiting count, plus a scrolling marquee text. Every update arrives as a local
 * broadcast with the LOCAL_BROADCAST action and a "cmd" extra. The inner receiver hands each
 * command to a method that changes the shared stringList in place and then tells the adapter to
 * redraw. initMsg rebuilds all rows from JSON, call and get update the rows for one group, and
 * clear blanks every row. marquee replaces the scrolling text, and style saves a style number and
 * may bring another screen forward. init registers the receiver from onCreate, and onDestroy
 * unregisters it.
 */
package net.fennotia.www.hcb_queuing_machine.hcb601_tv.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotia.www.hcb_queuing_machine.R;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.adapter.ListViewAdapter;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.server.DeviceServerHelpter;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.utils.SharedPreferencesUtils;
import net.fennotia.www.hcb_queuing_machine.hcb601_tv.view.MyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 风格二
 */

public class SecondActivity extends Activity {

    /**
     * The injector sets this during ButterKnife.inject in onCreate, so it is null before that call
     * and again after reset in onDestroy.
     */
    @InjectView(R.id.listview)
    ListView listview;

    /**
     * One map per group, with the keys group_name, group_people, call_number, current_number,
     * wait_count and is_bling. The adapter was given this list object in init, so every command
     * changes it in place and never replaces it.
     */
    List<Map<String, String>> stringList;

    ListViewAdapter listViewAdapter;

    MyTextView myTextView;
    private LocalBroadcastManager localBroadcastManager;//定义localBroadcastManager变量
    private LocalReceiver localReceiver;//监听器
    private IntentFilter intentFilter;//意图过滤器

    //本地广播的过滤字符串
    public static final String LOCAL_BROADCAST = "com.spencer.LOCAL_BROADCAST.style2";

    //DeviceServerHelpter
    DeviceServerHelpter deviceServerHelpter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);
        // Must run after setContentView so the list view exists, and before init, which sets the
        // adapter on listview.
        ButterKnife.inject(this);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an intent is delivered to this existing instance instead of creating a new
        // one, so the slide animation plays when the screen is reordered to the front.
        overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
        Log.i("onNewIntent", "onNewIntent: Second");
    }

    private void init() {
        deviceServerHelpter = DeviceServerHelpter.getInstance();
        stringList = new ArrayList<>();
        listViewAdapter = new ListViewAdapter(this, stringList);
        listview.setAdapter(listViewAdapter);
        // Looked up directly rather than injected, so the layout must contain R.id.MyTextView for
        // the setters below to work.
        myTextView = (MyTextView) findViewById(R.id.MyTextView);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localReceiver = new LocalReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction(LOCAL_BROADCAST);
        // From here until onDestroy, every local broadcast with this action reaches LocalReceiver.
        localBroadcastManager.registerReceiver(localReceiver, intentFilter);

        myTextView.setTextSize(50);
        myTextView.setTextColor(Color.rgb(253, 243, 6));
        myTextView.setScrollMode(2);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only after onCreate, so the stored marquee text is shown again
        // each time the screen returns to the front.
        showData();
        super.onResume();
    }

    /**
     * 展示 单位名称、跑马灯字幕
     */
    private void showData() {
        // The String default makes getParam take its String branch, which returns "" when nothing
        // is stored under "marqueeStr".
        String marqueeStr = SharedPreferencesUtils.getParam(this, "marqueeStr", "").toString();

        myTextView.setText(marqueeStr);
        myTextView.setmText();
    }


    /**
     * 更新 获取某号的信息
     *
     * @param groupname   组别
     * @param getnumber   当前号码
     * @param strWaitcont 当前排队 等待人数
     */
    private void Get(String groupname, String getnumber, String strWaitcont) {
        // When the list is empty, as it is before any initMsg arrives, nothing is updated.
        if (stringList.size() > 0) {
            for (int k = 0; k < stringList.size(); k++) {
                if (stringList.get(k).get("group_name").equalsIgnoreCase(groupname)) {
                    // Matching ignores case. For example, groupname "A" with getnumber "012" sets
                    // current_number to "A012". Rows that don't match keep their numbers.
                    stringList.get(k).put("current_number", groupname + getnumber);
                    stringList.get(k).put("wait_count", strWaitcont);
                }
                // Every row, including the matched one, ends up not flashing after a get.
                stringList.get(k).put("is_bling", "0");
                listViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 更新 叫某号的信息
     *
     * @param callgroupname 组别
     * @param callnumber    呼叫号码
     * @param waitcont      等待人数
     */
    private void Call(String callgroupname, String callnumber, String waitcont) {

        if (stringList.size() > 0) {
            for (int k = 0; k < stringList.size(); k++) {
                if (stringList.get(k).get("group_name").equalsIgnoreCase(callgroupname)) {
                    // For example, callgroupname "B" with callnumber "007" gives "B007".
                    // call_number is separate from the current_number that Get writes.
                    stringList.get(k).put("call_number", callgroupname + callnumber);
                    stringList.get(k).put("wait_count", waitcont);
                    // Only rows whose group matches the call carry the flash flag afterwards.
                    // Every other row is set to "0", so an earlier call's flash stops.
                    stringList.get(k).put("is_bling", "1");
                } else {
                    stringList.get(k).put("is_bling", "0");
                }
                listViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 刷新 显示室数组 数据
     *
     * @param strJsonArray
     */
    private void getJsonArray(String strJsonArray) {
        // Cleared before parsing so the list holds only the new array. If parsing throws partway
        // through, the rows added before the bad element remain.
        stringList.clear();
        try {
            JSONArray array = new JSONArray(strJsonArray);
            for (int i = 0; i < array.length(); i++) {
                // Each element must be an object with all five keys. A missing key makes getString
                // throw, which stops the loop at that element.
                JSONObject jsonObject = array.getJSONObject(i);
                //组别
                String groupname = jsonObject.getString("groupname");
                //组别人数 ()内的总人数
                String grouppeople = jsonObject.getString("grouppeople");
                //叫号号码
                String callnumber = jsonObject.getString("callnumber");
                //当前号码
                String currentnumber = jsonObject.getString("currentnumber");
                //等待人数
                String waitcount = jsonObject.getString("waitcount");

                Map<String, String> map = new HashMap<String, String>();
                map.put("group_name", groupname);
                // The group size is stored already wrapped in brackets, so "3" becomes "(3)".
                map.put("group_people", "(" + grouppeople + ")");//格式
                map.put("call_number", callnumber);
                map.put("current_number", currentnumber);
                map.put("wait_count", waitcount);
                map.put("is_bling", "0");//是否闪烁
                stringList.add(map);
                listViewAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also refreshes when the array was empty or parsing failed at once, so the cleared list
        // still reaches the screen.
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Ends the whole process rather than only finishing this screen.
        System.exit(0);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        ButterKnife.reset(this);

        //解除绑定，取消广播的注册
        if (localBroadcastManager != null) {
            // Stops broadcasts from reaching this destroyed activity. The null check skips this
            // when init never set the manager.
            localBroadcastManager.unregisterReceiver(localReceiver);
            localBroadcastManager = null;
        }
        super.onDestroy();
    }

    /**
     * 广播监听器
     */
    private class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(LOCAL_BROADCAST)) {
                // The cmd extra selects the branch. "initMsg" must match exactly, while every
                // other command is compared ignoring case, and an unknown cmd changes nothing.
                String cmd = (String) intent.getExtras().get("cmd");
                if (cmd.equals("initMsg")) {
                    //跑马灯字幕
                    String marqueeStr = intent.getStringExtra("marqueeStr");
                    myTextView.setText(marqueeStr);
                    myTextView.setmText();

                    String jsonDatas = intent.getStringExtra("jsonDatas");
                    // Replaces every row with the array from the jsonDatas extra.
                    getJsonArray(jsonDatas);
                } else if (cmd.equalsIgnoreCase("call")) {
                    // These extras are converted with toString, so senders may put them as strings
                    // or as other types.
                    String callgroupname = intent.getExtras().get("callname").toString();
                    String callnumber = intent.getExtras().get("callnumber").toString();
                    String waitcont = intent.getExtras().get("waitcount").toString();

                    Call(callgroupname, callnumber, waitcont);

                } else if (cmd.equalsIgnoreCase("get")) {
                    // 当前的 组别
                    String groupname = intent.getExtras().get("getname").toString();
                    // 当前的 获取号码
                    String getnumber = intent.getExtras().get("getnumber").toString();
                    //等待人数
                    String strWaitcont = intent.getExtras().get("waitcount").toString();

                    Get(groupname, getnumber, strWaitcont);

                } else if (cmd.equalsIgnoreCase("marquee")) {
                    //更新跑马灯信息
                    String marqueeStr = intent.getStringExtra("marqueeStr");
                    myTextView.setText(marqueeStr);
                    myTextView.setmText();
                } else if (cmd.equalsIgnoreCase("style")) {
                    int style = intent.getIntExtra("currentStyle", 0);
                    // The number is saved before any switch happens, so it is stored even for
                    // style 1, which leaves this screen in front.
                    SharedPreferencesUtils.setParam(context, "currentStyle", style);
                    if (style == 0) {
                        Intent intentMain601Activity = new Intent(SecondActivity.this, Main601Activity.class);
                        // REORDER_TO_FRONT brings an existing instance of the target forward
                        // instead of stacking a new copy.
                        intentMain601Activity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        SecondActivity.this.startActivity(intentMain601Activity);
                    }
                    if (style == 2) {
                        Intent intentOriginalActivity = new Intent(SecondActivity.this, OriginalActivity.class);
                        intentOriginalActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        SecondActivity.this.startActivity(intentOriginalActivity);
                    }
                } else if (cmd.equalsIgnoreCase("clear")) {
                    //清空显示内容
                    for (int i = 0; i < stringList.size(); i++) {
                        String groupname = stringList.get(i).get("group_name");
                        // Keeps each group name but replaces its numbers. For example, group "A"
                        // shows "A--" for both the called and the current number.
                        stringList.get(i).put("call_number", groupname + "--");
                        stringList.get(i).put("current_number", groupname + "--");
                        stringList.get(i).put("wait_count", "--");
                        stringList.get(i).put("is_bling", "0");//是否闪烁

                        listViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
