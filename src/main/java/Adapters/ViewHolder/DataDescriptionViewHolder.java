/*
 * Holder that adds title and description text views to the base fields.
 */
package Adapters.ViewHolder;

import android.widget.TextView;

public class DataDescriptionViewHolder extends AMAViewHolder {

    public TextView title;
    public TextView description;

}
