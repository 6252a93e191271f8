/*
 * Takes ContactGroupEditionActivity through a group's life. Contacts are added by hand and from a
 * fake address book, one is deleted through the action mode, and the group is renamed and then
 * deleted. After each step, an open CirclesActivity must show the new count or name. A second test
 * opens a group that is not stored and checks that its name and contact count still reach the
 * title.
 */
package com.zalribex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.view.ActionMode;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.ContactGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ContactGroupEditionActivityTest extends ServerTestBase {

    /** The address book: one contact with an email. */
    public static class AddressBook extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query returns one row, whatever its arguments, with values in the order name,
         * email, id. The cursor's columns are the projection asked for, so MatrixCursor.addRow
         * throws IllegalArgumentException unless the projection has exactly three columns.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] { "Cy Dahl", "cy@example.org", 7L });
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void confirm() {
        // Presses the latest dialog's positive button, then idles the main looper so that the work
        // it posted has run before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(ContactGroupEditionActivity e) {
        ListView lv = (ListView) e.findViewById(R.id.listViewContacts);
        // The list is measured and laid out at 480 by 800 on each call, so that getChildAt finds
        // row views for the current data.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        return lv;
    }

    private void addByHand(ContactGroupEditionActivity e, String email) throws Exception {
        select(e, R.id.action_bar_add_contact);
        // Item 1 of the add-contact dialog is the by-hand choice; item 0, used later in the test,
        // opens ContactPickerActivity.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ContactEditionActivity byHand = next(e);
        type(byHand, R.id.itemEmail, email);
        select(byHand, R.id.action_bar_save);
    }

    @Test
    public void renameAddByHandAndFromTheAddressBookDeleteContactsThenTheGroup() throws Exception {
        DatabaseHelper dbh = DatabaseHelper.getDBHelper(activity);
        // Hikers is stored before CirclesActivity opens, so the circles screen lists it after
        // Family and Friends.
        dbh.insertOrUpdateContactGroup(new ContactGroup("Hikers"));
        DatabaseHelper.releaseHelper(dbh);
        CirclesActivity circles = open(CirclesActivity.class, null);
        Intent i = new Intent(activity, ContactGroupEditionActivity.class).putExtra(Constants.BUNDLE_CONTACT_GROUP, "Hikers");
        ContactGroupEditionActivity e = open(ContactGroupEditionActivity.class, i);

        addByHand(e, "bo@example.org");
        assertEquals(1, list(e).getCount());
        // Both screens stay open, and the circles row follows each change made on the edition
        // screen.
        assertEquals("Family=0 Friends=0 Hikers=1", CirclesActivityTest.rows(circles));

        // The provider is registered under the contacts authority so that the picker's queries
        // reach the single row of AddressBook.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new AddressBook());
        select(e, R.id.action_bar_add_contact);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ContactPickerActivity picker = next(e);
        ListView book = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        book.setItemChecked(0, true);
        // After row 0 is checked, the picker's save handler is called directly with a menu item
        // built to carry the save id.
        picker.onOptionsItemSelected(new ActionMenuItem(picker, 0, R.id.action_bar_save, 0, 0, null));
        assertEquals(2, list(e).getCount());
        assertEquals("Family=0 Friends=0 Hikers=2", CirclesActivityTest.rows(circles));

        // Clicking the first row's sharing check box starts the fragment's action mode; the mode
        // is then read from the private actionMode field by reflection.
        list(e).getChildAt(0).findViewById(R.id.checkBoxSharing).performClick();
        Field f = e.getPrincipalFragment().getClass().getDeclaredField("actionMode");
        f.setAccessible(true);
        ActionMode mode = (ActionMode) f.get(e.getPrincipalFragment());
        // performIdentifierAction returns true when the delete item was handled; confirm then
        // answers the dialog that the delete opens.
        assertTrue(mode.getMenu().performIdentifierAction(R.id.action_bar_delete, 0));
        confirm();
        assertEquals(1, list(e).getCount());
        assertEquals("Family=0 Friends=0 Hikers=1", CirclesActivityTest.rows(circles));

        select(e, R.id.action_bar_rename);
        // The rename dialog's view is an EditText; the new name replaces Hikers in the circles
        // row, and the count stays at 1.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("Walkers");
        confirm();
        assertEquals("Family=0 Friends=0 Walkers=1", CirclesActivityTest.rows(circles));

        select(e, R.id.action_bar_delete);
        confirm();
        assertTrue(e.isFinishing());
        // Deleting the group finishes the screen and leaves only Family and Friends in the circles
        // list.
        assertEquals("Family=0 Friends=0", CirclesActivityTest.rows(circles));
    }

    @Test
    public void aGroupNotStoredYetKeepsItsNameForTheTitleAndTheContactsAdded() throws Exception {
        // Divers is never inserted into the database, so the screen has only the name from the
        // intent to work with.
        Intent i = new Intent(activity, ContactGroupEditionActivity.class).putExtra(Constants.BUNDLE_CONTACT_GROUP, "Divers");
        ContactGroupEditionActivity e = open(ContactGroupEditionActivity.class, i);
        // The title is the group name followed by its contact count in parentheses, here going
        // from 0 to 1 after one contact is added by hand.
        assertEquals("Divers (0)", e.getSupportActionBar().getTitle());
        addByHand(e, "di@example.org");
        assertEquals(1, list(e).getCount());
        assertEquals("Divers (1)", e.getSupportActionBar().getTitle());
    }
}
