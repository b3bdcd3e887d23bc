package com.norbelor.course.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helpers and the app image folder. LINK_FOLDER is set by checkFolderMyPhoto, and
 * saveImage, delLocalImage and checkImageOnLocal call that first, so they always use the current
 * path.
 */
public class ProcessBitmap {
	public static String LINK_FOLDER;
	public static String FOLDER_NAME = "/bbcenglish";

	/*******************Resize Bitmap By Width or Height***************************************************/
	/**
	 * Resize Bitmap
	 * 
	 * @param bitmap
	 *            A bitmap wd want resize
	 * @param newWidth
	 *            New Width for Bitmap
	 * @param newHeight
	 *            New height for bitmap
	 * @return newBitmap A Bitmap After Resize
	 * */
	public static Bitmap resizeBitmapWithSize(Bitmap bitmap, int newWidth,
			int newHeight) {
		InputStream isInfo, is;

		// Two separate streams are needed: the bounds-only pass consumes the first, and the pixel
		// decode reads the second. Each one compresses the whole bitmap to PNG.
		isInfo = ProcessBitmap.convertBitmap2InputStream(bitmap);
		is = ProcessBitmap.convertBitmap2InputStream(bitmap);

		return ProcessBitmap.decodeBitmapViaInputStream(isInfo, is, newWidth,
				newHeight);
	}

	/**
	 * Resize a bitmap
	 * 
	 * @param bmpOld
	 *            A Bitmap you want to resize
	 * @param newWidth
	 *            The width wd want resize
	 * @param newHeight
	 *            The Height wd want resize
	 * */
	public static Bitmap resize(Bitmap bmpOld, int newWidth, int newHeight) {
		// A non-positive target size returns the original bitmap unchanged.
		if (newHeight <= 0 || newWidth <= 0)
			return bmpOld;

		int OldWidth = bmpOld.getWidth();
		int OldHeight = bmpOld.getHeight();

		// Only the width sets the scale, and the height follows the aspect ratio. For example,
		// 800x600 resized to width 400 becomes 400x300, whatever newHeight is.
		float scaleW = ((float) newWidth) / OldWidth;
		int scaledHeight = (int) (OldHeight * scaleW);
		return Bitmap.createScaledBitmap(bmpOld, newWidth, scaledHeight, true);
	}

	/**
	 * Decode Bitmap Via Path of that Bitmap
	 * 
	 * @param pathFile
	 *            Folder path of that file
	 * @param newWidth
	 *            The new width of bitmap after decode completed
	 * @param newHeight
	 *            The new height of bitmap after decode completed
	 * 
	 * */
	public Bitmap decodeBitmapViaPath(String pathFile, int newWidth,
			int newHeight) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Bitmap bitmap;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(pathFile, options);

		// Calculate sample size
		int heightRatio = (int) Math.ceil(options.outHeight / newHeight);
		int widthRatio = (int) Math.ceil(options.outWidth / newWidth);

