/*
 * Shows one classified ad fetched from the server, with a banner ad, a horizontal photo strip,
 * favourite, share and dial actions. onCreate wires the views and starts Load_Ad_Preview with the
 * ad_id extra. That task fills the text views and then starts Load_Image_data with the ad's photo
 * reference, so the photo request always follows a successful ad parse. The two tasks share the
 * activity's fields: ad_id and photo_ref_id are rewritten from the server reply, and photo_list is
 * refilled before the adapter is attached. Favourite state lives in MainActivity.miroRelDB, keyed
 * by ad_id.
 */
package com.mirorel.mirorel;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In Class :
 * This Activity is used to preview the ad information and photos with MobAd admob
 * 1-Load_Ad_Preview  :
 * this class is used to load the Open Ad preview information
 * 2-Load_Image_data  :
 * this class is used to load the images from the server and display them to preview
 */
public class Preview_Activity extends AppCompatActivity {
    //Main variable declaration
    private String ad_id,photo_ref_id;
    private AdView mAdMobAdView;
    private ProgressBar preview_progress;
    private TextView preview_no_result,preview_price_txt,preview_title_txt,preview_views_txt,cat_sub_categorie_txt,time_since_txt,
            condition_txt,room_no_txt,brand_txt,model_txt,ad_type_txt,transmission_txt,kilometrage_txt,
            location_txt,description_txt,phone_text;
    private CheckBox like_btn;
    private LinearLayout main_layout_linear,condition_layout,room_no_layout,brand_layout,model_layout,
            ad_type_layout,transmission_layout,kilometrage_layout,location_layout;
    /**
     * Holds one entry per photo, taken from each element's "file" value; Load_Image_data clears it
     * and refills it before attaching the adapter that was built from it in onCreate.
     */
    private ArrayList<String> photo_list = new ArrayList<>();

