/*
 * Downloads a guide's map and content, unzips the archive and parses its XML into the database,
 * reporting each stage on the event bus. The constructor takes wake and Wi-Fi locks, records the
 * guide in a static list and publishes the start stage. doWorkInBackground then checks the
 * transaction, downloads, unzips and parses, in that order. onCompleted posts the end or error
 * stage, drops the guide from the list and releases both locks. Caught failures set the error
 * flag, which onCompleted turns into the error stage and a call to onFailed.
 */
package com.zalribex.android.api.tasks;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.zalribex.android.GuideUtils;
import com.zalribex.android.MTBus;
import com.zalribex.android.Utils;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.ZipUtils;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.GuideDownloadProgressedEvent;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideMap;
import com.zalribex.android.guide.parsing.GuideParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import net.lingala.zip4j.exception.ZipException;

public class GetContentGuideTask extends BackgroundTask<ApiResult> {
	/**
	 * Stage codes passed to onProgressPublished and on into GuideDownloadProgressedEvent. The
	 * positive ones are published repeatedly with a percentage; each negative one is published
	 * once.
	 */
	public static final int ETAPE_START = -1;
	public static final int ETAPE_DOWNLOAD = 1;
	public static final int ETAPE_EXTRACT = 2;
	public static final int ETAPE_INSTALL = 3; // parsing => xml to db
	public static final int ETAPE_END = -2;
	public static final int ETAPE_ERROR = -3;

	/**
	 * Static, so every instance is handed the same one-thread executor, and guide downloads queue
	 * behind each other instead of running in parallel.
	 */
	private static ExecutorService sSingleThreadExecutor = new SingleThreadExecutor();
	/**
	 * Holds guides whose task was constructed but has not completed: added in the constructor,
	 * removed in onCompleted. getDownloadingGuides returns this live list, so callers see later
	 * changes.
	 */
	private static List<Guide> downloadingGuides = new ArrayList<Guide>();
	private Guide guide;
	private Context context;
	private PowerManager.WakeLock mWakeLock;
	private WifiManager.WifiLock wifiLock;
	private ApiSession api;
	/**
	 * Set by any caught failure or null verification result in doWorkInBackground; onCompleted
	 * reads it to choose ETAPE_ERROR over ETAPE_END.
	 */
	private boolean error = false;

