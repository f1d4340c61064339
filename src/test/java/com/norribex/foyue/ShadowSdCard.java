package com.norribex.foyue;

import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A mounted external storage, as a device has: Robolectric's answers none, and the app keeps its root in a static
 * constant (MyFileUtils.ROOT_PATH), so it must be there before the application starts. One folder per JVM, emptied
 * after each test by AppHarness. Registered for every test in robolectric.properties.
 */
@Implements(Environment.class)
public class ShadowSdCard extends ShadowEnvironment {
	static final File DIR;

	static {
		try {
			DIR = Files.createTempDirectory("sdcard").toFile();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static File getExternalStorageDirectory() {
		DIR.mkdirs();
		return DIR;
	}

	@Implementation
	protected static String getExternalStorageState() {
		return Environment.MEDIA_MOUNTED;
	}

	/** Empties the card (after each test). */
	static void clear() {
		delete(DIR);
		DIR.mkdirs();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
