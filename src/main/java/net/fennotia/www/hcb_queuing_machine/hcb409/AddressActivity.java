/*
 * Edits the keypad address rows, stored as one JSON array string under key data in the address
 * SharedPreferences file. The list read by getInfo is handed to AddressAdapter. Each add or
 * long-press removal edits that list, then saveInfo writes the whole array back and calls
 * notifyDataSetChanged. getInfo is static and needs only a Context.
 */
package net.fennotia.www.hcb_queuing_machine.hcb409;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fennotia.showview.AddressAdapter;
import net.fennotia.www.hcb_queuing_machine.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 键盘地址列表：键盘地址（输入的前三位，如s01）对应窗口名称，长按删除
 */
public class AddressActivity extends Activity {
    private static final String FILE_NAME = "address";
    private static final String KEY = "data";

    /**
     * Rows with keys number and name, kept in the order they were added; an address that is
     * already listed is not rejected.
     */
    private List<Map<String, String>> data;
    private AddressAdapter adapter;
    private EditText et_number;
    private EditText et_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        et_number = (EditText) findViewById(R.id.address_number);
        et_name = (EditText) findViewById(R.id.address_name);
        ListView listView = (ListView) findViewById(R.id.address_list);
        data = getInfo(this, KEY);
        adapter = new AddressAdapter(this, data);
        listView.setAdapter(adapter);

        findViewById(R.id.address_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = et_number.getText().toString().trim();
                String name = et_name.getText().toString().trim();
                // Both fields are trimmed first, so input of only whitespace also gets the toast
                // and adds nothing.
                if (number.isEmpty() || name.isEmpty()) {
                    Toast.makeText(AddressActivity.this, "请输入键盘地址和窗口名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("number", number);
                map.put("name", name);
                data.add(map);
                saveInfo();
                et_number.setText("");
                et_name.setText("");
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly; e.g. long-pressing the second of s01, s02, s03
                // leaves s01, s03.
                data.remove(position);
                saveInfo();
                return true;
            }
        });
    }

    private void saveInfo() {
        JSONArray array = new JSONArray();
        for (Map<String, String> map : data) {
            array.put(new JSONObject(map));
        }
        // commit writes synchronously, so getInfo sees the new rows as soon as this returns.
        getSharedPreferences(FILE_NAME, MODE_PRIVATE).edit().putString(KEY, array.toString()).commit();
        adapter.notifyDataSetChanged();
    }

    /**
     * 读取保存的地址列表，每行含 number 与 name
     */
    public static List<Map<String, String>> getInfo(Context context, String key) {
        List<Map<String, String>> list = new ArrayList<>();
        try {
            // A missing key reads as an empty array; a row lacking number or name stops parsing,
            // and only the rows read before it are returned.
            JSONArray array = new JSONArray(context.getSharedPreferences(FILE_NAME, MODE_PRIVATE).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                Map<String, String> map = new HashMap<>();
                map.put("number", array.getJSONObject(i).getString("number"));
                map.put("name", array.getJSONObject(i).getString("name"));
                list.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
