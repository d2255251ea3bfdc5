package com.telsavio.carspotter.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.telsavio.ws.ImageClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;

public class CacheService {

	private Context context;
	
	@Inject
	public CacheService(Provider<Context> context) {
		// The provider is resolved once here, so this instance keeps one Context for its lifetime.
		this.context = context.get();
	}
	
	public CacheService(Context context) {
		this.context = context;
	}

	/**
	 * Stores a string in the directory <code>dirName</code>
	 * @param dirName
	 * @param content
	 * @return timestamp of the stored string
	 */
	public long saveString(String dirName, String content) {
		try {
			// getDir creates the directory if it is missing. Every lookup here therefore works on
			// a fresh, empty directory too.
			File dir = context.getDir(dirName, Context.MODE_PRIVATE);

			long timestamp = Calendar.getInstance().getTimeInMillis();

			// Entries are named "<timestamp>.json". For example, timestamp 1000 gives
			// ".../1000.json". Two saves within the same millisecond share one name, and the later
			// one overwrites the earlier.
			String filename = String.format("%s%s%d.json", dir.getAbsolutePath(), File.separator, timestamp);
			Log.d("saveJSON: ", filename);
			OutputStream out = new FileOutputStream(new File(filename));
			out.write(content.getBytes());
			out.close();
	
			return timestamp;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	
	}

	/**
	 * Checks if there is a saved string with a timestamp <code>timestamp</code>  in the directory <code>dirName</code> 
	 * @param dirName
	 * @param timestamp
	 * @return true, if there is a saved string with timestamp, false if not 
	 */
	public boolean checkEntry(String dirName, long timestamp) {
		File dirFile = context.getDir(dirName, Context.MODE_PRIVATE);
		String strFile = String.format("%s%s%d.json", dirFile.getAbsolutePath(), File.separator, timestamp);
		Log.d("checkEntry: ", strFile);
		File file = new File(strFile);
		return file.exists();
	}

	public Bitmap getEntryAsBitmap(String dirName, String path) {

		Bitmap bMap = null;
		try {

			File dirFile = context.getDir(dirName, Context.MODE_PRIVATE);
			String strFile = String.format("%s%s%s", dirFile.getAbsolutePath(), File.separator, path);
			Log.d("===== getEntryAsBitamp >>>>>", strFile);
			System.gc();
			// Returns null if the file is missing or cannot be decoded. Callers must handle a null
			// bitmap.
			bMap = BitmapFactory.decodeFile(strFile);

		} catch (Exception e) {
			Log.d("Chache service error :", "" + e.getMessage());
		}
		return bMap;
	}

	/**
	 * Retrieve the string with the timestamp <code>timestamp</code> from the directory <code>dirName</code>
	 * @param dirName
	 * @param timestamp
	 * @return the saved string; a RuntimeException is thrown if it cannot be loaded
	 */
	public String getEntryAsString(String dirName, long timestamp) {
		InputStream is = null;
		try {
	
			File dirFile = context.getDir(dirName, Context.MODE_PRIVATE);
			String strFile = String.format("%s%s%d.json", dirFile.getAbsolutePath(), File.separator, timestamp);
			Log.d("getEntryAsString: ", strFile);
	
			is = new FileInputStream(new File(strFile));
			int size = 1024;
			char[] buffer = new char[size];
	
			Writer out = new StringWriter();
			Reader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// Reads in 1024-char chunks, decoding as UTF-8, until the end of the stream.
			for (int count = 0; (count = in.read(buffer)) != -1;) {
				out.write(buffer, 0, count);
			}
			return out.toString();
	
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if(is != null)
					is.close();
			} catch (IOException e) { }
	
		}
	}

	/**
	 * Get all entry names with timestamps in milliseconds
	 * @param dirName
	 * @return
	 */
	public ArrayList<Long> getTimestamps(String dirName) {
		File dirFile = context.getDir(dirName, Context.MODE_PRIVATE);
		String[] files = dirFile.list();
		ArrayList<Long> result = new ArrayList<Long>();
		for (String file : files) {
			int mid= file.lastIndexOf(".");
			// Every file in the directory must hold a dot with a number before it. A file with no
			// dot, or with a non-numeric prefix, makes this throw.
			result.add(new Long(file.substring(0,mid)));
		}
		return result;
	}

