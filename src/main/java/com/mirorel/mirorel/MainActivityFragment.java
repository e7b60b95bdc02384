/*
 * Builds the home screen. It shows two horizontal lists: recommended ads with a price and an id,
 * and subcategories with an icon, an id and a name. It also has six category buttons, an alert
 * button and a banner ad. onCreateView sets a layout manager on both lists but attaches no adapter
 * yet, then starts two background loaders. Each loader fetches a JSON array from the server,
 * refills the fragment's parallel lists on the main thread and only then attaches its adapter.
 * Category buttons swap in a SubCat fragment on the back stack, and each visit to the screen is
 * reported to the shared tracker.
 */
package com.mirorel.mirorel;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class MainActivityFragment extends Fragment implements View.OnClickListener {
    private Button main_cars_btn,main_mobile_btn,main_electronics_btn,main_lifestyle_btn,main_house_btn,main_service_btn,main_alert;
    private AdView mAdMobAdView;
    private RecyclerView home_horizontal_listview,home_sub_cat_list;
    private HomeHorizontalAdapter horizontalAdapter;
    private HomeSubCatAdapter homeSubCatAdapter;
    /**
     * Recommendation data is held as three parallel lists: index i of imageList, priceList and
     * ad_id_list describes the same ad, so they are cleared and appended together.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private ArrayList<String> priceList = new ArrayList<>();
    private ArrayList<String> ad_id_list = new ArrayList<>();
    /**
     * Subcategory data is parallel in the same way: the icon, primary key and name of one
     * subcategory share an index.
     */
    private ArrayList<String> subCatImg = new ArrayList<>();
    private ArrayList<String> subCatId = new ArrayList<>();
    private ArrayList<String> subCatTitle = new ArrayList<>();

    /**
     * The loaders are kept in fields so onDestroyView can cancel the ones started by the current
     * view.
     */
    private SubCategorieLoaderTask subCategorieLoaderTask;
    private RecommendationLoaderTask recommendationLoaderTask;
    public MainActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        //Recommendations
        home_horizontal_listview = (RecyclerView) rootView.findViewById(R.id.home_horizontal_listview);
        // The adapter receives the lists while they are still empty; it is attached to the
        // RecyclerView only after RecommendationLoaderTask has filled them.
        horizontalAdapter = new HomeHorizontalAdapter(imageList,priceList,ad_id_list,getActivity(),true);

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        home_horizontal_listview.setLayoutManager(horizontalLayoutManagaer);

        //Sub Categories
        home_sub_cat_list = (RecyclerView) rootView.findViewById(R.id.subcategorie_list);
        homeSubCatAdapter = new HomeSubCatAdapter(subCatImg,subCatId,subCatTitle,getActivity());

        LinearLayoutManager horizontalLayoutManagaerSubCat
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        home_sub_cat_list.setLayoutManager(horizontalLayoutManagaerSubCat);

        //Execute background loaders
        recommendationLoaderTask = new RecommendationLoaderTask();
        // Both loaders run on AsyncTask, so their onPostExecute steps run on the main thread and
        // can touch the lists and views.
        recommendationLoaderTask.execute(MainActivity.MAIN_URL+"/api-teka/suggestion/1/2/");
        subCategorieLoaderTask = new SubCategorieLoaderTask();
        subCategorieLoaderTask.execute(MainActivity.MAIN_URL+"/api-teka/subcat/1/1/");

        main_cars_btn = (Button)rootView.findViewById(R.id.main_cars_btn);
        main_cars_btn.setOnClickListener(this);
        main_mobile_btn = (Button)rootView.findViewById(R.id.main_mobile_btn);
        main_mobile_btn.setOnClickListener(this);
        main_electronics_btn = (Button)rootView.findViewById(R.id.main_electronics_btn);
        main_electronics_btn.setOnClickListener(this);
        main_lifestyle_btn = (Button)rootView.findViewById(R.id.main_lifestyle_btn);
        main_lifestyle_btn.setOnClickListener(this);
        main_house_btn = (Button)rootView.findViewById(R.id.main_house_btn);
        main_house_btn.setOnClickListener(this);
        main_service_btn = (Button)rootView.findViewById(R.id.main_service_btn);
        main_service_btn.setOnClickListener(this);
        main_alert = (Button)rootView.findViewById(R.id.main_alert_btn);
        main_alert.setOnClickListener(this);

        //Ads
        mAdMobAdView = (AdView) rootView.findViewById(R.id.admob_adview);

        // Building the Ads request.
        AdRequest adRequest = new AdRequest
                .Builder().build()
                ;

        // Load the adview with the Ads request.
        mAdMobAdView.loadAd(adRequest);
        // Only a successful ad load makes the banner visible; when the load fails, the view keeps
        // whatever visibility the layout gives it.
        mAdMobAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdMobAdView.setVisibility(View.VISIBLE);
            }

        });
        return rootView;
    }


    @Override
    public void onClick(View view) {
        // A transaction is begun for every click, but only the category branches commit it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (view.getId()){
            // Each category branch passes a heading and a numeric category id to SubCat, replaces
            // the content of R.id.fragment and adds the change to the back stack, so Back returns
            // to this menu. The ids follow the category, not the button order: lifestyle maps to 5
            // and house maps to 4, the same ids PostCategory pairs with those titles.
            case R.id.main_cars_btn:
                SubCat subCatFragment = SubCat.newInstance("Voiture & Moto",1);
                ft.replace(R.id.fragment, subCatFragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.main_mobile_btn:
                SubCat subCatFragment2 = SubCat.newInstance("Mobiles & Tablettes",2);
                ft.replace(R.id.fragment, subCatFragment2);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.main_electronics_btn:
                SubCat subCatFragment3 = SubCat.newInstance("Electronics et Electromenages",3);
                ft.replace(R.id.fragment, subCatFragment3);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.main_lifestyle_btn:
                SubCat subCatFragment5 = SubCat.newInstance("Mobilier & Style",5);
                ft.replace(R.id.fragment, subCatFragment5);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.main_house_btn:
                SubCat subCatFragment4 = SubCat.newInstance("Immobilier & Maison",4);
                ft.replace(R.id.fragment, subCatFragment4);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.main_service_btn:
                SubCat subCatFragment6 = SubCat.newInstance("Services",6);
                ft.replace(R.id.fragment, subCatFragment6);
                ft.addToBackStack(null);
                ft.commit();
                break;

            // Alert opens as its own activity rather than as a fragment, so nothing is pushed on
            // the fragment back stack.
            case R.id.main_alert_btn:
                Intent alert= new Intent(getActivity(),Alert.class);
                startActivity(alert);
                break;
        }
    }


    /**
     * Fetches the subcategory list. doInBackground reads the whole response body into Content line
     * by line, and onPostExecute turns the JSON array into the three subCat lists.
     */
    private class SubCategorieLoaderTask extends AsyncTask<String , Void, Void>
    {
        /**
         * Content stays null unless the whole body was read; when anything fails, Error is set
         * instead.
         */
        private String Content;
        private String Error = null;


        @Override
        protected Void doInBackground(String... urls) {
            BufferedReader reader=null;
            try
            {
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(false);
                reader = new BufferedReader(new  InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    // Lines are joined with no separator because readLine drops the line breaks,
                    // and JSON parsing does not need them.
                    sb.append(line);
                }
                this.Content = sb.toString();
            }
            catch(Exception ex)
            {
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
                    // A failure while closing also counts as an error, so onPostExecute shows the
                    // connection toast even if the body had already been read.
                    Error = ex.getMessage();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if(Error!= null){
                Toast.makeText(getActivity(), "Verifie Votre Connection Internet", Toast.LENGTH_SHORT).show();
            }else {
                try {

                    // Each element should be an object with "icon", "pk" and "name". optString
                    // gives an empty string for a missing key, so a partial element still adds one
                    // entry to each list and keeps the lists aligned.
                    JSONArray jsonResponse = new JSONArray(Content);
                    int lengthJSONArr = jsonResponse.length();

                    // Clearing happens only after the array has parsed, so malformed JSON leaves
                    // the previous data in place.
                    subCatImg.clear();
                    subCatId.clear();
                    subCatTitle.clear();

                    for(int i=0;i <lengthJSONArr ;i++){
                        JSONObject jsonChildNode = jsonResponse.getJSONObject(i);

                        subCatImg.add(jsonChildNode.optString("icon"));
                        subCatId.add(jsonChildNode.optString("pk"));
                        subCatTitle.add(jsonChildNode.optString("name"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {

                    // The adapter is attached in finally, so if an element fails to parse, the
                    // list still shows the entries added before the failure.
                    home_sub_cat_list.setAdapter(homeSubCatAdapter);
                }
            }
        }
    }

    /**
     * Uses the same fetch pattern as SubCategorieLoaderTask, this time for recommended ads; the
     * result fills imageList, priceList and ad_id_list.
     */
    private class RecommendationLoaderTask extends AsyncTask<String , Void, Void>
    {
        /**
         * Content starts as an empty string so the length check in onPostExecute does not fail
         * when no body was read.
         */
        private String Content = "";
        private String Error = null;


        @Override
        protected Void doInBackground(String... urls) {
            BufferedReader reader=null;
            try
            {
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                conn.setDoOutput(false);
                reader = new BufferedReader(new  InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                this.Content = sb.toString();
            }
            catch(Exception ex)
            {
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
                    Error = ex.getMessage();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // An empty body is treated like a network error, and both show the same toast.
            if(Error!= null || Content.length()==0){
                Toast.makeText(getActivity(), "Verifie Votre Connection Internet", Toast.LENGTH_SHORT).show();
            }else {
                try {

                    JSONArray jsonResponse = new JSONArray(Content);
                    int lengthJSONArr = jsonResponse.length();
                    imageList.clear();
                    priceList.clear();
                    ad_id_list.clear();

                    for(int i=0;i <lengthJSONArr ;i++){
                        JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                        imageList.add(jsonChildNode.optString("photo"));
                        // A missing or JSON-null price adds an empty string instead of being
                        // skipped, which keeps priceList aligned with the other two lists. For
                        // example, {"photo":"p.jpg","price":120,"pk":7} adds "p.jpg", "$ 120" and
                        // "7".
                        if(!jsonChildNode.isNull("price")){
                            priceList.add("$ "+jsonChildNode.optString("price"));
                        }else{
                            priceList.add("");
                        }
                        ad_id_list.add(jsonChildNode.optString("pk"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // An empty array, or one whose first element failed to parse, ends here with
                    // the "Pas de resultat" toast instead of an empty list.
                    if(imageList.size()>0){
                        horizontalAdapter.notifyDataSetChanged();
                        // notifyDataSetChanged covers a view that already holds the adapter from
                        // an earlier load; setAdapter attaches the adapter on the first load.
                        home_horizontal_listview.setAdapter(horizontalAdapter);
                    }else {
                        Toast.makeText(getActivity(), "Pas de resultat", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    @Override
    public void onDestroyView() {
        // The loaders started with this view end with it, so they never report to a detached
        // fragment. onCreateView starts them again when the view comes back.
        recommendationLoaderTask.cancel(true);
        subCategorieLoaderTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // The screen name is set on the shared tracker before the hit is built, so this hit and
        // later ones carry "Main Menu" until another screen sets its own name.
        MainActivity.mTracker.setScreenName("Main Menu");
        MainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
