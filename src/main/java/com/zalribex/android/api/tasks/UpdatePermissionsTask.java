/*
 * Uploads the stored permissions of one journal to the server as a zipped XML file.
 * doWorkInBackground reads the journal's permissions from the database, turns them into XML with
 * permissionsToXml and permissionToXml, writes the XML to a temporary file, zips it and passes the
 * zip to updatePermissionsForJournal, then deletes both files. It returns null when offline or
 * when the session does not initialise.
 */
package com.zalribex.android.api.tasks;

import android.content.Context;

import com.zalribex.android.FileUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.api.ApiSession;
import com.zalribex.android.api.ZipUtils;
import com.zalribex.android.api.entities.ApiResult;
import com.zalribex.android.db.DatabaseHelper;
import com.zalribex.android.journal.model.Journal;
import com.zalribex.android.journal.model.JournalPermission;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

public class UpdatePermissionsTask extends BaseTask2<ApiResult> {

	private Journal journal;

	public UpdatePermissionsTask(Context context, Journal journal) {
		super(context);
		this.journal = journal;
	}

	@Override
	protected String getEndRequestMessage(ApiResult result) {
		return null;
	}

	@Override
	protected ApiResult doWorkInBackground() throws Exception {
		if (isOnline) {
			DatabaseHelper dbh = DatabaseHelper.getDBHelper(context);
			// The permissions are read and the helper is released before any network work, so the
			// database is not held during the upload.
			List<JournalPermission> jps = dbh.getJournalPermissions(journal.getId());
			DatabaseHelper.releaseHelper(dbh);
			// Stays null if the session fails to initialise, and that null is returned.
			ApiResult result = null;
			ApiSession api = new ApiSession(context);
			if (api.init(ApiSession.getAccount(context), false)) {
				String xmlPermissions = this.permissionsToXml(jps);
				String filename = "permissions.xml";

				String path = Utils.getTempDirPath() + filename;
				File f = FileUtils.createNewFile(path);
				FileOutputStream out = new FileOutputStream(f);
				PrintWriter pw = new PrintWriter(out, true);
				pw.print(xmlPermissions);
				pw.close();

				// The zip sits next to the XML file, and only the zip is uploaded.
				ZipUtils zu = new ZipUtils(new String[] { f.getAbsolutePath() }, f.getParent() + "/permissions.xml.zip");
				File zip = zu.zip();

				result = api.updatePermissionsForJournal(journal, zip);
				f.delete();
				zip.delete();
			}
			return result;
		} else {
			return null;
		}
	}

	@Override
	public void onCompleted(ApiResult result) {
		super.onCompleted(result);
	}

	private String permissionToXml(JournalPermission jp) {
		StringBuilder xml = new StringBuilder();

		String permissionType;
		switch (jp.getPermissionType()) {
			// Only the all-groups type maps to "all circles"; every other type is written as
			// "specific".
			case PERMISSION_TYPE_ALL_GROUPS:
				permissionType = "all circles";
				break;
			default:
				permissionType = "specific";
				break;
		}
		String permission;
		// PRIVATE and RESTRICTED keep their names; any other visibility becomes public.
		switch (jp.getVisibility()) {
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
		xml.append(String.format("<permission type=\"%s\">", permissionType));

		// A target element is added only for the contact-group type, carrying that circle's server
		// id, so such a permission needs a non-null contact group.
		if (jp.getPermissionType() == JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP) {
			xml.append(String.format("<target type=\"%s\" id=\"%s\"/>", "UserCircle", jp.getContactGroup().getCircleId()));
		}

		xml.append(String.format("<privacy>%s</privacy>", permission));
		xml.append("</permission>");

		return xml.toString();
	}

	/**
	 * Wraps each permission in a permissions root after the XML declaration; an empty list gives
	 * an empty root.
	 */
	public String permissionsToXml(List<JournalPermission> jps) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		xml.append("<permissions>");

		// For all permissions
		for (JournalPermission jp : jps) {
			xml.append(permissionToXml(jp));
		}

		xml.append("</permissions>");

		return xml.toString();
	}
	
}
