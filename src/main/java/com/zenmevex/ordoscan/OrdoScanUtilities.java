package com.zenmevex.ordoscan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Constants and bitmap helpers shared by the scan screens.
 */
public class OrdoScanUtilities {
	
	public static boolean IS_DEV_MODE;
	
	/**
	 * Request code for the camera. The fragment also passes it itself to process a picked image.
	 */
	public static final int ORDOSCAN_CAMERA_INTENT = 0;
	public static final String ORDOSCAN_PATH = "ORDOSCAN_PATH";
	/**
	 * Rotation steps in degrees, accumulated modulo 360 by the fragment.
	 */
	public static final int ORDOSCAN_ROTATE_LEFT = -90;
	public static final int ORDOSCAN_ROTATE_RIGHT = 90;
	public static final int ORDOSCAN_LAUNCH_INTENT = 913175;
	public static final String ORDOSCAN_FOLDER_NAME = "OrdoScan";
	
	/**
	 * The values are filename suffixes inserted before the extension.
	 */
	public static enum IMAGE_CONTRAST {
			ZERO ("p0"),
			ONE 	("p1"),
			TWO 	("p2"),
			THREE 	("p3"),
			FOUR ("p4");
			
			IMAGE_CONTRAST(String s) {
				value = s;
			}
			String value;
	}
	
	/**
	 * Prints at error level, and only when IS_DEV_MODE is set.
	 */
	public static void log(String msg) {
		if(IS_DEV_MODE) {
			Log.e(OrdoScanUtilities.class.getName(), msg);
		}
	}
	
	public static Intent getOrdoScanIntent(Context from) {
		return new Intent(from, OrdoScanActivity.class);
	}
	
	/** Create a File for saving an image */
	public static File getOutputMediaFile(){
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ORDOSCAN_FOLDER_NAME);
		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()){
			mediaStorageDir.mkdirs();
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		// The name is IMG_ plus a timestamp down to the second. Only the path is built; no file is
		// created.
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");

		return mediaFile;
	}
	
	public static Bitmap decodeSampledBitmapFromResource(File pictureFile,
	        int reqWidth, int reqHeight) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The first pass reads only the dimensions into outWidth and outHeight.
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(pictureFile.getPath(), options);

	    // Calculate inSampleSize
	    options.inSampleSize = OrdoScanUtilities.calculateInSampleSize(options, reqWidth, reqHeight);

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(pictureFile.getPath(), options);
	    
	}
	
	/**
	 * Example: 4000x3000 against 1080x1920 gives round(3000/1920)=2 and round(4000/1080)=4, so
	 * the result is 4; an upright 3000x4000 gives round(4000/1920)=2 and round(3000/1080)=3, so 3.
	 */
	private static int calculateInSampleSize(
	            BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    OrdoScanUtilities.log("height="+height);
	    OrdoScanUtilities.log("width="+width);
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	    	// Landscape, portrait and square images alike are sampled down
	    	// Calculate ratios of height and width to requested height and width
	    	final int heightRatio = Math.round((float) height / (float) reqHeight);
	    	final int widthRatio = Math.round((float) width / (float) reqWidth);
	
	    	// Choose the largest ratio as inSampleSize value
	    	inSampleSize = ( heightRatio < widthRatio) ? widthRatio: heightRatio;
	    }
	
	    return inSampleSize;
	}
	
}
