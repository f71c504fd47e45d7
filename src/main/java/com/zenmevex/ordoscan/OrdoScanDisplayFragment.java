package com.zenmevex.ordoscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

import com.zenmevex.ordoscan.OrdoScanUtilities.IMAGE_CONTRAST;

/**
 * Shows a captured or picked picture in five contrast variants and lets the user rotate one and
 * validate it. The chosen file's path is returned to the calling activity.
 */
public class OrdoScanDisplayFragment extends Fragment implements View.OnClickListener {

	
	private File originalPictureFile; 			//	Least modified image
	private File capturedPictureFile; 			//	Captured image
	/**
	 * One output file per contrast level, filled in ZERO to FOUR order. cleanUp replaces the map
	 * rather than clearing it.
	 */
	private Map<IMAGE_CONTRAST, File> picturesFiles = new LinkedHashMap<IMAGE_CONTRAST, File>();
	private IMAGE_CONTRAST currentContrast = IMAGE_CONTRAST.TWO;  			//	Current selected contrast img
	private boolean isValidated = false;
	/**
	 * Accumulated rotation in degrees. Java's % keeps the sign, so it stays within (-360, 360) and
	 * may be negative.
	 */
	private int rotateValue = 0;
	/**
	 * Marker outside the values getRotationValue maps real angles to (1, -1, 0). It means "skip
	 * the native rotation".
	 */
	protected static final double NO_ROTATION = 50D;

	
	private ImageViewZoom imageViewContainer; 
	
	private ProgressDialog mProgress = null;
	
	/**
	 * Keeps the camera from being launched again, or the picked image reprocessed, when the view
	 * is recreated.
	 */
	private boolean firstInit = true;
	
