/*
 * Keeps a list of alert keywords in the app database. Saving a keyword stores it unless it is
 * blank or already stored, and tapping a listed keyword deletes it. Every change goes to the
 * database first; load_keywords() then rebuilds the list from a fresh query and notifies the
 * adapter. The database and tracker are MainActivity's statics, so this screen needs MainActivity
 * to have been created earlier in the same process.
 */
package com.mirorel.mirorel;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords the user wants to be alerted about, kept in MiroRelDB's Searched table. A tap on a
 * keyword removes it.
 */
public class Alert extends AppCompatActivity {
    private EditText keyword_txt;
    private ListView keyword_listview;
    private AlertDialog alertDialog;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<String> keywords = new ArrayList<>();
    private ArrayAdapter<String> keywordAdapter;

    /**
     * Takes the first column of every row that retreiveAllSearch returns, in cursor order, and
     * closes the cursor. It runs on create and after every insert or delete, so the list always
     * mirrors the table.
     */
    private void load_keywords() {
        // Without this clear, a reload would append: two stored keywords would show as four rows.
        keywords.clear();
        Cursor cursor = MainActivity.miroRelDB.retreiveAllSearch();
        while (cursor.moveToNext()) {
            keywords.add(cursor.getString(0));
        }
        cursor.close();
        // Must come after the refill, or the list view would draw the old contents.
        keywordAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Built once and reused: each blank save only calls show().
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Avertissement");
        alertDialog.setIcon(R.drawable.ic_info_outline_24dp);
        alertDialog.setMessage("Veuillez saisir un mot-clé");

        keyword_txt = (EditText) findViewById(R.id.alert_keyword_txt);
        keyword_listview = (ListView) findViewById(R.id.alert_keyword_listview);
        // Created before load_keywords() runs, because that method calls notifyDataSetChanged on
        // it.
        keywordAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, keywords);
        keyword_listview.setAdapter(keywordAdapter);
        load_keywords();

        ((Button) findViewById(R.id.alert_save_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so "  " counts as blank and " Toyota " is stored as "Toyota".
                String keyword = keyword_txt.getText().toString().trim();
                if (keyword.isEmpty()) {
                    alertDialog.show();
                    return;
                }
                // Duplicate check: saving a stored keyword finds a row, so nothing is inserted,
                // but the field is still cleared and the list reloaded.
                Cursor found = MainActivity.miroRelDB.retreiveSearch(keyword);
                if (found.getCount() == 0) {
                    MainActivity.miroRelDB.insertSearched(keyword);
                }
                found.close();
                keyword_txt.setText("");
                load_keywords();
            }
        });

        keyword_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes keywords directly, because the list view shows that list one
                // row per entry, in order.
                MainActivity.miroRelDB.deleteSearch(keywords.get(i));
                load_keywords();
            }
        });
    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home, and finish() returns to the
     * screen that started this one.
     */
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
        // Sent on every resume, so coming back from another screen counts as a new view.
        MainActivity.mTracker.setScreenName("Alert");
        MainActivity.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onResume();
    }
}
