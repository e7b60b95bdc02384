/*
 * Entry screen that sets up the static state every other screen reads (base URL, analytics tracker
 * and database), then decides whether to show the home. A phone number checked by touch arrives as
 * an intent extra and is saved. With no extra and no stored phone, touch opens instead and this
 * screen closes. The menu's post action opens PostCategory.
 */
package com.mirorel.mirorel;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Start of the app. Holds the server's base URL and the tracker and database that every screen
 * uses, asks for the phone number once through touch, then shows the home fragment.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Base URL of the REST server, without a trailing slash. Not final, so a run can point it at
     * another server.
     */
    public static String MAIN_URL = "http://127.0.0.1:8000";
    public static Tracker mTracker;
    public static MiroRelDB miroRelDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any screen resumes, since every onResume sends through them.
        mTracker = GoogleAnalytics.getInstance(this).newTracker("MiroRel");
        // Every onCreate replaces the shared helper; screens created afterwards use the newest
        // one.
        miroRelDB = new MiroRelDB(this);

        if (getIntent().hasExtra("phone")) {
            // touch starts this screen again with the number it checked.
            miroRelDB.insertPhone(getIntent().getStringExtra("phone"));
        } else {
            // Only the row count matters: any row means a phone is already known. The cursor is
            // closed before branching.
            Cursor phone = miroRelDB.retreivePhone("1");
            int stored = phone.getCount();
            phone.close();
            if (stored == 0) {
                startActivity(new Intent(this, touch.class));
                // Finishing takes this screen off the back stack. Returning early skips the
                // layout, so only touch is shown.
                finish();
                return;
            }
        }

        setContentView(R.layout.activity_main);
        // Added only on first creation. After a recreation such as rotation, the fragment manager
        // restores the existing fragment, and adding again would stack a second home.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new MainActivityFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_post:
                startActivity(new Intent(this, PostCategory.class));
                // Returning true marks the item as handled, so the superclass never sees it.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
