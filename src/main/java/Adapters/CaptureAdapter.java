/*
 * Shows Capture entries as rows with a thumbnail, title and subtitle, reusing each row's holder
 * through its tag.
 */
package Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Capture;
import fr.dornebex.albusmobile.R;

import java.util.ArrayList;

public class CaptureAdapter extends ArrayAdapter<Capture> {

    int layoutResourceId;
    /**
     * getView casts this to Activity to get its inflater, so the adapter must be built with an
     * Activity context.
     */
    Context context;
    ArrayList<Capture> data = null;
    

    public CaptureAdapter(Context context, int layoutResourceId, ArrayList<Capture> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        CaptureHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Inflating against the parent without attaching lets the row keep the layout's own
            // parameters inside the list.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new CaptureHolder();
            holder.imgThumbnail = (ImageView) row
                    .findViewById(R.id.captureThumbnail);
            holder.txtTitle = (TextView) row.findViewById(R.id.captureTitle);
            holder.txtSubtitle = (TextView) row.findViewById(R.id.captureSubtitle);
            

            row.setTag(holder);
        } else {
            holder = (CaptureHolder) row.getTag();
        }

        Capture capture = data.get(position);
        holder.txtTitle.setText(capture.title);
        holder.txtSubtitle.setText(capture.subtitle);
        // The thumbnail is decoded from the file path on each bind, at full size and on the
        // calling thread. A file that cannot be decoded gives a null bitmap, which clears the
        // image.
        holder.imgThumbnail.setImageBitmap(BitmapFactory.decodeFile(capture.capturePath));

        return row;
    }

    static class CaptureHolder {
    	ImageView imgThumbnail;
        TextView txtTitle;
        TextView txtSubtitle;
    }
}
