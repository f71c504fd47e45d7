/*
 * Holder that adds one text view to the base root and header.
 */
package Adapters.ViewHolder;

import android.widget.TextView;

public class DVSViewHolder extends AMAViewHolder {
	public TextView txt;
}