	public GetContentGuideTask(Context ctx, Guide guide) {
		super(sSingleThreadExecutor);
		this.context = ctx;
		this.guide = guide;

		PowerManager pm = (PowerManager) ctx.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// A partial wake lock keeps the CPU running through a long download with the screen off;
		// it stays held until onCompleted releases it.
		mWakeLock.acquire();

		WifiManager wmgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiLock = wmgr.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getName());
		// If acquiring throws UnsupportedOperationException, the task runs without the Wi-Fi lock;
		// onCompleted releases it only when isHeld is true.
		try {
			wifiLock.acquire();
		} catch (UnsupportedOperationException e) {
		}
		downloadingGuides.add(guide);
		publishProgress(ETAPE_START, null, "0");
	}

	public static List<Guide> getDownloadingGuides() {
		return downloadingGuides;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressPublished(int etape, ApiResult tmpResult, String... params) {
		// PROGRESS UPDATE
		try {
			// params[0] carries the percentage as text. Text that Float.valueOf cannot parse only
			// prints a stack trace, so no event is posted for that step.
			MTBus.getInstance().post(new GuideDownloadProgressedEvent(guide, etape, Float.valueOf(params[0])));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onFailed(Exception e) {
		if (context != null && api != null && api.getApiMessage() != null)
			Utils.showCustomToast(context, api.getApiMessage(), Toast.LENGTH_LONG);
	}

	@Override
	protected void onCompleted(ApiResult result) {
		// DOWNLOAD FINISHED
		MTBus.getInstance().post(new GuideDownloadProgressedEvent(guide, error ? ETAPE_ERROR : ETAPE_END, 100));
		downloadingGuides.remove(guide);

		// ON FINISH OR ERROR
		if (mWakeLock != null && mWakeLock.isHeld()) mWakeLock.release();
		if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();

		// Passes null because no exception reaches this path; onFailed only uses the session's
		// message and ignores the argument.
		if (error) onFailed(null);
	}

	@Override
	protected ApiResult doWorkInBackground() throws Exception {
		api = new ApiSession(context);

		ApiResult result = api.verifyTransactionForGuide(guide);

		// When verifyTransactionForGuide returns null, nothing is downloaded and the server's
		// message is shown as an error.
		if (result == null) this.error = true;
		if (result != null) {
			ApiSession.DownloadListener dlListener = new ApiSession.DownloadListener() {

				@Override
				public void onDownloadProgress(int actualSizeDownloaded, int fileSize) {
					// Multiplying by 100.0f makes the arithmetic floating point, so large byte
					// counts cannot overflow int and fractions are kept: 512 of 2048 bytes gives
					// 25.0.
					double download = ((actualSizeDownloaded * 100.0f) / fileSize);
					// Clamped at 100 in case more bytes arrive than the reported size.
					publishProgress(ETAPE_DOWNLOAD, null, "" + ((download >= 100.0f) ? 100.0f : download));
				}
			};

			boolean downloadMap;
			DatabaseHelper dbh = OpenHelperManager.getHelper(context, DatabaseHelper.class);
			GuideMap oldMap = dbh.getGuideMap(result.getMapId());
			// The map is fetched only when none is stored for this id or the stored version is
			// lower: stored 3 with server 4 downloads, stored 4 with server 4 skips. gm is saved
			// either way.
			if (oldMap == null || oldMap.getVersion() < result.getMapVersion()) {
				downloadMap = true;
			} else {
				downloadMap = false;
			}
			GuideMap gm = new GuideMap(guide, result.getMapId(), result.getMapVersion());

			if (downloadMap) {
				try {
					api.downloadMapForGuide(result.getMapUrl(), gm, 0,
							Utils.getFileSize(result.getGuideUrl()), dlListener);
				} catch (Exception e) {
					e.printStackTrace();
					api.displayLocalizedError(60, e.getMessage());
					this.error = true;
					// Each early return releases the helper obtained above, keeping
					// OpenHelperManager's get and release calls paired.
					OpenHelperManager.releaseHelper();
					return null;
				}
			}
			// save edited map
			dbh.insertOrUpdateGuideMap(gm);

			// download the guide content
			try {
				api.downloadContentForGuide(result.getGuideUrl(), guide, Utils.getFileSize(result.getMapUrl()), 0, dlListener);
			} catch (Exception e) {
				e.printStackTrace();
				api.displayLocalizedError(60, e.getMessage());
				this.error = true;
				OpenHelperManager.releaseHelper();
				return null;
			}
			// Released before unzipping and parsing, neither of which uses dbh.
			if (dbh != null) OpenHelperManager.releaseHelper();

			// UNZIPPING
			publishProgress(ETAPE_EXTRACT, null, "0");
			try {
				// ApiSession builds the archive password from the guide and the server's value;
				// each unzip percentage becomes an extract-stage event.
				ZipUtils.unzip(GuideUtils.getGuideZipPath(guide), ApiSession.zipPasswordForGuide(guide, result.getGuidePassword()),
						new ZipUtils.UnzipProgress() {
							@Override
							public void onUnzipProgress(int percentage) {
								publishProgress(ETAPE_EXTRACT, null, "" + percentage);
							}
						});
			} catch (ZipException e) {
				e.printStackTrace();
				api.displayLocalizedError(62, e.getMessage());
				this.error = true;
				return null;
			}

			// PARSING
			try {
				File xmlFile = new File(GuideUtils.getGuideXMLPath(guide));
				// The parser receives the stream and a listener whose percentages become
				// install-stage events; the XML file is deleted as soon as the constructor
				// returns.
				new GuideParser(new FileInputStream(xmlFile), context, new GuideParser.ParsingListener() {
					@Override
					public void onParsingProgress(float percentage) {
						publishProgress(ETAPE_INSTALL, null, "" + percentage);
					}
				});
				xmlFile.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				api.displayLocalizedError(63, e.getMessage());
				this.error = true;
			}
		}

		// Every path in this method returns null, so onCompleted learns the outcome only from the
		// error flag.
		return null;
	}
}
