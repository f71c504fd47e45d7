/*
 * Lists PhotoInfo entries in photoinfo_item rows, each showing the photo's description and a line
 * about its sending state.
 */
package Adapters;

import Adapters.ViewHolder.PhotoInfoViewHolder;

import Models.Objects.PhotoInfo;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

import java.util.ArrayList;

public class PhotoTransferAdapter extends AlbusMobileAdapter<PhotoInfo, PhotoInfoViewHolder> {

    public PhotoTransferAdapter(Context context, ArrayList<PhotoInfo> photos ){
        // Uses the base class's list constructor, unlike the array-based adapters here.
        super(context, photos);
    }

    @Override
    protected PhotoInfoViewHolder buildViewHolder(View v) {
        PhotoInfoViewHolder holder = new PhotoInfoViewHolder();
        holder.headerTxt = (TextView)v.findViewById(R.id.txtHeader);
        holder.info = (TextView)v.findViewById(R.id.txtInfo);
        holder.state = (TextView)v.findViewById(R.id.txtState);

        return holder;
    }

    @Override
    protected void initViewHolder(PhotoInfoViewHolder holder, PhotoInfo data) {
        // Any failure is silently ignored, and the row keeps its previous text.
        try {
            holder.info.setText(data.getDescription());
            holder.state.setText(getStateString(data));
        } catch(Exception ex){
        }
    }

    /**
     * Builds 'state (Client : c - Traitement : t - Id : name)' and leaves out the client or
     * treatment part when it is null. For state S, client 12, no treatment and name p1, the result
     * is 'S (Client : 12 - Id : p1)'.
     */
    private String getStateString (PhotoInfo photoInfo){
        String state = photoInfo.getSentState() + " (";
        if(photoInfo.getCustKey() != null)
            state += "Client : " + photoInfo.getCustKey();
        if(photoInfo.getTreatKey() != null)
            state += " - Traitement : " + photoInfo.getTreatKey();

        state += " - Id : " + photoInfo.getName();
        state += ")";

        return state;
    }

    @Override
    protected int getItemViewResourceId() {
        return R.layout.photoinfo_item;
    }
}
