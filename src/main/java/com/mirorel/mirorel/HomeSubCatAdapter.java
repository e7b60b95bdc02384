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
 * A strip of subcategories: icon and name at the same index. Tapping one opens its results.
 */
public class HomeSubCatAdapter extends RecyclerView.Adapter<HomeSubCatAdapter.MyViewHolder> {
    private ArrayList<String> subCatImg;
    private ArrayList<String> subCatId;
    private ArrayList<String> subCatTitle;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView sub_cat_icon;
        public TextView sub_cat_title;

        public MyViewHolder(View view) {
            super(view);
            sub_cat_icon = (ImageView) view.findViewById(R.id.imageView_main);
            sub_cat_title = (TextView) view.findViewById(R.id.textView_main);
        }
    }

    public HomeSubCatAdapter(ArrayList<String> subCatImg, ArrayList<String> subCatId, ArrayList<String> subCatTitle,
                             Context context) {
        this.subCatImg = subCatImg;
        this.subCatId = subCatId;
        this.subCatTitle = subCatTitle;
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
                .load(subCatImg.get(position))
                .placeholder(R.drawable.camera)
                .error(R.drawable.camera)
                .into(holder.sub_cat_icon);
        holder.sub_cat_title.setText(subCatTitle.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent(context, Result.class);
                result.putExtra("sub_cat_id", subCatId.get(position));
                result.putExtra("cat_title", subCatTitle.get(position));
                context.startActivity(result);
            }
        });
    }

    @Override
    public int getItemCount() {
        return subCatTitle.size();
    }
}