	private File pickedImage = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.ordoscan_display_fragment, container, false);


		imageViewContainer = (ImageViewZoom) view.findViewById(R.id.ordoscan_image_container);

		//	Button init
		view.findViewById(R.id.ordoscan_button_rotation_left).setOnClickListener(this);
		view.findViewById(R.id.ordoscan_button_rotation_right).setOnClickListener(this);
		
		//	Check if a picture has already been picked and passed in the launching intent
		pickedImage = (File) getActivity().getIntent().getSerializableExtra("pickedImage");
		
		// A picture supplied by the launching intent cannot be retaken, so the camera button is
		// removed.
		if(pickedImage!=null) {
			view.findViewById(R.id.ordoscan_button_camera).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.ordoscan_button_camera).setOnClickListener(this);
		}
		view.findViewById(R.id.ordoscan_button_validate).setOnClickListener(this);
		view.findViewById(R.id.ordoscan_button_constrastminus2).setOnClickListener(this);
		view.findViewById(R.id.ordoscan_button_constrastminus1).setOnClickListener(this);
		view.findViewById(R.id.ordoscan_button_constrastzero).setOnClickListener(this);
		view.findViewById(R.id.ordoscan_button_constrast1).setOnClickListener(this);
		view.findViewById(R.id.ordoscan_button_constrast2).setOnClickListener(this);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(firstInit) {
			
			if(pickedImage!=null) {
				capturedPictureFile = pickedImage;
				// Reuses the camera result path with the picked file. The data argument is null
				// because onActivityResult never reads it.
				onActivityResult(OrdoScanUtilities.ORDOSCAN_CAMERA_INTENT, Activity.RESULT_OK, null);
			} else {
				captureNewImage();
			}
			firstInit = false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs off the main thread. Unless validation happened, isValidated is false and cleanUp
		// deletes every contrast file.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cleanUp();
				if(originalPictureFile!=null && originalPictureFile.exists()) {
					originalPictureFile.delete();
				}
			}
		}).start();
	}

	/**
	 * Callback when a picture was taken
	 * Once we received the requestCode, we can manage the least modify image 
	 * (do the preprocessNative) and generate all the accurate image 
	 * (according to the contrasts)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == OrdoScanUtilities.ORDOSCAN_CAMERA_INTENT) {
			if (resultCode == Activity.RESULT_OK) {
				
				initOrUpdateProgressDialog(getString(R.string.ordoscan_contrast_generation), getString(R.string.ordoscan_waiting));
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Must be taken before cleanUp, which nulls capturedPictureFile. The
						// original is preprocessed in place before the contrast files are made,
						// because each level reads it rather than the previous level. A retake's
						// earlier original is no longer needed.
						if(originalPictureFile!=null && !originalPictureFile.equals(capturedPictureFile)) {
							originalPictureFile.delete();
						}
						originalPictureFile = capturedPictureFile;
						//	Clean before start
						cleanUp();

						//	Generate the original file
						preprocessNative(originalPictureFile.getPath(), originalPictureFile.getPath());
						//	Generate the picture with different params
						createContrastedFile(IMAGE_CONTRAST.ZERO, 	0D, 30);
						createContrastedFile(IMAGE_CONTRAST.ONE, 	0D, 20);
						createContrastedFile(IMAGE_CONTRAST.TWO, 	0D, 15);
						createContrastedFile(IMAGE_CONTRAST.THREE, 	0D, 3);
						createContrastedFile(IMAGE_CONTRAST.FOUR, 	0D, 1);

						//	Pick the default one
						redrawImage(picturesFiles.get(currentContrast));
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								cleanProgressDialog();
							}
						});
					}
				}).start();
			} else {
				// Cancelling the camera closes the whole screen.
				getActivity().finish();
			}
		}
	}


	/**
	 * This allows to trigger an event from the different navigation buttons
	 */
	@Override
	public void onClick(View v) {
		// Rotation always applies to the file of the contrast being shown.
		if(v.getId() == R.id.ordoscan_button_rotation_left) {
			rotateImageThreaded(picturesFiles.get(currentContrast), OrdoScanUtilities.ORDOSCAN_ROTATE_LEFT);
		} else if(v.getId() == R.id.ordoscan_button_rotation_right) {
			rotateImageThreaded(picturesFiles.get(currentContrast), OrdoScanUtilities.ORDOSCAN_ROTATE_RIGHT);
		} else if(v.getId() == R.id.ordoscan_button_camera) {
			captureNewImage();
		} else if(v.getId() == R.id.ordoscan_button_validate) {
			validateThreaded();
		} else if(v.getId() == R.id.ordoscan_button_constrastminus2) {
			changeContrastThreaded(IMAGE_CONTRAST.ZERO);
		} else if(v.getId() == R.id.ordoscan_button_constrastminus1) {
			changeContrastThreaded(IMAGE_CONTRAST.ONE);
		} else if(v.getId() == R.id.ordoscan_button_constrastzero) {
			changeContrastThreaded(IMAGE_CONTRAST.TWO);
		} else if(v.getId() == R.id.ordoscan_button_constrast1) {
			changeContrastThreaded(IMAGE_CONTRAST.THREE);
		} else if(v.getId() == R.id.ordoscan_button_constrast2) {
			changeContrastThreaded(IMAGE_CONTRAST.FOUR);
		}
	}


	/**
	 * A single dialog is shared. A new step retitles it if it is still showing.
	 */
	private void initOrUpdateProgressDialog(String title, String text) {
		if(mProgress == null) {
			mProgress = ProgressDialog.show(getActivity(), title, text);
		} else {
			mProgress.setTitle(title);
			mProgress.setMessage(text);
		}
	}
	
	/**
	 * Nulling it lets the next initOrUpdateProgressDialog create a new dialog.
	 */
	private void cleanProgressDialog() {
		if(mProgress !=  null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	/**
	 * This method allows to clean the generated picture if the process is canceled
	 */
	private void cleanUp() {
		//	Clean Temp files
		Iterator<IMAGE_CONTRAST> it = picturesFiles.keySet().iterator();
		while(it.hasNext()) {
			IMAGE_CONTRAST constrast = it.next();
			File file = picturesFiles.get(constrast);
			
			//	Do not delete the final validated file
			if(constrast == currentContrast) {
				// After validation the selected file must survive, so only the other levels are
				// deleted.
				if(!isValidated) {
					if(file.exists()) {
						file.delete();
					}
				}
			} else {
				if(file.exists()) {
					file.delete();
				}
			}
		}
		// Back to the defaults onActivityResult expects: contrast TWO, no rotation, not validated.
		picturesFiles = new LinkedHashMap<IMAGE_CONTRAST, File>();
		currentContrast = IMAGE_CONTRAST.TWO;
		isValidated = false;
		rotateValue = 0;
		capturedPictureFile = null;
	}

	/**
	 * Output is named after the original with the level's suffix before the extension, e.g.
	 * IMG_x.jpg gives IMG_xp2.jpg.
	 */
	public void createContrastedFile(IMAGE_CONTRAST contrastName, double denoising, int strength) {
		
		String extension = "." +FilenameUtils.getExtension(originalPictureFile.getPath());
		File file = new File(originalPictureFile.getPath().replace(extension, contrastName.value+extension));
		picturesFiles.put(contrastName, file);
		
		OrdoScanUtilities.log("originalPictureFile="+originalPictureFile.getPath());
		OrdoScanUtilities.log("file="+file.getPath());
		
		this.changeContrastNative(denoising, strength, originalPictureFile.getPath(), file.getPath());
	}
	
	private void changeContrastJava(IMAGE_CONTRAST constrast) {
		this.currentContrast = constrast;
		// Passing 0 re-applies the accumulated rotation to the new file without changing it.
		if(rotateValue != 0) {
			//	We need to rotate, we take the global rotateValue into account  
			rotateImageJava(picturesFiles.get(currentContrast), 0);
		} else {
			redrawImage(picturesFiles.get(currentContrast));
		}
	}
	
	/**
	 * Decoding runs on a worker thread; the dialog is dismissed back on the UI thread.
	 */
	public void changeContrastThreaded(final IMAGE_CONTRAST newConstrast) {
		//	Display loading screen
		initOrUpdateProgressDialog(getString(R.string.ordoscan_contrast_inprogress), getString(R.string.ordoscan_waiting));
		new Thread(new Runnable() {
			@Override
			public void run() {
				changeContrastJava(newConstrast);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cleanProgressDialog();
					}
				});
			}
		}).start();
		
	}
	
	/**
	 * Rotate the current image
	 * The approach is to generate a matrix which will apply the rotation.
	 * A rotateValue is added in order to know what the previous state is
	 */
	@SuppressLint("NewApi")
	private void rotateImageJava(File sourceFile, final int rotateValue) {

		//	Get rotation size
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width, height = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			OrdoScanApiHC13.getPoint(display, size);
    		width = size.x;
    		height = size.y;
        } else {
        	width = display.getWidth();
        	height = display.getHeight();
        }

		
		//	Get the matrix build
		Matrix matrix = new Matrix();
		// Example: left twice gives (0 - 90) % 360 = -90, then (-90 - 90) % 360 = -180.
		this.rotateValue = (this.rotateValue + rotateValue) % 360;
		matrix.postRotate(this.rotateValue);

		//	Get current bitmap
		final Bitmap bitmap =  OrdoScanUtilities.decodeSampledBitmapFromResource(sourceFile, width, height);
		// Rotation only affects the displayed, downsampled bitmap. The file is rotated natively at
		// validation.
		final Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),  bitmap.getHeight(), matrix, true);

		//	Update
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageViewContainer.setImageBitmap(rotated);
			}
		});
		
	}
	
	/**
	 * src is captured when the button is clicked.
	 */
	public void rotateImageThreaded(final File src, final int degrees) {
		//	Display loading screen
		initOrUpdateProgressDialog(getString(R.string.ordoscan_rotation_inprogress), getString(R.string.ordoscan_waiting));
		new Thread(new Runnable() {
			@Override
			public void run() {
				rotateImageJava(src, degrees);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cleanProgressDialog();
					}
				});
			}
		}).start();
	}



	/**
	 * Launch an intent for capturing a picture with the device camera
	 * The approach is to launch a standard intent, with a specific URI
	 */
	public void captureNewImage() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to this path, which onActivityResult later reads as the original.
		capturedPictureFile = OrdoScanUtilities.getOutputMediaFile();
		//	Set specific orientation (Portrait) + set target path
		intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedPictureFile));
		startActivityForResult(intent, OrdoScanUtilities.ORDOSCAN_CAMERA_INTENT);
	}

	/**
	 * Method which will reload the file on the view container.
	 */
	@SuppressLint("NewApi")
	private void redrawImage(File pictureFile) {
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int width, height = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			OrdoScanApiHC13.getPoint(display, size);
    		width = size.x;
    		height = size.y;
        } else {
        	width = display.getWidth();
        	height = display.getHeight();
        }
		final File src = pictureFile;
		final int finalWidth = width;
		final int finalHeight = height;
		// Display size is read on the calling thread. Decoding and display happen on the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imageViewContainer.setImageBitmap(OrdoScanUtilities.decodeSampledBitmapFromResource(src, finalWidth, finalHeight));
			}
		});
	}
	
	public double getRotationValue() {
		
		// Brings negative sums into 0..359, e.g. -90 becomes 270.
		while(rotateValue<0) {
			rotateValue+=360;
		}
		// Only right angles map to a native value. Any other value is treated as no rotation.
		switch(rotateValue) {
			case 0:
				return OrdoScanDisplayFragment.NO_ROTATION;
			case 90:
				return 1d;
			case 180:
				return - 1d;
			case 270:
				return 0d;
			default:
				return OrdoScanDisplayFragment.NO_ROTATION;
		}
	}

	public void validateThreaded() {
		initOrUpdateProgressDialog(getString(R.string.ordoscan_validation), getString(R.string.ordoscan_waiting));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Set before cleanUp below so the selected file is kept.
				isValidated = true;
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Frees the displayed bitmap before full-size decoding. Errors are
						// ignored, e.g. when the drawable is not a BitmapDrawable.
						try {
							((BitmapDrawable) imageViewContainer.getDrawable()).getBitmap().recycle();
							imageViewContainer.setImageResource(android.R.color.transparent);
						} catch(Throwable e) {

						}
						System.gc();
					}
				});
				
				// The rotation is written back into the same file.
				String path = picturesFiles.get(currentContrast).getPath();
				double rotateValue = getRotationValue();
				if(rotateValue != OrdoScanDisplayFragment.NO_ROTATION) {
					rotateImageNative(rotateValue, path,  path);
				}
				
				//	We change the extension of the file
				try {
					// Example: IMG_xp2.jpg becomes IMG_xp2.new.png. If this block throws, path
					// keeps the unconverted file and the partial new file is deleted.
					String newPath = path.replaceAll("."+FilenameUtils.getExtension(path), ".new.png");
					
				    FileOutputStream out = new FileOutputStream(newPath);
				    Bitmap toBeCompressed;
				    try {
				    	toBeCompressed = BitmapFactory.decodeFile(path);
				    	toBeCompressed.compress(Bitmap.CompressFormat.PNG, 100, out);
				    } catch (Exception e) {
				    	out.close();
				    	new File(newPath).delete();
				    	throw e;
				    }
				    out.close();
				    toBeCompressed.recycle();
				    
				    File file = new File(path);
				    if(file.exists()) {
				    	file.delete();
				    }
				    
				    path = newPath;
			    
				} catch (Exception e) {
				    e.printStackTrace();
				}
				
				//	Reset all other state
				cleanUp();

				
				//	Clean up original
				if(originalPictureFile.exists()) {
					originalPictureFile.delete();
				}
				
				// Final copy of path, for use in the UI-thread runnable.
				final String pathImage = path;
				
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						cleanProgressDialog();
						
						// The path goes back on the launching intent under ORDOSCAN_PATH with
						// RESULT_OK.
						Intent intent = getActivity().getIntent();
						intent.putExtra(OrdoScanUtilities.ORDOSCAN_PATH, pathImage);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				});
			}
		}).start();
	}
	
	/**
	 * Each native method reads inputFile and writes outputFile. Callers pass the same path to work
	 * in place.
	 */
	private native void changeContrastNative(double denoising, int strength, String inputFile, String outputFile);
	private native void preprocessNative(String inputFile, String outputFile);
	private native void rotateImageNative(double rotationValue, String inputFile, String outputFile);

}
