/*
 * Base holder keeping a list row's root view and its header text.
 */
package Adapters.ViewHolder;

import android.view.View;
import android.widget.TextView;

public class AMAViewHolder {

    /** Layout principal **/
    public View rootLayout;

    public TextView headerTxt;
}
