package com.zalribex.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file helpers for the app's storage.
 */
public class FileUtils {

	/**
	 * Creates the file and its missing parent directories; an existing file is kept as it is.
	 * Returns null when the file cannot be created.
	 */
	public static File createNewFile(String path) {
		File f = new File(path);
		try {
			File parent = f.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return f;
	}

	/**
	 * Copies the bytes of source over dest. Returns false on an I/O error.
	 */
	public static boolean copy(File source, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 */
	public static void delete(String path) {
		delete(new File(path));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}
}
