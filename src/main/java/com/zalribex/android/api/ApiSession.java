package com.zalribex.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalribex.android.GuideUtils;
import com.zalribex.android.FileUtils;
import com.zalribex.android.MTLog;
import com.zalribex.android.PhotoUtils;
import com.zalribex.android.R;
import com.zalribex.android.api.entities.Account;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.api.http.BetterHttp;
import com.zalribex.android.api.http.BetterHttpResponse;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.guide.model.Guide;
import com.zalribex.android.guide.model.GuideMap;
import com.zalribex.android.journal.model.DayDescription;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.JournalNotification;
import com.zalribex.android.journal.model.Photo;
import com.zalribex.android.journal.model.Poi;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicNameValuePair;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The client of the ZalriBex server. Every call is an HTTP POST to {base}api/{call}: plain
 * parameters go as a form body; a call that sends a file (photo, zip, GPX, avatar) puts its
 * parameters in the query string and the file as the body. Every reply is one XML document read
 * as an ApiResult; an error reply ({@code <error code="N">text</error>}) makes the call return null
 * and its text becomes getApiMessage().
 *
 * The logged-in account and its token are kept in the preferences file "account". The server is
 * chosen by the boolean "prod" of the preferences file "zalribex": the production URL, or the
 * development one (the string resource, which the string "dev_url" of the same file overrides).
 * Calls run on worker threads.
 */
public class ApiSession {

	public static final String AUTH_ZALRIBEX = "zalribex";
	public static final String AUTH_FACEBOOK = "facebook";

	private static final String PREFS = "zalribex";
	private static final String PREFS_ACCOUNT = "account";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_NAME = "name";
	private static final String KEY_FIRST_NAME = "firstName";
	private static final String KEY_LAST_NAME = "lastName";
	private static final String KEY_BIRTHDATE = "birthdate";
	private static final String KEY_IMAGE = "image";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_AUTH = "auth";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRATION = "expirationDate";
	private static final String KEY_USER_ID = "userId";

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final int BUFFER = 8192;

	/**
	 * A Facebook login as the Facebook SDK left it in the preferences file "facebook-session".
	 */
	public static class FBSession {
		public final String userId;
		public final String accessToken;
		public final long expiresIn;

		public FBSession(String userId, String accessToken, long expiresIn) {
			this.userId = userId;
			this.accessToken = accessToken;
			this.expiresIn = expiresIn;
		}
	}

	public interface DownloadListener {
		public void onDownloadProgress(int actualSizeDownloaded, int fileSize);
	}

	private final Context context;
	private final String baseUrl;
	private final Serializer serializer = new Persister();
	private Account account;
	private String apiMessage;

	public ApiSession(Context context) {
		this.context = context;
		BetterHttp.setContext(context);
		this.baseUrl = getBaseUrl(context);
	}

