/*
 * Lets the user pick address-book contacts for a contact group. It queries the address book's
 * email rows sorted by display name, building one Contact per row and a label in the same order,
 * so list position i always matches contacts.get(i). Saving turns each checked position into a
 * ContactGroupItem for the group from the intent, writes it through DatabaseHelper, posts all new
 * items on MTBus as one ContactGroupItemsEvent and closes.
 */
package com.zalribex.android.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.Constants;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.ContactGroupItemsEvent;
import com.zalribex.android.journal.model.Contact;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the address book's contacts that have an email. Those picked are saved into the group
 * given in BUNDLE_CONTACT_GROUP, and ContactGroupItemsEvent tells the screens below.
 */
public class ContactPickerActivity extends BaseActivity {

	private final List<Contact> contacts = new ArrayList<Contact>();
	private ListView lvContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle(R.string.contacts_source_AddressBook);

		List<String> labels = new ArrayList<String>();
		// The rows are email rows, so a person with two addresses appears twice and a person with
		// none does not appear.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID },
				null, null, ContactsContract.Contacts.DISPLAY_NAME);
		if (c != null) {
			while (c.moveToNext()) {
				// A row without a display name gets an empty name, which the split below turns
				// into an empty first and last name.
				String name = c.getString(0) == null ? "" : c.getString(0);
				Contact contact = new Contact();
				contact.setContactType(Contact.ContactType.email);
				// Column 1 is the email address, kept as the contact id; column 2 is the address
				// book's own contact id.
				contact.setContactId(c.getString(1));
				contact.setContactProviderId(c.getLong(2));
				// The first word is taken as the first name, the rest as the last name.
				int space = name.indexOf(' ');
				// For example, "Ann Marie Lee" gives first name "Ann" and last name "Marie Lee";
				// "Cher" gives first name "Cher" and an empty last name.
				contact.setFirstName(space < 0 ? name : name.substring(0, space));
				contact.setLastName(space < 0 ? "" : name.substring(space + 1));
				contacts.add(contact);
				labels.add(name + "\n" + c.getString(1));
			}
			c.close();
		}

		lvContacts = new ListView(this);
		lvContacts.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lvContacts.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
		setContentView(lvContacts);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.action_bar_save, 0, R.string.common_Ok).setIcon(R.drawable.ab_icon_save)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items other than save go to the default handling.
		if (item.getItemId() != R.id.action_bar_save)
			return super.onOptionsItemSelected(item);

		ContactGroup cg = (ContactGroup) getIntent().getSerializableExtra(Constants.BUNDLE_CONTACT_GROUP);
		DatabaseHelper dbh = OpenHelperManager.getHelper(this, DatabaseHelper.class);
		List<ContactGroupItem> picked = new ArrayList<ContactGroupItem>();
		SparseBooleanArray checked = lvContacts.getCheckedItemPositions();
		for (int i = 0; i < contacts.size(); i++) {
			// Checked positions are list positions, which match indices in contacts; positions
			// never touched read false.
			if (checked.get(i)) {
				ContactGroupItem cgi = new ContactGroupItem();
				cgi.setContact(contacts.get(i));
				cgi.setContactGroup(cg);
				dbh.insertOrUpdateContactGroupItem(cgi);
				picked.add(cgi);
			}
		}
		OpenHelperManager.releaseHelper();
		// Posted after every insert, so receivers find the items already stored; when nothing was
		// checked an empty list is still posted.
		MTBus.getInstance().post(new ContactGroupItemsEvent(picked));
		finish();
		return true;
	}
}
