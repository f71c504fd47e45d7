package fr.dornebex.albusmobile;

import Adapters.ImagePagerAdapter;

import Controls.CustomViewPager;

import Models.NoCallModel;
import Models.Objects.PhotoInfo;
import Models.PhotoInfoProvider;
import Models.Results.ResultBase;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * Full-screen pager over the photos of one PhotoInfoProvider.
 */
public class GalleryActivity extends ActivityBase2<NoCallModel>  {
	/**
	 * Set by the caller just before starting this activity. The constructor reads and clears it,
	 * and getActivityTitle closes the screen if it was not set.
	 */
	public static PhotoInfoProvider PhotoInfoProviderParam;
	
	private CustomViewPager viewPager;
	private PhotoInfoProvider photoInfoProvider;

	public GalleryActivity() throws Exception {
		super(new NoCallModel());
		this.photoInfoProvider = PhotoInfoProviderParam;
		PhotoInfoProviderParam = null;		
	}
	
	@Override
	protected void OnTreatResult(boolean success, ResultBase res) {
		// The pager is filled only once the model result arrives.
		viewPager.setAdapter(new ImagePagerAdapter(this, this.photoInfoProvider.getPhotoInfos()));
		
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.galleryactivity_layout);
		
		viewPager = (CustomViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			
			}

			@Override
			public void onPageScrollStateChanged(int state) {				
			}

			@Override
			public void onPageSelected(int position) {				
			}
		});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touch handling to the pager itself.
				return false;
			}
		});
	}

	@Override
	protected String getActivityTitle() {
		// A gallery that the system recreates (after a configuration change the manifest does not
		// list, or in a restored process) has lost its photos, so it closes back to its caller. The
		// throw, which ActivityBase2.onCreate catches and logs, stops the rest of the set-up.
		if (this.photoInfoProvider == null) {
			finish();
			throw new NullPointerException("PhotoInfoProviderParam est null");
		}
		if (this.photoInfoProvider.isImageIndexDisplayed()) {
			return this.photoInfoProvider.getIndexedGalleryTitle(viewPager.getCurrentItem());
		}
		else {
			return this.photoInfoProvider.getGalleryTitle();
		}
	}
	
	@Override 
	protected void onDestroy() {
		// Every photo's bitmap is released when the gallery closes; one closed for want of its
		// photos has none.
		PhotoInfo[] infos = this.photoInfoProvider == null ? new PhotoInfo[0] : this.photoInfoProvider.getPhotoInfos();
		for (PhotoInfo info : infos){
			info.releaseBitmap();
		}
		super.onDestroy();
	}

	@Override
	protected void onRelogin() {}
}