    private RecyclerView preview_img_list;
    private PreviewHorizontalAdapter previewHorizontalAdapter ;
    private Button share_btn,share_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The banner is requested at once but made visible only from onAdLoaded, so a failed ad
        // request leaves it at whatever visibility the layout declares.
        mAdMobAdView = (AdView) findViewById(R.id.admob_adview_preview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdMobAdView.loadAd(adRequest);
        mAdMobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdMobAdView.setVisibility(View.VISIBLE);

            }
        });

        preview_img_list = (RecyclerView)findViewById(R.id.image_view_gallery);
        // The adapter is built here around the still-empty photo_list but is attached to the
        // RecyclerView only in Load_Image_data.onPostExecute.
        previewHorizontalAdapter = new PreviewHorizontalAdapter(photo_list,this);

        share_btn = (Button)findViewById(R.id.preview_share_btn);
        //set reycylerview style and desing
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(Preview_Activity.this, LinearLayoutManager.HORIZONTAL, false);
        // The strip scrolls horizontally, and the false argument keeps the first photo at the
        // start rather than reversing the order.
        preview_img_list.setLayoutManager(horizontalLayoutManagaer);

        preview_progress = (ProgressBar)findViewById(R.id.preview_progress);
        preview_no_result = (TextView)findViewById(R.id.preview_no_result_txt);
        main_layout_linear = (LinearLayout)findViewById(R.id.main_preview_linearlayout);
        like_btn = (CheckBox) findViewById(R.id.preview_like_button);
        preview_price_txt = (TextView)findViewById(R.id.preview_price_txt);
        preview_title_txt = (TextView)findViewById(R.id.preview_title_txt);
        preview_views_txt = (TextView)findViewById(R.id.preview_views_txt);
        cat_sub_categorie_txt = (TextView)findViewById(R.id.preview_subcat_txt);
        time_since_txt = (TextView)findViewById(R.id.preview_time_since_txt);

        condition_layout = (LinearLayout)findViewById(R.id.condition_layout);
        condition_txt = (TextView)findViewById(R.id.condition_txt);

        room_no_layout = (LinearLayout)findViewById(R.id.room_no_layout);
        room_no_txt = (TextView)findViewById(R.id.room_no_txt);

        brand_layout = (LinearLayout)findViewById(R.id.brand_layout);
        brand_txt = (TextView)findViewById(R.id.brand_txt);

        model_layout = (LinearLayout)findViewById(R.id.model_layout);
        model_txt = (TextView)findViewById(R.id.model_txt);

        ad_type_layout = (LinearLayout) findViewById(R.id.ad_type_layout);
        ad_type_txt = (TextView)findViewById(R.id.ad_type_txt);

        transmission_layout = (LinearLayout)findViewById(R.id.transmission_layout);
        transmission_txt = (TextView)findViewById(R.id.transmission_txt);

        kilometrage_layout = (LinearLayout)findViewById(R.id.km_layout);
        kilometrage_txt = (TextView)findViewById(R.id.km_txt);

        location_txt = (TextView)findViewById(R.id.location_txt);
        description_txt = (TextView)findViewById(R.id.preview_description_txt);
        phone_text = (TextView) findViewById(R.id.preview_phone_txt);


        // Without an "ad_id" extra no request starts, so the progress bar stays and ad_id stays
        // null for the favourite and share actions.
        if (getIntent().hasExtra("ad_id")){

            ad_id=getIntent().getStringExtra("ad_id");
            // For an extra of "42" the request goes to MAIN_URL + "/api-teka/ad/42".
            String ad_url = MainActivity.MAIN_URL + "/api-teka/ad/" + getIntent().getStringExtra("ad_id");

            new Load_Ad_Preview().execute(ad_url);
        }
        like_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean is_checked) {
                // Checking stores a favourite from the texts currently on screen, so the row holds
                // the ad's real title, price and photo reference only once Load_Ad_Preview has
                // filled the views; unchecking deletes the row by ad_id.
                if (is_checked){
                    like_btn.setText("J'aime");
                    MainActivity.miroRelDB.insertFavoris(ad_id, preview_title_txt.getText().toString(),cat_sub_categorie_txt.getText().toString(),preview_price_txt.getText().toString(),time_since_txt.getText().toString(),photo_ref_id);
                }else {
                    like_btn.setText("");
                    MainActivity.miroRelDB.deleteFavoris(ad_id);
                }
            }
        });
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared link embeds ad_id, which is the intent extra until the ad loads and
                // the server's "pk" afterwards.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"Vérifier cet article que j'ai trouvé \"http://www.market-app.example/preview/"+ad_id+"\",\nJ'ai trouvé l'application MiroRel vraiment utile pour acheter et vendre n'importe quoi et tout.\ntélécharger l'application gratuite maintenant.");
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // The initial checked state comes from whether the local favourites table has any row for
        // ad_id; the cursor is closed once its count has been read.
        Cursor cursor = MainActivity.miroRelDB.retreiveFavoris(ad_id);
        if (cursor.getCount() > 0)
        {
           like_btn.setChecked(true);
        }else{
            like_btn.setChecked(false);
        }
        cursor.close();

        phone_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone text does nothing; otherwise ACTION_DIAL opens the dialer with
                // the number filled in and does not place the call itself.
                if(!phone_text.getText().toString().isEmpty()){
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:"+phone_text.getText().toString()));
                    startActivity(call);
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen; other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; close the preview
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Async task loading the ad information from the server
     * The Json Object response is received and then set to the preview views
     */
    private class Load_Ad_Preview extends AsyncTask<String, Void, Void> {

        /**
         * content receives the raw reply and Error receives any exception message; onPostExecute
         * uses Error being non-null as the failure signal.
         */
        private String content;
        private String Error;

        @Override
        protected Void doInBackground(String... urls) {
            BufferedReader reader = null;

            try {
                URL url = new URL(urls[0]);

                URLConnection conn = url.openConnection();
                // The connection is only read, as a GET, and the reply lines are joined without
                // their line breaks.
                conn.setDoOutput(false);

                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);

                    // If the task is cancelled, reading stops early and content keeps only the
                    // lines read so far.
                    if (isCancelled())
                        break;
                }

                content = sb.toString();

            } catch (Exception ex) {
                // Any failure, such as a malformed URL, a network error or an HTTP error status,
                // ends up here as a message instead of reaching the UI thread as an exception.
                Error = ex.getMessage();

            } finally {
                try {

                    reader.close();
                } catch (Exception ex) {
                    Error = ex.getMessage();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // On failure the progress bar is left showing, the no-result text appears and a toast
            // asks the user to check the connection.
            if(Error !=null) {
                preview_no_result.setVisibility(View.VISIBLE);
                Toast.makeText(getBaseContext(), "Verifie votre connection internet", Toast.LENGTH_SHORT).show();
            }else {
                try {
                    //dismiss progress before
                    preview_progress.setVisibility(View.GONE);
                    //visible main layout
                    main_layout_linear.setVisibility(View.VISIBLE);
                    // A parse failure hides the main layout again and shows the no-result text.
                    JSONObject ad_object = new JSONObject(content);
                    //set id and photo ref to forward and add to database when favorite

                    ad_id = ad_object.optString("pk");
                    // ad_id was just replaced by the server's "pk", and the photo reference is
                    // kept so that a favourite saved later carries it.
                    photo_ref_id = ad_object.optString("photo_refID");

                    //set text data
                    preview_title_txt.setText(ad_object.optString("title"));
                    preview_views_txt.setText(ad_object.optString("views")+" Vues");
                    cat_sub_categorie_txt.setText(ad_object.optString("subcategorie_nom"));
                    time_since_txt.setText(ad_object.optString("dateTimeSince"));
                    // "contact moi" replaces the price only when the price field is JSON null and
                    // its string form is "null"; any other value is shown with a "$ " prefix, so
                    // 150 becomes "$ 150".
                    if(ad_object.isNull("price") && "null".equals(ad_object.optString("price"))){
                        preview_price_txt.setText("contact moi");
                    }else{
                        preview_price_txt.setText("$ "+ad_object.optString("price"));
                    }

                    //double check if the value is not null to display the data on screen
                    if(!ad_object.isNull("condition_iWant") && ad_object.optString("condition_iWant").length() > 0){
                        condition_layout.setVisibility(View.VISIBLE);
                        condition_txt.setText(ad_object.optString("condition_iWant"));
                    }

                    //double check if the value is not null to display the data on screen
                    if(!ad_object.isNull("roomNo") && ad_object.optString("roomNo").length() > 0){
                        room_no_layout.setVisibility(View.VISIBLE);
                        room_no_txt.setText(ad_object.optString("roomNo"));
                    }

                    //double check if the value is not null to display the data on screen
                    if(!ad_object.isNull("brand") && ad_object.optString("brand").length() > 0){
                        brand_layout.setVisibility(View.VISIBLE);
                        brand_txt.setText(ad_object.optString("brand"));
                    }

                    //double check if the value is not null to display the data on screen
                    if(!ad_object.isNull("model") && ad_object.optString("model").length() > 0){
                        model_layout.setVisibility(View.VISIBLE);
                        model_txt.setText(ad_object.optString("model"));
                    }

                    //double check if the value is not null to display the data on screen
                    if(!ad_object.isNull("ad_type") && ad_object.optString("ad_type").length() > 0){
                        ad_type_layout.setVisibility(View.VISIBLE);
                        ad_type_txt.setText(ad_object.optString("ad_type"));
                    }

                    //double check if the value is not null to display the data on screen
                    if(!ad_object.isNull("car_transmission") && ad_object.optString("car_transmission").length() > 0){
                        transmission_layout.setVisibility(View.VISIBLE);
                        transmission_txt.setText(ad_object.optString("car_transmission"));
                    }

                    //double check if the value is not null to display the data on screen
                    if(!ad_object.isNull("car_km") && ad_object.optString("car_km").length() > 0){
                        kilometrage_layout.setVisibility(View.VISIBLE);
                        // The kilometrage gets a unit suffix, so a car_km of 12000 is shown as
                        // "12000 Km".
                        kilometrage_txt.setText(ad_object.optString("car_km")+" Km");
                    }

                    location_txt.setText(ad_object.optString("location"));
                    description_txt.setText(ad_object.optString("description"));

                    phone_text.setText(ad_object.optString("sellerPhone"));

                    // The photo request uses the same reference, for example MAIN_URL +
                    // "/api-teka/photo_ad/?refId=" + "abc".
                    String image_url = MainActivity.MAIN_URL + "/api-teka/photo_ad/?refId=" + ad_object.optString("photo_refID");

                    // The photo task starts only here, after the ad parsed, because its URL needs
                    // photo_refID from this reply.
                    new Load_Image_data().execute(image_url);

                    } catch (Exception e) {
                    // A reply that is not a JSON object hides the main layout shown above and
                    // shows the no-result text, so a half-filled screen is never left visible.
                    e.printStackTrace();
                    main_layout_linear.setVisibility(View.GONE);
                    preview_no_result.setVisibility(View.VISIBLE);


                }
            }
        }
    }

    /**
     * Async task loading the ad photos from the server
     * The Json Array response is received and then set to the photo list
     * To display them In The view
     */
    private class Load_Image_data extends AsyncTask<String, Void, Void> {

        private String content;
        private String Error;

        /**
         * The photo request is read the same way as the ad request, and failures are recorded in
         * this task's own Error field.
         */
        @Override
        protected Void doInBackground(String... urls) {
            BufferedReader reader = null;

            try {
                URL url = new URL(urls[0]);

                URLConnection conn = url.openConnection();
                conn.setDoOutput(false);

                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);

                    if (isCancelled())
                        break;
                }

                content = sb.toString();

            } catch (Exception ex) {
                Error = ex.getMessage();

            } finally {
                try {

                    reader.close();
                } catch (Exception ex) {
                    Error = ex.getMessage();

                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if(Error !=null) {
                // A failed photo request only shows a toast; the ad text already on screen stays
                // and the adapter is never attached.
                Toast.makeText(getBaseContext(), "Erreur pendant les chargements d'images", Toast.LENGTH_SHORT).show();
            }else {
                try {
                    // The reply must be a JSON array of objects; a non-object element throws and
                    // stops the loop partway.
                    JSONArray jsonResponse = new JSONArray(content);
                    int lengthJSONArr = jsonResponse.length();
                    //clear any previous data result before adding new data
                    photo_list.clear();
                    for(int i=0;i<lengthJSONArr;i++) {

                        JSONObject jsonChildNode = jsonResponse.getJSONObject(i);

                        photo_list.add(jsonChildNode.optString("file"));

                    }

                    } catch (Exception e) {
                    e.printStackTrace();


                }finally {
                    // The adapter is attached in finally, whether parsing succeeded or not, so the
                    // strip shows whatever entries were added before any failure.
                    preview_img_list.setAdapter(previewHorizontalAdapter);
                }
            }
        }
    }


    /**
     * In onResume :
     * Add Screen View To Track With Google analytic
     */
    @Override
    public void onResume() {
        // Each time the screen comes to the foreground, a screen view named "Preview" is sent
        // through the shared tracker before the normal resume runs.
        MainActivity.mTracker.setScreenName("Preview");
        MainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        super.onResume();
    }
}
