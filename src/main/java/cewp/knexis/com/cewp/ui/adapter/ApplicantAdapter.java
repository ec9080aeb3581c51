/*
 * Turns a list of ApiResponse records into applicant rows showing the name, the upper-cased town
 * and awarded class, and a round avatar. The avatar is a remote profile picture, loaded through
 * the shared ImageLoader singleton, when the applicant has a picture path. Otherwise it is the
 * first letter of the name in a black circle. Taps on the call icon and on the whole row go to one
 * static listener along with the bound position.
 */
package cewp.knexis.com.cewp.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cewp.knexis.com.cewp.R;
import cewp.knexis.com.cewp.apiservices.RestClient;
import cewp.knexis.com.cewp.apiservices.model.ApiResponse;
import cewp.knexis.com.cewp.ui.customview.ApplicantViewHolder;
import cewp.knexis.com.cewp.utils.Prefs;

import com.amulyakhare.textdrawable.TextDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

/**
 * Binds each ApiResponse in apiResponses to a list_item row. The list is kept as passed in, so
 * getItemCount follows changes made to it outside the adapter.
 */
@SuppressWarnings("deprecation")
public class ApplicantAdapter extends RecyclerView.Adapter<ApplicantViewHolder> {

    Context context;
    /**
     * Static, so one listener is shared by every ApplicantAdapter instance, and the last one set
     * through any of them receives all clicks.
     */
    private static OnCallClickListener listener;
    ArrayList<ApiResponse> apiResponses;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ApplicantAdapter(Context context, ArrayList<ApiResponse> apiResponses) {

        this.context = context;
        this.apiResponses = apiResponses;
    }

    public void setOnCallClickListener(OnCallClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(ApplicantViewHolder holder, final int position) {

        holder.tvName.setText(apiResponses.get(position).getApplicant().getFullname());
        holder.tvLocation.setText(apiResponses.get(position).getApplicant().getTown().toUpperCase());

        // Letter avatar built from the name's first character: "Ama" gives "A" on black. It also
        // serves as the placeholder while loading and on a failed load.
        TextDrawable drawable =  TextDrawable.builder()
                .buildRound(apiResponses.get(position).getApplicant().getFullname().charAt(0) + "" ,Color.BLACK);
        holder.tvClass.setText(apiResponses.get(position).getAwarded_class().toUpperCase());

        try {
            // Prefs.isEmpty treats null, "", and the text "null" in any case as meaning there is
            // no picture.
            if (!Prefs.isEmpty(apiResponses.get(position).getApplicant().getPictures().getPath())){

                // Corner radius in pixels passed to RoundedBitmapDisplayer.
                int rounded_value = 200;

                DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisc(true).showImageForEmptyUri(drawable)
                        .showImageOnLoading(drawable)
                        .showImageOnFail(drawable)
                        .displayer(new RoundedBitmapDisplayer(rounded_value)).build();

                imageLoader.displayImage(RestClient.getProfileUrl(apiResponses
                        .get(position).getApplicant().getPictures().getPath()), holder.imgPic,
                        options, null);
            } else {
                holder.imgPic.setImageDrawable(drawable);
            }
        }catch (Exception e){
            holder.imgPic.setImageDrawable(drawable);
        }


        holder.imgCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the row was bound, and clicks are ignored until
                // a listener is set.
                if (listener != null) {
                    listener.onCallClick(view, position);
                }
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    public ApplicantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent but not attached, so RecyclerView can add the row itself.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.list_item, parent, false);
        return new ApplicantViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return apiResponses.size();
    }

    /**
     * onCallClick fires for the call icon, and onItemClick fires for the row's main layout.
     */
    public interface OnCallClickListener {

        public void onCallClick(View view, int position);
        public void onItemClick(View view, int position);
    }
}
