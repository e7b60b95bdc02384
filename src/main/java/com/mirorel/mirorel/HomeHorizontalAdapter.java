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
 * A strip of ads: photo and price at the same index. Tapping one opens its preview.
 */
public class HomeHorizontalAdapter extends RecyclerView.Adapter<HomeHorizontalAdapter.MyViewHolder> {
    private ArrayList<String> imageList;
    private ArrayList<String> priceList;
    private ArrayList<String> ad_id_list;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView ad_photo;
        public TextView ad_price;

        public MyViewHolder(View view) {
            super(view);
            ad_photo = (ImageView) view.findViewById(R.id.imageView_main);
            ad_price = (TextView) view.findViewById(R.id.textView_main);
        }
    }

    public HomeHorizontalAdapter(ArrayList<String> imageList, ArrayList<String> priceList, ArrayList<String> ad_id_list,
                                 Context context, boolean horizontal) {
        this.imageList = imageList;
        this.priceList = priceList;
        this.ad_id_list = ad_id_list;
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
        Picasso.with(context)
                .load(imageList.get(position))
                .placeholder(R.drawable.camera)
                .error(R.drawable.camera)
                .into(holder.ad_photo);
        holder.ad_price.setText(priceList.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent preview = new Intent(context, Preview_Activity.class);
                preview.putExtra("ad_id", ad_id_list.get(position));
                context.startActivity(preview);
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }
}
