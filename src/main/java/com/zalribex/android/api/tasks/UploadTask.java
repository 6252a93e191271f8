/*
 * Uploads a journal in the background: it authenticates, then sends or deletes pois and their
 * photos, isolated photos and day descriptions, pushes the journal's permissions and finally sends
 * the GPX file, stopping with false at the first null reply. Progress and log lines travel through
 * publishProgress as string arrays ("progress", n) or ("message", html) and are handled on the UI
 * thread in onProgressUpdate, which forwards them to the UploadListener. Server ids from the
 * replies are written back into the journal, pois and photos. onPostExecute releases the database
 * helper, shows an error or success notice and calls onUploadFinish.
 */
package com.zalribex.android.api.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.GPXCreator;
import com.zalribex.android.MTLog;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.Utils;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.PermissionsBuilder;
import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.JournalPermission;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;
import com.zalribex.android.journal.model.SyncStatus;

import java.util.List;

// Params, Progress, Result
public class UploadTask extends AsyncTask<String, String, Boolean> {
	/**
	 * Each photo counts as two progress units, while each poi and day description counts as one.
	 */
	private static final int PHOTO_COEFF = 2;

	/**
	 * Set to the fragment's activity at construction time.
	 */
	private Context context;
	private DatabaseHelper dbh = null;
	private ApiSession api;

	private Journal journal;
	private Account account;
	private boolean sendOriginals;

	private Fragment fragment;

	/**
	 * Progress and the accumulated message are kept in fields so that reconnect can publish them
	 * again.
	 */
	private int progress;
	private int unitProgress;
	private String message = "";
	private UploadListener listener;

	public interface UploadListener {
		public void onProgress(int progress);

		public void onMessage(String string);

		public void onUploadFinish(boolean success);
	}

	public UploadTask(Fragment fragment, Journal journal, Account account, UploadListener listener, boolean sendOriginals) {
		this.fragment = fragment;
		this.journal = journal;
		this.account = account;
		this.context = fragment.getActivity();
		this.sendOriginals = sendOriginals;
		this.listener = listener;
	}

	/**
	 * Publishes the stored log text and progress once more through the same onProgressUpdate path.
	 */
	public void reconnect() {
		writeLog(message);
		setProgress(progress);
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Progress goes to 2 before authentication and to 5 after it.
		progress = 2;
		setProgress(progress);
		writeLog("Authentification...");
		api = new ApiSession(context);
		// If authentication fails the task returns false and onPostExecute shows the session's API
		// message.
		if (!api.init(account, false)) {
			return false;
		}
		progress = 5;
		setProgress(progress);
		writeLog("Authentification success!", true);

		// The ORMLite helper is held for the whole run and released in onPostExecute when it is
		// non-null.
		dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);

		List<Poi> pois = dbh.getPoisToUpload(journal, sendOriginals);
		List<DayDescription> daysDescriptions = dbh.getDayDescriptionsToUpload(journal);
		List<Photo> isolatedPhotos = dbh.getIsolatedPhotosToUpload(journal, sendOriginals);

		// Counts the isolated photos plus every poi's photos, because each one adds PHOTO_COEFF
		// units.
		int nbPhotos = isolatedPhotos.size();
		for (Poi p : pois) {
			nbPhotos += p.getPhotos().size();
		}
		// Spreads 95 points over all units plus 2, so the divisor is at least 2; e.g. 3 pois, 2
		// day descriptions and 4 photos give 95 / (3+2+8+2) = 6.33, truncated to 6. The final GPX
		// step sets 100 whatever the running sum is.
		unitProgress = (int) (95d / (pois.size() + daysDescriptions.size() + (nbPhotos * PHOTO_COEFF) + 2));

