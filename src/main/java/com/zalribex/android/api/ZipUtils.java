/*
 * Packs a list of files into one archive with java.util.zip and extracts password-protected
 * archives with zip4j. zip() streams each path in 2048-byte chunks into an entry named after its
 * last path segment and returns the archive File, or null after any failure. unzip() extracts into
 * the archive's own directory on a zip4j worker thread, polls progress every 100 ms, then deletes
 * the archive.
 */
package com.zalribex.android.api;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public class ZipUtils {
	private static final int BUFFER = 2048;
	private String[] files;
	private String name;

	public ZipUtils(String[] files, String name) {
		this.files = files;
		this.name = name;
	}

	public File zip() {
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try  {
			File fileOutput = new File(this.name);
			FileOutputStream dest = new FileOutputStream(this.name);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];

			for(int i = 0; i < this.files.length; i++) {
				FileInputStream fi = new FileInputStream(this.files[i]);
				origin = new BufferedInputStream(fi, BUFFER);
				// "/tmp/a/permissions.xml" gives entry "permissions.xml"; a path without a slash
				// keeps its full name, and two paths with the same last segment make putNextEntry
				// throw, ending in null.
				ZipEntry entry = new ZipEntry(this.files[i].substring(this.files[i].lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			// Closing writes the archive's central directory; the file is not a valid zip before
			// this.
			out.close();
			return fileOutput;
		} catch(Exception e) {
			e.printStackTrace();
			try {
				if (origin != null) origin.close();
				if (out != null) out.close();
			} catch (Exception closing) {
			}
		}

		return null;
	}
	public static void unzip(String filePath, String password, final UnzipProgress listener) throws ZipException {
		ZipFile zipFile = new ZipFile(filePath);
		zipFile.setPassword(password);
		// Running in a thread makes extractAll return at once, so the loop below can poll the
		// monitor.
		zipFile.setRunInThread(true);
		ProgressMonitor pm = zipFile.getProgressMonitor();
		zipFile.extractAll(zipFile.getFile().getParentFile().getAbsolutePath());
		int percentage = 0;
		while (pm.getState() == ProgressMonitor.STATE_BUSY) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int percentageDone = pm.getPercentDone();
			// Only changes up to 100 are reported: readings 0, 35, 35, 100 give callbacks 35 and
			// 100.
			if (percentage != percentageDone && percentageDone <= 100) {
				percentage = percentageDone;
				listener.onUnzipProgress(percentage);
			}
		}
		zipFile.getFile().delete();
	}
	public interface UnzipProgress {
		public void onUnzipProgress(int percentage);
	}
}
