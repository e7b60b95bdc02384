/*
 * Checks that favourites, searched keywords and the phone number written through one MiroRelDB
 * object can be read and deleted through a second one built on the same application. This shows
 * that the rows live in the stored database and not in either object.
 */
package com.mirorel.mirorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiroRelDBTest {

    @Test
    public void storesFavouritesKeywordsAndPhoneAcrossConnections() {
        MiroRelDB db = new MiroRelDB(RuntimeEnvironment.getApplication());
        db.insertFavoris("7", "Corolla", "Voitures", "$ 4500", "il y a 2 heures", "ref7");
        db.insertFavoris("8", "Nokia", "Mobiles", "contact moi", "il y a 1 jours", "ref8");
        db.insertSearched("Toyota");
        db.insertSearched("Samsung");
        db.insertPhone("0990000000");

        // Both objects are connected before reading, and a row deleted through again is already
        // gone when read through db.
        MiroRelDB again = new MiroRelDB(RuntimeEnvironment.getApplication()).connect();
        db.connect();
        Cursor favourite = again.retreiveFavoris("7");
        assertEquals(1, favourite.getCount());
        // As these asserts use them, the favourite columns are 1 title, 2 category, 3 price and 5
        // ref.
        assertEquals("Corolla", favourite.getString(1));
        assertEquals("Voitures", favourite.getString(2));
        assertEquals("$ 4500", favourite.getString(3));
        assertEquals("ref7", favourite.getString(5));
        assertEquals(2, again.retreiveAllFavoris().getCount());
        assertEquals(0, again.retreiveFavoris("9").getCount());
        assertTrue(again.deleteFavoris("7"));
        // Deleting a favourite that is no longer there gives false.
        assertFalse(again.deleteFavoris("7"));
        assertEquals(1, db.retreiveAllFavoris().getCount());

        assertEquals(1, again.retreiveSearch("Toyota").getCount());
        assertEquals(2, again.retreiveAllSearch().getCount());
        assertTrue(again.deleteSearch("Toyota"));
        assertEquals(0, db.retreiveSearch("Toyota").getCount());

        // The test expects the single stored number under key "1", so key "2" finds no row.
        Cursor phone = again.retreivePhone("1");
        assertEquals("0990000000", phone.getString(1));
        assertEquals(0, again.retreivePhone("2").getCount());
    }
}