	/**
	 * The server's root URL, ending with "/".
	 */
	public static String getBaseUrl(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getBoolean("prod", false))
			return context.getString(R.string.api_url_prod);
		return prefs.getString("dev_url", context.getString(R.string.api_url_dev));
	}

	// ------------------------------------------------------------------ stored account

	private static SharedPreferences accountPrefs(Context context) {
		return context.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE);
	}

	/**
	 * True once a login has stored a token.
	 */
	public static boolean accountExists(Context context) {
		return accountPrefs(context).getString(KEY_TOKEN, null) != null;
	}

	/**
	 * The stored account; an empty one (auth and name "") when nobody is logged in.
	 */
	public static Account getAccount(Context context) {
		SharedPreferences p = accountPrefs(context);
		Account a = new Account();
		a.setEmail(p.getString(KEY_EMAIL, null));
		a.setPassword(p.getString(KEY_PASSWORD, null));
		a.setName(p.getString(KEY_NAME, ""));
		a.setFirstName(p.getString(KEY_FIRST_NAME, null));
		a.setLastName(p.getString(KEY_LAST_NAME, null));
		a.setBirthdate(p.getString(KEY_BIRTHDATE, null));
		a.setImage(p.getString(KEY_IMAGE, null));
		a.setGender(p.getInt(KEY_GENDER, 0));
		a.setAuth(p.getString(KEY_AUTH, ""));
		return a;
	}

	public static void removeAccount(Context context) {
		accountPrefs(context).edit().clear().commit();
	}

	public static boolean facebookExists(Context context) {
		SharedPreferences p = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		return p.getString("access_token", null) != null && p.getString("user_id", null) != null;
	}

	public static boolean twitterExists(Context context) {
		return context.getSharedPreferences("twitter_oauth", Context.MODE_PRIVATE).getBoolean("connected", false);
	}

	public static FBSession getFBSession(Context context) {
		SharedPreferences p = context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
		return new FBSession(p.getString("user_id", null), p.getString("access_token", null), p.getLong("expires_in", 0));
	}

	private void storeLogin(ApiResult r, String email, String password, String auth) {
		accountPrefs(context).edit()
				.putString(KEY_EMAIL, email)
				.putString(KEY_PASSWORD, password)
				.putString(KEY_AUTH, r.getAuth() != null ? r.getAuth() : auth)
				.putString(KEY_NAME, r.getPseudo() != null ? r.getPseudo() : "")
				.putString(KEY_TOKEN, r.getToken())
				.putString(KEY_EXPIRATION, r.getExpirationDate())
				.putLong(KEY_USER_ID, r.getUserId())
				.commit();
	}

	private void storeAccount(Account a) {
		SharedPreferences.Editor e = accountPrefs(context).edit();
		if (a.getEmail() != null)
			e.putString(KEY_EMAIL, a.getEmail());
		if (a.getName() != null)
			e.putString(KEY_NAME, a.getName());
		if (a.getAuth() != null)
			e.putString(KEY_AUTH, a.getAuth());
		e.putString(KEY_FIRST_NAME, a.getFirstName())
				.putString(KEY_LAST_NAME, a.getLastName())
				.putString(KEY_BIRTHDATE, a.getBirthdate())
				.putString(KEY_IMAGE, a.getImage())
				.putInt(KEY_GENDER, a.getGender())
				.commit();
	}

	private String getToken() {
		return accountPrefs(context).getString(KEY_TOKEN, null);
	}

	private boolean isTokenValid() {
		SharedPreferences p = accountPrefs(context);
		if (p.getString(KEY_TOKEN, null) == null)
			return false;
		String expiration = p.getString(KEY_EXPIRATION, null);
		if (expiration == null)
			return true;
		try {
			return dateFormat().parse(expiration).after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	private static SimpleDateFormat dateFormat() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	// ------------------------------------------------------------------ session

	/**
	 * Opens the session for account. With forceLogin, or without a valid stored token, it logs in
	 * (by email and password, or by the Facebook session for a Facebook account) and stores the
	 * account; otherwise the stored token is used.
	 */
	public boolean init(Account account, boolean forceLogin) {
		this.account = account;
		if (!forceLogin && isTokenValid())
			return true;
		if (AUTH_FACEBOOK.equals(account.getAuth()))
			return authenticateWithFacebookUserId(getFBSession(context), true);
		ApiResult r = call("account/login", params(
				"email", account.getEmail(),
				"password", account.getPassword()), null);
		if (r == null)
			return false;
		storeLogin(r, account.getEmail(), account.getPassword(), account.getAuth() != null ? account.getAuth() : AUTH_ZALRIBEX);
		account.setName(r.getPseudo());
		return true;
	}

	/**
	 * Logs in as the Facebook user of fbSession; the server finds or makes the matching account.
	 */
	public boolean authenticateWithFacebookUserId(FBSession fbSession, boolean forceLogin) {
		if (!forceLogin && isTokenValid() && AUTH_FACEBOOK.equals(getAccount(context).getAuth()))
			return true;
		ApiResult r = call("account/facebook", params(
				"fbUserId", fbSession.userId,
				"accessToken", fbSession.accessToken,
				"expiresIn", String.valueOf(fbSession.expiresIn)), null);
		if (r == null)
			return false;
		storeLogin(r, null, null, AUTH_FACEBOOK);
		return true;
	}

	public String getApiMessage() {
		return apiMessage;
	}

	/**
	 * Sets the message for a failure found on this side (60 download, 62 unzip, 63 guide data).
	 */
	public void displayLocalizedError(int code, String detail) {
		MTLog.e("API error " + code + ": " + detail);
		switch (code) {
			case 60:
				apiMessage = context.getString(R.string.api_error_download);
				break;
			case 62:
				apiMessage = context.getString(R.string.api_error_unzip);
				break;
			case 63:
				apiMessage = context.getString(R.string.api_error_guide_data);
				break;
			default:
				apiMessage = detail;
		}
	}

	// ------------------------------------------------------------------ account

	/**
	 * Reads the account from the server into the stored account and into the account given to
	 * init.
	 */
	public ApiResult getAccountInfo() {
		ApiResult r = call("account/info", params("token", getToken()), null);
		if (r != null && r.getAccount() != null) {
			storeAccount(r.getAccount());
			if (account != null)
				copy(r.getAccount(), account);
		}
		return r;
	}

	/**
	 * Sends the profile fields. The avatar is sent when image, or else account's image, is a
	 * local file; an http URL or null leaves the server's avatar as it is.
	 */
	public ApiResult updateAccount(Account account, File image) {
		ApiResult r = call("account/update", params(
				"token", getToken(),
				"firstName", account.getFirstName(),
				"lastName", account.getLastName(),
				"birthdate", account.getBirthdate(),
				"gender", String.valueOf(account.getGender())), null);
		if (r == null)
			return null;
		File avatar = localImage(account, image);
		if (avatar != null)
			r = call("account/avatar", params("token", getToken()), fileEntity(avatar, "image/jpeg"));
		if (r != null && r.getAccount() != null)
			storeAccount(r.getAccount());
		return r;
	}

	/**
	 * Creates the account; with a local image it uploads the avatar in the new account's session,
	 * which is not kept: the user logs in afterwards.
	 */
	public ApiResult suscribeWithAccount(Account account, File image) {
		ApiResult r = call("account/subscribe", params(
				"email", account.getEmail(),
				"password", account.getPassword(),
				"name", account.getName(),
				"firstName", account.getFirstName(),
				"lastName", account.getLastName(),
				"birthdate", account.getBirthdate(),
				"gender", String.valueOf(account.getGender())), null);
		File avatar = localImage(account, image);
		if (r != null && avatar != null)
			r = call("account/avatar", params("token", r.getToken()), fileEntity(avatar, "image/jpeg"));
		return r;
	}

	public ApiResult loginTroubleForEmail(String email) {
		return call("account/trouble", params("email", email), null);
	}

	/**
	 * The token goes along when someone is logged in.
	 */
	public ApiResult sendFeedBack(String email, String subject, String message) {
		return call("feedback", params(
				"token", getToken(),
				"email", email,
				"subject", subject,
				"message", message), null);
	}

	private static File localImage(Account account, File image) {
		if (image != null)
			return image;
		String path = account.getImage();
		if (path == null || path.startsWith("http"))
			return null;
		File f = new File(path);
		return f.exists() ? f : null;
	}

	private static void copy(Account from, Account to) {
		to.setEmail(from.getEmail());
		to.setName(from.getName());
		to.setFirstName(from.getFirstName());
		to.setLastName(from.getLastName());
		to.setBirthdate(from.getBirthdate());
		to.setImage(from.getImage());
		to.setGender(from.getGender());
		to.setAuth(from.getAuth());
	}

	// ------------------------------------------------------------------ journal upload

	/**
	 * The journal's fields, sent with every journal call. The server finds the trip by tripId, or
	 * else by the local journalId, and makes it on the first call.
	 */
	private List<NameValuePair> journalParams(Journal j) {
		return params(
				"token", getToken(),
				"journalId", String.valueOf(j.getId()),
				"tripId", j.getApiId(),
				"title", j.getTitle(),
				"description", j.getDescription(),
				"countryIso", j.getCountryIso(),
				"timestamp", String.valueOf(j.getTimestamp()),
				"type", j.getType() != null ? String.valueOf(j.getType().getTypeId()) : null,
				"participants", j.getParticipantsType() != null ? String.valueOf(j.getParticipantsType().getParticipantsId()) : null,
				"shareZalriBex", flag(j.getShareZalriBex()),
				"shareFacebook", flag(j.getShareFacebook()),
				"shareTwitter", flag(j.getShareTwitter()),
				"shareCircles", notifiedCircles(j));
	}

	/**
	 * The server ids of the circles whose notification is on for the journal, comma-separated.
	 */
	private String notifiedCircles(Journal j) {
		DatabaseHelper dbh = DatabaseHelper.getDBHelper(context);
		StringBuilder ids = new StringBuilder();
		for (JournalNotification jn : dbh.getJournalNotifications(j.getId()))
			if (jn.getNotificationEnabled())
				ids.append(ids.length() > 0 ? "," : "").append(jn.getContactGroup().getCircleId());
		DatabaseHelper.releaseHelper(dbh);
		return ids.toString();
	}

	public ApiResult sendPoi(Poi p, Journal journal) {
		List<NameValuePair> params = journalParams(journal);
		add(params,
				"poiId", p.getApiId(),
				"localId", String.valueOf(p.getId()),
				"poiTitle", p.getTitle(),
				"comment", p.getComment(),
				"category", p.getCategory() != null ? String.valueOf(p.getCategory().getCategoryId()) : null,
				"rating", String.valueOf(p.getRating()),
				"latitude", String.valueOf(p.getLatitude()),
				"longitude", String.valueOf(p.getLongitude()),
				"altitude", String.valueOf(p.getAltitude()),
				"accuracy", String.valueOf(p.getAccuracy()),
				"locationOrigin", p.getLocationOrigin() != null ? String.valueOf(p.getLocationOrigin().getLocationOriginId()) : null,
				"startDate", String.valueOf(p.getStartDate()),
				"startDateTimeZone", p.getStartDateTimeZone(),
				"endDate", String.valueOf(p.getEndDate()),
				"endDateTimeZone", p.getEndDateTimeZone(),
				"adrStreetNumber", p.getAdrStreetNumber(),
				"adrStreet", p.getAdrStreet(),
				"adrCity", p.getAdrCity(),
				"adrCountryIso", p.getAdrCountryIso());
		return call("journal/poi", params, null);
	}

	public ApiResult deletePoi(Poi p) {
		return call("journal/poi/delete", params("token", getToken(), "poiId", p.getApiId()), null);
	}

	/**
	 * Sends the photo file (the original when sendOriginal, else the low-resolution copy) with its
	 * fields; p is null for a photo outside any place.
	 */
	public ApiResult sendPhoto(Photo photo, Poi p, Journal journal, boolean sendOriginal) {
		File file = sendOriginal ? PhotoUtils.getHighResFile(photo.getPath()) : PhotoUtils.getLowResFile(photo.getPath());
		if (file == null || !file.exists()) {
			apiMessage = context.getString(R.string.api_error_file);
			return null;
		}
		List<NameValuePair> params = journalParams(journal);
		add(params,
				"photoId", photo.getApiId(),
				"poiId", p != null ? p.getApiId() : null,
				"localId", String.valueOf(photo.getId()),
				"caption", photo.getCaption(),
				"latitude", String.valueOf(photo.getLatitude()),
				"longitude", String.valueOf(photo.getLongitude()),
				"altitude", String.valueOf(photo.getAltitude()),
				"accuracy", String.valueOf(photo.getAccuracy()),
				"photoTimestamp", String.valueOf(photo.getTimestamp()),
				"timeZone", photo.getTimeZone(),
				"privacy", photo.getPrivacy() != null ? photo.getPrivacy().text() : null,
				"original", flag(sendOriginal));
		return call("journal/photo", params, fileEntity(file, "image/jpeg"));
	}

	/**
	 * Sends the original of a photo the server already holds.
	 */
	public ApiResult upgradePhoto(Photo photo, Poi p, Journal journal) {
		File file = PhotoUtils.getHighResFile(photo.getPath());
		if (file == null) {
			apiMessage = context.getString(R.string.api_error_file);
			return null;
		}
		List<NameValuePair> params = journalParams(journal);
		add(params, "photoId", photo.getApiId(), "poiId", p != null ? p.getApiId() : null);
		return call("journal/photo/upgrade", params, fileEntity(file, "image/jpeg"));
	}

	public ApiResult deletePhoto(Photo photo) {
		return call("journal/photo/delete", params("token", getToken(), "photoId", photo.getApiId()), null);
	}

	/**
	 * One day note, keyed by its day timestamp; a soft-deleted one is sent with deleted=1.
	 */
	public ApiResult sendDayDescription(DayDescription dd, Journal journal) {
		List<NameValuePair> params = journalParams(journal);
		add(params,
				"day", String.valueOf(dd.getTimestamp()),
				"timeZone", dd.getTimeZone(),
				"dayTitle", dd.getTitle(),
				"comment", dd.getComment(),
				"deleted", flag(dd.getSoftDeleted()));
		return call("journal/day", params, null);
	}

	/**
	 * Sends permissions.xml.zip; without a zip nothing is sent.
	 */
	public ApiResult updatePermissionsForJournal(Journal journal, File zip) {
		if (zip == null) {
			apiMessage = context.getString(R.string.api_error_file);
			return null;
		}
		return call("journal/permissions", journalParams(journal), fileEntity(zip, "application/zip"));
	}

	public ApiResult sendGpxFile(String gpx, Journal journal) {
		return call("journal/gpx", journalParams(journal),
				new ByteArrayEntity(gpx.getBytes(Charset.forName("UTF-8")), ContentType.create("application/gpx+xml", "UTF-8")));
	}

	// ------------------------------------------------------------------ circles

	/**
	 * Sends circles.xml.zip, the client's whole list of circles, with the context of the last sync
	 * (the pref "circles_last_update" that UpdateCirclesTask keeps); the reply is the server's list
	 * after the sync.
	 */
	public ApiResult updateCirclesWithContext(File zip) {
		String lastUpdate = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("circles_last_update", null);
		return call("circles", params("token", getToken(), "lastUpdate", lastUpdate), fileEntity(zip, "application/zip"));
	}

	// ------------------------------------------------------------------ guides

	public ApiResult getGuides(String lang) {
		return call("guides", params("token", getToken(), "lang", lang), null);
	}

	/**
	 * Asks whether the account may download the guide; the reply holds its URLs and password.
	 */
	public ApiResult verifyTransactionForGuide(Guide guide) {
		return call("guide/verify", params(
				"token", getToken(),
				"guideId", String.valueOf(guide.getGuideId()),
				"lang", guide.getLang()), null);
	}

	public void downloadMapForGuide(String url, GuideMap gm, int bytesBefore, int bytesAfter, DownloadListener listener) throws Exception {
		download(url, GuideUtils.getGuideMapPath(gm), bytesBefore, bytesAfter, listener);
	}

	public void downloadContentForGuide(String url, Guide guide, int bytesBefore, int bytesAfter, DownloadListener listener) throws Exception {
		download(url, GuideUtils.getGuideZipPath(guide), bytesBefore, bytesAfter, listener);
	}

	/**
	 * The guide zip's password: the MD5 (lower-case hex) of "{guideId}:{lang}:{serverPassword}".
	 */
	public static String zipPasswordForGuide(Guide guide, String serverPassword) {
		String s = guide.getGuideId() + ":" + guide.getLang() + ":" + serverPassword;
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Progress counts bytesBefore as done and bytesAfter as still to come, so two downloads in a
	 * row report one combined progress.
	 */
	private void download(String url, String path, int bytesBefore, int bytesAfter, DownloadListener listener) throws Exception {
		BetterHttpResponse response = BetterHttp.get(url).retries(2).send();
		File f = FileUtils.createNewFile(path);
		int total = bytesBefore + (int) Math.max(response.getContentLength(), 0) + bytesAfter;
		InputStream in = response.getResponseBody();
		OutputStream out = new FileOutputStream(f);
		try {
			byte[] buffer = new byte[BUFFER];
			int done = bytesBefore;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				if (listener != null)
					listener.onDownloadProgress(done, total);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	// ------------------------------------------------------------------ transport

	/**
	 * Posts one call and reads its reply. A file call (body non-null) sends its parameters in the
	 * query string. Returns null, with getApiMessage() set, on an error reply or no reply.
	 */
	private ApiResult call(String path, List<NameValuePair> params, HttpEntity body) {
		apiMessage = null;
		try {
			URIBuilder uri = new URIBuilder(baseUrl + "api/" + path);
			HttpEntity entity;
			if (body != null) {
				uri.addParameters(params);
				entity = body;
			} else {
				entity = new UrlEncodedFormEntity(params, "UTF-8");
			}
			BetterHttpResponse response = BetterHttp.post(uri.build().toString(), entity)
					.expecting(200, 400, 401, 403, 404, 409)
					.send();
			ApiResult result = serializer.read(ApiResult.class, response.getResponseBodyAsString());
			if (result.getError() != null) {
				apiMessage = result.getError().getError();
				return null;
			}
			if (result.getUserMessage() != null)
				apiMessage = result.getUserMessage().getMessage();
			return result;
		} catch (Exception e) {
			MTLog.e("API call " + path + " failed", e);
			apiMessage = context.getString(R.string.api_error_connection);
			return null;
		}
	}

	private static FileEntity fileEntity(File f, String type) {
		return new FileEntity(f, ContentType.create(type));
	}

	private static String flag(boolean b) {
		return b ? "1" : "0";
	}

	/**
	 * Name/value pairs; a null value is left out.
	 */
	private static List<NameValuePair> params(String... nameValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		add(list, nameValues);
		return list;
	}

	private static void add(List<NameValuePair> list, String... nameValues) {
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null)
				list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		}
	}
}
