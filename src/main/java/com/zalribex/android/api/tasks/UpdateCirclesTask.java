/*
 * Sends the given circles to the server as a zipped XML file, then makes the local database match
 * the circles in the reply. doWorkInBackground builds the XML through circlesToXml and
 * circleToXml, writes it to a temporary file, zips that file and uploads the zip. The returned
 * circles and their items are inserted or updated, the newest last-update time among them is saved
 * to preferences, and local circles or items missing from the reply are removed. onCompleted posts
 * a CirclesRetrievedEvent when a result came back. The cgsDb field first holds the list to upload
 * and is then reused for the circles read back from the database.
 */
package com.zalribex.android.api.tasks;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalribex.android.FileUtils;
import com.zalribex.android.MTBus;
import com.zalribex.android.MTLog;
import com.zalribex.android.TimeUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.ZipUtils;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.events.CirclesRetrievedEvent;
import com.zalribex.android.journal.model.Contact;
import com.zalribex.android.journal.model.ContactGroup;
import com.zalribex.android.journal.model.ContactGroupItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UpdateCirclesTask extends BaseTask2<ApiResult> {

	/**
	 * Holds the circles to upload; after the sync it is overwritten with the database's circles
	 * for the cleanup pass.
	 */
	private List<ContactGroup> cgsDb;

	public UpdateCirclesTask(Context context, List<ContactGroup> cgs) {
		super(context);
		this.cgsDb = cgs;
	}

	@Override
	protected String getEndRequestMessage(ApiResult result) {
		return null;
	}

	@Override
	protected ApiResult doWorkInBackground() throws Exception {
		ApiResult result = null;
		// isOnline comes from BaseTask2; when it is false nothing is sent and null is returned, so
		// onCompleted posts no event.
		if (isOnline) {
			ApiSession api = new ApiSession(context);
			// The upload happens only if the session initialises for the stored account; otherwise
			// result stays null and the method returns before touching the database.
			if (api.init(ApiSession.getAccount(context), false)) {
				String xmlCircles = this.circlesToXml(cgsDb);
				MTLog.d(xmlCircles);

				String filename = "circles.xml";

				String path = Utils.getTempDirPath() + filename;
				File f = FileUtils.createNewFile(path);
				FileOutputStream out = new FileOutputStream(f);
				PrintWriter pw = new PrintWriter(out, true);
				pw.print(xmlCircles);
				pw.close();

				// The zip is written next to the XML file as circles.xml.zip, and only the zip is
				// passed to the server call.
				ZipUtils zu = new ZipUtils(new String[] { f.getAbsolutePath() }, f.getParent() + "/circles.xml.zip");
				File zip = zu.zip();

				result = api.updateCirclesWithContext(zip);
				// Both temporary files are deleted once the server call has returned.
				f.delete();
				zip.delete();
			}
			// No session or no reply: the local circles stay as they are.
			if (result == null)
				return null;

			// Update local database
			List<ContactGroup> cgs = result.getCircles().getContactGroups();
			// This helper is released only after the cleanup loop below.
			DatabaseHelper dbh = DatabaseHelper.getDBHelper(context);
			SharedPreferences prefs = context.getSharedPreferences("zalribex", Context.MODE_PRIVATE);

			// Starts at 0 so the first parsed date always wins; with an empty reply it stays 0 and
			// the epoch is what gets saved.
			long timestamp = 0;
			SimpleDateFormat sdf = TimeUtils.getDefaultSimpleDateFormat();

			for (ContactGroup cg : cgs) {
				// Get cg last update
				long t1 = sdf.parse(cg.getLastUpdate()).getTime();
				// Keeps the maximum over circles and items, e.g. a circle at 10:00 with items at
				// 09:00 and 11:30 leaves 11:30.
				if (t1 > timestamp) {
					timestamp = t1;
				}

				dbh.insertOrUpdateContactGroup(cg);
				for (ContactGroupItem cgi : cg.getContactGroupItems()) {
					// Get cgi last update
					long t2 = sdf.parse(cgi.getLastUpdate()).getTime();
					if (t2 > timestamp) {
						timestamp = t2;
					}

					// Links each item to its parent circle before saving it.
					cgi.setContactGroup(cg);
					dbh.insertOrUpdateContactGroupItem(cgi);
				}
			}
			// Update last update setting, cgs in db = cgs in webservice
			String date = sdf.format(new Date(timestamp));
			// commit writes synchronously, which is acceptable here because this runs in the
			// background.
			prefs.edit().putString("circles_last_update", date).commit();

			// Clean unused cg or cgi
			cgsDb = dbh.getContactGroups();
			for (ContactGroup cgDb : cgsDb) {
				// contains and indexOf depend on ContactGroup.equals; a local circle equal to none
				// in the reply is treated as deleted on the server.
				if (!cgs.contains(cgDb)) {
					// Deleted contact group
					dbh.removeContactGroup(cgDb);
				} else {
					List<ContactGroupItem> cgisDb = dbh.getContactGroupItems(cgDb);
					// Local items are compared with the server's item list for the matching
					// circle, not with the database's own list.
					List<ContactGroupItem> cgis = cgs.get(cgs.indexOf(cgDb)).getContactGroupItems();
					for (ContactGroupItem cgiDb : cgisDb) {
						if (!cgis.contains(cgiDb)) {
							// Deleted contact group item
							dbh.removeContactGroupItem(cgiDb);
						}
					}
				}
			}

			DatabaseHelper.releaseHelper(dbh);

			return result;
		} else {
			return null;
		}

	}

	@Override
	public void onCompleted(ApiResult result) {
		super.onCompleted(result);
		if (result != null) {
			// Posted only for a non-null result, that is, after the database has been
			// synchronised.
			MTBus.getInstance().post(new CirclesRetrievedEvent());
		}
	}

	/**
	 * Builds one circle element; the id attribute is written only when getCircleId() is above 0,
	 * so a circle not yet on the server has none, the name is escaped with encodeXML and active is
	 * always 1.
	 */
	private String circleToXml(ContactGroup cg) {
		StringBuilder xml = new StringBuilder();
		String permission;
		// PRIVATE and RESTRICTED map to their own words; every other visibility becomes public.
		switch (cg.getVisibility()) {
			case PRIVATE:
				permission = "private";
				break;
			case RESTRICTED:
				permission = "restricted";
				break;
			default:
				permission = "public";
				break;
		}
		// Create circle xml node
		xml.append(String.format("<circle %s name=\"%s\" active=\"%s\" privacy=\"%s\">",
				(cg.getCircleId() > 0) ? String.format("id=\"%s\"", cg.getCircleId()) : "", encodeXML(cg.getName()), "1", permission));
		// For all contact in this circle
		for (ContactGroupItem cgi : cg.getContactGroupItems()) {
			Contact c = cgi.getContact();
			// Create item node
			if (cgi.getItemId() > 0) {
				xml.append(String.format("<item id=\"%s\">", cgi.getItemId()));
			} else {
				xml.append("<item>");
				// Contact id and names go inside CDATA rather than through encodeXML.
				xml.append(String.format("<contactId><![CDATA[%s]]></contactId>", c.getContactId()));
				xml.append(String.format("<contactType>%s</contactType>", c.getContactType()));
				if (c.getFirstName() != null) {
					xml.append(String.format("<firstName><![CDATA[%s]]></firstName>", c.getFirstName()));
				}
				if (c.getLastName() != null) {
					xml.append(String.format("<lastName><![CDATA[%s]]></lastName>", c.getLastName()));
				}
			}
			// Closes the item in both branches.
			xml.append("</item>");
		}
		// Finally : Close circle xml node
		xml.append("</circle>");

		return xml.toString();
	}

	/**
	 * Wraps all circles in a declaration and a circles root; an empty list yields a root with no
	 * children.
	 */
	public String circlesToXml(List<ContactGroup> cgs) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		xml.append("<circles>");
		// For all circles
		for (ContactGroup cg : cgs) {
			xml.append(circleToXml(cg));
		}
		xml.append("</circles>");

		return xml.toString();
	}

	/**
	 * & is replaced first so the entities added later are not escaped again. For example, "A<B"
	 * becomes "A&lt;B", not "A&amp;lt;B".
	 */
	public String encodeXML(String value) {
		value = value.replace("&", "&amp;");
		value = value.replace("\"", "&quot;");
		value = value.replace("'", "&#39;");
		value = value.replace(">", "&gt;");
		value = value.replace("<", "&lt;");
		return value;
	}
}
