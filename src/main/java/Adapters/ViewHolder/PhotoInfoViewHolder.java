/*
 * Holder that adds info and state text views to the base row holder.
 */
package Adapters.ViewHolder;

import android.widget.TextView;

public class PhotoInfoViewHolder extends AMAViewHolder{
    public TextView info;
    public TextView state;
}