		for (Poi p : pois) {
			// A soft-deleted poi is deleted on the server and then removed locally; its photos are
			// not processed.
			if (p.getSoftDeleted()) {
				// Declare deleted Poi
				writeLog("Deleting Poi \"" + p.getTitle() + "\"...");
				ApiResult result = api.deletePoi(p);
				if (result == null) {
					return false;
				} else {
					progress += unitProgress;
					setProgress(progress);
					writeLog("Poi \"" + p.getTitle() + "\" deleted!", true);
					dbh.removePoi(p, true, fragment.getActivity());
				}
			} else {
				// A poi that is already synchronised skips the send but still counts progress and
				// still has its photos handled.
				if (p.getSyncStatus() != SyncStatus.SYNCHRONIZED) {
					// Synchronize with server
					writeLog("Sending Poi \"" + p.getTitle() + "\"...");
					ApiResult result = api.sendPoi(p, journal);
					if (result == null) {
						return false;
					} else {
						writeLog("Poi \"" + p.getTitle() + "\" send!", true);
						updateJournalApiId(result);
						// Stores the server's poi id before the poi is saved.
						p.setApiId(result.getPoiId());
						dbh.insertOrUpdatePoi(p, true);
					}
				}
				progress += unitProgress;
				setProgress(progress);
				for (Photo photo : p.getPhotos()) {
					// Handle photo uploading or deleting
					boolean photoSuccess = handlePhotoUpload(photo, p, journal);
					if (!photoSuccess) {
						return false;
					}
				}
			}
		}
		// Isolated photos are handled with a null poi.
		for (Photo photo : isolatedPhotos) {
			// Handle photo uploading or deleting
			boolean photoSuccess = handlePhotoUpload(photo, null, journal);
			if (!photoSuccess) {
				return false;
			}
		}

		for (DayDescription dd : daysDescriptions) {
			ApiResult result;
			// Both branches call sendDayDescription; a deleted entry is removed locally only after
			// a non-null reply.
			if (dd.getSoftDeleted()) {
				writeLog("Deleting DayDescription \"" + dd.getTitle() + "\"...");
				result = api.sendDayDescription(dd, journal);
				if (result == null) {
					return false;
				} else {
					progress += unitProgress;
					setProgress(progress);
					writeLog("DayDescription \"" + dd.getTitle() + "\" deleted!", true);
					dbh.removeDayDescription(dd, true);
				}
			} else {
				writeLog("Sending DayDescription \"" + dd.getTitle() + "\"...");
				result = api.sendDayDescription(dd, journal);
				if (result == null) {
					return false;
				} else {
					updateJournalApiId(result);
					dbh.insertOrUpdateDayDescription(dd, true);
					progress += unitProgress;
					setProgress(progress);
					writeLog("DayDescription \"" + dd.getTitle() + "\" send!", true);
				}
			}
		}

		ApiResult result;
		writeLog("Sending Gpx...");
		// Permissions are pushed before the GPX; their result is overwritten by the GPX result, so
		// only the GPX reply decides success here.
		List<JournalPermission> jps = dbh.getJournalPermissions(journal.getId());
		PermissionsBuilder pb = new PermissionsBuilder(jps);
		result = api.updatePermissionsForJournal(journal, pb.get());
		pb.clean();
		
		// The GPX upload is the last step, and its success sets progress to 100.
		result = api.sendGpxFile(new GPXCreator(context, journal).getGpx(), journal);
		if (result == null) {
			return false;
		} else {
			updateJournalApiId(result);
			progress = 100;
			setProgress(progress);
			writeLog("Gpx send!", true);
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// The helper is null when authentication failed, so it is released only if it was
		// acquired.
		if (dbh != null) {
			OpenHelperManager.releaseHelper();
		}
		if (!success) {
			// api is always set before any false return; displayError ignores a null message.
			displayError(api.getApiMessage());
			writeLog("FAIL!", false);
			// A dialog is used only while the fragment is still attached to an activity; otherwise
			// a toast is shown.
			if (fragment.getActivity() != null) {
				Utils.createErrorDialog(context, R.string.common_Error, R.string.trip_uploadError_Message).create().show();
			} else {
				Utils.showCustomToast(context, R.string.trip_uploadError_Message, Toast.LENGTH_LONG);
			}
		} else {
			writeLog("DONE!", true);
			Utils.showCustomToast(context, R.string.trip_uploadDone_Message, Toast.LENGTH_LONG);
		}
		listener.onUploadFinish(success);
	}

