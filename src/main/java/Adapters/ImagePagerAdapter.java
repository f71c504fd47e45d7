/*
 * Feeds a ViewPager one page per PhotoInfo, each page holding a zoomable image and the photo's
 * dated description. instantiateItem loads a page's bitmap and destroyItem releases it, so a
 * bitmap is held only while the pager keeps that page.
 */
package Adapters;

import Models.Objects.PhotoInfo;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmevex.ordoscan.ImageViewZoom;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.R;

public class ImagePagerAdapter extends PagerAdapter {
    private LayoutInflater inflater;
    private PhotoInfo[] photosInfo;
    private Context context;

    public ImagePagerAdapter(Context context, PhotoInfo[] photosInfo){
        this.context = context;
        this.photosInfo = photosInfo;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return photosInfo.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == ((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.image_gallery_item, null);
        ImageViewZoom imageView = (ImageViewZoom) view.findViewById(R.id.imageId);
        // Lets the user zoom up to four times the image's size.
        imageView.setMaxZoom(4f);
        // The image and the caption each have their own try block, so a failed image load still
        // lets the caption be set and the page be added.
        try {
            imageView.setImageBitmap(photosInfo[position].getImage(context));
        } catch(Exception ex){
            Helper.ShowException(ex, context);
        }

        TextView descriptionView = (TextView)view.findViewById(R.id.descriptionId);
        try {
            descriptionView.setText(photosInfo[position].getDescriptionWithDate());
        }  catch(Exception ex){
            Helper.ShowException(ex, context);
        }

        ((ViewPager)container).addView(view,0);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
        // The bitmap is released after the view is removed. If this position comes back,
        // instantiateItem calls getImage again.
        photosInfo[position].releaseBitmap();
    }
}
