/*
 * Shows the contacts of one named contact group and lets the user add, open, select and delete
 * them, or rename or delete the whole group. onActivityCreated loads the group and its items
 * through the database helper and binds them to ListContactsAdapter, which shares the group's item
 * list. Changes made here or on the contact screens are written to the database and announced with
 * a ContactGroupItemsEvent on the shared bus. onContactGroupsItems then reloads the items from the
 * database and refreshes both the list and the title. Ticking a row's checkbox opens an action
 * mode whose delete action removes every ticked item at once.
 */
package com.zalribex.android.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.MTBus;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.ContactEditionActivity;
import com.zalribex.android.activities.ContactPickerActivity;
import com.zalribex.android.events.ContactGroupItemsEvent;
import com.zalribex.android.journal.model.Contact;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupEditionFragment extends BaseFragment {
    
    public static ContactGroupEditionFragment newInstance(Bundle args) {
        ContactGroupEditionFragment f = new ContactGroupEditionFragment();
        f.setArguments(args);
        return f;
    }
    
    private ContactGroup cg;
    private ListContactsAdapter adapter;
    private ListView lvContacts;
    /**
     * Non-null only while the multi-select action mode is open: it is set on the first checkbox
     * click and reset to null in onDestroyActionMode, and the row click listener reads it to
     * choose between toggling selection and opening the contact.
     */
    private ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ensure that a contact group exists: it may not be stored yet
        String contactGroupName = getArguments().getString(Constants.BUNDLE_CONTACT_GROUP);
        // The named group may not be stored yet. In that case an unsaved group of that name with an
        // empty item list is used, so the adapter and the title (count 0) still work.
        cg = getDBHelper().getContactGroup(contactGroupName);
        if (cg == null) {
            cg = new ContactGroup(contactGroupName);
            cg.setContactGroupItems(new ArrayList<ContactGroupItem>());
        }
        else { 
            // Get all of the items of this contact group
            List<ContactGroupItem> contacts = getDBHelper().getContactGroupItems(cg);
            cg.setContactGroupItems(contacts);
        }
        
        // The adapter holds the same list object as cg, so removals made through the adapter also
        // change the group's own list.
        adapter = new ListContactsAdapter(getActivity(), cg.getContactGroupItems());   
        lvContacts.setAdapter(adapter);
        
        // Must follow setContactGroupItems, since the title reads the size of the group's item
        // list.
        refreshActionBarTitle();
        
        // Handles the click events triggered on the list items. In action mode: switch the selection. If not: edit the email contact
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In action mode
                if (actionMode != null) {
                    // We switch selection
                    ContactGroupItem cgi = adapter.getContactGroupItems().get(position);
                    // Toggles selection: an item already in the checked list is removed, any other
                    // is added; check finishes the action mode if this leaves no item checked.
                    adapter.check(!adapter.getCheckedContactGroupItems().contains(cgi), cgi);
                    adapter.notifyDataSetChanged();
                // Not in action mode
                }
                else {
                    // Create a new activity if it is an email address
                    ContactGroupItem cgi = adapter.getContactGroupItems().get(position);
                    Contact c = cgi.getContact();
                    // Only email contacts open the edition screen; a click on any other contact
                    // type does nothing, matching the arrow that getView shows only on email rows.
                    if (c.getContactType() == Contact.ContactType.email) {
                        Intent i = new Intent(getActivity(), ContactEditionActivity.class);
                        // Both the group and the contact are passed so the edition screen fills
                        // its fields from this contact and saves it back into this group.
                        i.putExtra(Constants.BUNDLE_JOURNAL_CONTACT_GROUP, cg);
                        i.putExtra(Constants.BUNDLE_CONTACT, c);
                        startActivity(i);
                    }
                }
            } 
        }); 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
       
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_contact_group_edition, null);
        
        lvContacts = (ListView) v.findViewById(R.id.listViewContacts);
        
        return v;        
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu,
            MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        
        // Delete and rename stay in the overflow menu, while only the add-contact icon is always
        // shown in the bar.
        MenuItem item = menu.add(0, R.id.action_bar_delete, 0, R.string.contactGroup_DeleteGroup);                
        item.setIcon(R.drawable.ab_icon_delete);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        item = menu.add(0, R.id.action_bar_rename, 0, R.string.contactGroup_RenameGroup);                
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        
        item = menu.add(0, R.id.action_bar_add_contact, 0, null);                
        item.setIcon(R.drawable.ab_icon_contact_plus);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok = true;
        
        switch (item.getItemId()) {
        case R.id.action_bar_rename:
        {
            final EditText edt = new EditText(getActivity());
            
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());           
            edt.setInputType(InputType.TYPE_CLASS_TEXT);    
            builder.setView(edt);                            
            // The name is read only when OK is pressed; an empty name shows a warning and leaves
            // the group unchanged.
            builder.setPositiveButton(getResources().getText(R.string.common_Ok), new DialogInterface.OnClickListener() {           
                    public void onClick(DialogInterface dialog, int which) {
                        String name = Utils.getTextFromEditText(edt);
                        if (name.equals("")) {
                            Utils.createErrorDialog(getSherlockActivity(), 
                                    R.string.common_Warning,
                                    R.string.contactGroup_edition_NameMissingMessage).show();        
                        } else {
                            getDBHelper().renameContactGroup(cg, name);
                            // The event carries an empty list, which onContactGroupsItems does not
                            // read; it reloads the items from the database instead.
                            MTBus.getInstance().post(new ContactGroupItemsEvent(new ArrayList<ContactGroupItem>()));
                        }
                    }
            });
            
            builder.setNeutralButton(getResources().getText(R.string.common_Cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });      
            
            final AlertDialog alertDialog = builder.create();   
            
            alertDialog.show(); 
            
            // When the text field gains focus, the dialog window asks for the soft keyboard to
            // stay visible so the name can be typed at once.
            edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {     
                @Override
                public void onFocusChange(View v, boolean hasFocus) {   
                     if(hasFocus)             
                        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);   
                }
            }); 
            
            break;
        }
        case R.id.action_bar_delete: {
            // Pop-up dialog            
            AlertDialog.Builder builder = Utils.createDialog(getActivity(), 
                    R.string.contactGroup_deleteConfirmation_Title,
                    R.string.contactGroup_deleteConfirmationMessage);
            builder.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {           
                public void onClick(DialogInterface dialog, int which) {
                    // The group is removed only after the user confirms with Yes, after which the
                    // activity is finished.
                    getDBHelper().removeContactGroup(cg);
                    MTBus.getInstance().post(new ContactGroupItemsEvent(new ArrayList<ContactGroupItem>()));
                    getActivity().finish();                
                }
            });
            builder.create().show();  
            
            // The superclass result becomes this method's return value, while the confirmation
            // dialog is already on screen.
            ok = super.onOptionsItemSelected(item);
            break;
        }
        case R.id.action_bar_add_contact: {
            // Pop-up dialog
            CharSequence items[] = new CharSequence[] {
                getResources().getString(R.string.contacts_source_AddressBook),
                getResources().getString(R.string.contacts_source_Manual),
            };
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.contacts_ImportFromSource);
            builder.setItems(items, new DialogInterface.OnClickListener() {     
                // The index follows the order of the items array: 0 opens the address book picker
                // and 1 opens the edition screen for a manual entry.
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                    case 0: {
                        // Contact Picker selected
                        final Intent contactPickerIntent = new Intent(getActivity(), ContactPickerActivity.class);
                        // The picker receives the group under BUNDLE_CONTACT_GROUP, whereas the
                        // edition screen receives it under BUNDLE_JOURNAL_CONTACT_GROUP.
                        contactPickerIntent.putExtra(Constants.BUNDLE_CONTACT_GROUP, cg);
                        startActivity(contactPickerIntent);
                        break;
                    }
                    case 1: {
                        // Create a new activity
                        Intent i = new Intent(getActivity(), ContactEditionActivity.class);
                        i.putExtra(Constants.BUNDLE_JOURNAL_CONTACT_GROUP, cg);
                        // No contact extra is given, so the edition screen starts without a
                        // contact and builds a new one for this group.
                        startActivity(i);
                        break;
                    }
                    default:
                        break;
                    }
                }
            });
            
            AlertDialog alert = builder.create();
            alert.show();
            break;
        }
        default:
            ok = super.onOptionsItemSelected(item);
        }

        return ok;
    }
    
    /** 
     * Receives a ContactGroupsItems message and refreshes the adapter
     */
    @Subscribe 
    public void onContactGroupsItems(ContactGroupItemsEvent event) 
    { 
        // Whatever list the event carries, the items are reloaded from the database, so this one
        // handler covers adds, edits, renames and deletes posted from any screen.
        cg.setContactGroupItems(getDBHelper().getContactGroupItems(cg));
        // The adapter is given the same list object that cg now holds, which keeps the two in step
        // for later removals.
        adapter.reloadData(cg.getContactGroupItems());
        refreshActionBarTitle();
    } 
    
    public void refreshActionBarTitle() {
        // For example, a group named Friends with 3 items shows the title "Friends (3)".
        setActionBarTitle(cg.getName() + " (" + cg.getContactGroupItems().size() + ")");
    }
    
    /**
     * Caches a row's child views in the row's tag so that a recycled row skips the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView textViewName;
        public TextView textViewEmail;
        public CheckBox cb;
        public ImageView ivArrow;
    }
     
    /**
     * Backs the list with the group's items and tracks which items are ticked; its checkbox
     * listener is what opens the action mode.
     */
    private class ListContactsAdapter extends BaseAdapter {
         
        private Context context;
        private List<ContactGroupItem> contactGroupItems;
        /**
         * Holds the items ticked in action mode; it is emptied when the action mode ends.
         */
        private List<ContactGroupItem> checkedContactGroupItems; 
 
        public ListContactsAdapter(Context context, List<ContactGroupItem> contactGroupItems) {
            this.context = context;
            this.contactGroupItems = contactGroupItems;
            checkedContactGroupItems = new ArrayList<ContactGroupItem>();
        }
        
        /**
         * Replaces an item equal to cgi in place, by the list's equals check, and otherwise
         * appends it; the list is then redrawn.
         */
        public void add(ContactGroupItem cgi) {
            int index = contactGroupItems.indexOf(cgi);
            if (index != -1) {
                contactGroupItems.set(index, cgi);
            } else {
                contactGroupItems.add(cgi);
            }
            notifyDataSetChanged();
        }
        
        public void reloadData(List<ContactGroupItem> contactGroupItems) {
            // Swaps the list reference instead of copying it; the checked items are left as they
            // are.
            this.contactGroupItems = contactGroupItems; 
            notifyDataSetChanged();
        }
        
        /**
         * Matches by contact id rather than by item equality and removes only the first match; it
         * does not redraw, so callers call notifyDataSetChanged themselves.
         */
        public void remove(ContactGroupItem cgi) {
            int i;
            for (i = 0; i < contactGroupItems.size(); i++) {
                Contact c = contactGroupItems.get(i).getContact();
                if (c.getContactId().equals(cgi.getContact().getContactId())) {
                    break;
                }
            }
            if (i < contactGroupItems.size()) {
                this.contactGroupItems.remove(i);
            }
        }
   
        public List<ContactGroupItem> getContactGroupItems() {
            return contactGroupItems;
        }
        
        public List<ContactGroupItem> getCheckedContactGroupItems() {
            return checkedContactGroupItems;
        }

        @Override
        public int getCount() {
            return contactGroupItems.size();
        }

        @Override
        public Object getItem(int position) {
            return contactGroupItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow the list order rather than the items.
            return position;
        }
 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            final ContactGroupItem cgi = contactGroupItems.get(position);
                        
            // Views are inflated and cached only for a new row; a recycled row reuses its holder,
            // and every value below is set again because the row may have shown another item.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_contact, null);
                holder.textViewName = (TextView) convertView.findViewById(R.id.textViewName);
                holder.textViewEmail = (TextView) convertView.findViewById(R.id.textViewEmail);
                holder.cb = (CheckBox) convertView.findViewById(R.id.checkBoxSharing);
                // A focusable checkbox would take the row's clicks, and the list's item click
                // listener would then not fire.
                holder.cb.setFocusable(false);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.imageViewArrow);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
 
            // A first name gets a trailing space only when present, so "Ann" and "Lee" show "Ann
            // Lee", a missing first name shows just "Lee", and a missing last name adds nothing.
            String firstName = cgi.getContact().getFirstName() == null ? "" : cgi.getContact().getFirstName() + " ";
            String lastName = cgi.getContact().getLastName() == null ? "" : cgi.getContact().getLastName();
            holder.textViewName.setText(firstName + lastName);
            // Email contacts show their id, which holds the address; any other type shows a fixed
            // label string instead.
            holder.textViewEmail.setText(cgi.getContact().getContactType() == Contact.ContactType.email ? cgi.getContact().getContactId() 
                    : getString(R.string.contact_type_ZalriBex));
            // Set again on each bind because a recycled checkbox may still carry another row's
            // state.
            holder.cb.setChecked(checkedContactGroupItems.contains(cgi));
            holder.ivArrow.setVisibility(cgi.getContact().getContactType() == Contact.ContactType.email ? View.VISIBLE : View.GONE);           
 
            // Set a click event on the check box            
            final ViewHolder holder1 = holder;
            // A new listener is set on each bind so it refers to this row's item, not the one the
            // recycled view showed before.
            holder.cb.setOnClickListener(new View.OnClickListener() {     
                public void onClick(View v) {
                    // Create the action mode if it doesn't exist yet
                    if (actionMode == null) {
                        // The action mode is started only on the first tick; later clicks reuse
                        // it.
                        actionMode = getSherlockActivity().startActionMode(new ActionMode.Callback() {
                            public boolean onPrepareActionMode(ActionMode mode, final Menu menu) {
                                // Returning false tells the action mode that the menu was not
                                // changed.
                                return false;
                            }
                            
                            public void onDestroyActionMode(final ActionMode mode) {
                                // However the mode ends, including check emptying the selection,
                                // this resets the state so that row clicks open contacts again and
                                // all boxes are shown unticked.
                                actionMode = null;
                                
                                // Clear the checked items list
                                checkedContactGroupItems.clear();
                                
                                // Refresh the view
                                notifyDataSetChanged();
                            }
                            
                            public boolean onCreateActionMode(final ActionMode mode, Menu menu) {
                                com.actionbarsherlock.view.MenuItem item;
    
                                // Delete button (with icon)
                                item = menu.add(0, R.id.action_bar_delete, 0, R.string.contactGroup_DeleteContacts);
                                item.setIcon(R.drawable.ab_icon_delete);
                                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                
                                return true;
                            }
                            
                            // Deletion waits for the confirmation dialog, and returning true marks
                            // the click as handled before the user answers.
                            public boolean onActionItemClicked(com.actionbarsherlock.view.ActionMode mode, com.actionbarsherlock.view.MenuItem item) {
                                switch (item.getItemId()){
                                case R.id.action_bar_delete: {                              
                                    // Pop-up dialog                                       
                                    AlertDialog.Builder builder = Utils.createDialog(getActivity(), 
                                                                                            R.string.contactGroup_deleteConfirmation_Title,
                                                                                            R.string.contactGroup_bulkDeleteConfirmationMessage);
                                    builder.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {           
                                        public void onClick(DialogInterface dialog, int which) {                                            
                                            // Remove all contactsgroupitems from the database                                            
                                            for (ContactGroupItem cgi : checkedContactGroupItems)
                                            {
                                                // Each item is removed both from the database and
                                                // from the adapter's list, which is also cg's list.
                                                getDBHelper().removeContactGroupItem(cgi);
                                                adapter.remove(cgi);
                                            }
                                    
                                            // Refresh the view
                                            notifyDataSetChanged();
                                            // Posted after the local removal so that subscribers
                                            // reload the items from the database.
                                            MTBus.getInstance().post(new ContactGroupItemsEvent(new ArrayList<ContactGroupItem>()));
                                    
                                            // Finish the action mode
                                            mode.finish();
                                        }
                                    }).create().show();  
                                    break;
                                }                           
                                default:
                                    break;
                                }
                            
                                return true;
                            }
                        });
                    }
                    
                    // Add or remove this item
                    check(holder1.cb.isChecked(), cgi);  
                }
            });
 
            return convertView;
        }   
        
        /**
         * Called from the checkbox listener after the box has toggled itself, so check is its new
         * state, and from the row click with the opposite of the current selection.
         */
        public void check(boolean check, ContactGroupItem cgi) {
            if (check) {
                checkedContactGroupItems.add(cgi);      
            } else {
                checkedContactGroupItems.remove(cgi);
            }
                    
            // Display the number of picked contacts
            if (checkedContactGroupItems.size() == 0) {
                // Emptying the selection ends the action mode, which runs onDestroyActionMode;
                // otherwise the title shows the count, for example 2 when two contacts are ticked.
                actionMode.finish();
            } else {
                actionMode.setTitle(getString(R.string.contactGroup_ContactsPicked, checkedContactGroupItems.size()));            
            }
        }
    }
}