	@Override
	protected void onProgressUpdate(String... values) {
		// values[0] selects the kind; "toast" expects the duration in values[1] and the text in
		// values[2].
		if (values[0].equals("toast")) {
			Utils.showCustomToast(context, values[2], Integer.parseInt(values[1]));
		} else if (values[0].equals("message")) {
			// Every line is appended, and the listener receives the whole accumulated text each
			// time.
			message += values[1] + "\n";
			listener.onMessage(message);
		} else if (values[0].equals("progress")) {
			listener.onProgress(Integer.valueOf(values[1]));
		}
	}

	/**
	 * Fills in the journal's API id and code only when they are missing and the reply has them,
	 * saving the journal after each change.
	 */
	private void updateJournalApiId(ApiResult result) {
		if (journal.getApiId() == null && result.getTripId() != null) {
			MTLog.e("test");
			journal.setApiId(result.getTripId());
			dbh.insertOrUpdateJournal(journal);
		}
		if (journal.getCode() == null && result.getTripCode() != null) {
			journal.setCode(result.getTripCode());
			dbh.insertOrUpdateJournal(journal);
		}
	}

	/**
	 * Returns false only on a null server reply; a photo that is neither soft-deleted nor found
	 * locally is skipped and counts as a success with no progress.
	 */
	private boolean handlePhotoUpload(Photo photo, Poi p, Journal journal) {
		if (photo.getSoftDeleted()) {
			writeLog("Deleting Photo \"" + photo.getTimestamp() + "\"...");
			ApiResult result = api.deletePhoto(photo);
			if (result == null) {
				return false;
			} else {
				progress += unitProgress * PHOTO_COEFF;
				setProgress(progress);
				writeLog("Photo \"" + photo.getTimestamp() + "\" deleted!", true);
				dbh.removePhoto(photo, true, fragment.getActivity());
			}
		} else if (PhotoUtils.isPhotoExists(photo, fragment.getActivity())) {
			ApiResult result = null;
			writeLog("Sending Photo \"" + photo.getTimestamp() + "\"...");
			// The upgrade call is used when originals are requested for a photo that is already on
			// the server without its original; every other case does a full send.
			if (!photo.getOriginalSent() && photo.getApiId() != null && sendOriginals) {
				result = api.upgradePhoto(photo, p, journal);
			} else {
				result = api.sendPhoto(photo, p, journal, sendOriginals);
			}
			if (result == null) {
				return false;
			} else {
				progress += unitProgress * PHOTO_COEFF;
				setProgress(progress);
				writeLog("Photo \"" + photo.getTimestamp() + "\" send!", true);
				updateJournalApiId(result);
				if (sendOriginals) {
					photo.setOriginalSent(true);
				}
				photo.setApiId(result.getPhotoId());
				dbh.insertOrUpdatePhoto(photo, true);
			}
		}
		return true;
	}

	private void writeLog(String log, boolean success) {
		// Success lines are wrapped in green font tags, failures in red.
		log = String.format("<font color='%s'>%s</font>", ((success) ? "green" : "red"), log);
		publishProgress("message", log + "<br/>");
	}

	/**
	 * Plain lines carry no colour tag.
	 */
	private void writeLog(String log) {
		publishProgress("message", log + "<br/>");
	}

	private void setProgress(int progress) {
		publishProgress("progress", String.valueOf(progress));
	}

	private void displayError(String error) {
		if (error != null) {
			// Shows a dialog when the fragment is attached, otherwise a toast, and also adds the
			// error to the log in red.
			if (fragment.getActivity() != null) {
				Utils.createDialog(context, context.getString(R.string.common_Error), error).create().show();
			} else {
				Utils.showCustomToast(context, error, Toast.LENGTH_LONG);
			}
			writeLog("<font color='red'>" + error + "</font>");
		}
	}

}
