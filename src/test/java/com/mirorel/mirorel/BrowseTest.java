/*
 * Tests browsing from a category button on the home: the subcategory rows and price sheet a
 * category shows, and the price buttons that open Result for a category and price range. It also
 * covers the two ways to open Result for one subcategory: a subcategory row and the home's
 * subcategory strip. Ads are posted straight to the stub server first, and each check reads the
 * price labels that Result's grid ends up showing.
 */
package com.mirorel.mirorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTestBase {

    private MainActivity openCategory(int button) {
        MainActivity home = startApp();
        ((Button) view(home, button)).performClick();
        // Runs the fragment transaction the click queued, so the category's views exist before the
        // caller looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The ids of the ads that a Result screen lists, once its request has answered. */
    private static String listed(Result result) {
        RecyclerView list = view(result, R.id.result_list);
        // Result attaches its adapter only when it has ads and shows a toast otherwise, so the
        // wait ends on either. The loop then joins each laid-out item's label with ';'. For
        // example, one ad priced 800 gives "$ 800;".
        waitFor(() -> list.getChildCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(text(list.getChildAt(i), R.id.textView_main)).append(';');
        }
        return shown.toString();
    }

    @Test
    public void subCatShowsItsSubcategoriesAndPriceSheet() {
        MainActivity home = openCategory(R.id.main_cars_btn);
        ListView list = view(home, R.id.listView_sub_categorie);
        assertEquals(5, list.getAdapter().getCount());
        // A null convertView forces a freshly inflated row with its click listener, without the
        // list having to be laid out.
        View moto = list.getAdapter().getView(1, null, list);
        assertEquals("Motos", text(moto, R.id.row_title));
        assertEquals("Motos, Scooters, Quads", text(moto, R.id.row_sub_title));
        assertNotNull(((ImageView) moto.findViewById(R.id.row_icon)).getDrawable());
        assertEquals("Inferieur @ 1000 $", ((Button) view(home, R.id.sub_cat_price_1)).getText().toString());
        // The test expects the cars category's first and last price labels to read as written
        // here.
        assertEquals("50000 $@Superieur", ((Button) view(home, R.id.sub_cat_price_6)).getText().toString());
        assertEquals(View.VISIBLE, view(home, R.id.price_layout_sheet).getVisibility());

        MainActivity services = openCategory(R.id.main_service_btn);
        assertEquals(6, ((ListView) view(services, R.id.listView_sub_categorie)).getAdapter().getCount());
        // The services category is expected to hide the price sheet.
        assertEquals(View.GONE, view(services, R.id.price_layout_sheet).getVisibility());
    }

    @Test
    public void priceButtonsOpenResultForTheirRange() throws Exception {
        postAd("key_id=a&sub_cat=1&title=Corolla&price=4500&phone=1&");
        postAd("key_id=b&sub_cat=2&title=Yamaha&price=800&phone=1&");
        postAd("key_id=c&sub_cat=6&title=Nokia&price=300&phone=1&");
        postAd("key_id=d&sub_cat=4&title=Camion&price=60000&phone=1&");
        postAd("key_id=e&sub_cat=1&title=Jeep&phone=1&");
        // For cars, each range expects exactly one ad: 800 for the first, 4500 for the second,
        // 60000 for the last. The 300 ad, with sub_cat 6, and the ad with no price must never
        // appear.
        int[] buttons = {R.id.sub_cat_price_1, R.id.sub_cat_price_2, R.id.sub_cat_price_6};
        // The "low,high" strings each button is expected to put in price_range.
        String[] ranges = {"0.0,1000", "1000,5000", "50000,100000000000000"};
        String[] shown = {"$ 800;", "$ 4500;", "$ 60000;"};
        for (int i = 0; i < buttons.length; i++) {
            MainActivity home = openCategory(R.id.main_cars_btn);
            ((Button) view(home, buttons[i])).performClick();
            Result result = next(home, Result.class);
            assertEquals("1", result.getIntent().getStringExtra("cat_id"));
            assertEquals(ranges[i], result.getIntent().getStringExtra("price_range"));
            // The title is the category's, not the range's.
            assertEquals("Voiture & Moto", result.getSupportActionBar().getTitle());
            assertEquals(shown[i], listed(result));
        }
    }

    @Test
    public void subcategoryRowAndStripOpenResultOfThatSubcategory() throws Exception {
        postAd("key_id=a&sub_cat=1&title=Corolla&price=4500&phone=1&");
        String moto = postAd("key_id=b&sub_cat=2&title=Yamaha&price=800&phone=1&");
        MainActivity home = openCategory(R.id.main_cars_btn);
        ListView list = view(home, R.id.listView_sub_categorie);
        // Row 1 is "Motos". Its listener opens Result with that row's id and title, so only the
        // Yamaha ad (sub_cat 2) is listed.
        list.getAdapter().getView(1, null, list).performClick();
        Result result = next(home, Result.class);
        assertEquals("Motos", result.getSupportActionBar().getTitle());
        assertEquals("$ 800;", listed(result));

        ((RecyclerView) view(result, R.id.result_list)).getChildAt(0).performClick();
        assertEquals(moto, next(result, Preview_Activity.class).getIntent().getStringExtra("ad_id"));

        MainActivity strip = startApp();
        RecyclerView subcats = view(strip, R.id.subcategorie_list);
        // The strip fills only after its own request answers, so the test waits for at least two
        // items. Item 1 is expected to lead to the same ads as the Motos row.
        waitFor(() -> subcats.getChildCount() > 1);
        subcats.getChildAt(1).performClick();
        assertEquals("$ 800;", listed(next(strip, Result.class)));
    }
}