	/** 
	 * Returns number of stored Entries
	 * @param dirName
	 * @return
	 */
	public int getEntryCount(String dirName) {
		File dirFile = context.getDir(dirName, Context.MODE_PRIVATE);
		String[] files = dirFile.list();
		// This counts every file in the directory, not only ".json" entries, so images saved under
		// the same dirName are counted too.
		return files.length;
	}

	/**
	 * Delete string with the timestamp <code>timestamp</code> from directory <code>dirName</code>
	 * @param dirName
	 * @param timestamp
	 */
	public void deleteEntry(String dirName, long timestamp) {
		File dirFile = context.getDir(dirName, Context.MODE_PRIVATE);
		File file = new File(dirFile, String.format("%d.json", timestamp));
		// The result of delete is ignored. A missing entry is a no-op.
		file.delete();
	}
	
	/**
	 * Delete all strings from directory <code>dirName</code>
	 * @param dirName
	 */
	public void deleteAllEntries(String dirName) {
		File dirFile = context.getDir(dirName, Context.MODE_PRIVATE);
		// Removes every file in the directory, not only ".json" entries.
		for (File f : dirFile.listFiles()) {
			f.delete();
		}
	}

	/** 
	 * Returns true if context  is not null
	 * @return true if context  is not null
	 */
	public boolean hasContext() {
		// The plain constructor accepts any Context, so it may be null.
		return context != null;
	}

	/** 
	 * Returns true if there is an json object with timestamp  in directory  dirName
	 * @param dirName
	 * @param timestamp
	 * @return true if there is an json object with timestamp <code>timestamp</code> in directory <code>dirName</code> 
	 */
	public boolean hasEntry(String dirName, long timestamp) {
		File file = new File(context.getDir(dirName, Context.MODE_PRIVATE), String.format("%d.json", timestamp));
		return file.exists();
	}

	/**
	 * Returns true, if the file <code>pictureName</code> exists in the directory <code>dirName</code> 
	 * @param dirName
	 * @param pictureName
	 * @return
	 */
	public boolean hasEntry(String dirName, String pictureName) {
		// pictureName is resolved relative to the directory, the same way saveImage and saveBitmap
		// name their files.
		File file = new File(context.getDir(dirName, Context.MODE_PRIVATE), pictureName);
		boolean ret = file.exists();
		Log.d("===== hasEntry >>>>>", "" + ret);
		return ret;
	}


	public String saveImage(String dirName, String pictureURL, String pictureName) {
		// Downloads the picture into dirName and returns the path of the stored file
		File dir = context.getDir(dirName, Context.MODE_PRIVATE);
		File file = new File(dir, pictureName);
		ImageClient client = new ImageClient(pictureURL);
		client.executeRequest(file);
		return file.getAbsolutePath();
	}


	public void saveBitmap(String dirName, String pictureName, Bitmap bmp) {
		File dir = context.getDir(dirName, Context.MODE_PRIVATE);

		String filePath = String.format("%s%s%s", dir.getAbsolutePath(), File.separator, pictureName);
		Log.d("===== savebitmap >>>>", filePath);
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(filePath);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();

		} catch (Exception e) {
			// Write failures reach the caller as a RuntimeException, unlike saveInRoot, which only
			// logs them.
			throw new RuntimeException(e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}

	public void saveInRoot(String jsonRequest , String fileName){
		OutputStream out = null;
		try {
			// Writes to the root of the app's private files area, not to a getDir subdirectory.
			// getFromRoot reads from the same place.
			out = context.openFileOutput( fileName, Context.MODE_PRIVATE);
			out.write(jsonRequest.getBytes());
			
			Log.d("====> saveInRoot >>>>", "Return from"+fileName);
			
		} catch (Exception e ) {
			Log.d("Error on saving cache :", " "+ e.getMessage());
		} finally {
			if (out != null)
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
				}
		}
	}
	
	public String getFromRoot(String fileName) {
		InputStream fis = null;

		try {
			fis = context.openFileInput( fileName);
			
			BufferedReader r = new BufferedReader(new InputStreamReader(
					fis, "UTF-8"));
			StringBuilder sb = new StringBuilder(8192);
			for (int cp; (cp = r.read()) != -1;) {
				sb.append((char) cp);
			}
			r.close();
			System.gc();
			return new String(sb);
		} catch (Exception e) {
			// Any failure, including a missing file, ends with null being returned.
			Log.d("Exception on Cache Service ", " "+ e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
	
			} catch (IOException e) { }
		}

		return null;
	}
}
