/*
 * Reuses CustomSubCatListView's rows for top-level categories and changes only where a tap leads:
 * to PostSubCategory, to choose a subcategory.
 */
package com.mirorel.mirorel;

import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * The categories to post in, as rows of CustomSubCatListView. Tapping a row opens the choice of
 * its subcategories.
 */
public class CustomCatListView extends CustomSubCatListView {

    public CustomCatListView(Context context, List<String> title, List<String> subTitle, List<String> cat_id,
                             List<Integer> icon) {
        super(context, title, subTitle, cat_id, icon);
    }

    @Override
    protected Intent intentFor(int position) {
        Intent subCategory = new Intent(context, PostSubCategory.class);
        // The cat_id comes from the parent's id list, at the same index as the row's title.
        subCategory.putExtra("cat_id", id.get(position));
        subCategory.putExtra("title", title.get(position));
        return subCategory;
    }
}
