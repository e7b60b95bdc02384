/*
 * A list adapter that draws each row from the same index of four parallel lists and attaches a
 * click listener to the row itself. The target screen comes from intentFor(position), which
 * subclasses override. getCount() follows only the title list, so subtitles, ids and icons must be
 * at least as long, or getView throws an index error.
 */
package com.mirorel.mirorel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of icon, title and subtitle taken from the same index of the lists. The lists are held,
 * not copied, so refilling them and calling notifyDataSetChanged() shows the new rows. Tapping a
 * row opens the screen that intentFor() names: here the results of that subcategory.
 */
public class CustomSubCatListView extends BaseAdapter {
    protected Context context;
    protected List<String> title;
    private List<String> subTitle;
    protected List<String> id;
    private List<Integer> icons;

    public CustomSubCatListView(Context context, List<String> title, List<String> subTitle, List<String> id,
                                List<Integer> icons) {
        this.context = context;
        this.title = title;
        this.subTitle = subTitle;
        this.id = id;
        this.icons = icons;
    }

    /**
     * Default target: Result filtered by the row's id and titled with the row's title. For
     * example, a row "Motos" with id "2" sends sub_cat_id "2" and cat_title "Motos".
     */
    protected Intent intentFor(int position) {
        Intent result = new Intent(context, Result.class);
        result.putExtra("sub_cat_id", id.get(position));
        result.putExtra("cat_title", title.get(position));
        return result;
    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        return title.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions; they are not the values in the id list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given. Every field and the listener are overwritten
        // below, so a recycled row never keeps an old title or target.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.sub_cat_row, parent, false);
        }
        ((ImageView) row.findViewById(R.id.row_icon)).setImageResource(icons.get(position));
        ((TextView) row.findViewById(R.id.row_title)).setText(title.get(position));
        ((TextView) row.findViewById(R.id.row_sub_title)).setText(subTitle.get(position));
        // The listener captures this call's position. It is set again on each bind, so a reused
        // row opens the item it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(intentFor(position));
            }
        });
        return row;
    }
}
