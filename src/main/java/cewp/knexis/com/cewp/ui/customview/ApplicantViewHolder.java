/*
 * Holds the views of one list_item row, looked up by id once when the holder is created so that
 * each bind can set them directly.
 */
package cewp.knexis.com.cewp.ui.customview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cewp.knexis.com.cewp.R;

public class ApplicantViewHolder extends RecyclerView.ViewHolder {

    public TextView tvName, tvLocation, tvClass;
    public ImageView imgPic, imgCall;
    public View mainLayout;

    public ApplicantViewHolder(View itemView) {
        super(itemView);

        mainLayout = itemView.findViewById(R.id.mainLayout);
        // The casts assume these ids are a TextView and an ImageView in the layout, and a mismatch
        // throws ClassCastException here.
        tvName = (TextView)itemView.findViewById(R.id.tv_applicant_name);
        tvLocation = (TextView)itemView.findViewById(R.id.tv_applicant_location);
        tvClass = (TextView)itemView.findViewById(R.id.tv_applicant_class);
        imgPic = (ImageView)itemView.findViewById(R.id.img_applicant_pic);
        imgCall = (ImageView)itemView.findViewById(R.id.img_applicant_call);
    }
}
