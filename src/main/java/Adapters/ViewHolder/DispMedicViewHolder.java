/*
 * Holder whose title text view is set through its single constructor argument.
 */
package Adapters.ViewHolder;

import android.widget.TextView;

public class DispMedicViewHolder extends AMAViewHolder {

    public DispMedicViewHolder (TextView title) {
        this.title = title;
    }

    public TextView title;
}
