/*
 * Lets the user create or edit one contact of a contact group and save it. onCreateView finds the
 * three text fields first, so onActivityCreated can then read the contact and group from the
 * fragment arguments and, for an existing contact, fill those fields. Pressing the save action
 * runs fieldsVerification, then copies the field values into the contact. It stores the contact as
 * a contact group item through the database helper, posts a ContactGroupItemsEvent on the shared
 * bus so listeners reload, and finishes the activity.
 */
package com.zalribex.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.events.ContactGroupItemsEvent;
import com.zalribex.android.journal.model.Contact;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;
import com.zalribex.android.view.ItemEditText;

public class ContactEditionFragment extends BaseFragment {
    
    public static ContactEditionFragment newInstance(Bundle args) {
        ContactEditionFragment f = new ContactEditionFragment();
        f.setArguments(args);
        return f;
    }
    
    private Contact contact;
    private ContactGroup cg;
    private ItemEditText itemFirstName;
    private ItemEditText itemLastName;
    private ItemEditText itemEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the save action appears.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // A missing contact argument means a new contact is being created; the group argument is
        // kept as given and attached to the item when saving.
        contact = (Contact) getArguments().getSerializable(Constants.BUNDLE_CONTACT);
        cg = (ContactGroup) getArguments().getSerializable(Constants.BUNDLE_JOURNAL_CONTACT_GROUP);
        
        if (contact == null) {
            // A new contact keeps the default title and empty fields; its id and names are only
            // set when the user saves.
            contact = new Contact();
        }else{    
            setActionBarTitle(R.string.contact_edition_EditContact);
            
            // Initialize the screen fields with the contact values
            initFields();
        }
    }
    
    /**
     * Relies on onCreateView having run first, since the fields are null before it. The email
     * field shows the contact id because saving stores the trimmed email as that id.
     */
    public void initFields() {
        itemFirstName.setText(contact.getFirstName());
        itemLastName.setText(contact.getLastName());
        itemEmail.setText(contact.getContactId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_contact_edition, null);
        
        // Get references to all the graphical view elements
        itemFirstName = (ItemEditText) v.findViewById(R.id.itemFirstName);
        itemLastName = (ItemEditText) v.findViewById(R.id.itemLastName);
        itemEmail = (ItemEditText) v.findViewById(R.id.itemEmail);
        
        return v;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // No title is given, so the icon is what shows in the bar; the id is matched in
        // onOptionsItemSelected.
        MenuItem item = menu.add(0, R.id.action_bar_save, 0, null);
        item.setIcon(R.drawable.ab_icon_save);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);        
    }
    
    /**
     * Fields verification before saving a contact
     * 
     * @return true if fields are OK; false otherwise
     */
    public boolean fieldsVerification() {
        // At most one error dialog is shown and an empty email is checked first, so "  " gives the
        // missing-email message while "abc" gives the bad-address message.
        boolean ok = false;

        // Checks the fields and displays the errors if any
        if (itemEmail.getText().trim().equals("")) {
            Utils.createErrorDialog(getActivity(), 
                    getResources().getString(R.string.common_Error),
                    getResources().getString(R.string.contact_edition_EmailMissingMessage)).create().show();
        } else if (!Utils.isEmailValid(itemEmail.getText().trim())) {
            Utils.createErrorDialog(getActivity(), 
                    getResources().getString(R.string.common_Error),
                    getResources().getString(R.string.contact_edition_BadEmailAddress)).create().show();
        } else {
            ok = true;
        }
        
        return ok;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the save action even when verification fails, so the click counts as
        // handled; any other item is passed to the superclass.
        boolean ok = true;

        if (item.getItemId() == R.id.action_bar_save) {   
            if (fieldsVerification()) {
                ContactGroupItem cgi = new ContactGroupItem();
                // The contact id is replaced by the trimmed email, while the first and last names
                // are stored exactly as typed.
                contact.setChecked(true);
                contact.setContactId(itemEmail.getText().trim());
                contact.setFirstName(itemFirstName.getText());
                contact.setLastName(itemLastName.getText());
                cgi.setContact(contact);
                cgi.setContactGroup(cg);
                // The item is stored before the event is posted, so listeners that reload from the
                // database see it; the activity is finished only after both steps.
                getDBHelper().insertOrUpdateContactGroupItem(cgi);
                MTBus.getInstance().post(new ContactGroupItemsEvent(cgi));
                getActivity().finish();
            }
        } else {
            ok = super.onOptionsItemSelected(item);
        }

        return ok;
    }
     
}
