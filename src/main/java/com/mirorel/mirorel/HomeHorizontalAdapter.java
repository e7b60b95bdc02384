/*
 * A RecyclerView adapter that binds each position to a Picasso-loaded photo and a text label from
 * parallel lists. Tapping an item opens the screen that intentFor returns, and subclasses such as
 * HomeSubCatAdapter change only that target. The lists are held by reference, so a caller can fill
 * them after construction, as Result does. The item count follows imageList. The layout manager
 * chosen by the caller decides whether items run in a strip or a grid.
 */
package com.mirorel.mirorel;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A strip of ads: photo and price at the same index. Tapping one opens the screen that
 * intentFor() names: here the ad's preview.
 */
public class HomeHorizontalAdapter extends RecyclerView.Adapter<HomeHorizontalAdapter.MyViewHolder> {
    private ArrayList<String> imageList;
    /**
     * Protected so that subclasses can read the tapped item's label and id in intentFor.
     */
    protected ArrayList<String> textList;
    protected ArrayList<String> idList;
    protected Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public TextView text;

        public MyViewHolder(View view) {
            super(view);
            photo = (ImageView) view.findViewById(R.id.imageView_main);
            text = (TextView) view.findViewById(R.id.textView_main);
        }
    }

    /**
     * Argument order is images, labels, ids. A subclass whose lists arrive in another order must
     * reorder them when calling this constructor.
     */
    public HomeHorizontalAdapter(ArrayList<String> imageList, ArrayList<String> priceList, ArrayList<String> ad_id_list,
                                 Context context, boolean horizontal) {
        this.imageList = imageList;
        this.textList = priceList;
        this.idList = ad_id_list;
        this.context = context;
    }

    protected Intent intentFor(int position) {
        Intent preview = new Intent(context, Preview_Activity.class);
        preview.putExtra("ad_id", idList.get(position));
        return preview;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_home_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The camera drawable shows while the URL loads and stays if the load fails.
        Picasso.with(context)
                .load(imageList.get(position))
                .placeholder(R.drawable.camera)
                .error(R.drawable.camera)
                .into(holder.photo);
        holder.text.setText(textList.get(position));

        // Set on every bind with the bound position, so a recycled holder opens the item it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(intentFor(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counted from imageList, so textList and idList must have at least as many entries.
        return imageList.size();
    }
}
