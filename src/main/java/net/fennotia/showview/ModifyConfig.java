/*
 * Settings screen that loads its fields from the shared preferences held by Main409Activity and
 * writes them back through Main409Activity.editor only when enter is pressed. Title text, call
 * template, welcome text, music, address mode and voice mode (recorded human or TTS) are edited
 * here; device id and online state are only displayed. Logo import copies logo.png from the saved
 * USB path into app storage and commits at once, independent of enter. Choosing TTS installs a
 * bundled speech APK when that package is absent.
 */
package net.fennotia.showview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import net.fennotia.www.hcb_queuing_machine.R;
import net.fennotia.www.hcb_queuing_machine.hcb409.AddressActivity;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;
import net.fennotia.www.hcb_queuing_machine.hcb409.StorageManager;

public class ModifyConfig extends Activity {
    Button enter;
    Button config;
    Button btn;
    Button cancel;
    Button importLogo;
    Switch music;
    Switch switch_address;
    EditText dialog_et_name;
    EditText dialog_et_speak;
    EditText dialog_et_welcome;
    TextView dialog_tv_machineIDshow;
    TextView internet_state;
    RadioButton human;
    RadioButton tts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_modifyconfig);
        enter = (Button) findViewById(R.id.dl_bt_enter);
        config = (Button) findViewById(R.id.dl_bt_config);
        cancel = (Button) findViewById(R.id.dl_bt_cancel);
        importLogo = (Button) findViewById(R.id.importLogo);
        dialog_et_name = (EditText) findViewById(R.id.dl_ed_name);
        dialog_et_speak = (EditText) findViewById(R.id.dl_ed_speak);
        dialog_et_welcome = (EditText) findViewById(R.id.dl_ed_welcome);
        dialog_tv_machineIDshow = (TextView) findViewById(R.id.dl_tv_machineIDshow);
        internet_state = (TextView) findViewById(R.id.internet_state);
        human = (RadioButton) findViewById(R.id.human);
        tts = (RadioButton) findViewById(R.id.tts);
        music = (Switch) findViewById(R.id.switch_music);
        switch_address = (Switch) findViewById(R.id.switch_address);
        btn = (Button) findViewById(R.id.btn);

        // title_type 0 means a text title; for type 1 (image logo) the name field stays empty.
        if(Main409Activity.sharedPreferences.getInt("title_type",0)==0){
            dialog_et_name.setText(Main409Activity.sharedPreferences.getString("title_text",""));
        }
        dialog_et_speak.setText(Main409Activity.sharedPreferences.getString("call_tpl", null));
        dialog_et_welcome.setText(Main409Activity.sharedPreferences.getString("ads_text", ""));
        dialog_tv_machineIDshow.setText(Main409Activity.sharedPreferences.getString("device_id", "未知"));
        // no_internet defaults to "1", so only an explicit "0" shows the offline label.
        if(Main409Activity.sharedPreferences.getString("no_internet","1").equals("0")) {
            internet_state.setText("离线");
        }else{
            internet_state.setText("在线");
        }
        music.setChecked(Main409Activity.sharedPreferences.getBoolean("music",false));
        switch_address.setChecked(Main409Activity.sharedPreferences.getBoolean("address",false));
        // The address-list button is visible only while address mode is on, both here and through
        // the switch listener below.
        if(Main409Activity.sharedPreferences.getBoolean("address",false)){
            btn.setVisibility(View.VISIBLE);
        }
        switch_address.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    btn.setVisibility(View.VISIBLE);
                else
                    btn.setVisibility(View.INVISIBLE);
            }
        });
        // Fires on both checking and unchecking, but installs only when tts ends up checked.
        tts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // 监听选择
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (tts.isChecked()) {
                    installTTS();
                    //调用安装ＴＴＳ包
                }
            }

        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent it = new Intent(ModifyConfig.this, AddressActivity.class);
                startActivity(it);
            }
        });

        // call_type true stands for TTS. Because the tts listener is already registered,
        // setChecked(true) on an unchecked box also reaches installTTS through it.
        if(Main409Activity.sharedPreferences.getBoolean("call_type", false)){
            human.setChecked(false);
            tts.setChecked(true);
            installTTS();
        }else {
            tts.setChecked(false);
            human.setChecked(true);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Loaded before saving so that address mode can be refused when the stored "data"
                // list is empty.
                List<Map<String, String>> list = AddressActivity.getInfo(ModifyConfig.this, "data");
                Main409Activity.editor.putString("title_text",dialog_et_name.getText().toString());
                // An empty name keeps the current title_type. After a logo import (type 1), saving
                // with a blank name leaves the image title, while any typed name switches back to
                // type 0.
                if(!dialog_et_name.getText().toString().isEmpty())
                    Main409Activity.editor.putInt("title_type",0);
                Main409Activity.editor.putString("call_tpl", dialog_et_speak.getText().toString());
                Main409Activity.editor.putString("ads_text",dialog_et_welcome.getText().toString());
                Main409Activity.editor.putBoolean("call_type",tts.isChecked());
                Main409Activity.editor.putBoolean("music",music.isChecked());
                Main409Activity.editor.putBoolean("address",switch_address.isChecked());
                // Address mode with no entries is saved as off, overriding the value put just
                // above.
                if(switch_address.isChecked()&&list.size()==0)
                    Main409Activity.editor.putBoolean("address",false);
                Main409Activity.editor.commit();
                finish();
            }
        });

        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ModifyConfig.this.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
        });

        importLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // An empty usbPath means no USB drive path has been recorded.
                String usb = Main409Activity.sharedPreferences.getString("usbPath", "");
                if (usb.isEmpty())
                    Toast.makeText(ModifyConfig.this, "请插入U盘后再导入", Toast.LENGTH_SHORT).show();
                else {
                    File file = new File(usb + "/logo.png");//U盘中的图片路径
                    if (file.exists()) {
                        StorageManager storageManager = new StorageManager();
                        // Replaces any earlier logo at the same path. createNewFile leaves an
                        // existing file in place, and the output stream then truncates it.
                        File newFile = new File(storageManager.getPath() + "/logo.png");
                        try {
                            newFile.createNewFile();
                            InputStream fosfrom = new FileInputStream(file);
                            OutputStream fosto = new FileOutputStream(newFile.getAbsolutePath());
                            byte bt[] = new byte[1024];
                            int c;
                            while ((c = fosfrom.read(bt)) > 0) {
                                fosto.write(bt, 0, c);
                            }
                            fosfrom.close();
                            fosto.close();

                            // Committed here, so the image title takes effect even if the screen
                            // is then cancelled. Clearing the name keeps a later enter from
                            // switching back to a text title.
                            Main409Activity.editor.putInt("title_type",1);
                            Main409Activity.editor.putString("title_img",newFile.getAbsolutePath());
                            dialog_et_name.setText("");
                            Main409Activity.editor.commit();
                            Toast.makeText(ModifyConfig.this, "导入成功", Toast.LENGTH_SHORT).show();

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ModifyConfig.this, "导入失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ModifyConfig.this, "未找到名为logo.png的图片", Toast.LENGTH_SHORT).show();//未找到文件
                    }
                }
            }
        });
    }

    private void installTTS(){
        if(!isAppInstalled("com.iflytek.speechcloud")){
            //把app下的assets文件夹里的tts.apk文件复制到内存卡中
            StorageManager storageManager = new StorageManager();
            if (copyApkFromAssets(this, "tts.apk", storageManager.getPath() + "/tts.apk")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://"+storageManager.getPath() + "/tts.apk"),
                        "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                Toast.makeText(this, "TTS安装包读取失败，请手动安装", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Returns true when the target file already exists, without rewriting it, or after a full
     * copy. Any IOException, including a missing asset, yields false. Because the asset is opened
     * first, a missing asset fails even when the file exists.
     */
    private boolean copyApkFromAssets(Context context, String fileName, String path) {
        boolean copyIsFinish = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            if (file.exists()) {
                is.close();
                copyIsFinish = true;
                return copyIsFinish;
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }

    /**
     * The back key never reaches super's default handling, leaving cancel and enter as the ways to
     * close the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
