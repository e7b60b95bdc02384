/*
 * Tests the home screen. Covered are the first-run phone check through touch, the recommended-ads
 * and subcategory strips, and the toasts for no results and no connection. Further tests check
 * that leaving the home or a category mid-load shows no late toast, and that the category buttons,
 * alert button and publish menu reach their screens. Ads are seeded on the stub server through
 * postAd.
 */
package com.mirorel.mirorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void firstStartAsksThePhoneOnceThenShowsTheHome() {
        // With no phone extra and nothing stored, MainActivity is expected to open touch and
        // finish.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(first.isFinishing());
        touch touch = next(first, touch.class);

        EditText phone = view(touch, R.id.touch_phone_txt);
        // An 8-digit number is expected to be refused with a warning dialog; the 9-digit number
        // that follows is accepted.
        phone.setText("09900000");
        ((Button) view(touch, R.id.touch_confirm_btn)).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Veuillez saisir le numéro de téléphone",
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        warning.dismiss();

        phone.setText("099000000");
        ((Button) view(touch, R.id.touch_confirm_btn)).performClick();
        Intent home = shadowOf(touch).getNextStartedActivity();
        assertEquals("099000000", home.getStringExtra("phone"));
        // touch's intent names no class, so it is resolved through the package manager to check it
        // still reaches MainActivity.
        assertEquals(MainActivity.class.getName(),
                touch.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        // With the phone extra present, the number is stored and the home stays open.
        MainActivity stored = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertFalse(stored.isFinishing());

        // No extra this time, but the stored phone is found, so the home fragment is added instead
        // of touch opening.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(again.isFinishing());
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MainActivityFragment);
    }

    @Test
    public void homeShowsRecommendedAdsAndSubcategories() throws Exception {
        postAd("key_id=a&sub_cat=1&title=Corolla&price=4500&phone=0990000000&");
        String free = postAd("key_id=b&sub_cat=6&title=Nokia&phone=0990000000&");
        MainActivity home = startApp();
        RecyclerView ads = view(home, R.id.home_horizontal_listview);
        RecyclerView subcats = view(home, R.id.subcategorie_list);
        // Waits for both ads and for the strip. The adapter check comes first because the strip
        // may not have one yet.
        waitFor(() -> ads.getChildCount() == 2 && subcats.getAdapter() != null && subcats.getChildCount() > 0);

        // The unpriced ad, posted second, is expected first with an empty label; the priced ad
        // shows "$ 4500".
        assertEquals("", ((TextView) ads.getChildAt(0).findViewById(R.id.textView_main)).getText().toString());
        assertEquals("$ 4500", ((TextView) ads.getChildAt(1).findViewById(R.id.textView_main)).getText().toString());
        // The strip is expected to hold 30 subcategories, led by "Voitures".
        assertEquals(30, subcats.getAdapter().getItemCount());
        assertEquals("Voitures", ((TextView) subcats.getChildAt(0).findViewById(R.id.textView_main)).getText().toString());

        // Tapping the unpriced ad opens Preview_Activity with the pk postAd returned for it.
        ads.getChildAt(0).performClick();
        Intent preview = shadowOf(home).getNextStartedActivity();
        assertEquals(Preview_Activity.class.getName(), preview.getComponent().getClassName());
        assertEquals(free, preview.getStringExtra("ad_id"));
    }

    @Test
    public void homeToastsNoResultThenNoConnection() {
        startApp();
        // No ads were posted, so the home is expected to show "Pas de resultat".
        waitFor(() -> "Pas de resultat".equals(ShadowToast.getTextOfLatestToast()));
        // With the server stopped, the next home load cannot connect and is expected to show the
        // connection toast.
        server.stop(0);
        startApp();
        waitFor(() -> "Verifie Votre Connection Internet".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void homeOrCategoryLeftWhileLoadingShowsNoLateToast() throws Exception {
        String live = MainActivity.MAIN_URL;
        // A loopback socket that never accepts: connections queue in its backlog of 50 but get no
        // answer, so the home's load stays pending while the activity is paused, stopped and
        // destroyed. Closing the socket at the end of the try makes that request fail; settle then
        // waits for the task, and no toast may appear.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            MainActivity.MAIN_URL = "http://127.0.0.1:" + silent.getLocalPort();
            Robolectric.buildActivity(MainActivity.class, appStart()).setup().pause().stop().destroy();
        }
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Back to the live server: the home loads normally, and the toasts are reset so that only
        // later ones count.
        MainActivity.MAIN_URL = live;
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, appStart()).setup();
        waitFor(() -> "Pas de resultat".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // The URL is switched only now, so just the category's request hangs while the home is
        // left and destroyed.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            MainActivity.MAIN_URL = "http://127.0.0.1:" + silent.getLocalPort();
            ((Button) view(home.get(), R.id.main_cars_btn)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            home.pause().stop().destroy();
        }
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryButtonsOpenTheirSubCatAndBackReturnsHome() {
        MainActivity home = startApp();
        int[] buttons = {R.id.main_cars_btn, R.id.main_mobile_btn, R.id.main_electronics_btn,
                R.id.main_house_btn, R.id.main_lifestyle_btn, R.id.main_service_btn};
        String[] titles = {"Voiture & Moto", "Mobiles & Tablettes", "Electronics et Electromenages",
                "Immobilier & Maison", "Mobilier & Style", "Services"};
        // Expected row counts per category in button order; param2 runs 1 to 6 in the same order.
        int[] rows = {5, 3, 7, 4, 5, 6};
        for (int i = 0; i < buttons.length; i++) {
            ((Button) view(home, buttons[i])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.fragment);
            assertTrue(shown instanceof SubCat);
            assertEquals(i + 1, shown.getArguments().getInt("param2"));
            assertEquals(titles[i], ((TextView) view(home, R.id.head_txt_title)).getText().toString());
            assertEquals(rows[i], ((ListView) view(home, R.id.listView_sub_categorie)).getAdapter().getCount());
            // Back pops the category fragment, and idling runs the pop before the home fragment is
            // checked.
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof MainActivityFragment);
        }
    }

    @Test
    public void alertButtonAndPublishMenuOpenTheirScreens() {
        MainActivity home = startApp();
        ((Button) view(home, R.id.main_alert_btn)).performClick();
        assertEquals(Alert.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // clickMenuItem returns true because MainActivity's handler reports action_post as
        // handled.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_post));
        assertEquals(PostCategory.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
