package net.fennotia.showview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import net.fennotia.www.hcb_queuing_machine.R;

/**
 * Shows one row per map, using the "number" and "name" keys. The list is kept by reference, so
 * callers that change it must call notifyDataSetChanged.
 */
public class AddressAdapter extends BaseAdapter {


    private LayoutInflater mInflater = null;

    private List<Map<String, String>> data;

    public AddressAdapter(Context context, List<Map<String, String>> data){
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount(){
        //How many items are in the data set represented by this Adapter.
        return data.size();
        // Count of items.
    }

    @Override
    public Object getItem(int position){
        // Returns the Integer position, not the row map. Use data.get(position) for the row.
        return position;
    }

    @Override
    public long getItemId(int position){
        //Get the row id associated with the specified position in the list.
        return position;
        //	The id of the item at the specified position.
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        //Get a View that displays the data at the specified position in the data set.
        //ViewHolder此类用于缓存控件，避免Listview滑动的时候重复查询控件
        ViewHolder holder;
        if(convertView ==null){
            holder =new ViewHolder();
            // A null parent means layout params on the root of R.layout.address are not applied.
            convertView =mInflater.inflate(R.layout.address,null);
            holder.number = (TextView)convertView.findViewById(R.id.number);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }else{
            // Recycled rows arrive with the holder from setTag, so both texts must be set on every
            // call, as below.
            holder = (ViewHolder)convertView.getTag();
        }

        holder.number.setText(data.get(position).get("number"));
        holder.name.setText(data.get(position).get("name"));
        return convertView;
    }
    static class ViewHolder{
        public TextView name ;  public TextView number ;
    }
}
