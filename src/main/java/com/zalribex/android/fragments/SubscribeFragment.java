/*
 * Runs one form for two jobs: signing up a new account and editing the signed-in account's
 * profile, chosen by the edition flag in the fragment arguments. onCreateView binds the field
 * views. onActivityCreated then reads the flag; when editing, it hides the sign-up-only fields and
 * pre-fills the rest through an account-info request. It also wires the birthdate, photo and
 * terms-of-use clicks. Saving from the action bar validates the fields, copies them into the
 * shared account object and sends either an update or a subscribe request, finishing the activity
 * with RESULT_OK on success. The photo path set by the camera or gallery flow waits in photoPath
 * until that save.
 */
package com.zalribex.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.zalribex.android.Constants;
import com.zalribex.android.MTLog;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.activities.WebViewActivity;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.api.tasks.ApiTask;
import com.zalribex.android.api.tasks.BaseTask;
import com.zalribex.android.view.ItemClick;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.android.view.ItemSingleChoiceDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SubscribeFragment extends BaseFragment
{
	// -- Parameters
	private static final int RESULT_CAMERA = 42;
	/**
	 * Request codes for the camera and gallery launches; onActivityResult tells the two answers
	 * apart by them, so they must differ.
	 */
	private static final int RESULT_GALLERY = 117;
	
	/**
	 * False for sign-up, true for profile editing; set once in onActivityCreated and read by the
	 * save path to pick which fields to check and which request to send.
	 */
	private boolean edition = false;
	
	// -- Layout
	private ItemEditText itemEmail;
	private ItemEditText itemUsername;
	private ItemEditText itemFirstName;
	private ItemEditText itemLastName;
	private ItemClick itemBirthdate;
	private ItemSingleChoiceDialog itemGender;
	private ItemEditText itemPassword1;
	private ItemEditText itemPassword2;
	
	private LinearLayout itemPhoto;
	private ImageView ivAvatar;
	private TextView tvTermsOfUse;
	
	// -- Data
	private String photoPath;
	/**
	 * Collects the form's values for the request; when editing it is replaced by the session
	 * account, so the info request and the later update use the same object.
	 */
	private Account account = new Account();
	
	/**
	 * Arguments may carry BUNDLE_EDITION; without it the fragment opens in sign-up mode.
	 */
	public static SubscribeFragment newInstance(Bundle args)
	{
		SubscribeFragment f = new SubscribeFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Needed for onCreateOptionsMenu to be called, which adds the save action.
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so every item field used below is already bound.
		if (getArguments() != null)
			edition = getArguments().getBoolean(Constants.BUNDLE_EDITION, false);
		
		// Edit profile fields
		if (edition)
		{
			tvTermsOfUse.setVisibility(View.GONE);
			setActionBarTitle(R.string.account_EditProfile);
			
			// Fill fields and avatar
			account = ApiSession.getAccount(getActivity());
			// The listener reads back from the same account object handed to the task, so the
			// fields show whatever that object holds once the task completes.
			ApiTask task = new ApiTask(getActivity(), ApiTask.ACTION_ACCOUNT_INFO, account, new BaseTask.ApiTaskListener()
			{
				@Override
				public void onCompleteApiTask(boolean success, ApiResult result)
				{
					itemFirstName.setText(account.getFirstName());
					itemLastName.setText(account.getLastName());
					// The API gives yyyy-MM-dd and the field shows the locale's medium format; a
					// missing or malformed date gives null.
					itemBirthdate.setText(formatDateFromApiToPhone(account.getBirthdate()));
					updateAvatar(account.getImage());
					itemGender.setValue(account.getGender());
				}
			});
			task.execute();
			
			// Email, username and passwords are only asked at sign-up, so editing hides them.
			itemPassword1.setVisibility(View.GONE);
			itemPassword2.setVisibility(View.GONE);
			itemEmail.setVisibility(View.GONE);
			itemUsername.setVisibility(View.GONE);
		}
		
		// Set item listeners
		itemBirthdate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Calendar c = Calendar.getInstance();
				// Opens the picker on the date already shown; an empty or unparseable field leaves
				// the calendar at today.
				if (itemBirthdate.getText() != null && !itemBirthdate.getText().equals(""))
				{
					try
					{
						c.setTime(DateFormat.getMediumDateFormat(getActivity()).parse(itemBirthdate.getText()));
					} catch (ParseException e)
					{
						e.printStackTrace();
					}

				}
				new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
					{
						// Date counts years from 1900, so picking 1985 passes 85; monthOfYear is
						// zero-based, as Date's month is.
						Date date = new Date(year - 1900, monthOfYear, dayOfMonth);
						// Stored in the same medium format that formatDateFromPhoneToApi parses
						// back on save.
						itemBirthdate.setText(DateFormat.getMediumDateFormat(getActivity()).format(date));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
				
			}
		});
		
		itemPhoto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Order matters: index 0 is the camera and index 1 the gallery in the switch
				// below.
				final CharSequence[] items =
				{ getText(R.string.camera_cameraMode_Photo), getText(R.string.camera_import_Albums) };
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Source :");
				builder.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int item)
					{
						switch (item)
						{
						case(0):
							// The returned path is kept in photoPath, which onActivityResult later
							// hands to handlePhotoResult or deletePhoto.
							photoPath = PhotoUtils.launchCameraActivity(SubscribeFragment.this, RESULT_CAMERA, null);
							break;
						case(1):
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							// Any app able to return image content can answer; its result comes
							// back under RESULT_GALLERY.
							startActivityForResult(Intent.createChooser(intent, "Select Picture"), RESULT_GALLERY);
							break;
						}
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		tvTermsOfUse.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Opens the terms page in the in-app web view activity, passing its title and
				// address as extras.
				Intent i = new Intent(getActivity(), WebViewActivity.class);
				i.putExtra(Constants.BUNDLE_TITLE, getString(R.string.subscription_TermsOfService));
				i.putExtra(Constants.BUNDLE_URL, "http://www.company.example/pages/terms_of_use");
				startActivity(i);
			}
		});
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Views are kept in fields because onActivityCreated, the save path and the avatar update
		// use them later.
		View v = inflater.inflate(R.layout.fragment_subscribe, null);
		
		itemEmail = (ItemEditText) v.findViewById(R.id.itemEmail);
		itemPassword1 = (ItemEditText) v.findViewById(R.id.itemPassword1);
		itemPassword2 = (ItemEditText) v.findViewById(R.id.itemPassword2);
		itemUsername = (ItemEditText) v.findViewById(R.id.itemUsername);
		itemFirstName = (ItemEditText) v.findViewById(R.id.itemFirstName);
		itemLastName = (ItemEditText) v.findViewById(R.id.itemLastName);
		itemBirthdate = (ItemClick) v.findViewById(R.id.itemBirthdate);
		itemPhoto = (LinearLayout) v.findViewById(R.id.itemPhoto);
		ivAvatar = (ImageView) v.findViewById(R.id.imageViewPhoto);
		itemGender = (ItemSingleChoiceDialog) v.findViewById(R.id.itemGender);
		tvTermsOfUse = (TextView) v.findViewById(R.id.textViewTermsOfUse);
		
		return v;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		// Uses the action_bar_save id that onOptionsItemSelected checks for.
		MenuItem mi = menu.add(0, R.id.action_bar_save, 0, null);
		mi.setIcon(R.drawable.ab_icon_save);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each check ORs into isError instead of returning early, so every failing field shows its
		// error at once.
		boolean isError = false;
		
		if (item.getItemId() == R.id.action_bar_save)
		{
			if (!edition)
			{
				// Sign-up-only checks: email, password and username must be filled.
				isError |= setEmptyErrorOnEditText(itemEmail.getEditText(), R.string.subscription_validationError_EmptyEmailMessage); // Email
																																		// edit
																																		// text
				isError |= setEmptyErrorOnEditText(itemPassword1.getEditText(), R.string.subscription_validationError_EmptyPasswordMessage); // Password
																																				// edit
																																				// text
				isError |= setEmptyErrorOnEditText(itemUsername.getEditText(), R.string.subscription_validationError_EmptyNameMessage); // Username
																																		// edit
																																		// text
				
				// Password too short
				if (itemPassword1.getText().length() < 6)
				{
					itemPassword1.getEditText().setError(
							getResources().getString(R.string.subscription_validationError_EmptyPasswordMessage));
					isError |= true;
				}
				
				// Password mismatch
				if (!itemPassword1.getText().equals(Utils.getTextFromEditText(itemPassword2.getEditText())))
				{
					itemPassword2.getEditText().setError(
							getResources().getString(R.string.subscription_validationError_PasswordMismatchMessage));
					isError |= true;
				}
				
				// Bad email
				if (!Utils.isEmailValid(itemEmail.getText()))
				{
					itemEmail.getEditText().setError(
							getResources().getString(R.string.subscription_validationError_BadEmailMessage));
					isError |= true;
				}
			}
			
			// First name is required in both modes.
			isError |= setEmptyErrorOnEditText(itemFirstName.getEditText(),
					R.string.subscription_validationError_EmptyFirstNameMessage); // Firstname
																					// edit
																					// text
			
			if (!isError)
			{
				// Informations
				if (!edition)
				{
					account.setEmail(itemEmail.getText());
					account.setPassword(itemPassword1.getText());
					account.setName(itemUsername.getText());
				}
				
				account.setFirstName(itemFirstName.getText());
				account.setLastName(itemLastName.getText());
				// Turns the shown date back into yyyy-MM-dd; an empty or unparseable field gives
				// null.
				account.setBirthdate(formatDateFromPhoneToApi(itemBirthdate.getText()));
				
				// photoPath is null unless a picture was picked while this fragment was open, so
				// an edit without a new photo sends a null image.
				account.setImage(photoPath);
				account.setGender((int) itemGender.getValue());
				
				ApiTask task;
				if (edition)
				{
					task = new ApiTask(getActivity(), ApiTask.ACTION_ACCOUNT_UPDATE, account, new BaseTask.ApiTaskListener()
					{
						@Override
						public void onCompleteApiTask(boolean success, ApiResult result)
						{
							if (success)
							{
								// RESULT_OK tells the calling activity that the account was
								// created or changed.
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						}
					});
				} else
				{
					task = new ApiTask(getActivity(), ApiTask.ACTION_SUBSCRIBE, account, new BaseTask.ApiTaskListener()
					{
						@Override
						public void onCompleteApiTask(boolean success, ApiResult result)
						{
							if (success)
							{
								getActivity().setResult(Activity.RESULT_OK);
								getActivity().finish();
							}
						}
					});
				}
				task.execute();
			}
			
		} else
			return super.onOptionsItemSelected(item);
		
		// True marks the save item as handled even when validation failed and nothing was sent.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Get image from gallery
		if (requestCode == RESULT_GALLERY && resultCode == Activity.RESULT_OK)
		{
			if (data != null)
			{
				// A content URI is first resolved to a file path; if that yields null, the URI's
				// own path is tried.
				photoPath = PhotoUtils.getPathFromURI(data.getData(), getActivity());
				
				// For file which is not in gallery.
				if (photoPath == null && data.getData() != null)
					photoPath = data.getData().getPath();
				MTLog.d("path : " + photoPath);
			}
			
			if (photoPath != null)
			{
				File f = new File(photoPath);
				// The file must exist and carry an image name before it is processed; otherwise
				// the user sees the import error toast.
				if (f != null && f.exists() && PhotoUtils.isAnImage(f.getName()))
				{
					// For gallery picks, photoPath is replaced with the path handlePhotoResult
					// returns; the camera branch keeps the path set at launch.
					photoPath = PhotoUtils.handlePhotoResult(photoPath, null, getActivity(), true);
					updateAvatar(photoPath);
				} else
					Utils.showCustomToast(getActivity(), R.string.poi_gallery_importAlbumPicture_Error, Toast.LENGTH_LONG);
			} else
				Utils.showCustomToast(getActivity(), R.string.poi_gallery_importAlbumPicture_Error, Toast.LENGTH_LONG);
		}
		// Get image from camera
		else if (requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_OK)
		{
			PhotoUtils.handlePhotoResult(photoPath, null, getActivity(), false);
			updateAvatar(photoPath);
		}
		// Delete image from camera
		else if (requestCode == RESULT_CAMERA && resultCode == Activity.RESULT_CANCELED)
		{
			// A cancelled capture deletes the file prepared when the camera was launched.
			PhotoUtils.deletePhoto(getActivity(), photoPath);
		}
	}
	
	/**
	 * Returns true when the field is empty, after putting the message on it, so callers can OR the
	 * result into their error flag.
	 */
	public boolean setEmptyErrorOnEditText(EditText edt, int messageId)
	{
		if (Utils.isEditTextEmpty(edt))
		{
			edt.setError(getResources().getString(messageId));
			return true;
		} else
			return false;
	}
	
	/**
	 * API dates are yyyy-MM-dd, while the field shows the device's locale medium date format, which
	 * keeps the four-digit year. Both a null input and a date not in the API form return null.
	 */
	private String formatDateFromApiToPhone(String date)
	{
		if (date == null)
			return null;
		Date d = null;
		try
		{
			d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
		return DateFormat.getMediumDateFormat(getActivity()).format(d);
	}
	
	/**
	 * Reverses formatDateFromApiToPhone: in English, Mar 7, 1985 becomes 1985-03-07.
	 * Both a null input and a parse failure return null.
	 */
	private String formatDateFromPhoneToApi(String date)
	{
		if (date == null)
			return null;
		Date d;
		try
		{
			d = DateFormat.getMediumDateFormat(getActivity()).parse(date);
		} catch (ParseException e)
		{
			e.printStackTrace();
			return null;
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
	
	/**
	 * Local paths are shown as a thumbnail. Values starting with http are fetched through AQuery
	 * with file caching, then cropped and faded in. A null path leaves the current image.
	 */
	private void updateAvatar(String path)
	{
		if (path != null)
		{
			if (!path.startsWith("http"))
				ivAvatar.setImageBitmap(PhotoUtils.getThumbnail(path, true));
			else
			{
				final AQuery aq = new AQuery(getActivity());
				BitmapAjaxCallback cb = new BitmapAjaxCallback()
				{
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status)
					{
						// Crop avatar
						aq.id(ivAvatar).image(PhotoUtils.cropImage(bm)).animate(android.R.anim.fade_in);
					}
				};
				// The file cache lets a later load of the same address reuse the stored download.
				cb.url(account.getImage()).fileCache(true);
				aq.id(ivAvatar).image(cb);
			}
		}
	}
}
