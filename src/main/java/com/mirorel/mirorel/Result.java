/*
 * Fetches ads from the server on a background AsyncTask and shows them in a two-column grid
 * through HomeHorizontalAdapter. onCreate builds the query from the intent extras. The task reads
 * the whole response body into a string off the main thread. onPostExecute parses it into three
 * parallel lists that the adapter already holds. The adapter is attached only when at least one ad
 * was parsed; otherwise a toast appears and the grid stays empty.
 */
package com.mirorel.mirorel;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ads that match a subcategory ("sub_cat_id") or a category within a price range ("cat_id"
 * and "price_range" as "low,high"), titled with "cat_title".
 */
public class Result extends AppCompatActivity {
    private RecyclerView result_list;
    private HomeHorizontalAdapter resultAdapter;
    /**
     * Filled together by index, so entry i of each list describes the same ad.
     */
    private ArrayList<String> imageList = new ArrayList<>();
    private ArrayList<String> priceList = new ArrayList<>();
    private ArrayList<String> ad_id_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("cat_title"));

        result_list = (RecyclerView) findViewById(R.id.result_list);
        result_list.setLayoutManager(new GridLayoutManager(this, 2));
        // Created now but attached to the grid only when results arrive.
        resultAdapter = new HomeHorizontalAdapter(imageList, priceList, ad_id_list, this, true);

        String url = MainActivity.MAIN_URL + "/api-teka/result/";
        // A sub_cat_id wins when both kinds of extra are present. For example, sub_cat_id "2"
        // gives "/api-teka/result/?sub_cat=2", while cat_id "1" with price_range "0.0,1000" gives
        // "/api-teka/result/?cat=1&price=0.0,1000".
        if (getIntent().hasExtra("sub_cat_id")) {
            url = url + "?sub_cat=" + getIntent().getStringExtra("sub_cat_id");
        } else {
            url = url + "?cat=" + getIntent().getStringExtra("cat_id") + "&price=" + getIntent().getStringExtra("price_range");
        }
        // The network read runs off the main thread; onPostExecute brings the result back to it.
        new ResultLoaderTask().execute(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        MainActivity.mTracker.setScreenName("Result");
        MainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }

    private class ResultLoaderTask extends AsyncTask<String, Void, Void> {
        /**
         * Content stays "" and Error stays null until the task sets them. A non-null Error is the
         * only failure signal onPostExecute checks.
         */
        private String Content = "";
        private String Error = null;

        @Override
        protected Void doInBackground(String... urls) {
            BufferedReader reader = null;
            try {
                URL url = new URL(urls[0]);
                URLConnection conn = url.openConnection();
                // No request body: a plain read of the URL.
                conn.setDoOutput(false);
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine drops line breaks, so the body is joined into one line before JSON
                // parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                this.Content = sb.toString();
            } catch (Exception ex) {
                // Covers a malformed URL, a refused connection or a failed read, all reported by
                // the same toast.
                Error = ex.getMessage();
            } finally {
                // Closing in finally releases the stream even when reading failed partway.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                    Error = ex.getMessage();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // On failure only the toast appears; the lists and the grid are left as they were.
            if (Error != null) {
                Toast.makeText(Result.this, "Verifie Votre Connection Internet", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONArray jsonResponse = new JSONArray(Content);
                    // Cleared before refilling, so a second result replaces the first instead of
                    // appending to it.
                    imageList.clear();
                    priceList.clear();
                    ad_id_list.clear();
                    for (int i = 0; i < jsonResponse.length(); i++) {
                        JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                        // optString returns "" for a missing key instead of throwing, so a missing
                        // photo or pk still adds an entry and keeps the three lists aligned.
                        imageList.add(jsonChildNode.optString("photo"));
                        // A null price gives an empty label, as on the home screen.
                        if (!jsonChildNode.isNull("price")) {
                            // For example, a price of 4500 shows as "$ 4500".
                            priceList.add("$ " + jsonChildNode.optString("price"));
                        } else {
                            priceList.add("");
                        }
                        ad_id_list.add(jsonChildNode.optString("pk"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This finally block also runs after a parse error, so ads parsed before the
                    // error still show. A body of "[]" parses to zero ads and gets the "Pas de
                    // resultat" toast.
                    if (imageList.size() > 0) {
                        result_list.setAdapter(resultAdapter);
                    } else {
                        Toast.makeText(Result.this, "Pas de resultat", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
