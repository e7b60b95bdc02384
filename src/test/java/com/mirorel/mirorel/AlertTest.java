/*
 * Drives the keyword screen end to end in Robolectric. It reaches Alert from the home, saves
 * keywords through the text field and save button, and reads the list back from its adapter. One
 * test covers keywords listed in the order saved, the warning for a blank keyword, a duplicate
 * being ignored, removal by tap, and the remaining keyword still showing when the screen is opened
 * again.
 */
package com.mirorel.mirorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends AppTestBase {

    /**
     * Goes through the field and the button, the same path a user takes.
     */
    private static void save(Alert alert, String keyword) {
        ((EditText) view(alert, R.id.alert_keyword_txt)).setText(keyword);
        ((Button) view(alert, R.id.alert_save_btn)).performClick();
    }

    private static List<String> listed(Alert alert) {
        ListView list = view(alert, R.id.alert_keyword_listview);
        List<String> keywords = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            keywords.add((String) list.getAdapter().getItem(i));
        }
        return keywords;
    }

    @Test
    public void keywordsAreSavedOnceListedAndRemovedByATap() {
        MainActivity home = startApp();
        ((Button) view(home, R.id.main_alert_btn)).performClick();
        Alert alert = next(home, Alert.class);
        save(alert, "Toyota");
        save(alert, "Samsung");
        assertEquals(List.of("Toyota", "Samsung"), listed(alert));

        // A blank save shows the warning dialog and leaves the list alone.
        save(alert, "");
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("Avertissement", ((TextView) warning.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        warning.dismiss();

        // "Toyota" is already stored, so the duplicate check skips the insert and the list still
        // has two entries.
        save(alert, "Toyota");
        assertEquals(List.of("Toyota", "Samsung"), listed(alert));

        ListView list = view(alert, R.id.alert_keyword_listview);
        // Calls the item listener with position 0, which deletes "Toyota".
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("Samsung"), listed(alert));

        ((Button) view(home, R.id.main_alert_btn)).performClick();
        // A fresh Alert reloads from the database, so this proves the removal was stored and not
        // only dropped from the old screen's list.
        assertEquals(List.of("Samsung"), listed(next(home, Alert.class)));
    }
}
