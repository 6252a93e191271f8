/*
 * Shows a form for creating a journal or editing one passed in the arguments, and saves it to or
 * deletes it from the database. onCreateView decides the mode: with a journal it fills the fields
 * and keeps the records row, and without one it hides that row and focuses the title. The options
 * menu offers Save, plus Delete in edit mode. Save checks the title, writes the journal and
 * returns it to the caller, while Delete asks for confirmation first. Leaving a new journal with
 * Back also asks for confirmation.
 */
package com.zalribex.android.journal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.WebViewActivity;
import com.zalribex.android.fragments.BaseFragment;
import com.zalribex.android.journal.activities.RecordsActivity;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.view.ItemClick;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.android.view.ItemEditTextDialog;
import com.zalribex.android.view.ItemSingleChoiceDialog;

public class JournalEditionFragment extends BaseFragment {
	
	private ItemEditText itemTitle;	
	private ItemSingleChoiceDialog itemType;
	private ItemEditTextDialog itemDescription;
	private ItemSingleChoiceDialog itemParticipants;
	private ItemClick itemRecordsPath;
	
	private Journal journal;
	/**
	 * True when a journal came in the arguments. It decides the menu items, the Back behaviour and
	 * whether Save creates or updates.
	 */
	private boolean editMode;
	
	private LinearLayout llRecord;

	public static JournalEditionFragment newInstance(Bundle args) {
		JournalEditionFragment f = new JournalEditionFragment();
		
		f.setArguments(args);		

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_journal_edition, null);
		
		itemTitle = (ItemEditText) v.findViewById(R.id.itemTitle);
		itemType = (ItemSingleChoiceDialog) v.findViewById(R.id.itemType);
		itemDescription = (ItemEditTextDialog) v.findViewById(R.id.itemDescription);
		itemParticipants = (ItemSingleChoiceDialog) v.findViewById(R.id.itemParticipants);
		llRecord = (LinearLayout) v.findViewById(R.id.linearLayoutRecord);
		itemRecordsPath = (ItemClick) v.findViewById(R.id.itemRecordsList);
		
		if (getArguments() != null) {
			journal = (Journal) getArguments().get(Constants.BUNDLE_JOURNAL);
		}
		
		// A missing argument bundle and a missing journal both mean creation mode.
		editMode = journal != null;
		
		// The menu depends on editMode, which is only known now, so it is rebuilt to add or drop
		// the Delete item.
		getSherlockActivity().invalidateOptionsMenu();
		
		if (editMode) {
			setActionBarTitle(journal.getTitle());
			initFields();
		}
		else {
			// The records row is shown only for an existing journal.
			llRecord.setVisibility(View.GONE);
			itemTitle.requestFocus(getActivity());
		}
		
		itemRecordsPath.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), RecordsActivity.class);
				// In creation mode journal is null, but the row holding this listener is hidden
				// then.
				i.putExtra(Constants.BUNDLE_JOURNAL, journal);
				startActivity(i);
			}
		});
		
		return v;
	}
	
	/**
	 * Initialize all fields with the journal data
	 */
	public void initFields() {
		// This reads journal, so it must be called only in edit mode. Participants are set only
		// when present, and the records row shows how many segments the database holds for the
		// journal.
		itemTitle.setText(journal.getTitle());
		itemType.setValue(journal.getType().getTypeId());
		itemDescription.setText(journal.getDescription());
		if (journal.getParticipantsType() != null)
			itemParticipants.setValue(journal.getParticipantsType().getParticipantsId());
		itemRecordsPath.setText(String.valueOf(getDBHelper().getSegments(journal).size()));
	}
	
	/**
	 * Check if all mandatory fields are set. If not, show an error dialog and return false 
	 * @return true if all mandatory fields are set, false otherwise
	 */
	private boolean fieldsVerification() {
		String titleError = getResources().getString(R.string.trip_edition_validationError_Title);
		String error = null;
		
		// The trimmed title is the only mandatory field; a blank title shows an error dialog and
		// blocks the save.
		if (itemTitle.getText().trim().equals(""))
			error = getResources().getString(R.string.trip_edition_validationError_NameMissingMessage);
		
		if (error == null)
			return true;
		else {
			Utils.createErrorDialog(getActivity(), titleError, error).create().show();
			return false;
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// if the journal is new, show a confirmation dialog to leave the activity
		if (!editMode) {
			// For a new journal the activity finishes only if the user confirms; otherwise the
			// dialog closes and the form stays.
			AlertDialog.Builder builder = Utils.createDialog(
					getActivity(),
					getResources().getString(R.string.trip_edition_cancelConfirmation_Title),
					getResources().getString(R.string.trip_edition_cancelConfirmation_Message));
			builder.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			});
			builder.create().show();
		}
		else {
			getActivity().finish();
			getActivity().overridePendingTransition(0, R.anim.slide_down);
		}
			
		// Returns true in both cases, reporting the press as handled.
		return true;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		// Save has order 1 and Delete order 0, so in edit mode Delete is placed before Save.
		menu.add(0, R.id.action_bar_save, 1, null).setIcon(R.drawable.ab_icon_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		if (editMode)
			menu.add(0, R.id.action_bar_delete, 0, null).setIcon(R.drawable.ab_icon_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.action_bar_save:
				if (fieldsVerification()) {
					// Add or update the journal to the database
					Journal j = new Journal();
					
					// Editing updates the passed journal in place and keeps its timestamp; a new
					// journal gets the current time as its timestamp.
					if (editMode)
						j = journal;
					else
						j.setTimestamp(TimeUtils.getCurrentTimeInMillis());
					
					j.setTitle(itemTitle.getText());
					j.setDescription(itemDescription.getText());
					// Both choice values are cast to int and mapped back to enum constants through
					// fromValue.
					j.setParticipantsType(Journal.Participants.fromValue((int)itemParticipants.getValue()));
					j.setType(Journal.Type.fromValue((int)itemType.getValue()));
					
					getDBHelper().insertOrUpdateJournal(j);
					
					Intent data = new Intent();
					// The saved journal, new or updated, goes back to the caller with RESULT_OK.
					data.putExtra(Constants.BUNDLE_JOURNAL, j);
					
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
					getActivity().overridePendingTransition(0, R.anim.slide_down);
					
					// After a new journal is saved, a help page is opened over the closing form.
					if (!editMode) {
						Intent i = new Intent(getActivity(), WebViewActivity.class);
						i.putExtra(Constants.BUNDLE_PATH, "help_trip_new.html");
						i.putExtra(Constants.BUNDLE_TITLE, getResources().getString(R.string.help_titles_trip_new));
						
						startActivity(i);
					}
				}
				break;
			case R.id.action_bar_delete:
				AlertDialog.Builder builder = Utils.createDialog(
						getActivity(), 
						getResources().getString(R.string.trip_deleteConfirmation_Title), 
						getResources().getString(R.string.trip_deleteConfirmation_Message)
					);
				
				builder.setPositiveButton(R.string.common_Yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getDBHelper().removeJournal(journal, getActivity());
						// A delete ends with result code 1 rather than RESULT_OK, so the caller
						// can tell it apart from a save.
						getActivity().setResult(1);
						getActivity().finish();
						getActivity().overridePendingTransition(0, R.anim.slide_down);
					}
				});
				builder.create().show();
			break;	
			default:
				break;
			}
		
		// Every branch, handled or not, ends by returning the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		
		super.onActivityResult(reqCode, resultCode, data);
	}
}
