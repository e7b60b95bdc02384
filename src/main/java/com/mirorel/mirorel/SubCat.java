/*
 * Shows one product category: a header, its subcategories, up to six price-range buttons and a
 * horizontal strip of recommended ads, plus a banner ad. The category number and title arrive as
 * fragment arguments and drive everything else. Subcategories and price labels come from two
 * bundled raw JSON resources, each filtered by the "categorie" field, while recommendations are
 * fetched over HTTP by a background task and bound when it finishes. onCreateView must find each
 * view before the loaders that write into it run. A price button opens the Result activity with
 * the category and a "low,high" range parsed from that button's label.
 */
package com.mirorel.mirorel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SubCat#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubCat extends Fragment {
    /**
     * Banner ad view; the listener in onCreateView makes it visible once an ad has loaded.
     */
    private AdView mAdMobAdView;
    /**
     * Bundle keys used by newInstance to store the arguments and by onCreate to read them back.
     */
    private static final String ARG_CATEGORY_TITLE = "param1";
    private static final String ARG_CATEGORY_ID = "param2";
    private TextView txt_head;
    private String mCategoryTitle;
    private Integer mCategoryId;

    /**
     * Adapter for the subcategory list, built over title, subTitle, sub_cat_id and the icon list;
     * loadSubCatDataToListView refills those lists in place and then notifies it.
     */
    private CustomSubCatListView customSubCatListView;
    private ListView sub_cat_listview;
    private ImageView img_head;
    /**
     * title, subTitle and sub_cat_id are parallel lists: entry i of each describes the same
     * subcategory row, in the order the rows appear in the raw JSON.
     */
    private List<String> title = new ArrayList<>();
    private List<String> subTitle = new ArrayList<>();
    /**
     * Icon resource ids for the rows, rebuilt by getIconList for the current category.
     */
    private List<Integer> subCatIcon = new ArrayList<>();
    private List<String> sub_cat_id = new ArrayList<>();
    private RecommendationLoaderTask recommendationLoaderTask;
    private HomeHorizontalAdapter horizontalAdapter_recommendation;
    /**
     * Parallel lists for the recommendation strip (photo, price text, ad key), handed to the
     * horizontal adapter once and refilled by the loader task.
     */
    private ArrayList<String> imageList = new ArrayList<String>();
    private ArrayList<String> priceList = new ArrayList<String>();
    private ArrayList<String> ad_id_list = new ArrayList<String>();
    /**
     * Price labels in button order: entry k is the label shown on button k+1, and the click
     * listeners read it by that index.
     */
    private ArrayList<String> price_sheet_list= new ArrayList<String>();
    private RecyclerView list_recommendation;
    private Button sub_cat_price_sheet_1;
    private Button sub_cat_price_sheet_2;
    private Button sub_cat_price_sheet_3;
    private Button sub_cat_price_sheet_4;
    private Button sub_cat_price_sheet_5;
    private Button sub_cat_price_sheet_6;

    public SubCat() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param categoryTitle Title shown in the head.
     * @param categoryId Category whose subcategories and price sheet are shown.
     * @return A new instance of fragment SubCat.
     */
    public static SubCat newInstance(String categoryTitle, Integer categoryId) {
        // Arguments are stored in a Bundle rather than fields so onCreate can read them back after
        // the fragment is recreated.
        SubCat fragment = new SubCat();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_TITLE, categoryTitle);
        // categoryId is unboxed by putInt, so a null value throws here.
        args.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mCategoryTitle and mCategoryId stay null.
        if (getArguments() != null) {
            mCategoryTitle = getArguments().getString(ARG_CATEGORY_TITLE);
            // getInt returns 0 when the key is missing, so a bundle without the id gives category
            // 0, which matches no header, icon list or JSON entry.
            mCategoryId = getArguments().getInt(ARG_CATEGORY_ID);
        }
    }

    /**
     * Reads a raw resource fully into a String, decoding UTF-8 in chunks of up to 1024 chars. The
     * stream is closed in the finally block; an IOException while reading ends the loop and
     * returns whatever text was read up to that point.
     */
    public String getSubCatJsonString(Integer ressource){
        InputStream is = getResources().openRawResource(ressource);
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException e) {
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
        return writer.toString();
    }

    /**
     * Sets the header text's top drawable for categories 1 to 6. setCompoundDrawables draws only
     * within bounds already set, so each case sets them: 100 by 60 for category 1 and 60 by 60 for
     * the rest. For any other value drawable stays null and the top drawable is cleared. Needs
     * txt_head to be found first.
     */
    public void setIconHead(int categorie){
            Drawable drawable = null;
            switch (categorie)
            {
                case 1:
                    drawable = getResources().getDrawable(R.drawable.car_white);
                    drawable.setBounds(0, 0, 100, 60);
                    break;
                case 2:
                    drawable = getResources().getDrawable(R.drawable.mobile_white);
                    drawable.setBounds(0, 0, 60, 60);
                    break;
                case 3:
                    drawable = getResources().getDrawable(R.drawable.appliance_white);
                    drawable.setBounds(0, 0, 60, 60);
                    break;
                case 4:
                    drawable = getResources().getDrawable(R.drawable.commercial_white);
                    drawable.setBounds(0, 0, 60, 60);
                    break;
                case 5:
                    drawable = getResources().getDrawable(R.drawable.furniture);
                    drawable.setBounds(0, 0, 60, 60);
                    break;
                case 6:
                    drawable = getResources().getDrawable(R.drawable.worker);
                    drawable.setBounds(0, 0, 60, 60);
                    break;
            }

        txt_head.setCompoundDrawables(null,drawable,null,null);

    }
    /**
     * Clears and refills the shared icon list for the category, also setting the header image, and
     * returns that same list object. An unknown category leaves the list empty and the image
     * unchanged. Needs img_head to be found first.
     */
    public List<Integer> getIconList(int categorie){

                subCatIcon.clear();
                switch (categorie)
                {
                case 1:
                    img_head.setImageResource(R.drawable.car_head);
                    subCatIcon.add(R.drawable.car);subCatIcon.add(R.drawable.moto);subCatIcon.add(R.drawable.bike);subCatIcon.add(R.drawable.commercial_vehicule);subCatIcon.add(R.drawable.spare_parts);
                    break;
                case 2:
                    img_head.setImageResource(R.drawable.mobile_head);
                    subCatIcon.add(R.drawable.mobile);subCatIcon.add(R.drawable.tablet);subCatIcon.add(R.drawable.accessoire);
                    break;
                case 3:
                    img_head.setImageResource(R.drawable.electronics_head);
                    subCatIcon.add(R.drawable.appliance);subCatIcon.add(R.drawable.computer);subCatIcon.add(R.drawable.tv_dvd);subCatIcon.add(R.drawable.computer_periph);subCatIcon.add(R.drawable.game);subCatIcon.add(R.drawable.camera);subCatIcon.add(R.drawable.ipod);
                    break;
                case 4 :
                    img_head.setImageResource(R.drawable.house_head);
                    subCatIcon.add(R.drawable.residentiel);subCatIcon.add(R.drawable.commercial);subCatIcon.add(R.drawable.map);subCatIcon.add(R.drawable.other);
                    break;
                case 5:
                    img_head.setImageResource(R.drawable.style_head);
                    subCatIcon.add(R.drawable.furniture);subCatIcon.add(R.drawable.cloth);subCatIcon.add(R.drawable.style_accessorie);subCatIcon.add(R.drawable.watch);subCatIcon.add(R.drawable.guitar);
                    break;
                case 6:
                    img_head.setImageResource(R.drawable.service_head);
                    subCatIcon.add(R.drawable.electrician);subCatIcon.add(R.drawable.electronic);subCatIcon.add(R.drawable.machine);subCatIcon.add(R.drawable.water_tap);subCatIcon.add(R.drawable.carpenter);subCatIcon.add(R.drawable.other);
                    break;
                }

        return subCatIcon;
    }

    /**
     * Rebuilds the subcategory rows from the bundled subcategory JSON, keeping only entries whose
     * "categorie" equals mCategoryId. Row order follows the file order.
     */
    public void loadSubCatDataToListView(){
        try {

            JSONArray jsonResponse = new JSONArray(getSubCatJsonString(R.raw.subcat));


            int lengthJSONArr = jsonResponse.length();
            // Cleared first so a repeat call replaces the rows instead of appending to them.
            title.clear();subTitle.clear();

            for(int i=0; i < lengthJSONArr; i++)
            {
                JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                // optInt yields 0 when "categorie" is absent, so such entries never match.
                // mCategoryId comes only from the arguments set in newInstance; without them it is
                // null and this comparison throws on unboxing.
                if(jsonChildNode.optInt("categorie")==mCategoryId){
                    sub_cat_id.add(jsonChildNode.optString("pk"));
                    title.add(jsonChildNode.optString("name"));
                    // The JSON key is read exactly as spelled here; a missing key gives an empty
                    // subtitle.
                    subTitle.add(jsonChildNode.optString("descrption"));
                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            // Runs even when parsing fails, so the list shows whatever rows were added before the
            // error.
            customSubCatListView.notifyDataSetChanged();
            // The ListView is sized to fit every row at 60 dp each instead of scrolling: with 5
            // rows at density 2.0 the height is round(5 × 60 × 2.0) = 600 px.
            sub_cat_listview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(title.size() * 60 * getResources().getDisplayMetrics().density)));
        }

    }
    /**
     * Fills the six price buttons, in file order, with the "price" labels of entries in this
     * category, and records each label in price_sheet_list under the same position. Buttons must
     * already be found.
     */
    public void loadPriceSheetDataToButton(){
        try {
            JSONArray jsonResponse = new JSONArray(getSubCatJsonString(R.raw.price_sheet));
            int lengthJSONArr = jsonResponse.length();
            // count is the 1-based position among matching entries only: if the 3rd and 7th
            // entries match, they fill buttons 1 and 2.
            int count = 1;
            price_sheet_list.clear();
            for (int i = 0; i < lengthJSONArr; i++) {
                JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                if (jsonChildNode.optInt("categorie") == mCategoryId) {
                    if (count == 1) {
                        sub_cat_price_sheet_1.setText(jsonChildNode.optString("price"));
                        price_sheet_list.add(jsonChildNode.optString("price"));
                    } else if (count == 2) {
                        sub_cat_price_sheet_2.setText(jsonChildNode.optString("price"));
                        price_sheet_list.add(jsonChildNode.optString("price"));
                    } else if (count == 3) {
                        sub_cat_price_sheet_3.setText(jsonChildNode.optString("price"));
                        price_sheet_list.add(jsonChildNode.optString("price"));
                    } else if (count == 4) {
                        sub_cat_price_sheet_4.setText(jsonChildNode.optString("price"));
                        price_sheet_list.add(jsonChildNode.optString("price"));
                    } else if (count == 5) {
                        sub_cat_price_sheet_5.setText(jsonChildNode.optString("price"));
                        price_sheet_list.add(jsonChildNode.optString("price"));
                    } else if (count == 6) {
                        sub_cat_price_sheet_6.setText(jsonChildNode.optString("price"));
                        price_sheet_list.add(jsonChildNode.optString("price"));
                    }
                    // Past six matches count keeps rising but no branch applies, so later labels
                    // are neither shown nor recorded.
                    count++;
                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v =  inflater.inflate(R.layout.fragment_sub_cat, container, false);
        mAdMobAdView = (AdView) v.findViewById(R.id.admob_adview_sub_cat);

        // Initiate a generic request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load the request into the AdView
        mAdMobAdView.loadAd(adRequest);
        // The banner is shown only after an ad arrives.
        mAdMobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdMobAdView.setVisibility(View.VISIBLE);
            }
        });
        sub_cat_listview = (ListView) v.findViewById(R.id.listView_sub_categorie) ;
        img_head = (ImageView) v.findViewById(R.id.head_img_sub_cat) ;
        txt_head = (TextView) v.findViewById(R.id.head_txt_title);
        list_recommendation = (RecyclerView) v.findViewById(R.id.list_recommendation);


        //Recommendation block
        horizontalAdapter_recommendation = new HomeHorizontalAdapter(imageList,priceList,ad_id_list,getActivity(),true);
        // The adapter is built over the still-empty recommendation lists here; the RecyclerView
        // receives it only in onPostExecute, after the lists are filled.
        LinearLayoutManager horizontalLayoutManagaer=new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        list_recommendation.setLayoutManager(horizontalLayoutManagaer);

        // getIconList runs here because img_head was found just above; the adapter must exist
        // before loadSubCatDataToListView, whose finally block notifies it.
        customSubCatListView = new CustomSubCatListView(getActivity(), title, subTitle,sub_cat_id,getIconList(mCategoryId));
        sub_cat_listview.setAdapter(customSubCatListView);
        // Runs synchronously on the main thread, reading and parsing the bundled JSON before the
        // view is returned.
        loadSubCatDataToListView();
        // Buttons are found before loadPriceSheetDataToButton, which writes their text.
        sub_cat_price_sheet_1 = (Button) v.findViewById(R.id.sub_cat_price_1);
        sub_cat_price_sheet_2 = (Button) v.findViewById(R.id.sub_cat_price_2);
        sub_cat_price_sheet_3 = (Button) v.findViewById(R.id.sub_cat_price_3);
        sub_cat_price_sheet_4 = (Button) v.findViewById(R.id.sub_cat_price_4);
        sub_cat_price_sheet_5 = (Button) v.findViewById(R.id.sub_cat_price_5);
        sub_cat_price_sheet_6 = (Button) v.findViewById(R.id.sub_cat_price_6);
        // mCategoryId is unboxed for this comparison. Category 6 hides the whole price block and
        // skips loading labels; every other category fills the buttons.
        if(!(mCategoryId==6)) {
            loadPriceSheetDataToButton();
        } else {
            LinearLayout price_layout = (LinearLayout) v.findViewById(R.id.price_layout_sheet);
            price_layout.setVisibility(View.GONE);
        }
        //Recommendations Preparation
        recommendationLoaderTask = new RecommendationLoaderTask();
        // The request runs off the main thread; the path is built from constant segments only, so
        // it does not depend on mCategoryId. Results are applied in onPostExecute.
        recommendationLoaderTask.execute(MainActivity.MAIN_URL+"/api-teka/suggestion/1/"+"2/");


        txt_head.setText(mCategoryTitle);
        // Called after txt_head is found and its text is set.
        setIconHead(mCategoryId);
        // Each of the six listeners differs only in the index it reads, 0 for button 1 through 5
        // for button 6, so a label's position in price_sheet_list must match its button. The id is
        // sent as a String, and the range comes from get_range_value.
        sub_cat_price_sheet_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent result = new Intent(getContext(), com.mirorel.mirorel.Result.class);
                result.putExtra("cat_id",String.valueOf(mCategoryId));
                result.putExtra("cat_title",mCategoryTitle);
                result.putExtra("price_range",get_range_value(price_sheet_list.get(0)));
                startActivity(result);
            }
        });
        sub_cat_price_sheet_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent(getContext(), com.mirorel.mirorel.Result.class);
                result.putExtra("cat_id",String.valueOf(mCategoryId));
                result.putExtra("cat_title",mCategoryTitle);
                result.putExtra("price_range",get_range_value(price_sheet_list.get(1)));
                startActivity(result);
            }
        });
        sub_cat_price_sheet_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent(getContext(), com.mirorel.mirorel.Result.class);
                result.putExtra("cat_id",String.valueOf(mCategoryId));
                result.putExtra("cat_title",mCategoryTitle);
                result.putExtra("price_range",get_range_value(price_sheet_list.get(2)));
                startActivity(result);
            }
        });
        sub_cat_price_sheet_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent(getContext(), com.mirorel.mirorel.Result.class);
                result.putExtra("cat_id",String.valueOf(mCategoryId));
                result.putExtra("cat_title",mCategoryTitle);
                result.putExtra("price_range",get_range_value(price_sheet_list.get(3)));
                startActivity(result);
            }
        });
        sub_cat_price_sheet_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent(getContext(), com.mirorel.mirorel.Result.class);
                result.putExtra("cat_id",String.valueOf(mCategoryId));
                result.putExtra("cat_title",mCategoryTitle);
                result.putExtra("price_range",get_range_value(price_sheet_list.get(4)));
                startActivity(result);
            }
        });
        sub_cat_price_sheet_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent(getContext(), com.mirorel.mirorel.Result.class);
                result.putExtra("cat_id",String.valueOf(mCategoryId));
                result.putExtra("cat_title",mCategoryTitle);
                result.putExtra("price_range",get_range_value(price_sheet_list.get(5)));
                startActivity(result);
            }
        });
        return v;


    }

    // Turns a "low@high" price sheet label into a "low,high" range string
    private String get_range_value(String current_value){
        // Each label must contain "@", or splited_value[1] is out of range. A left part containing
        // "Inferieur" becomes "0.0,high", as "Inferieur @ 100 $" gives "0.0,100". A right part
        // containing "Superieur" becomes "low,100000000000000", as "5000 $@Superieur" gives
        // "5000,100000000000000". Otherwise both sides lose "$" and spaces, as "10 $@50 $" gives
        // "10,50".
        String[] splited_value = current_value.split("@");
        // The three branches are checked in order, so a label with "Inferieur" on the left takes
        // the first branch even if the right side also contains "Superieur".
        String price;
        if(splited_value[0].contains("Inferieur")) {
            price = splited_value[1].replace("$", "").replace(" ", "");
            price = "0.0,".concat(price);
        } else if(splited_value[1].contains("Superieur")){
            price = splited_value[0].replace("$", "").replace(" ", "");
            price = price.concat(",100000000000000");
        }
        else {
            // The second replace calls apply to the joined string, so "$" and spaces are removed
            // from both sides, not just the right.
            price = splited_value[0].replace("$", "").replace(" ", "").concat(",").concat(splited_value[1]).replace("$","").replace(" ","");
        }

        return price;
    }






    @Override
    public void onDestroyView() {
        // The loader started with this view ends with it, so it never reports to a detached
        // fragment.
        recommendationLoaderTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Screen view hits go through the tracker shared in MainActivity each time the fragment
        // resumes.
        MainActivity.mTracker.setScreenName("Sub Categorie Result");
        MainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    /**
     * Fetches the recommendation JSON on a background thread in doInBackground and then fills the
     * strip's three lists on the main thread in onPostExecute. Any failure while fetching or
     * closing is recorded in Error, which switches onPostExecute to a toast.
     */
    private class RecommendationLoaderTask extends AsyncTask<String, Void, Void> {

        /**
         * Null means the fetch and close both succeeded; otherwise it holds the last exception
         * message.
         */
        private String Error = null;
        /**
         * Raw response body; it stays null when the fetch fails before the read finishes.
         */
        private String content;
        @Override
        protected Void doInBackground(String... url) {
            BufferedReader reader=null;

            // Fetch data
            try
            {

                // URL to read from
                URL url1 = new URL(url[0]);

                URLConnection conn = url1.openConnection();
                // A plain GET: no request body is written, only the response is read.
                conn.setDoOutput(false);

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // readLine strips line breaks, so lines are joined without separators; JSON still
                // parses because line breaks are only whitespace between tokens.
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }

                // Append Server Response To Content String
                content = sb.toString();
            }
            catch(Exception ex)
            {
                // Catching Exception covers a malformed URL as well as connection and read
                // failures.
                Error = ex.getMessage();
            }
            finally
            {
                try
                {
                    if (reader != null) {
                        reader.close();
                    }
                }
                catch(Exception ex) {
                    // A failure while closing also sets Error, so the toast appears even if the
                    // body was read.
                    Error = ex.getMessage();
                }
            }

            return null;
        }



        @Override
        protected void onPostExecute(Void unused) {
            // Runs on the main thread, where the lists bound to the adapter and the views can be
            // changed.
            if (Error != null) {
                Toast.makeText(getActivity(), "Verifie Votre Connection Internet", Toast.LENGTH_SHORT).show();

            } else {

                try {

                    // Show Response Json On Screen/Activity

                    JSONArray jsonResponse = new JSONArray(content);
                    int lengthJSONArr = jsonResponse.length();
                    // All three lists are cleared together so position i refers to the same ad in
                    // each.
                    imageList.clear();priceList.clear();ad_id_list.clear();
                    for(int i=0; i < lengthJSONArr; i++)
                    {
                        JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                        imageList.add(jsonChildNode.optString("photo"));
                        // isNull is true for a missing key or JSON null; those rows get empty
                        // price text, and others get "$ " prefixed, as price 25 gives "$ 25".
                        if(!jsonChildNode.isNull("price"))
                            priceList.add("$ ".concat(jsonChildNode.optString("price")));
                        else
                            priceList.add("");
                        ad_id_list.add(jsonChildNode.optString("pk"));
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    // Set in finally so the strip shows whatever rows were parsed, even if parsing
                    // stopped part way.
                    list_recommendation.setAdapter(horizontalAdapter_recommendation);

                }
            }

        }


    }





}
