/*
 * Sends text or an image to other apps through Android's send intent. Text goes straight into the
 * intent. Images are first written into, or copied into, a "share" directory under the app's
 * private files directory. They then leave the app as a FileProvider content URI with a read
 * grant. Both kinds show a chooser when a title is given and otherwise start the intent directly.
 * Image failures are caught and logged, never thrown to the caller.
 */
package com.daldarel.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.daldarel.Sdk;
import com.daldarel.util.FileUtils;
import com.daldarel.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class ShareManager{

	public static final String TAG = "Share";

	public static void shareText(Context context, String title, String subject, String content) {
		// Null or empty content ends the call without starting any activity, while an empty
		// subject or title only drops that part.
		if(content == null || "".equals(content))
			return;	

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		if(!TextUtils.isEmpty(subject))
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		shareIntent.putExtra(Intent.EXTRA_TEXT, content);

		// A non-empty title wraps the intent in the system chooser under that heading; without one
		// the intent is started as is.
		if(!TextUtils.isEmpty(title)) {
			context.startActivity(Intent.createChooser(shareIntent, title));
		}else {
			context.startActivity(shareIntent);
		}


	}

	private static final String SHARE_IMAGE_NAME_BASE = "shareImage";

	/**
	 * The name has no extension, since shareImage appends ".png". It is unique only per
	 * millisecond, so two calls in the same millisecond write the same file.
	 */
	private static String autoShareImageFileName() {
		return SHARE_IMAGE_NAME_BASE + System.currentTimeMillis();
	}

	public void shareImage(Context context, String title,int resId, String fileName) {
		// Reorders the arguments for the static overload and passes null as the content text.
		shareImage(context, resId, fileName, title,null);
	}


	@SuppressLint("SetWorldReadable")
	public static void shareImage(Context context,int resId, String fileName, String title,String content) {

		try {

			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);

			// A caller-supplied name is used as given, so an earlier file with the same name is
			// truncated and overwritten.
			if (fileName == null) {
				fileName = autoShareImageFileName();
			}

			File targetDir = new File(context.getFilesDir(), "share");
			FileUtils.createDirs(targetDir);
			File shareFile = new File(targetDir, fileName + ".png");

			FileOutputStream fileOutputStream = new FileOutputStream(shareFile);
			try {
				// The quality value does not change the output, as PNG is lossless.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.flush();
			} finally {
				// The stream is closed before sharing so the receiving app reads a complete PNG,
				// and also when compress or flush throws.
				fileOutputStream.close();
			}

			shareFile(context, shareFile, title,content);

		} catch (Exception e) {
			// Failures are only logged, under the share log scope, and the caller gets no result.
			e.printStackTrace();
			Logger.log(Sdk.LOG_SHARE,TAG,"share image fail. " + e.getMessage());
		}

	}

	private static void shareFile(Context context, File shareFile, String title,String content) {
		// getUriForFile throws when no provider with the package-name authority covers this file.
		// That exception reaches the catch blocks of both shareImage overloads.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), shareFile);


		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// The read grant lets the receiving app open the content URI although the file sits in
		// private storage.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra(Intent.EXTRA_TEXT,content);
		shareIntent.setType("image/*");

		if(!TextUtils.isEmpty(title)) {
			context.startActivity(Intent.createChooser(shareIntent, title));
		}else {
			context.startActivity(shareIntent);
		}
	}

	public static void shareImage(Context context, String filepath,
								  String title,String content) {
		try {

			File file = new File(filepath);
			// A missing source file is logged under the share scope and nothing is shared.
			if (!file.exists()) {
				Logger.log(Sdk.LOG_SHARE,TAG,"image file does not exist: " + filepath);
				return;
			}

			File targetDir = new File(context.getFilesDir(), "share");
			FileUtils.createDirs(targetDir);
			// The copy keeps the source's file name, so sharing two files with the same name
			// replaces the earlier copy.
			File shareFile = new File(targetDir, file.getName());
			FileUtils.copyFile(file, shareFile);

			shareFile(context, shareFile, title,content);

		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(Sdk.LOG_SHARE,TAG,"share image fail. " + e.getMessage());
		}

	}
}
