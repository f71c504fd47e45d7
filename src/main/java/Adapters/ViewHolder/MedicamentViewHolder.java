/*
 * Holder with one title text view besides the inherited row views.
 */
package Adapters.ViewHolder;

import android.widget.TextView;

public class MedicamentViewHolder extends AMAViewHolder {

    public TextView title;
}
