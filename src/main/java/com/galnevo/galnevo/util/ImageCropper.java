/*
 * Crops a picture with the system crop activity and shrinks an image below the avatar upload limit
 * by JPEG compression. startCrop only launches the crop screen; the caller's onActivityResult must
 * match REQUEST_CROP and read the JPEG from the output Uri it supplied. compressImage works from
 * file paths: it decodes the whole source into a Bitmap and writes the first quality that fits the
 * limit.
 */
package com.galnevo.galnevo.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Crops a picture with the system crop screen and compresses the result for upload.
 */
public class ImageCropper {

	/** 裁剪结果的请求码 */
	public static final int REQUEST_CROP = 7;

	/** the avatar upload limit of My_Info, in bytes */
	private static final long MAX_SIZE = 838860L;

	/**
	 * Opens the system crop screen on source, square, scaled to outputX x outputY, writing a JPEG
	 * to output; the result comes back to activity as REQUEST_CROP.
	 */
	public static void startCrop(Uri source, Uri output, Activity activity, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(source, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// Setting return-data to false keeps the cropped bitmap out of the result Intent, so the
		// image arrives only through the EXTRA_OUTPUT file.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		activity.startActivityForResult(intent, REQUEST_CROP);
	}

	/**
	 * Writes the image at srcPath to destPath as a JPEG, lowering the quality from 90 in steps of
	 * 10 (down to 10) until it is under the upload limit.
	 *
	 * @param fileSize size of the file at srcPath
	 * @return destPath; null when the file is already under the limit or cannot be compressed
	 */
	public String compressImage(long fileSize, String srcPath, String destPath) {
		// The size comes from the caller and is not measured here, so a fileSize below the limit
		// returns null without reading the file.
		if (fileSize < MAX_SIZE) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80 and so on down to 10, which is at most eight more passes. If
		// quality 10 is still over the limit, that last output is written anyway. For example, a
		// picture that is over the limit at 90 and 80 but under it at 70 is written at 70.
		while (out.size() >= MAX_SIZE && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The bitmap is released before the write because only the compressed bytes held in out
		// are still needed.
		bitmap.recycle();
		try (FileOutputStream file = new FileOutputStream(destPath)) {
			out.writeTo(file);
			return destPath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
