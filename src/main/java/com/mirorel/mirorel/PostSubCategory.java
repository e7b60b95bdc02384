/*
 * Shows the subcategories of one category so the user can choose where to post an ad, then opens
 * Post with the chosen ids. onCreate reads cat_id and a title from the launching intent.
 * load_sub_categorie then reads the bundled JSON of all subcategories and keeps those whose
 * category matches. The item click sends the index-matched values from the two parallel lists.
 */
package com.mirorel.mirorel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostSubCategory extends AppCompatActivity {
    private ListView sub_cat_listview;
    private String cat_id;
    private List<String> title_sub_cat = new ArrayList<>();
    private List<String> sub_cat_id = new ArrayList<>();
    /**
     * Reads a raw resource as UTF-8 text in chunks of up to 1024 characters. On an IOException it
     * returns whatever was read so far, which may be an empty string.
     */
    public String getSubCatJsonString(Integer subCat) {
        InputStream inputStream = getResources().openRawResource(subCat);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException ex) {
        } finally {
            try {
                inputStream.close();
            } catch (IOException ex) {
            }
        }
        return writer.toString();
    }

    private void load_sub_categorie(){
        try {

            JSONArray jsonResponse = new JSONArray(getSubCatJsonString(R.raw.subcat));
            int lengthJSONArr = jsonResponse.length();
            title_sub_cat.clear();
            sub_cat_id.clear();
            for(int i=0;i <lengthJSONArr ;i++){
                JSONObject jsonChildNode = jsonResponse.getJSONObject(i);
                // optInt returns 0 when "categorie" is missing, so such entries never match a
                // positive id. With cat_id "2", only entries whose categorie is 2 are kept. If no
                // cat_id was passed, parseInt throws and the catch leaves both lists empty.
                if(jsonChildNode.optInt("categorie")==Integer.parseInt(cat_id)){
                    sub_cat_id.add(jsonChildNode.optString("pk"));
                    title_sub_cat.add(jsonChildNode.optString("name"));
                }



            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The adapter is built in finally, so the list view always gets one, and it is empty
            // when parsing fails before any match.
            ArrayAdapter<String> subCatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, title_sub_cat);
            sub_cat_listview.setAdapter(subCatAdapter);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_sub_category);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sub_cat_listview = (ListView)findViewById(R.id.post_sub_categorie_listview);

        if(getIntent().hasExtra("cat_id")){
            cat_id=getIntent().getStringExtra("cat_id");
            getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        }
        load_sub_categorie();
        sub_cat_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent postForm = new Intent(PostSubCategory.this,Post.class);
                // cat_id is read again from the intent rather than from the field. Position i is
                // valid for both lists because they were filled in step with the adapter's rows.
                postForm.putExtra("cat_id", getIntent().getStringExtra("cat_id"));
                postForm.putExtra("sub_cat_id",sub_cat_id.get(i));
                postForm.putExtra("sub_cat_title",title_sub_cat.get(i));
                startActivity(postForm);
            }
        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        MainActivity.mTracker.setScreenName("Post Sub Category");
        MainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
