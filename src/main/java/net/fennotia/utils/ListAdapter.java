/*
 * Adapter that shows a list of strings as one TextView row each, reusing rows through a Holder
 * stored in the view tag. Row styling depends on the shared
 * Main409Activity.myMainActivity.activity_main_status. Under status 1 or 4 the first row is made
 * taller and emphasised, and status 4 also switches every row's background.
 */
package net.fennotia.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.fennotia.www.hcb_queuing_machine.R;
import net.fennotia.www.hcb_queuing_machine.hcb409.Main409Activity;

public class ListAdapter extends BaseAdapter {
    ArrayList<String> arrayList;
    Context context;

    public ListAdapter(Context context,ArrayList<String> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A new row is inflated only when there is no recycled view; the Holder is attached as its
        // tag so later calls skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.list_listadapter2, null);
            convertView.setTag(holder);
            holder.called_text = (TextView) convertView.findViewById(R.id.called_text);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Sizes are set only for status 1 or 4, so under other statuses a recycled row keeps the
        // height, colours and text size it last had.
        if (Main409Activity.myMainActivity.activity_main_status==1 ||
                Main409Activity.myMainActivity.activity_main_status==4) {
            ViewGroup.LayoutParams layoutParams = holder.called_text.getLayoutParams();
            layoutParams.height = dip2px(context, 71f);
            holder.called_text.setLayoutParams(layoutParams);
            if (position==0) {
                layoutParams.height = dip2px(context, 105f);
                holder.called_text.setLayoutParams(layoutParams);
                holder.called_text.setBackgroundColor(Color.parseColor("#52424d"));
                holder.called_text.setTextColor(Color.parseColor("#ffffff"));
                holder.called_text.setTextSize(70f);
            }else{
                holder.called_text.setBackgroundColor(Color.parseColor("#beb499"));
                holder.called_text.setTextColor(Color.parseColor("#7c686a"));
                holder.called_text.setTextSize(40f);
            }

        }
        // Runs after the block above, so for status 4 this background overrides both row colours.
        if(Main409Activity.myMainActivity.activity_main_status==4){
            holder.called_text.setBackgroundColor(Color.parseColor("#393A40"));
        }
        holder.called_text.setText(arrayList.get(position));

        return convertView;
    }

    final class Holder {
       TextView called_text;
    }


    /**
     * Converts dp to pixels, rounding to nearest: 71dp at density 1.5 is 106.5 + 0.5 = 107 px.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
