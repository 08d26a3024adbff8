package garrenix.com.lineme_map.config;

import android.content.Context;

import java.io.File;

/**
 * Deletes what the app keeps: its shared preferences, or the files of a given folder.
 */
public class DataCleanManager {

	public static void cleanSharedPreference(Context context) {
		deleteFilesByDirectory(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
	}

	public static void cleanCustomCache(String filePath) {
		deleteFilesByDirectory(new File(filePath));
	}

	/**
	 * Only the folder's direct entries go; subfolders that aren't empty stay, and a missing folder
	 * does nothing.
	 */
	private static void deleteFilesByDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
