/*
 * Adapter that shows a raw list of names in rows of R.layout.item_bluetooth. A new row is inflated
 * and given a ViewHolder only when no recycled view is passed in; otherwise the holder stored in
 * the view's tag is reused to skip repeated lookups.
 */
package com.selvilix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvilix.ledonmobiledevice.R;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter{
    private Context context;//上下文对象
    /**
     * Elements must be Strings: getView casts each one and throws ClassCastException for anything
     * else. The list is kept by reference, not copied.
     */
    private List devices;//集合数据信息

    public BluetoothDeviceAdapter(Context context, List list) {
        this.context = context;
        this.devices = list;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth,parent,false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        String name = (String)devices.get(position);

        viewHolder.getNameView().setText(name);


        return convertView;
    }

    /**
     * As a non-static inner class, each holder keeps a reference to its adapter.
     */
    public class ViewHolder{
        private TextView nameView;
        private View itemView;

        public TextView getNameView() {
            return nameView;
        }

        public ViewHolder(View view){
            this.itemView = view;
            nameView = (TextView)itemView.findViewById(R.id.bluetooth_itemname);
        }
    }
}
