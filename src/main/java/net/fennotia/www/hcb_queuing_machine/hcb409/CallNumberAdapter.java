package net.fennotia.www.hcb_queuing_machine.hcb409;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import net.fennotia.Bean.Call_number;
import net.fennotia.rophie.common.flashLabel;
import net.fennotia.www.hcb_queuing_machine.R;

public class CallNumberAdapter extends BaseAdapter {
    private GridView gv;
    private Context context;
    private ArrayList<Call_number> data;
    private LayoutInflater mInflater;
    private int pos;

    public CallNumberAdapter(Context context, ArrayList<Call_number> data, GridView gv) {
        mInflater = null;
        pos = -1;
        mInflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.gv = gv;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getCount() {
        return this.data.size();
    }

    public Call_number getItem(int position) {
        return (Call_number) this.data.get(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int top40;
        View vi = this.mInflater.inflate(R.layout.call_number, null);
        TextView tv_index = (TextView) vi.findViewById(R.id.number);
        flashLabel tv_windown = (flashLabel) vi.findViewById(R.id.windowNumber);
        flashLabel tv_number = (flashLabel) vi.findViewById(R.id.number_1);
        TextView tv_number2 = (TextView) vi.findViewById(R.id.number_2);
        TextView tv_number3 = (TextView) vi.findViewById(R.id.number_3);
        if (pos != position) {
            tv_windown.reset();
            tv_number.reset();
        }
        tv_index.setText("" + (position + 1));
        if (this.data.get(position).getArrayList().size() == 0) {
            tv_number.setText("--");
            tv_windown.setText(((Call_number) this.data.get(position)).getWindow());
        } else {
            tv_windown.setText(((Call_number) this.data.get(position)).getWindow());
            if (this.data.get(position).getArrayList().size() == 1) {
                tv_number.setText((String) ((Call_number) this.data.get(position)).getArrayList().get(0));
                tv_number2.setText("--");
                tv_number3.setText("--");
            } else if (this.data.get(position).getArrayList().size() == 2) {
                tv_number.setText((String) ((Call_number) this.data.get(position)).getArrayList().get(0));
                tv_number2.setText((CharSequence) ((Call_number) this.data.get(position)).getArrayList().get(1));
                tv_number3.setText("--");
            } else if (this.data.get(position).getArrayList().size() == 3) {
                tv_number.setText((String) ((Call_number) this.data.get(position)).getArrayList().get(0));
                tv_number2.setText((CharSequence) ((Call_number) this.data.get(position)).getArrayList().get(1));
                tv_number3.setText((CharSequence) ((Call_number) this.data.get(position)).getArrayList().get(2));
            }
            if (position == pos) {
                tv_number.startFlash();
                tv_windown.startFlash();
            }
        }
        // Two items per row; row height splits the grid height evenly
        int num;
        if (this.data.size() / 2 == 0) {
            num = 1;
        } else {
            num = this.data.size() / 2;
            if (this.data.size() % 2 != 0) {
                num++;
            }
        }
        top40 = gv.getHeight() / num;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(-1, top40);
        vi.setLayoutParams(param);
        return vi;
    }
}
