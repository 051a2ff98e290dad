/*
 * Feeds a GridView with one cell per Call_number entry. Each cell shows the entry's 1-based index,
 * its window and up to three queued numbers, with "--" in unused slots. Each getView call inflates
 * a fresh cell and sizes it so that two cells per row split the grid's current height evenly.
 * setPos picks the one position whose window and first number flash, and the flash is reset on
 * every other cell.
 */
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
    /**
     * Position whose labels flash. The constructor's -1 matches no row, so nothing flashes until
     * setPos is called.
     */
    private int pos;

    public CallNumberAdapter(Context context, ArrayList<Call_number> data, GridView gv) {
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
        return this.data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = this.mInflater.inflate(R.layout.call_number, null);
        TextView tv_index = (TextView) vi.findViewById(R.id.number);
        flashLabel tv_window = (flashLabel) vi.findViewById(R.id.windowNumber);
        flashLabel tv_number = (flashLabel) vi.findViewById(R.id.number_1);
        TextView tv_number2 = (TextView) vi.findViewById(R.id.number_2);
        TextView tv_number3 = (TextView) vi.findViewById(R.id.number_3);
        // Cells that are not selected get both flashing labels reset, so they render steady.
        if (pos != position) {
            tv_window.reset();
            tv_number.reset();
        }
        tv_index.setText("" + (position + 1));
        // With no queued numbers only the first slot gets "--", and the second and third keep
        // whatever text the layout gives them.
        if (this.data.get(position).getArrayList().size() == 0) {
            tv_number.setText("--");
            tv_window.setText(this.data.get(position).getWindow());
        } else {
            tv_window.setText(this.data.get(position).getWindow());
            if (this.data.get(position).getArrayList().size() == 1) {
                tv_number.setText(this.data.get(position).getArrayList().get(0));
                tv_number2.setText("--");
                tv_number3.setText("--");
            } else if (this.data.get(position).getArrayList().size() == 2) {
                tv_number.setText(this.data.get(position).getArrayList().get(0));
                tv_number2.setText(this.data.get(position).getArrayList().get(1));
                tv_number3.setText("--");
            } else if (this.data.get(position).getArrayList().size() == 3) {
                tv_number.setText(this.data.get(position).getArrayList().get(0));
                tv_number2.setText(this.data.get(position).getArrayList().get(1));
                tv_number3.setText(this.data.get(position).getArrayList().get(2));
            }
            // Flashing starts only for the selected row, and only when that row has at least one
            // number, because this check sits in the non-empty branch.
            if (position == pos) {
                tv_number.startFlash();
                tv_window.startFlash();
            }
        }
        // Two items per row; row height splits the grid height evenly
        int num;
        // The row count is the item count halved and rounded up, with at least one row. One item
        // gives 1/2 = 0, so num = 1. Five items give 5/2 = 2, plus one for the odd remainder, so
        // there are 3 rows and each gets a third of the grid height.
        if (this.data.size() / 2 == 0) {
            num = 1;
        } else {
            num = this.data.size() / 2;
            if (this.data.size() % 2 != 0) {
                num++;
            }
        }
        // Reads the grid's measured height at bind time. Before the grid has been laid out this is
        // 0, and every row then gets height 0.
        int rowHeight = gv.getHeight() / num;
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
        vi.setLayoutParams(param);
        return vi;
    }
}
