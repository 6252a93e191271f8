/*
 * Checks the email rules that ContactEditionActivity applies on save, and that an accepted edit
 * replaces the stored contact. refusal types an email, presses save and returns the message of the
 * latest alert dialog. Each bad input can then be compared with its string resource.
 */
package com.zalribex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Contact;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactEditionActivityTest extends ServerTestBase {

    /**
     * Only meaningful when the save is refused: the message returned belongs to whichever alert
     * dialog was shown last.
     */
    private String refusal(ContactEditionActivity a, String email) {
        type(a, R.id.itemEmail, email);
        select(a, R.id.action_bar_save);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void editAContactRefusingAnEmptyOrBadEmail() throws Exception {
        DatabaseHelper dbh = DatabaseHelper.getDBHelper(activity);
        ContactGroup cg = dbh.getContactGroups().get(0);
        Contact c = new Contact();
        c.setContactId("ann@example.org");
        c.setContactType(Contact.ContactType.email);
        ContactGroupItem cgi = new ContactGroupItem();
        cgi.setContact(c);
        cgi.setContactGroup(cg);
        dbh.insertOrUpdateContactGroupItem(cgi);

        Intent i = new Intent(activity, ContactEditionActivity.class)
                .putExtra(Constants.BUNDLE_JOURNAL_CONTACT_GROUP, cg).putExtra(Constants.BUNDLE_CONTACT, c);
        ContactEditionActivity a = open(ContactEditionActivity.class, i);
        // A lone space counts as a missing email, and "ann@" with no domain counts as a bad
        // address; each gets its own message.
        assertEquals(a.getString(R.string.contact_edition_EmailMissingMessage), refusal(a, " "));
        assertEquals(a.getString(R.string.contact_edition_BadEmailAddress), refusal(a, "ann@"));
        type(a, R.id.itemFirstName, "Ann");
        type(a, R.id.itemLastName, "Berg");
        type(a, R.id.itemEmail, "ann.berg@example.org");
        select(a, R.id.action_bar_save);
        assertTrue(a.isFinishing());
        // The group still holds a single item after the save, with the new email and last name, so
        // the edit replaced the contact instead of adding a second one.
        List<ContactGroupItem> items = dbh.getContactGroupItems(cg);
        assertEquals(1, items.size());
        assertEquals("ann.berg@example.org", items.get(0).getContact().getContactId());
        assertEquals("Berg", items.get(0).getContact().getLastName());
        // Releases the helper taken from getDBHelper at the start of the test.
        DatabaseHelper.releaseHelper(dbh);
    }
}
