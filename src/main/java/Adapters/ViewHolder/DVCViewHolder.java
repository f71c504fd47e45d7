/*
 * Holder that adds a country image view on top of DVSViewHolder's text.
 */
package Adapters.ViewHolder;

import android.widget.ImageView;

public class DVCViewHolder extends DVSViewHolder{
	public ImageView countryImage;
}
