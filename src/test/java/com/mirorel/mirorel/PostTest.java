/*
 * Drives ad posting from the home menu through the category and subcategory lists into the Post
 * form. It then checks which fields each category shows, the order in which send refuses an
 * incomplete form, photo picking, and leaving the form. The private helpers stand for user
 * gestures, and click and select idle the main looper so that work the form posts has run before
 * anything is asserted. openPost is the shared way in, and refusal and sendAndPreview are the two
 * outcomes of pressing send.
 */
package com.mirorel.mirorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostTest extends AppTestBase {

    /** Home menu "Publier", then the category row and the subcategory row, as a user taps them. */
    private Post openPost(int categoryRow, int subCategoryRow) {
        MainActivity home = startApp();
        shadowOf(home).clickMenuItem(R.id.action_post);
        PostCategory categories = next(home, PostCategory.class);
        ListView list = view(categories, R.id.post_categorie_listview);
        // The category list is tapped through the row view its adapter builds, while the
        // subcategory list below goes through the ListView item click, as each list reacts.
        list.getAdapter().getView(categoryRow, null, list).performClick();
        PostSubCategory subCategories = next(categories, PostSubCategory.class);
        ((ListView) view(subCategories, R.id.post_sub_categorie_listview)).performItemClick(null, subCategoryRow, 0);
        Post post = next(subCategories, Post.class);
        // The form shows a dialog while it loads. Waiting until that dialog is gone, or until the
        // form finishes, also covers the offline case where the form closes itself (see the
        // stopped server below).
        waitFor(() -> post.isFinishing() || !ShadowDialog.getLatestDialog().isShowing());
        return post;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        view(screen, id).performClick();
        // Idling runs what the click posted to the main thread, such as a check listener or a
        // warning dialog, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Activity screen, int id, int position) {
        ((Spinner) view(screen, id)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses send and returns the warning it shows. */
    private static String refusal(Post post) {
        click(post, R.id.post_send_btn);
        // The warning is read from the most recent dialog, so it must be the one just raised by
        // send.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) warning.findViewById(android.R.id.message)).getText().toString();
        // Dismissing it keeps one warning open at a time when refusal is called again and again,
        // as the ordering test does.
        warning.dismiss();
        return message;
    }

    private static Preview_Activity sendAndPreview(Post post) {
        click(post, R.id.post_send_btn);
        // Send completes asynchronously; the preview start is awaited before the form is expected
        // to be finishing.
        waitFor(() -> shadowOf(post).peekNextStartedActivity() != null);
        assertTrue(post.isFinishing());
        Preview_Activity preview = next(post, Preview_Activity.class);
        // The preview fetches the ad, and its main layout turns visible only once that succeeds.
        waitFor(() -> view(preview, R.id.main_preview_linearlayout).getVisibility() == View.VISIBLE);
        return preview;
    }

    /** Picks the file through the test provider under that authority, as the photo button does. */
    private static void pick(Post post, String authority, File file) {
        Robolectric.setupContentProvider(ImageProvider.class, authority);
        click(post, R.id.post_add_photo_btn);
        Intent picker = shadowOf(post).getNextStartedActivity();
        Uri image = Uri.parse("content://" + authority + file.getPath());
        // Robolectric does not decode real pixels, so the shadow bitmap factory is told to report
        // 200x100 for this URI.
        ShadowBitmapFactory.provideWidthAndHeightHints(image, 200, 100);
        // The picked URI is handed back as the photo button's result, as a gallery would return
        // it.
        shadowOf(post).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    @Test
    public void publishLeadsFromCategoryToSubCategoryToTheForm() {
        MainActivity home = startApp();
        shadowOf(home).clickMenuItem(R.id.action_post);
        PostCategory categories = next(home, PostCategory.class);
        ListView list = view(categories, R.id.post_categorie_listview);
        // There are six top categories; row 0 is titled Vehicules.
        assertEquals(6, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).performClick();
        PostSubCategory subCategories = next(categories, PostSubCategory.class);
        assertEquals("Vehicules", subCategories.getSupportActionBar().getTitle());
        ListView subList = view(subCategories, R.id.post_sub_categorie_listview);
        assertEquals(5, subList.getAdapter().getCount());
        assertEquals("Motos", subList.getAdapter().getItem(1));
        subList.performItemClick(null, 1, 0);
        Intent form = shadowOf(subCategories).getNextStartedActivity();
        assertEquals(Post.class.getName(), form.getComponent().getClassName());
        // Category row 0 gives cat_id "1", and the second subcategory (Motos) gives sub_cat_id
        // "2".
        assertEquals("1", form.getStringExtra("cat_id"));
        assertEquals("2", form.getStringExtra("sub_cat_id"));
        assertEquals("Motos", form.getStringExtra("sub_cat_title"));

        // Up finishes each list without asking anything.
        shadowOf(subCategories).clickMenuItem(android.R.id.home);
        assertTrue(subCategories.isFinishing());
        shadowOf(categories).clickMenuItem(android.R.id.home);
        assertTrue(categories.isFinishing());
    }

    @Test
    public void carAdIsSentWithItsFieldsAndPreviewed() {
        // Row 0 and row 0 are Vehicules and Voitures, the subcategory the preview shows below.
        Post post = openPost(0, 0);
        AutoCompleteTextView brand = view(post, R.id.post_brand_txt);
        assertEquals(4, brand.getAdapter().getCount());
        assertEquals("Toyota", brand.getAdapter().getItem(0));
        Spinner types = view(post, R.id.post_type_spinner);
        assertEquals("Autres", types.getAdapter().getItem(0));
        assertEquals("SUV", types.getAdapter().getItem(2));

        type(post, R.id.post_title_txt, "Corolla 2015");
        click(post, R.id.post_condition_used_radio);
        brand.setText("Toyota");
        type(post, R.id.post_model_txt, "Corolla");
        // Type row 2 is SUV and location row 1 is Gombe, as the preview shows them.
        select(post, R.id.post_type_spinner, 2);
        click(post, R.id.post_transmission_automatique_radio);
        type(post, R.id.post_km_txt, "120000");
        type(post, R.id.post_price_txt, "4500");
        type(post, R.id.post_description_txt, "Bon etat");
        select(post, R.id.post_location_spinner, 1);
        type(post, R.id.post_contact_txt, "0990000000");
        click(post, R.id.post_ad_type_gratuit);
        Preview_Activity preview = sendAndPreview(post);

        // The first ad posted in this test gets id "1".
        assertEquals("1", preview.getIntent().getStringExtra("ad_id"));
        assertEquals("Corolla 2015", text(preview, R.id.preview_title_txt));
        assertEquals("Voitures", text(preview, R.id.preview_subcat_txt));
        assertEquals("$ 4500", text(preview, R.id.preview_price_txt));
        // The Used radio is shown as "Occassion", the price gets a "$ " prefix and the km a " Km"
        // suffix.
        assertEquals("Occassion", text(preview, R.id.condition_txt));
        assertEquals("Toyota", text(preview, R.id.brand_txt));
        assertEquals("Corolla", text(preview, R.id.model_txt));
        assertEquals("SUV", text(preview, R.id.ad_type_txt));
        assertEquals("Automatique", text(preview, R.id.transmission_txt));
        assertEquals("120000 Km", text(preview, R.id.km_txt));
        assertEquals("Gombe", text(preview, R.id.location_txt));
        assertEquals("Bon etat", text(preview, R.id.preview_description_txt));
        assertEquals("0990000000", text(preview, R.id.preview_phone_txt));
    }

    @Test
    public void categoryRulesChooseTheFields() {
        // Category row 3 asks what the user wants and the room count instead of condition and
        // vehicle fields.
        Post housing = openPost(3, 0);
        assertEquals(View.VISIBLE, view(housing, R.id.post_iWant_radioGroup).getVisibility());
        assertEquals(View.GONE, view(housing, R.id.post_condition_radioGroup).getVisibility());
        assertEquals(View.VISIBLE, view(housing, R.id.post_nbre_chambre_radioGroup).getVisibility());
        assertEquals(View.VISIBLE, view(housing, R.id.post_nbre_chambre_label).getVisibility());
        assertEquals(View.GONE, view(housing, R.id.vehicule_layout).getVisibility());
        assertEquals(View.GONE, view(housing, R.id.brand_model_type_layout).getVisibility());

        // Category row 5 hides condition, what is wanted and the price.
        Post service = openPost(5, 0);
        assertEquals(View.GONE, view(service, R.id.post_condition_iWant_label).getVisibility());
        assertEquals(View.GONE, view(service, R.id.post_condition_radioGroup).getVisibility());
        assertEquals(View.GONE, view(service, R.id.post_iWant_radioGroup).getVisibility());
        assertEquals(View.GONE, view(service, R.id.post_price_txt).getVisibility());

        // Subcategory row 3 of the vehicles keeps "what is wanted" but hides the vehicle block.
        Post truck = openPost(0, 3);
        assertEquals(View.VISIBLE, view(truck, R.id.post_iWant_radioGroup).getVisibility());
        assertEquals(View.GONE, view(truck, R.id.vehicule_layout).getVisibility());

        Post car = openPost(0, 0);
        assertEquals(View.VISIBLE, view(car, R.id.post_condition_radioGroup).getVisibility());
        assertEquals(View.VISIBLE, view(car, R.id.post_vehicule_main_label).getVisibility());
        assertEquals(View.VISIBLE, view(car, R.id.post_transmission_radioGroup).getVisibility());
        assertEquals(View.GONE, view(car, R.id.post_nbre_chambre_radioGroup).getVisibility());
        assertEquals(View.VISIBLE, view(car, R.id.brand_model_type_layout).getVisibility());

        // Subcategory row 1 of category row 1 has no brand, model or type.
        Post tablet = openPost(1, 1);
        assertEquals(View.GONE, view(tablet, R.id.brand_model_type_layout).getVisibility());

        // The server stays stopped, so this case must come last; the form that cannot load closes
        // with a toast.
        server.stop(0);
        Post offline = openPost(0, 0);
        assertTrue(offline.isFinishing());
        assertEquals("Verifie votre connection internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitChecksRefuseInTheirOrderAndSendNothing() throws Exception {
        // For a car, send checks title, condition, brand, transmission, location, phone and then
        // the ad category, one at a time. Model, type, km and price are never filled here, so they
        // are not required.
        Post car = openPost(0, 0);
        assertEquals("Veuillez remplir le `titre`...", refusal(car));
        type(car, R.id.post_title_txt, "Corolla");
        assertEquals("Veuillez sélectionner la condition...", refusal(car));
        click(car, R.id.post_condition_new_radio);
        assertEquals("Veuillez saisir le nom de la marque", refusal(car));
        ((EditText) view(car, R.id.post_brand_txt)).setText("Toyota");
        assertEquals("Veuillez sélectionner la transmission...", refusal(car));
        click(car, R.id.post_transmission_manuel_radio);
        assertEquals("Veuillez sélectionner l'emplacement...", refusal(car));
        select(car, R.id.post_location_spinner, 2);
        assertEquals("Veuillez saisir le numéro de téléphone...", refusal(car));
        type(car, R.id.post_contact_txt, "0990000000");
        assertEquals("Sélectionnez la catégorie d'annonces...", refusal(car));

        Post housing = openPost(3, 0);
        type(housing, R.id.post_title_txt, "Maison");
        // For housing, what is wanted is checked right after the title, and then the room count.
        assertEquals("Veuillez sélectionner ce que vous voulez...", refusal(housing));
        click(housing, R.id.post_iWant_rent_radio);
        assertEquals("Veuillez sélectionner les numéros de pièce...", refusal(housing));
        // An empty suggestion list is taken as proof that no refused send posted an ad.
        assertEquals("[]", http("/api-teka/suggestion/1/2/", null, null));
    }

    @Test
    public void pickedPhotoIsShownUploadedAndPreviewed() throws Exception {
        File file = File.createTempFile("pick", ".png");
        // The image is 200 wide and 100 high, the same as the hints pick gives the shadow factory.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", file);
        Post tablet = openPost(1, 1);
        pick(tablet, "com.mirorel.mirorel.pick", file);
        waitFor(() -> "Photo No1".equals(ShadowToast.getTextOfLatestToast()));
        ImageView thumbnail = (ImageView) ((ViewGroup) ((ViewGroup) view(tablet, R.id.post_photo_layout)).getChildAt(0)).getChildAt(0);
        int width = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth();
        // The thumbnail keeps the 2:1 shape: a width of 200 must give a height of 100 (integer
        // halving).
        assertEquals(width / 2, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());

        // A second provider authority adds a second photo, counted by the toast as No2.
        pick(tablet, "com.mirorel.mirorel.cloud", file);
        waitFor(() -> "Photo No2".equals(ShadowToast.getTextOfLatestToast()));

        type(tablet, R.id.post_title_txt, "Galaxy Tab");
        click(tablet, R.id.post_condition_new_radio);
        select(tablet, R.id.post_location_spinner, 1);
        type(tablet, R.id.post_contact_txt, "0990000000");
        click(tablet, R.id.post_ad_type_premium);
        Preview_Activity preview = sendAndPreview(tablet);
        waitFor(() -> ((android.support.v7.widget.RecyclerView) view(preview, R.id.image_view_gallery)).getAdapter() != null);
        // Both picked photos must reach the preview gallery, so both were uploaded with the ad.
        assertEquals(2, ((android.support.v7.widget.RecyclerView) view(preview, R.id.image_view_gallery)).getAdapter().getItemCount());
    }

    @Test
    public void backAndUpAskBeforeClosingTheForm() {
        Post post = openPost(0, 0);
        // Back and Up raise the same question: the negative button keeps the form open and the
        // positive one closes it.
        post.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous vraiment annuler ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(post.isFinishing());

        shadowOf(post).clickMenuItem(android.R.id.home);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Voulez-vous vraiment annuler ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(post.isFinishing());
    }
}
