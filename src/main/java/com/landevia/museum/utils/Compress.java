/*
 * Copies each path in files into the archive at zipFile through a 4 KB buffer, storing only its
 * base name. Two inputs with the same name from different folders therefore make putNextEntry
 * throw, and the archive is deleted.
 */
package com.landevia.museum.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files into one archive, each under its own file name. When zipping fails, no archive is
 * left behind.
 */
public class Compress {
	private String[] files;
	private String zipFile;

	public Compress(String[] files, String zipFile) {
		this.files = files;
		this.zipFile = zipFile;
	}

	public void zip() {
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
			byte[] buffer = new byte[4096];
			for (String path : files) {
				Debug.i("Compress", "Adding: " + path);
				FileInputStream in = new FileInputStream(path);
				out.putNextEntry(new ZipEntry(new File(path).getName()));
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				in.close();
				out.closeEntry();
			}
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure from any step, such as a missing input, lands here and removes the partial
			// archive.
			new File(zipFile).delete();
		}
	}
}
