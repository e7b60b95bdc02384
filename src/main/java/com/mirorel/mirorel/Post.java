/*
 * Builds and sends the form for publishing a classified ad, with photo upload and the ad's fields
 * chosen by category. onCreate reads the category ids from the launching Intent, shows or hides
 * field groups for that category, and starts LoadBrandType, which fills the brand suggestions and
 * the type spinner from the server and then dismisses the loading dialog. Every field listener
 * writes its current value into the shared params_items map. Each picked photo is previewed and
 * sent by UploaderPhoto, tagged with the same random ref id that the ad carries as key_id. The
 * send button checks the fields in a fixed order and, once all pass, POSTs params_items and opens
 * the preview screen with the id the server returns.
 */
package com.mirorel.mirorel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class Post extends AppCompatActivity {

    /**
     * Request code passed to startActivityForResult; onActivityResult only handles a result that
     * carries this same code.
     */
    private int PICK_IMAGE_REQUEST = 1;
    private String UPLOAD_URL_PHOTO = MainActivity.MAIN_URL.concat("/upload_photo/");
    private String POST_URL = MainActivity.MAIN_URL.concat("/api-teka/post/");
    /**
     * Random id created once per screen in onCreate and sent twice: as key_id with the ad and as
     * ref_id with every photo, so both uploads share it.
     */
    private String UUID_PHOTO_REF_ID;
    private String KEY_IMAGE = "uploaded_file";
    private String KEY_REF_ID = "ref_id";
    String boundary = "apiclient-" + System.currentTimeMillis();
    String mimeType;
    /**
     * Display width in pixels, set in onCreate; each photo preview frame takes a third of it.
     */
    private int width;

    private LoadBrandType loadBrandType;
    private List<String> brand_list = new ArrayList<String>();
    private List<String> ad_type_list = new ArrayList<String>();

    private ProgressDialog progress_dialog;

    private EditText title_txt,description_txt,kilometrage_txt,model_txt,price_txt,mobile_phone_txt;
    private RadioGroup condition_RadioGroup,iWant_RadioGroup,transmission_radio_group,ad_payed_type_radio_group,nbre_chambre_radioGroup;
    private Spinner ad_type_spinner,location_spinner;
    private AutoCompleteTextView brand_txt;
    private TextView loading_text_txt,ad_type_label,condition_iWant_label,brand_label,
            model_label,vehicule_cat_head_title,transmission_label,nbre_chambre_label,price_label,kilometrage_label;
    private Button ad_photo_btn,send_form_btn;
    private GridLayout photo_layout;
    private AlertDialog alertDialog;

    /**
     * Shared form state filled by the listeners and sent as the POST body by getParams. It is a
     * Hashtable, which throws on a null key or value.
     */
    private Map<String,String> params_items;

    private String cat_id,sub_cat_id;

    //photo
    private Integer photoCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Publie");
        // The subtitle, the category ids and the whole form layout depend on the extras set by the
        // launching screen.
        getSupportActionBar().setSubtitle("Detail de l'annnonce, ".concat(getIntent().getStringExtra("sub_cat_title")));

        sub_cat_id = getIntent().getStringExtra("sub_cat_id");
        cat_id = getIntent().getStringExtra("cat_id");

        // One warning dialog is reused for every validation message; only its message changes
        // before each show.
        alertDialog = new AlertDialog.Builder(Post.this).create();
        alertDialog.setTitle("Avertissement");
        alertDialog.setIcon(R.drawable.ic_info_outline_24dp);

        // Drawn before any photo can be picked, so every upload and the final POST carry the same
        // value.
        UUID_PHOTO_REF_ID = UUID.randomUUID().toString();

        params_items = new Hashtable<String, String>();
        params_items.put("key_id",UUID_PHOTO_REF_ID);
        params_items.put("sub_cat",sub_cat_id);

        progress_dialog = new ProgressDialog(this);
        progress_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress_dialog.setMessage("Chargement, Veuillez patienter ...");
        progress_dialog.setIndeterminate(true);
        progress_dialog.setCanceledOnTouchOutside(false);
        progress_dialog.setCancelable(false);
        // Stays up until LoadBrandType.onPostExecute dismisses it, and blocks the form while
        // brands and types load because it cannot be cancelled.
        progress_dialog.show();

        title_txt = (EditText)findViewById(R.id.post_title_txt);
        condition_iWant_label = (TextView)findViewById(R.id.post_condition_iWant_label);
        condition_RadioGroup = (RadioGroup)findViewById(R.id.post_condition_radioGroup);
        iWant_RadioGroup = (RadioGroup)findViewById(R.id.post_iWant_radioGroup);
        brand_label = (TextView)findViewById(R.id.post_brand_label);
        brand_txt = (AutoCompleteTextView)findViewById(R.id.post_brand_txt);

        model_label = (TextView)findViewById(R.id.post_model_label);
        model_txt = (EditText)findViewById(R.id.post_model_txt);

        ad_type_label = (TextView)findViewById(R.id.post_type_label);
        ad_type_spinner = (Spinner)findViewById(R.id.post_type_spinner);

        vehicule_cat_head_title = (TextView)findViewById(R.id.post_vehicule_main_label);
        transmission_label = (TextView)findViewById(R.id.post_transmission_label);
        transmission_radio_group = (RadioGroup)findViewById(R.id.post_transmission_radioGroup);

        kilometrage_label = (TextView)findViewById(R.id.post_km_label);
        kilometrage_txt = (EditText)findViewById(R.id.post_km_txt);

        nbre_chambre_label = (TextView)findViewById(R.id.post_nbre_chambre_label);
        nbre_chambre_radioGroup = (RadioGroup)findViewById(R.id.post_nbre_chambre_radioGroup);

        price_label = (TextView)findViewById(R.id.post_price_label);
        price_txt = (EditText)findViewById(R.id.post_price_txt);

        description_txt = (EditText)findViewById(R.id.post_description_txt);
        mobile_phone_txt = (EditText)findViewById(R.id.post_contact_txt);
        location_spinner = (Spinner)findViewById(R.id.post_location_spinner);
        ad_payed_type_radio_group = (RadioGroup)findViewById(R.id.post_ad_type_radioGroup);

        ad_photo_btn = (Button)findViewById(R.id.post_add_photo_btn);
        photo_layout = (GridLayout)findViewById(R.id.post_photo_layout);
        loading_text_txt = (TextView)findViewById(R.id.post_photo_loading_txt);

        send_form_btn = (Button)findViewById(R.id.post_send_btn);

        // Opens a chooser for any image type; the pick comes back through onActivityResult with
        // PICK_IMAGE_REQUEST.
        ad_photo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICK_IMAGE_REQUEST);
            }
        });

        //get screen dimens
        //initialize the width from the device display
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;

        // Category 4 (by either id) swaps the condition choice for the rent/sell choice, category
        // 6 hides both, and every other category shows the condition choice. The send checks below
        // test the same ids, so both must change together.
        if(sub_cat_id.contentEquals("4") || cat_id.contentEquals("4")) {
            condition_iWant_label.setText("Je Veux");
            iWant_RadioGroup.setVisibility(View.VISIBLE);
            condition_RadioGroup.setVisibility(View.GONE);
        }else if(cat_id.contentEquals("6")){
            condition_iWant_label.setVisibility(View.GONE);
            condition_RadioGroup.setVisibility(View.GONE);
            iWant_RadioGroup.setVisibility(View.GONE);
        }else {
            condition_iWant_label.setText("Condition");
            iWant_RadioGroup.setVisibility(View.GONE);
            condition_RadioGroup.setVisibility(View.VISIBLE);
        }

                    /* Loading brands and ad types */
                    loadBrandType = new LoadBrandType();
                    // The brand URL must come first and the ad type URL second, since
                    // doInBackground reads urls[0] as brands and urls[1] as types.
                    loadBrandType.execute(MainActivity.MAIN_URL.concat("/api-teka/getBrand/?sub_cat=").concat(sub_cat_id), MainActivity.MAIN_URL.concat("/api-teka/getAdType/?sub_cat=").concat(sub_cat_id));


        //if category is vehicule display vecicule fields
        if(sub_cat_id.contentEquals("1") || sub_cat_id.contentEquals("2")){
            vehicule_cat_head_title.setVisibility(View.VISIBLE);

        }else{
            View vehicule_object = findViewById(R.id.vehicule_layout);
            vehicule_object.setVisibility(View.GONE);
        }

        // Only sub-category 24 shows the room count choice; the send checks require it there.
        if(sub_cat_id.contentEquals("24")){
            nbre_chambre_label.setVisibility(View.VISIBLE);
            nbre_chambre_radioGroup.setVisibility(View.VISIBLE);
        }

        // Category 6 hides the price, so no price key is added unless the field is edited.
        if(cat_id.contentEquals("6")){
            price_txt.setVisibility(View.GONE);
            price_label.setVisibility(View.GONE);
        }

        /*************get the variables values **************/

        title_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keys are written on each edit, so params_items always holds the latest text;
                // clearing the field stores an empty string rather than removing the key.
                params_items.put("title",s.toString());
            }
        });

        condition_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Both the condition and the rent/sell groups write to the same conditionIWant
                // key; only one group is visible for a given category.
                if(checkedId == R.id.post_condition_new_radio) {
                    params_items.put("conditionIWant","Nouveau");
                }else if(checkedId == R.id.post_condition_used_radio){
                    params_items.put("conditionIWant","Occassion");
                }
            }
        });

        iWant_RadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId == R.id.post_iWant_rent_radio) {
                    params_items.put("conditionIWant","Louer");
                }else if(checkedId == R.id.post_iWant_sell_radio){
                    params_items.put("conditionIWant","Vendre");
                }
            }
        });

        /* get brand and model values */
        brand_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                params_items.put("brand",s.toString());
            }
        });

        model_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                params_items.put("model",s.toString());
            }
        });

        //ad type selection
        ad_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ad_type_list is empty until LoadBrandType fills it, and selection events before
                // then are ignored. Once filled, the spinner position indexes the list directly;
                // for example with "Autres", "A", "B" position 2 stores "B".
                if(ad_type_list.size() > 0){
                    params_items.put("adType",ad_type_list.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        nbre_chambre_radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Values 1 to 4 match the button, the last numeric button stores "5", and the
                // studio button stores the word "Studio".
                if(checkedId == R.id.post_nbre_chambre_one_radio) {
                    params_items.put("nbreRoom","1");
                }else if(checkedId == R.id.post_nbre_chambre_two_radio){
                    params_items.put("nbreRoom","2");
                }else if(checkedId == R.id.post_nbre_chambre_three_radio){
                    params_items.put("nbreRoom","3");
                }else if(checkedId == R.id.post_nbre_chambre_four_radio){
                    params_items.put("nbreRoom","4");
                }else if(checkedId == R.id.post_nbre_chambre_five_more_radio){
                    params_items.put("nbreRoom","5");
                }else if(checkedId == R.id.post_nbre_chambre_studio_radio){
                    params_items.put("nbreRoom","Studio");
                }
            }
        });

        transmission_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if(checkedId == R.id.post_transmission_automatique_radio) {
                    params_items.put("transmissionCar","Automatique");
                }else if(checkedId == R.id.post_transmission_manuel_radio){
                    params_items.put("transmissionCar","Manuel");
                }else if(checkedId == R.id.post_transmission_hybrid_radio){
                    params_items.put("transmissionCar","Semi-Automatique");
                }
            }
        });

        kilometrage_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                params_items.put("kmCar",s.toString());
            }
        });


        price_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                params_items.put("price",s.toString());
            }
        });

        description_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                params_items.put("description",s.toString());
            }
        });

        mobile_phone_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                params_items.put("phone",s.toString());
            }
        });

        location_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                 // Stores the shown text of the chosen entry, including the placeholder entry that
                 // the send check rejects.
                 params_items.put("location",location_spinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ad_payed_type_radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Free ads are sent as "0" and premium ads as "1".
                if(checkedId == R.id.post_ad_type_gratuit) {
                    params_items.put("post_category","0");
                }else if(checkedId == R.id.post_ad_type_premium){
                    params_items.put("post_category","1");
                }
            }
        });

        send_form_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.w("params",params_items.toString());


                /*
                checking error
                 */

                if(title_txt.length() == 0){
                    alertDialog.setMessage("Veuillez remplir le `titre`...");
                    alertDialog.show();
                    title_txt.requestFocus();

                }else if((cat_id.contentEquals("4") || sub_cat_id.contentEquals("4")) && iWant_RadioGroup.getCheckedRadioButtonId() == -1){

                    alertDialog.setMessage("Veuillez sélectionner ce que vous voulez...");
                    alertDialog.show();
                    iWant_RadioGroup.requestFocus();

                }else if(!(cat_id.contentEquals("4") || sub_cat_id.contentEquals("4")) && !cat_id.contentEquals("6") && condition_RadioGroup.getCheckedRadioButtonId() == -1){

                    alertDialog.setMessage("Veuillez sélectionner la condition...");
                    alertDialog.show();
                    condition_RadioGroup.requestFocus();

                }else if( !(brand_txt.getVisibility() == View.GONE) && (brand_txt.length() == 0)){

                    alertDialog.setMessage("Veuillez saisir le nom de la marque");
                    alertDialog.show();
                    brand_txt.requestFocus();

                }else if( !(ad_type_spinner.getVisibility() == View.GONE) && (ad_type_spinner.getSelectedItem() == null)){

                    alertDialog.setMessage("Veuillez sélectionner un type...");
                    alertDialog.show();
                    ad_type_spinner.requestFocus();

                }else if((sub_cat_id.contentEquals("1") || sub_cat_id.contentEquals("2")) && transmission_radio_group.getCheckedRadioButtonId() == -1){

                    alertDialog.setMessage("Veuillez sélectionner la transmission...");
                    alertDialog.show();
                    transmission_radio_group.requestFocus();

                }else if((sub_cat_id.contentEquals("24")) && nbre_chambre_radioGroup.getCheckedRadioButtonId() == -1){

                    alertDialog.setMessage("Veuillez sélectionner les numéros de pièce...");
                    alertDialog.show();
                    nbre_chambre_radioGroup.requestFocus();

                }else if( (location_spinner.getSelectedItem() == null) || (location_spinner.getSelectedItem().toString().contentEquals("Choisissez la commune"))){

                    alertDialog.setMessage("Veuillez sélectionner l'emplacement...");
                    alertDialog.show();
                    location_spinner.requestFocus();

                }else if(mobile_phone_txt.length() == 0){

                    alertDialog.setMessage("Veuillez saisir le numéro de téléphone...");
                    alertDialog.show();
                    mobile_phone_txt.requestFocus();

                }else if(ad_payed_type_radio_group.getCheckedRadioButtonId() == -1){

                    alertDialog.setMessage("Sélectionnez la catégorie d'annonces...");
                    alertDialog.show();
                    ad_payed_type_radio_group.requestFocus();

                }else {
                    // A description that was never typed has no key yet, so an empty value is
                    // added to make sure the key is sent.
                    if(description_txt.length() == 0){

                        params_items.put("description","");

                    }

                    //execute the saving
                    progress_dialog.show();
                    // A new request queue is created on every successful validation, and stopped
                    // once its one request has answered.
                    final RequestQueue requestQueue = Volley.newRequestQueue(getBaseContext());
                    StringRequest stringRequestPost = new StringRequest(com.android.volley.Request.Method.POST,
                            POST_URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    // The server's reply body is taken as the new ad's id and
                                    // passed to the preview screen; this screen is finished so
                                    // going back does not return to the filled form.
                                    requestQueue.stop();
                                    progress_dialog.dismiss();
                                    finish();

                                    /* Redirect to preview */
                                    Intent preview = new Intent(getBaseContext(),Preview_Activity.class);
                                    preview.putExtra("ad_id",s);
                                    startActivity(preview);

                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    requestQueue.stop();
                                    progress_dialog.dismiss();
                                    // On failure the loading dialog is closed and the form stays
                                    // as it was, so the user can press send again.
                                    Toast.makeText(Post.this, volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                                    if(volleyError.getMessage() != null){
                                        Log.w("ERROR POST",volleyError.getMessage());
                                    }
                                }
                            }
                    )
                    {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError
                        {
                            // Volley sends this map as the form-encoded POST body, so it is read
                            // at send time and includes every value set up to then.
                            return params_items;
                        }
                    };

                    requestQueue.add(stringRequestPost);

                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;

        // The action bar's up arrow asks for confirmation like the back key does; Ok finishes the
        // activity and Annuler only closes the dialog.
        switch (item.getItemId()){
            case android.R.id.home:
                new AlertDialog.Builder(this)
                        .setTitle("Avertissement")
                        .setMessage("Voulez-vous vraiment annuler ?")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Finish Activity
                                finish();
                            }

                        })
                        .setNegativeButton("Annuler", null).show();

                // Returning true marks the up event as handled, so the default up navigation does
                // not also run.
                toReturn = true;
                break;
           default:
               toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for a successful pick from the chooser opened by the photo button that holds
        // an image URI.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {

                Bitmap bitmap;
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);


                //preview
                FrameLayout imageFrame =new FrameLayout(this);

                // Each preview frame is a third of the display width wide and 200 pixels high
                // inside the photo grid.
                imageFrame.setLayoutParams(new FrameLayout.LayoutParams(width/3,200));

                ImageView image_preview = new ImageView(this);

                Display display = getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                // This local width is the full display width and shadows the field within this
                // method.
                int width = size.x;
                int height = size.y;
                Log.e("Screen width "," "+width);
                Log.e("Screen height "," "+height);
                Log.e("img width "," "+bitmap.getWidth());
                Log.e("img height "," "+bitmap.getHeight());

                //scale factor to fit the image width to the screen width
                float scaleHt = (float)width / (float)bitmap.getWidth();
                Log.e("Scaled percent "," "+scaleHt);

                bitmap = Bitmap.createScaledBitmap(bitmap, width, (int)(bitmap.getHeight()*scaleHt),true);

                image_preview.setImageBitmap(bitmap);
                image_preview.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

                //Loading Image
                ProgressBar loadingImage = new ProgressBar(this);
                loadingImage.setIndeterminate(true);

                imageFrame.addView(image_preview);
                // The spinner is added after the image so it draws on top of it; UploaderPhoto
                // hides it when the upload ends.
                imageFrame.addView(loadingImage);
                photo_layout.addView(imageFrame);

                //upload photo
                new UploaderPhoto(loadingImage).execute(filePath);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Encodes the bitmap as JPEG at full quality and returns it as Base64 text with the DEFAULT
     * flags, which break the output into lines.
     */
    public String getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    public void onBackPressed() {
        // Back asks before leaving so a half-filled form is not lost by accident; Annuler has no
        // listener and only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Avertissement")
                .setMessage("Voulez-vous vraiment annuler ?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        //Finish Activity
                        finish();
                    }

                })
                .setNegativeButton("Annuler", null).show();
    }

    @Override
    public void onResume(){
        //Google analytics
        MainActivity.mTracker.setScreenName("Post Form");
        MainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /*
    ----------photo uploader----------
     */
    private class UploaderPhoto extends AsyncTask<Uri,Void,Void> {
        /**
         * Loading spinner drawn over this photo's preview; it is hidden when the upload answers or
         * fails.
         */
        ProgressBar indicator;

        UploaderPhoto(ProgressBar indicator){
            this.indicator = indicator;
        }

        /**
         * Finds the file path for the picked URI, re-encodes large or path-less images, and queues
         * a multipart upload. The call is enqueued, so this method returns before the upload ends
         * and its callbacks run on OkHttp's thread.
         */
        protected Void doInBackground(Uri... uriFile) {
            //build request
            MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");

            /* Get the Real path of URI */
            // Create a Cursor to obtain the file Path for the Large Image
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Asks the content provider for the DATA column, which holds the image's file path on
            // the device when the provider has one.
            Cursor cursor = getContentResolver().query(uriFile[0],filePathColumn, null, null, null);
            // Cloud and document pickers may give no cursor, no row or no path. Such a photo is
            // re-encoded from its URI below, as a large one is.
            boolean hasRow = cursor != null && cursor.moveToFirst();

            Log.d("Converter", DatabaseUtils.dumpCursorToString(cursor));

            final int filePathColumnIndex = hasRow ? cursor.getColumnIndex(MediaStore.Images.Media.DATA) : -1;
            // The path stays null when there is no row, no DATA column, or a null value in it.
            String picturePath = filePathColumnIndex >= 0 ? cursor.getString(filePathColumnIndex) : null;
            if (cursor != null) cursor.close();

            File imgFile = new  File(picturePath == null ? "" : picturePath);
            // A file of 1024 * 1024 = 1,048,576 bytes or more, or one with no known path, is
            // re-encoded; for example a 3,000,000 byte photo goes through the JPEG step, while a
            // 500,000 byte one is sent as it is.
            if(picturePath == null || imgFile.length() >= (1024 * 1024) ) {
                try {

                    // Each re-encoded copy gets its own file in the app's private files dir, named
                    // after the shared ref UUID, so a later pick cannot overwrite one still sent.
                    File compressed = File.createTempFile(UUID_PHOTO_REF_ID, ".jpg", getFilesDir());
                    OutputStream outStream = new FileOutputStream(compressed);
                    // The image is decoded from the URI rather than the path, so this step also
                    // works when no path was found.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriFile[0]);
                    // JPEG at quality 80 to bring the file size down. If this throws, the log is
                    // written and imgFile still points at the picked file.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,80, outStream);
                    outStream.flush();outStream.close();
                    imgFile = compressed;
                    Log.w("uuid",String.valueOf(imgFile.length()));

                } catch (IOException e1) {
                    Log.w("Error Image Compression",e1.getMessage());
                }
            }


            // Two form parts are sent: the image under KEY_IMAGE with the file's name, and the
            // shared ref id under KEY_REF_ID so the server can tie the photo to the ad posted
            // later.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart(KEY_IMAGE, imgFile.getName(),
                            RequestBody.create(MEDIA_TYPE_IMAGE, imgFile))
                    .addFormDataPart(KEY_REF_ID, UUID_PHOTO_REF_ID)
                    .build();

            Request request = new Request.Builder()
                    .url(UPLOAD_URL_PHOTO)
                    .post(requestBody)
                    .build();

            OkHttpClient okHttpClient = new OkHttpClient();

            // The callbacks run on OkHttp's thread, so each view change is posted to the UI thread
            // with runOnUiThread.
            okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    Log.w("Error",e.toString());
                    //remove the indicator
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            indicator.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {

                    // Any HTTP response, whatever its status code, hides the spinner and raises
                    // the photo count; only a network failure skips the count.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            //remove the indicator

                            indicator.setVisibility(View.GONE);
                            photoCounter += 1;

                            Log.w("Photo Upload Response",response.toString());
                            Toast.makeText(getBaseContext(),"Photo No".concat(photoCounter.toString()),Toast.LENGTH_SHORT).show();

                        }
                    });
                    // The body is not read, so it is closed right away; the posted Runnable uses
                    // only response.toString, which needs no body.
                    response.close();
                }
            });



            return null;
        }
    }

    /*
    ---------- end photo uploader ---------------
     */


    private class LoadBrandType extends AsyncTask<String, String, Void> {
        private String content_brand,content_type;
        private String error_brand = null,error_type;

        /**
         * Each flag turns false when its list is missing or empty; when both are false the whole
         * brand, model and type section is hidden.
         */
        private Boolean is_brand = true,is_type = true;

            /**
             * Runs the two GET requests one after the other. If execute throws, responses stays
             * null and the next line fails into the outer catch, which stores the exception
             * message as that list's error.
             */
            protected Void doInBackground(String... urls) {
                //get brand
                try {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(urls[0])
                        .build();

                okhttp3.Response responses = null;

                try {
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                content_brand = responses.body().string();
            } catch (Exception ex) {
                error_brand = ex.getMessage();
            }

            //getType
            try {

                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(urls[1])
                        .build();

                okhttp3.Response responses = null;

                try {
                    responses = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                content_type = responses.body().string();
            } catch (Exception ex) {
                error_type = ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            /* for brand and model */
            if(error_brand != null){
                brand_txt.setVisibility(View.GONE);
                brand_label.setVisibility(View.GONE);
                model_txt.setVisibility(View.GONE);
                model_label.setVisibility(View.GONE);
                is_brand = false;

                Toast.makeText(Post.this, "Verifie votre connection internet", Toast.LENGTH_SHORT).show();
                finish();

            }else{
                try {
                    // The body must be a JSON array of objects; the "name" of each becomes a
                    // suggestion, with an empty string for an object that has none.
                    JSONArray jsonResponse = new JSONArray(content_brand);
                    int lengthJSONArr = jsonResponse.length();

                    brand_list.clear();
                    if(lengthJSONArr > 0) {

                        for (int i = 0; i < lengthJSONArr; i++) {

                            //get list
                            JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                            brand_list.add(jsonChildNode.optString("name"));
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // The finally block runs even when parsing fails, so a bad body leaves an
                    // empty list and the brand and model fields are hidden, which also drops the
                    // brand check on send.
                    if (brand_list.size() > 0) {
                        brand_txt.setVisibility(View.VISIBLE);
                        brand_label.setVisibility(View.VISIBLE);
                        model_txt.setVisibility(View.VISIBLE);
                        model_label.setVisibility(View.VISIBLE);
                        //add values to array adapter
                        ArrayAdapter<String> adapter_brand = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.simple_list_item_autocomplete, brand_list);
                        brand_txt.setAdapter(adapter_brand);
                    } else {
                        brand_txt.setVisibility(View.GONE);
                        brand_label.setVisibility(View.GONE);
                        model_txt.setVisibility(View.GONE);
                        model_label.setVisibility(View.GONE);
                        is_brand = false;
                    }
                }
            }
            /* for type */
            if(error_type != null){

                ad_type_label.setVisibility(View.GONE);
                ad_type_spinner.setVisibility(View.GONE);
                is_type = false;

                Toast.makeText(Post.this, "Verifie votre connection internet", Toast.LENGTH_SHORT).show();
                finish();

            }else{
                try {
                    JSONArray jsonResponse = new JSONArray(content_type);
                    int lengthJSONArr = jsonResponse.length();

                    ad_type_list.clear();
                    if(lengthJSONArr > 0) {
                        // "Autres" is put at index 0 only when the server sent at least one type,
                        // so an empty reply keeps the list empty and hides the spinner.
                        ad_type_list.add("Autres");

                        for (int i = 0; i < lengthJSONArr; i++) {

                            //get list
                            JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                            ad_type_list.add(jsonChildNode.optString("name"));
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }finally {
                    // As with brands, an empty or unparsable type list hides the spinner, and the
                    // send check skips it because it is gone.
                    if (ad_type_list.size() > 0) {
                        ad_type_label.setVisibility(View.VISIBLE);
                        ad_type_spinner.setVisibility(View.VISIBLE);
                        //add values to array adapter
                        ArrayAdapter<String> adapter_type = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.simple_spinner_dropdown, ad_type_list);
                        ad_type_spinner.setAdapter(adapter_type);
                    } else {
                        ad_type_label.setVisibility(View.GONE);
                        ad_type_spinner.setVisibility(View.GONE);
                        is_type = false;
                    }
                }
            }

            // The dialog shown in onCreate is closed here in both branches; when neither list
            // loaded, the shared brand, model and type layout is hidden as well.
            if(is_brand || is_type){
                if(progress_dialog.isShowing()){
                    progress_dialog.dismiss();
                }
            }else{
                findViewById(R.id.brand_model_type_layout).setVisibility(View.GONE);
                progress_dialog.dismiss();
            }

        }
    }

}
