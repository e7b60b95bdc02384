/*
 * Checks the ad preview screen against ads and photos posted to the test server. It covers fields
 * and view counts, the no-result case, likes kept as favourites in MainActivity.miroRelDB, share
 * and dial intents, and swiping in the photo viewer. preview opens the screen by ad id and waits
 * for either outcome, and photos waits for the gallery strip to lay out a given number of photos.
 */
package com.mirorel.mirorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends AppTestBase {
    /**
     * This is a form-encoded car ad; key_id r1 is the ref that upload ties photos to, and sub_cat
     * 1 is shown as Voitures.
     */
    private static final String CAR = "key_id=r1&sub_cat=1&title=Corolla&conditionIWant=Occassion&brand=Toyota&model=Corolla"
            + "&adType=SUV&transmissionCar=Manuel&kmCar=90000&price=4500&description=Propre&phone=0991234567"
            + "&location=Gombe&post_category=0&";

    private void upload(String ref, String name) throws Exception {
        // A hand-built multipart body with boundary XyZ carries a ref_id part and a file part. The
        // bytes are not a real JPEG, and it is enough that the strip counts the photo.
        http("/upload_photo/", "multipart/form-data; boundary=XyZ",
                "--XyZ\r\nContent-Disposition: form-data; name=\"ref_id\"\r\n\r\n" + ref + "\r\n"
                        + "--XyZ\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\"" + name + "\"\r\n"
                        + "Content-Type: image/*\r\n\r\nnot really a jpeg\r\n--XyZ--\r\n");
    }

    /** Opens the preview of an ad the way the home screen does. */
    private Preview_Activity preview(String ad_id) {
        startApp();
        Preview_Activity preview = Robolectric.buildActivity(Preview_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Preview_Activity.class).putExtra("ad_id", ad_id)).setup().get();
        // An unknown ad or a failed load shows the no-result text instead of the main layout, so
        // either view ends the wait.
        waitFor(() -> view(preview, R.id.main_preview_linearlayout).getVisibility() == View.VISIBLE
                || view(preview, R.id.preview_no_result_txt).getVisibility() == View.VISIBLE);
        return preview;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    private static RecyclerView photos(Preview_Activity preview, int count) {
        RecyclerView strip = view(preview, R.id.image_view_gallery);
        // Photos arrive asynchronously, so the wait lasts until the strip holds exactly count
        // children.
        waitFor(() -> strip.getChildCount() == count);
        return strip;
    }

    @Test
    public void previewShowsThePostedAdFromTheHome() throws Exception {
        String pk = postAd(CAR);
        upload("r1", "a.jpg");
        MainActivity home = startApp();
        RecyclerView ads = view(home, R.id.home_horizontal_listview);
        waitFor(() -> ads.getChildCount() == 1);
        ads.getChildAt(0).performClick();
        Preview_Activity preview = next(home, Preview_Activity.class);
        waitFor(() -> view(preview, R.id.main_preview_linearlayout).getVisibility() == View.VISIBLE);
        photos(preview, 1);

        assertEquals("Corolla", text(preview, R.id.preview_title_txt));
        // Each opening counts as a view: the first shows "1 Vues" and opening the same ad again
        // shows "2 Vues".
        assertEquals("1 Vues", text(preview, R.id.preview_views_txt));
        assertEquals("Voitures", text(preview, R.id.preview_subcat_txt));
        // The ad was posted moments ago, so the elapsed time reads 0 minutes.
        assertEquals("il y a 0 minutes", text(preview, R.id.preview_time_since_txt));
        assertEquals("$ 4500", text(preview, R.id.preview_price_txt));
        assertEquals("Occassion", text(preview, R.id.condition_txt));
        assertEquals("Toyota", text(preview, R.id.brand_txt));
        assertEquals("SUV", text(preview, R.id.ad_type_txt));
        assertEquals("Manuel", text(preview, R.id.transmission_txt));
        assertEquals("90000 Km", text(preview, R.id.km_txt));
        assertEquals(View.VISIBLE, view(preview, R.id.model_layout).getVisibility());
        assertEquals(View.GONE, view(preview, R.id.room_no_layout).getVisibility());
        assertEquals("Gombe", text(preview, R.id.location_txt));
        assertEquals("Propre", text(preview, R.id.preview_description_txt));
        assertEquals("0991234567", text(preview, R.id.preview_phone_txt));
        assertEquals("2 Vues", text(preview(pk), R.id.preview_views_txt));

        Preview_Activity free = preview(postAd("key_id=r2&sub_cat=24&title=Studio&nbreRoom=Studio&phone=1&"));
        // An ad without a price shows "contact moi", and sub_cat 24 shows rooms and hides the
        // brand.
        assertEquals("contact moi", text(free, R.id.preview_price_txt));
        assertEquals("Studio", text(free, R.id.room_no_txt));
        assertEquals(View.GONE, view(free, R.id.brand_layout).getVisibility());
    }

    @Test
    public void unknownAdOrStoppedServerShowsNoResult() {
        Preview_Activity unknown = preview("99");
        assertEquals(View.VISIBLE, view(unknown, R.id.preview_no_result_txt).getVisibility());
        assertEquals(View.GONE, view(unknown, R.id.main_preview_linearlayout).getVisibility());
        assertEquals("Verifie votre connection internet", ShadowToast.getTextOfLatestToast());
        // The toast is reset so that the next check sees a toast raised by the stopped-server
        // case.
        ShadowToast.reset();
        server.stop(0);
        assertEquals(View.VISIBLE, view(preview("1"), R.id.preview_no_result_txt).getVisibility());
        assertEquals("Verifie votre connection internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeKeepsTheAdAsFavouriteUntilUnchecked() throws Exception {
        String pk = postAd(CAR);
        CheckBox like = view(preview(pk), R.id.preview_like_button);
        assertFalse(like.isChecked());
        like.setChecked(true);
        Cursor favourite = MainActivity.miroRelDB.retreiveFavoris(pk);
        assertEquals(1, favourite.getCount());
        // Checking like stores the ad id, title, subcategory, price, elapsed time and key_id as
        // columns 0 to 5.
        assertEquals(List.of(pk, "Corolla", "Voitures", "$ 4500", "il y a 0 minutes", "r1"),
                List.of(favourite.getString(0), favourite.getString(1), favourite.getString(2),
                        favourite.getString(3), favourite.getString(4), favourite.getString(5)));

        CheckBox again = view(preview(pk), R.id.preview_like_button);
        // Reopening finds the stored favourite and shows the box checked; unchecking deletes the
        // row.
        assertTrue(again.isChecked());
        again.setChecked(false);
        assertEquals(0, MainActivity.miroRelDB.retreiveFavoris(pk).getCount());
    }

    @Test
    public void shareSendsTheLinkAndThePhoneOpensTheDialer() throws Exception {
        String pk = postAd(CAR);
        Preview_Activity preview = preview(pk);
        view(preview, R.id.preview_share_btn).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text holds the preview link, with its path ending in the ad id followed by a
        // quote.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/preview/" + pk + "\""));
        view(preview, R.id.preview_phone_txt).performClick();
        Intent dial = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0991234567", dial.getDataString());

        Preview_Activity noPhone = preview(postAd("key_id=r3&sub_cat=6&title=Nokia&phone=&"));
        view(noPhone, R.id.preview_phone_txt).performClick();
        // With an empty phone, tapping the number starts nothing.
        assertNull(shadowOf(noPhone).getNextStartedActivity());
    }

    /**
     * A touch goes down, moves halfway and comes up within 20 ms on the line y = 200.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    @Test
    public void photoOfTheStripOpensTheViewerWhichSwipes() throws Exception {
        String pk = postAd(CAR);
        upload("r1", "a.jpg");
        upload("r1", "b.jpg");
        Preview_Activity preview = preview(pk);
        photos(preview, 2).getChildAt(1).findViewById(R.id.imageView_main).performClick();
        photoViewer viewer = next(preview, photoViewer.class);
        assertEquals(2, viewer.getIntent().getStringArrayListExtra("photo").size());
        ViewFlipper flipper = view(viewer, R.id.viewFlipper);
        assertEquals(2, flipper.getChildCount());

        // A 150 px swipe left shows the second photo, a 70 px swipe right is too short to move,
        // and a 180 px swipe right shows the first photo again.
        fling(flipper, 300, 150);
        assertEquals(1, flipper.getDisplayedChild());
        fling(flipper, 150, 220);
        assertEquals(1, flipper.getDisplayedChild());
        fling(flipper, 100, 280);
        assertEquals(0, flipper.getDisplayedChild());

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }
}
