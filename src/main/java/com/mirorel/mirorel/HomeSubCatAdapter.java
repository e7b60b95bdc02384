/*
 * Reuses HomeHorizontalAdapter for subcategories. The icon URL fills the photo slot and the title
 * fills the label slot. A tap opens Result for that subcategory instead of an ad preview.
 */
package com.mirorel.mirorel;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * A strip of subcategories, icon and name at the same index, drawn as HomeHorizontalAdapter draws
 * ads. Tapping one opens its results.
 */
public class HomeSubCatAdapter extends HomeHorizontalAdapter {

    public HomeSubCatAdapter(ArrayList<String> subCatImg, ArrayList<String> subCatId, ArrayList<String> subCatTitle,
                             Context context) {
        // The title goes second (label) and the id third. Swapping them would show ids as labels.
        super(subCatImg, subCatTitle, subCatId, context, true);
    }

    @Override
    protected Intent intentFor(int position) {
        Intent result = new Intent(context, Result.class);
        result.putExtra("sub_cat_id", idList.get(position));
        result.putExtra("cat_title", textList.get(position));
        return result;
    }
}