		// Integer division comes first, and a zero target throws ArithmeticException. The sample
		// size is set only when both ratios exceed 1, and the larger one is used. For example,
		// 2000x1200 decoded for 500x500 gives ratios 4 and 2, so inSampleSize is 4.
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}

		// decode bitmap by using this simpleSize;
		options.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeFile(pathFile, options);

		return bitmap;
	}

	/**
	 * Decode a bitmap in InputStream becomes bitmap with new width and new
	 * Height
	 * 
	 * @param inforBitmap
	 *            Information about bitmap
	 * @param is
	 *            InputStream of bitmap
	 * @param newWidth
	 *            A new width of bitmap
	 * @param newHeight
	 *            A new height of bitmap
	 * */
	public static Bitmap decodeBitmapViaInputStream(InputStream inforBitmap,
			InputStream is, int newWidth, int newHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Bitmap bitmap;
		// Bounds only; the stream is read up to the header and cannot be reused for the pixel
		// decode.
		BitmapFactory.decodeStream(inforBitmap, null, options);

		// Calculate sample size
		int heightRatio = (int) Math.ceil(options.outHeight / newHeight);
		int widthRatio = (int) Math.ceil(options.outWidth / newWidth);

		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}

		// decode bitmap by using this simpleSize;
		options.inJustDecodeBounds = false;

		bitmap = BitmapFactory.decodeStream(is, null, options);

		return bitmap;
	}

	/**
	 * Convert a bitmap image into a InputStream object
	 * 
	 * @param bitmap
	 *            A Bitmap you want to convert
	 * */
	public static InputStream convertBitmap2InputStream(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bitmapdata = baos.toByteArray();
		return new ByteArrayInputStream(bitmapdata);
	}

	/**
	 * Convert bitmap image into byte[]
	 * 
	 * @param bitmap
	 *            A Bitmap want to convert
	 * **/
	public static byte[] convertBitmap2Byte(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Convert InputStream into a bitmap
	 * 
	 * @param is
	 *            InputStream you want to convert
	 * */
	public static Bitmap convertInputStream2Bitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	/**
	 * Rotation a bitmap with an degree
	 * 
	 * @param rolationDegree
	 *            An degree 0-360
	 * @param bitmap
	 *            A bitmap wd want rotate
	 * */
	public Bitmap rolationDegree(int rolationDegree, Bitmap bitmap) {
		Matrix m = new Matrix();
		m.reset();
		m.setRotate(rolationDegree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), m, true);
	}

	/**
	 * Check folder of Application
	 * 
	 * @param context
	 *            A context of a class
	 * */
	public static boolean checkFolderMyPhoto(Context context) {
		boolean b = true;
		try {
			// If the external storage root does not exist, the folder goes under the app's
			// internal files directory instead.
			if (Environment.getExternalStorageDirectory().exists()) {
				LINK_FOLDER = Environment.getExternalStorageDirectory()
						.toString() + ProcessBitmap.FOLDER_NAME;
			} else {
				LINK_FOLDER = context.getFilesDir().getAbsolutePath()
						+ ProcessBitmap.FOLDER_NAME;
			}
			File f = new File(LINK_FOLDER);
			if (f.exists()) {
				return true;
			}
			f.mkdirs();
			// The mkdirs result is not checked; the folder's existence afterwards decides the
			// return value.
			b = f.exists();
		} catch (Exception ex) {
			b = false;
		}

		if (b == true)
			return true;
		return false;
	}

	public static boolean deleteFolder(File folder) {
		// Contents are deleted depth-first, because File.delete fails on a non-empty directory.
		if (folder.exists()) {
			File[] files = folder.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					deleteFolder(files[i]);
				} else {
					files[i].delete();
				}
			}
		}
		return (folder.delete());
	}

	/**
	 * Save Image to local
	 * 
	 * @param context
	 *            A context of a class
	 * @param nameImage
	 *            Name of an Image
	 * @param bmpSave
	 *            A bitmap want save
	 * 
	 * @return true if the image was written
	 * */

	public boolean saveImage(Context context, String nameImage, Bitmap bmpSave) {
		if (checkFolderMyPhoto(context) == true) {
			// ".jpg" is appended here and in checkImageOnLocal, but delLocalImage uses the name as
			// given, so callers must pass the extension there.
			File f = new File(LINK_FOLDER + "/" + nameImage + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(f);
				bmpSave.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				return true;
			} catch (Exception ex) {
				return false;
			}
		}
		return false;
	}

	public void delLocalImage(Context context, String nameImage) {
		if (checkFolderMyPhoto(context) == true) {
			File f = new File(LINK_FOLDER + "/" + nameImage);
			try {
				f.delete();
			} catch (Exception ex) {

			}
		}
	}

	public File checkImageOnLocal(Context context, String nameImage) {
		if (checkFolderMyPhoto(context) == true) {
			File f = new File(LINK_FOLDER + "/" + nameImage + ".jpg");
			if (f.exists() == true) {
				return f;
			} else {
				return null;
			}
		}
		return null;
	}

	public void saveReplacePhoto(Context context, byte[] data, Uri imageUri) {
		try {
			// Overwrites whatever the URI points to. A failure only shows a toast.
			OutputStream outStream = context.getContentResolver()
					.openOutputStream(imageUri);
			outStream.write(data);
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			new MessageUtil().showToast(context, "Image could not be replace.");
		}
	}

	public static float convertDipToPixel(float dip, int densityDpi) {
		// 160 dpi is the baseline: 10 dip at 320 dpi gives 20 px.
		float px = dip / DisplayMetrics.DENSITY_DEFAULT * densityDpi;
		return px;
	}
}
