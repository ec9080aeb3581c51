/*
 * Shows the details of one applicant passed in as an ApiResponse, with buttons to call the
 * applicant or open the feedback screen about them. newInstance stores the response in a static
 * field and in the Intent extra. When the activity starts, findViews reads the extra back and
 * binds the views and the button listeners, but only when the extra is present. display then fills
 * the text views and shows the profile picture, or a round initials drawable when no picture path
 * exists or loading fails.
 */
package cewp.knexis.com.cewp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cewp.knexis.com.cewp.R;
import cewp.knexis.com.cewp.apiservices.RestClient;
import cewp.knexis.com.cewp.apiservices.model.ApiResponse;
import cewp.knexis.com.cewp.apiservices.model.Applicant;
import cewp.knexis.com.cewp.utils.Prefs;

import com.amulyakhare.textdrawable.TextDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ProfileActivity extends BaseActivity {
    private ImageView imgProfilePicture;
    private TextView tvDisplayName;
    private TextView tvDisplayTown;
    private TextView tvDisplayMobileNumber;
    private TextView tvDisplayClass;
    private TextView tvDisplayExpiryDate;
    private TextView tvDisplayNationality;
    private TextView tvDisplayGender;
    private TextView tvDisplayCertNumber;
    private Button btnCall;
    private Button btnReport;
    /**
     * Static so the report button can hand it on. findViews reads it from the Intent's extra, so a
     * screen the system restores in a new process still has it.
     */
    private static ApiResponse apiResponse;
    /**
     * Taken from the response in findViews; it stays null when the extra is missing, and then no
     * view or listener is set up.
     */
    private Applicant applicant;
    /**
     * The ImageLoader singleton used to fetch and cache the profile picture.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViews();
    }


    /**
     * Must be called instead of starting the activity directly, or apiResponse is null.
     */
    public static void newInstance(Activity activity, ApiResponse mApiResponse) {
        apiResponse = mApiResponse;
        Intent profileActivity = new Intent(activity, ProfileActivity.class);
        profileActivity.putExtra("apiResponse", mApiResponse);
        activity.startActivity(profileActivity);
    }

    private void findViews() {
        // Overwrites the static field with the extra; when the extra is absent, nothing is bound
        // and the layout shows no data.
        apiResponse = (ApiResponse) getIntent().getSerializableExtra("apiResponse");
        if (apiResponse != null) {
            applicant = apiResponse.getApplicant();
            imgProfilePicture = (ImageView) findViewById(R.id.img_profilepicture);
            btnCall = (Button) findViewById(R.id.btn_call);
            btnReport = (Button) findViewById(R.id.btn_report);

            tvDisplayName = (TextView) findViewById(R.id.tv_name);
            tvDisplayTown = (TextView) findViewById(R.id.tv_town);
            tvDisplayMobileNumber = (TextView) findViewById(R.id.tv_mobilenumber);
            tvDisplayClass = (TextView) findViewById(R.id.tv_address);
            tvDisplayExpiryDate = (TextView) findViewById(R.id.tv_region);
            tvDisplayNationality = (TextView) findViewById(R.id.tv_nationalty);
            tvDisplayGender = (TextView) findViewById(R.id.tv_gender);
            tvDisplayCertNumber = (TextView) findViewById(R.id.tv_certificate);


            btnCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dials the number held by the applicant shown on this screen.
                    startCall(applicant.getPhone_number());
                }
            });

            btnReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the whole response to the feedback screen, whereas the main screen's
                    // floating button passes null.
                    FeedBackActivity.newInstance(ProfileActivity.this, apiResponse);
                }
            });


            display();
        }
    }


    /*
     * Display Applicant information
     */
    private void display() {
        // Each getter upper-cased here must return non-null; a null would throw
        // NullPointerException, which nothing in this method catches.
        tvDisplayName.setText(applicant.getFormattedName().toUpperCase());
        tvDisplayTown.setText(applicant.getTown().toUpperCase());
        tvDisplayMobileNumber.setText(applicant.getPhone_number());
        // The views tv_address and tv_region show the awarded class and the expiry date.
        tvDisplayClass.setText(apiResponse.getAwarded_class().toUpperCase());
        tvDisplayExpiryDate.setText(apiResponse.getDate_expired());
        tvDisplayNationality.setText(applicant.getNationality().toUpperCase());
        tvDisplayGender.setText(applicant.getGender().toUpperCase());
        tvDisplayCertNumber.setText(apiResponse.getCertificate_number());

        // The initials on a black circle serve as placeholder, empty-URI image, failure image and
        // fallback, so some image always appears.
        TextDrawable drawable = TextDrawable.builder().buildRound(applicant.getNameInitials(), Color.BLACK);
        // Display profile image
        try {

            // When Prefs.isEmpty reports the path empty, the initials are shown and no download is
            // started.
            if (Prefs.isEmpty(applicant.getPictures().getPath())) {
                imgProfilePicture.setImageDrawable(drawable);
            } else {//display image
                // Corner radius in pixels passed to RoundedBitmapDisplayer.
                int rounded_value = 200;
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisc(true)
                        .showImageForEmptyUri(drawable)
                        .showImageOnLoading(drawable)
                        .showImageOnFail(drawable)
                        .displayer(new RoundedBitmapDisplayer(rounded_value))
                        .build();
                // RestClient.getProfileUrl turns the stored path into the address to load; the
                // options cache the picture in memory and on disk, so a second visit can skip the
                // download.
                imageLoader.displayImage(RestClient.getProfileUrl(applicant.getPictures().getPath()), imgProfilePicture, options, null);
            }


        } catch (Exception e) {
            imgProfilePicture.setImageDrawable(drawable);
        }
    }


}
