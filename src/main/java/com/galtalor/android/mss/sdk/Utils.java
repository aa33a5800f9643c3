/*
 * Static helpers for media the player produces. Pictures get a free file name under
 * Pictures/Galtalor and are written there as JPEG, then registered with the media scanner. Other
 * helpers post a big-picture notification for a saved picture, stamp a date-time onto a bitmap,
 * build the date format used for that, and queue downloads into a Downloads subfolder.
 */
package com.galtalor.android.mss.sdk;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

class Utils {

	private static final String TAG = "Utils";

	@Nullable
	static File getGalleryPictureFile(String prefix, String suffix) {
		File file = null;
		File root = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
		File dir = new File(root, "Galtalor");
		file = getAvailableFilename(dir, prefix, suffix);
		if(!dir.exists()){
			if (!dir.mkdirs()) {
				file = null;
			}
		}
		return file;
	}

	@Nullable
	private static File getAvailableFilename(File directory, String prefix, String suffix) {
		File current;
		// Tries 99 names: i = 0 adds no index, and later tries add "_i". For example, prefix
		// "snap" and suffix ".jpg" give snap.jpg, then snap_1.jpg, up to snap_98.jpg.
		for (int i = 0;i <= 98; i++) {
			String index = i == 0 ? "" : "_" + String.valueOf(i);
			current = new File(directory, prefix + index + suffix);
			if (!current.exists()) {
				return current;
			}
		}
		return null;
	}

	/**
	 * Returns false on an IOException and true otherwise. The stream is closed in finally, before
	 * the scan, so the scanner reads a complete file. The null MIME type lets the scanner infer
	 * the type from the file.
	 */
	static boolean saveBitmapToMediaLibrary(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull File pictureFile, @Nullable MediaScannerConnection.OnScanCompletedListener mediaScannerListener) {
		boolean success = true;
		try {
			OutputStream outStream = new FileOutputStream(pictureFile);
			try {
				// JPEG at quality 95 out of 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
				outStream.flush();
			} finally {
				outStream.close();
			}
			MediaScannerConnection.scanFile(context, new String[]{pictureFile.getPath()}, null, mediaScannerListener);
		} catch (IOException e) {
			GaltalorLog.e(TAG, "Screenshot save error", e);
			success = false;
		}

		return success;
	}

	static void showPictureNotification(@NonNull Context context, @NonNull String camera, @NonNull Bitmap bitmap, @NonNull Uri pictureUri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, pictureUri);
		// Tapping the notification opens the picture URI with ACTION_VIEW.
		PendingIntent pIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, new Intent(Intent.ACTION_VIEW, pictureUri), 0);
		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
		notiStyle.setSummaryText(camera);
		notiStyle.bigPicture(bitmap);
		Notification notif = new android.support.v7.app.NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setStyle(notiStyle)
                .setContentTitle(context.getString(R.string.BV_002_toast_photo_saved))
                .setContentIntent(pIntent)
                .build();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every picture notification uses id 0, so a new one replaces the previous one.
		manager.notify(0, notif);
	}

	static void addDateTimeToBitmap(Bitmap bitmap, long timestamp, SimpleDateFormat simpleDateFormat) {
		// Draws straight into the given bitmap, so it must be mutable; Canvas rejects immutable
		// bitmaps.
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(25f);
		paint.setFakeBoldText(true);

		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setStyle(Paint.Style.FILL);

		// The long is formatted as epoch milliseconds in the format's time zone.
		String datetime = simpleDateFormat.format(timestamp);

		Rect rect = new Rect(0, 0, 0, 0);
		// getTextBounds measures around a baseline at y = 0, so top is negative. The box is
		// shifted 10 px right and 25 px down to sit under the text drawn at (10, 25). For example,
		// bounds with top -18 and bottom 5 become top 7 and bottom 30.
		paint.getTextBounds(datetime, 0, datetime.length(), rect);
		rect.left += 10;
		rect.right += 10;
		rect.top += paint.getTextSize();
		rect.bottom += paint.getTextSize();
		canvas.drawRect(rect, backgroundPaint);

		canvas.drawText(datetime, 10, paint.getTextSize(), paint);
		canvas.drawBitmap(bitmap, new Matrix(), null);
	}

	static void downloadManagerAddFile(@NonNull Uri downloadUri, @NonNull Context context, String subpath, String prefix) {
		// checking and creating the subpath folder if it doesn't exist
		createDownloadDirectoryIfNecessary(subpath);
		// create download request
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);
		// The file is saved as Downloads/subpath/prefix, so prefix acts as the whole file name.
		request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, subpath +"/"+ prefix);
		// Notify media scanner that files has been downloaded
		request.allowScanningByMediaScanner();
		// Make download notification visible after download finished
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// Add download request to download manager
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		downloadManager.enqueue(request);
	}

	static SimpleDateFormat getDateTimeFilenameFormat(@NonNull Context context, @NonNull CameraManagerFragment manager, @NonNull GaltalorVideoDevice camera) {
		SimpleDateFormat dateFormat;
		if (DateFormat.is24HourFormat(context)) {
			// Dots stand in for colons to keep the result usable in file names. Example times are
			// 14.30 in 24-hour form and 02.30PM in 12-hour form.
			dateFormat = new SimpleDateFormat("dd-MM-yy HH.mm", manager.getPlayerLocale());
		} else {
			dateFormat = new SimpleDateFormat("dd-MM-yy hh.mma", manager.getPlayerLocale());
		}
		// Times are shown in the camera's time zone, not the phone's.
		dateFormat.setTimeZone(camera.getTimeZone());

		return dateFormat;
	}

	// Checks existence of the subpath folder in Downloads and creates it if necessary
	private static void createDownloadDirectoryIfNecessary(String subpath){
		// Builds Downloads/subpath as a string path, then creates any missing parent folders.
		File downloadDir = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS) + File.separator + subpath);
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
	}

}
