/*
 * Rotates Android bitmaps, either by a code from 0 to 3 for quarter turns or by the orientation
 * tag in an image file's EXIF data. combineOrientation merges two codes into one, which
 * applyRotation turns into a rotated copy through rotateByDegrees. correctExifOrientation works
 * separately, from a file path.
 */
package com.bramerel.photoplayer.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class BitmapRotator {
	private Context context;
	public static boolean autoRotate = true;

	public BitmapRotator(Context context) {
		this.context = context;
	}

	// 0: unchanged, 1: 90 degrees, 2: -90 degrees, 3: 180 degrees, anything else: null
	public Bitmap applyRotation(Bitmap bitmapToRotate,
			int combinedOrientationTag) {
		// Code 0 returns the very bitmap passed in, so the result and the input are one object.
		switch (combinedOrientationTag) {
		case 0:
			return bitmapToRotate;
		case 1:
			return rotateByDegrees(bitmapToRotate, 90.0f);
		case 2:
			return rotateByDegrees(bitmapToRotate, -90.0f);
		case 3:
			return rotateByDegrees(bitmapToRotate, 180.0f);
		default:
			return null;
		}
	}

	private Bitmap rotateByDegrees(Bitmap source, float degrees) {
		// Create a matrix for the manipulation
		Matrix matrix = new Matrix();
		matrix.preRotate(degrees);
		try {
			// Create a resulting bitmap that is rotated
			source = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
					source.getHeight(), matrix, true);

		} catch (OutOfMemoryError e) {

		}

		// If createBitmap threw OutOfMemoryError, source still holds the input, so the unrotated
		// bitmap comes back.
		return source;
	}

	/**
	 * Adds two codes, each meaning 0, 90, -90 or 180 degrees. Example: rotation 1 (90) with exif 3
	 * (180) gives 270, which is -90, so 2. The pairs not listed, such as rotation 1 with exif 2,
	 * cancel out and keep the starting 0, and a rotation outside 0 to 3 also gives 0.
	 */
	public static int combineOrientation(int photoExifOrientation, int rotation) {
		int newOrientation = 0;
		switch (rotation) {
		case 0:
			newOrientation = photoExifOrientation;
			break;
		case 1:
			switch (photoExifOrientation) {
			case 0:
				newOrientation = 1;
				break;
			case 1:
				newOrientation = 3;
				break;
			case 3:
				newOrientation = 2;
				break;
			}
			break;
		case 2:
			switch (photoExifOrientation) {
			case 0:
				newOrientation = 2;
				break;
			case 2:
				newOrientation = 3;
				break;
			case 3:
				newOrientation = 1;
				break;
			}
			break;
		case 3:
			switch (photoExifOrientation) {
			case 0:
				newOrientation = 3;
				break;
			case 1:
				newOrientation = 2;
				break;
			case 2:
				newOrientation = 1;
				break;
			}
			break;
		default:
			break;
		}// end switch

		return newOrientation;
	}

	public static Bitmap correctExifOrientation(Bitmap originalBitmap,
			String imagePath, boolean enableCorrection) {
		if (enableCorrection == false)
			return originalBitmap;

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imagePath);
		} catch (IOException e) {
			// A file that can't be read leaves exif null, so no turn is applied and the input
			// bitmap is returned.
			e.printStackTrace();
		}

		int degreesOfRotation = 0;
		if (null != exif) {
			int exifOrientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			// Only the three pure rotation tags turn the image; the others, mirrored ones
			// included, fall to 0 and leave it as it is.
			switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degreesOfRotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degreesOfRotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degreesOfRotation = 270;
				break;
			default:
				degreesOfRotation = 0;
				break;
			}
		}// end if

		if (degreesOfRotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degreesOfRotation);
			try {
				// Create a new bitmap rotated as the exif data indicates
				originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
						originalBitmap.getWidth(), originalBitmap.getHeight(),
						matrix, true);
			} catch (OutOfMemoryError e) {

			}
		}// end if
		
		return originalBitmap;
	}// end method
}
