/*
 * Feeds a horizontal RecyclerView with one image per URL in imageList. Each image is loaded as a
 * medium-size variant through Picasso, with a camera drawable shown as the placeholder and on
 * error. Tapping any image opens photoViewer with the whole URL list.
 */
package com.mirorel.mirorel;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PreviewHorizontalAdapter extends RecyclerView.Adapter<PreviewHorizontalAdapter.MyViewHolder> {
    private ArrayList<String> imageList;
    private Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ad_photo;

        public MyViewHolder(View view) {
            super(view);
            ad_photo = (ImageView) view.findViewById(R.id.imageView_main);
        }
    }


    public PreviewHorizontalAdapter(ArrayList<String> imageList, Context context) {
        this.imageList = imageList;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_home_list_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The URL is rewritten to the medium variant by text replacement; for example, ".../a.jpg"
        // becomes ".../a.medium.jpg". replace acts on every occurrence in the string.
        Picasso.with(context)
                .load(imageList.get(position).replace(".jpg",".medium.jpg").replace(".png",".medium.png"))
                .placeholder(R.drawable.camera)
                .error(R.drawable.camera)
                .into(holder.ad_photo);

        holder.ad_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoViewer1= new Intent(context,photoViewer.class);
                // The whole list is passed, not the tapped position.
                photoViewer1.putStringArrayListExtra("photo",imageList);
                context.startActivity(photoViewer1);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The item count follows the list given at construction, so any change to that list needs
        // a notify call before the view reflects it.
        return imageList.size();
    }
}
