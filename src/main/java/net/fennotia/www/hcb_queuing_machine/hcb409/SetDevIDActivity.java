/*
 * Asks for a device number, stores it under "device_id" in the "Set" preferences, then closes. On
 * creation it publishes itself to StartActivity's static field and sets a flag on SplashActivity.
 * The screen can also open the system settings, and pressing back ends the whole process.
 */
package net.fennotia.www.hcb_queuing_machine.hcb409;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import net.fennotia.www.hcb_queuing_machine.R;
import net.fennotia.www.hcb_queuing_machine.SplashActivity;
import net.fennotia.www.hcb_queuing_machine.StartActivity;

public class SetDevIDActivity extends Activity implements View.OnClickListener {

    TextView tv_devID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_dev_id);
        tv_devID = (TextView) findViewById(R.id.tv_devID);
        StartActivity.activity = this;
        SplashActivity.isSetDevIDActivity = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.settings:
                Intent i = new Intent(Settings.ACTION_SETTINGS);
                startActivity(i);
                break;
            case R.id.ok:
                // Empty input shows a toast and keeps the screen open without saving anything.
                String devID = tv_devID.getText().toString();
                if (devID.isEmpty()){
                    Toast.makeText(SetDevIDActivity.this,"请输入设备编号",Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedPreferences sharedPreferences =getSharedPreferences("Set",MODE_PRIVATE);
                // commit writes synchronously, so the value is stored before finish runs.
                sharedPreferences.edit().putString("device_id",devID).commit();
                SetDevIDActivity.this.finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exits the process after finishing, so back does not return to any earlier screen.
        System.exit(1);
    }
}
