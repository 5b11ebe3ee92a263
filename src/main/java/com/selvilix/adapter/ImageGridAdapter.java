/*
 * Grid adapter that shows each ImageItem's resource in an R.layout.item_gridview cell. A cell and
 * its holder are inflated only when no recycled view is given; otherwise the holder is taken back
 * from the view's tag.
 */
package com.selvilix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selvilix.ledonmobiledevice.R;
import com.selvilix.model.ImageItem;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    /**
     * Elements must be ImageItem, because the cast in getView throws for anything else.
     */
    private List images;
    private Context context;

    public ImageGridAdapter(List list, Context context) {
        this.images = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
            viewHolder = new ImageViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }

        ImageItem item = (ImageItem) images.get(position);

        // The adapter can read the holder's private imageView because Java lets an enclosing class
        // access the private members of its nested classes.
        viewHolder.imageView.setImageResource(item.getImageRes());

        return convertView;
    }

    //静态内部类，不持有外部Adapter的引用
    static class ImageViewHolder{
        private ImageView imageView;
        private View itemView;

        public ImageViewHolder(View view){
            this.itemView = view;
            imageView = (ImageView)itemView.findViewById(R.id.chooseImg);
        }
    }
}
