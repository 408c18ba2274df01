/*
 * Resolves a picked document's Uri to a file path. getPath chooses a branch by API level. The
 * branch works out a candidate path from a file Uri, a storage or media document id, or a
 * provider's _data column. readableOrCopy then either accepts that path or copies the content into
 * the cache. Callers get either the provider's path or the path of the copy.
 */
package co.com.cyleno.android.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns the Uri of a picked document into a file path that can be read. When the provider gives
 * no readable path, the content is copied into the cache folder "picked" under its own name and
 * that copy's path is returned.
 */
public class RealPathUtil {

	public static String getRealPathFromURI_API11to18(Context context, Uri uri) {
		String path = "file".equalsIgnoreCase(uri.getScheme()) ? uri.getPath() : dataColumn(context, uri, null, null);
		return readableOrCopy(context, uri, path);
	}

	@TargetApi(19)
	public static String getRealPathFromURI_API19(Context context, Uri uri) {
		String path = null;
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		} else if (DocumentsContract.isDocumentUri(context, uri)) {
			// The document id is split at its colons, for example "primary:DCIM/a.jpg" into
			// "primary" and "DCIM/a.jpg", which becomes the external storage folder plus
			// "/DCIM/a.jpg".
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())
					&& "primary".equalsIgnoreCase(split[0]) && split.length > 1) {
				path = Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
				// Any media type other than image or video is looked up in the audio table.
				Uri table = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				// Selects the single media row whose _id is the part after the colon.
				path = dataColumn(context, table, "_id=?", new String[] { split[1] });
			}
		} else {
			path = dataColumn(context, uri, null, null);
		}
		return readableOrCopy(context, uri, path);
	}

	public static String getPath(Context context, Uri uri) {
		// KITKAT is API 19, the level that the DocumentsContract branch needs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return getRealPathFromURI_API19(context, uri);
		}
		return getRealPathFromURI_API11to18(context, uri);
	}

	/** The "_data" column of the first row, or null. */
	static String dataColumn(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			// Any exception from the query is printed and null is returned; the finally block
			// closes the cursor on every path.
			cursor = context.getContentResolver().query(uri, new String[] { "_data" }, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/** The path when it can be read, else the path of a copy of the Uri's content. */
	static String readableOrCopy(Context context, Uri uri, String path) {
		// A path from a provider may be present yet unreadable, so it is checked before being
		// used.
		if (path != null && new File(path).canRead()) {
			return path;
		}
		String name = uri.getLastPathSegment();
		Cursor cursor = null;
		try {
			// The display name, when the provider gives one, is preferred over the Uri's last
			// segment.
			cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				name = cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		File folder = new File(context.getCacheDir(), "picked");
		folder.mkdirs();
		// getName keeps only the last part of the name, so a name holding slashes stays inside the
		// picked folder; a later pick with the same name overwrites the copy.
		File copy = new File(folder, new File(name == null ? "document" : name).getName());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(copy);
			byte[] buffer = new byte[8192];
			int read;
			// Copies in 8192-byte chunks until read returns -1 at the end of the stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returned after the copy attempt whatever its outcome, since an IOException is only
		// printed.
		return copy.getPath();
	}
}
