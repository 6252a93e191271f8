/*
 * Turns a list of journal permissions into an XML document, writes it to permissions.xml in the
 * temp directory and zips that file into permissions.xml.zip beside it. All the work happens in
 * the constructor; get() then hands out the archive and clean() deletes both files.
 * permissionsToXml wraps one permissionToXml fragment per entry in a permissions root.
 */
package com.zalribex.android.api;

import com.zalribex.android.FileUtils;
import com.zalribex.android.Utils;
import com.zalribex.android.journal.model.JournalPermission;
import com.zalribex.android.journal.model.Privacy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.List;

public class PermissionsBuilder {
	private File permissionsFile;
	private File zip;
	
	public PermissionsBuilder(List<JournalPermission> jps) {
		String xmlPermissions = permissionsToXml(jps);
        String filename = "permissions.xml";
		String path = Utils.getTempDirPath() + filename;

		permissionsFile = FileUtils.createNewFile(path);
		try {			
			FileOutputStream out = new FileOutputStream(permissionsFile);
			
			PrintWriter pw = new PrintWriter(out, true);
			pw.print(xmlPermissions);
			// Closing flushes the text to disk before ZipUtils reads the file back; print alone
			// does not trigger the auto-flush.
			pw.close();

			String[] files = { permissionsFile.getAbsolutePath() };
			ZipUtils zipUtils = new ZipUtils(files, permissionsFile.getParent() + "/" + "permissions.xml.zip");
			zip = zipUtils.zip();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public File get() {
		return zip;
	}
	
	public void clean() {
		permissionsFile.delete();
		if (zip != null)
			zip.delete();
	}
	
	/**
	 * Écrit le tag d'une permission.
	 */
	private String permissionToXml(JournalPermission jp)
	{
		StringBuilder xml = new StringBuilder();
		
		String permissionType;
		switch (jp.getPermissionType())
		{
			case PERMISSION_TYPE_ALL_GROUPS:
				permissionType = "all circles";
				break;
			case PERMISSION_TYPE_CONTACT_GROUP:
			// Any type other than all groups is written as specific.
			default:
				permissionType = "specific";
		}
		
		String permission;
		switch (jp.getVisibility())
		{
			case PRIVATE:
				permission = "private";
				break;
			case RESTRICTED:
				permission = "restricted";
				break;
			default:
				permission = "public";
		}
		
		xml.append(String.format("<permission type=\"%s\">", permissionType));
		{
			// Only contact-group permissions carry a target; for circle 7 and RESTRICTED the tag
			// is <permission type="specific"><target type="UserCircle"
			// id="7"/><privacy>restricted</privacy></permission>.
			if(jp.getPermissionType() == JournalPermission.PermissionType.PERMISSION_TYPE_CONTACT_GROUP)
				xml.append(String.format("<target type=\"%s\" id=\"%s\"/>", "UserCircle", jp.getContactGroup().getCircleId()));
			
			xml.append(String.format("<privacy>%s</privacy>", permission));
		}
		xml.append("</permission>");
		
		return xml.toString();
	}
	
	/**
	 * Écrit le tag permissions en XML.
	 */
	public String permissionsToXml(List<JournalPermission> jps)
	{
		StringBuilder xml = new StringBuilder();
		
		// Tags are joined without whitespace; an empty list yields just the declaration and
		// <permissions></permissions>.
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
		xml.append("<permissions>");
		{
			for (JournalPermission jp : jps) {
				xml.append(permissionToXml(jp));
			}
		}
		xml.append("</permissions>");
		
		return xml.toString();
	}
}
