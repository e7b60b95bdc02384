/*
 * Lists the six top-level categories a user can post an ad in, from hard-coded data, and closes
 * when the action bar's Up button is pressed. load_categorie fills four parallel lists (title,
 * subtitle, id and icon), and CustomCatListView receives them together, so entry i of each list
 * describes one row.
 */
package com.mirorel.mirorel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

public class PostCategory extends AppCompatActivity {
    private ListView categorie_listView;
    private CustomCatListView customCatListView;
    List<String>title = new ArrayList<>();
    List<String>subTitle = new ArrayList<>();
    List<Integer>icon = new ArrayList<>();
    List<String>cat_id = new ArrayList<>();

    /**
     * The lists are cleared before adding so a second call still yields six rows rather than
     * twelve. All four lists must receive the same number of items in the same order; for example,
     * index 3 pairs "Immobiliers" with id "4" and ic_home.
     */
    private void load_categorie(){
        title.clear();
        subTitle.clear();
        icon.clear();
        cat_id.clear();
        title.add("Vehicules");
        title.add("Mobiles");
        title.add("Electroniques");
        title.add("Immobiliers");
        title.add("Lifestyles");
        title.add("Services");
        subTitle.add("Voitures, Motos, Velos, Vehicules Commerciaux, Piece de rechange");
        subTitle.add("Mobiles, Tablettes, Accessoires");
        subTitle.add("Electromenager, Appareil de cuisine, Ordinateurs, TV,...");
        subTitle.add("Maison, Appartements, Sale de fete, Reunion, Commercial,...");
        subTitle.add("Meubles, Decoration, Vetements, Accessoires,...");
        subTitle.add("Mecanicien, Electronicien, Plombier, Electronicien,...");
        cat_id.add("1");
        cat_id.add("2");
        cat_id.add("3");
        cat_id.add("4");
        cat_id.add("5");
        cat_id.add("6");
        icon.add(R.mipmap.ic_cars);
        icon.add(R.mipmap.ic_mobile);
        icon.add(R.mipmap.ic_electronics);
        icon.add(R.mipmap.ic_home);
        icon.add(R.mipmap.ic_lifestyle);
        icon.add(R.mipmap.ic_service);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_category);

        // getSupportActionBar is used without a check, so the activity theme must provide an
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("Publie une annonce");
        categorie_listView = (ListView)findViewById(R.id.post_categorie_listview);
        load_categorie();

        customCatListView = new CustomCatListView(this,title,subTitle,cat_id,icon);
        categorie_listView.setAdapter(customCatListView);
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
        // Tags the hit with this screen's name on the shared tracker before sending it.
        MainActivity.mTracker.setScreenName("Post Category");
        MainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
