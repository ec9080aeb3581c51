/*
 * Collects a complaint about an electrician, checks the three form fields and emails the composed
 * report from a background task. newInstance passes the selected ApiResponse as an Intent extra.
 * findViews reads it back and, when it is present, uses the applicant's first name in the title
 * and the applicant's details in the report. A press of Send validates the fields in order,
 * formulateComplaint builds the text, and SendEmail shows a progress dialog, sends the mail off
 * the UI thread and clears the form.
 */
package cewp.knexis.com.cewp.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cewp.knexis.com.cewp.R;
import cewp.knexis.com.cewp.apiservices.model.ApiResponse;
import cewp.knexis.com.cewp.apiservices.model.Applicant;
import cewp.knexis.com.cewp.utils.GMailSender;

public class FeedBackActivity extends BaseActivity {
    private EditText etName;
    private EditText etMobileNumber;
    private EditText etComplaint;
    private Button btnSend;
    private ProgressDialog ringProgressDialog;
    /**
     * Set only when the launching Intent carried an ApiResponse; formulateComplaint reads it only
     * behind the same non-null check.
     */
    private Applicant applicant;
    /**
     * Static so newInstance can set it before the activity exists. findViews reads it from the
     * Intent's extra, so a screen the system restores in a new process still has it.
     */
    private static ApiResponse apiResponse;
    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViews();
    }
    public static void newInstance(Activity activity, ApiResponse mApiResponse) {
        apiResponse = mApiResponse;
        activity.startActivity(new Intent(activity, FeedBackActivity.class).putExtra("apiResponse", mApiResponse));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void findViews(){
        etName = (EditText) findViewById(R.id.et_get_name);
        etMobileNumber = (EditText) findViewById(R.id.et_get_mobilenumber);
        etComplaint = (EditText) findViewById(R.id.et_get_complaint);
        btnSend = (Button) findViewById(R.id.btn_send);
        // Created once here and reused by every SendEmail run; because it is cancelable the user
        // can close it early, and onPostExecute dismisses it in either case.
        ringProgressDialog = new ProgressDialog(FeedBackActivity.this);
        ringProgressDialog.setTitle("Please wait");
        ringProgressDialog.setIndeterminate(true);
        ringProgressDialog.setMessage("Sending Report ...");
        ringProgressDialog.setCancelable(true);
        // Overwrites the static value with the Intent's extra, so a launch without the extra
        // resets it to null and the generic title and report are used.
        apiResponse = (ApiResponse) getIntent().getSerializableExtra("apiResponse");
        if(apiResponse != null){
            applicant = apiResponse.getApplicant();
            setTitle("Report "+applicant.getFirst_name());
        }else{
            setTitle("Report an Electrician");
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in the order name, mobile, complaint, and only the first failing
                // field gets focus and an error; an empty name with a 5-character number shows
                // only the name error.
                if(etName.getText().length() > 0){
                    // Only the length is checked here, and it must be exactly 10 characters.
                    if(etMobileNumber.getText().length() == 10){
                        // More than 8 characters means at least 9: "bad work" (8) is rejected,
                        // "bad wiring" (10) passes.
                        if(etComplaint.getText().length() > 8){
                            sendEmail(formulateComplaint(etName.getText().toString(), etMobileNumber.getText().toString(), etComplaint.getText().toString()));
                        }else{
                            etComplaint.requestFocus();
                            etComplaint.setError("Provide more information so we can better understand your complaint");
                        }
                    }else{
                        etMobileNumber.requestFocus();
                        etMobileNumber.setError("Please enter a valid mobile number");
                    }
                }else{
                    etName.requestFocus();
                    etName.setError("Please enter your name");
                }
            }
        });
    }

    /**
     * execute() gets no parameters because the report travels through the constructor. A new task
     * is built for each press, since an AsyncTask instance can run only once.
     */
    protected void sendEmail(String formattedMessage) {
        Log.i("Send email", "");
        SendEmail sendEmail = new SendEmail(formattedMessage);
        sendEmail.execute();
    }
    /**
     * Builds a long toast, centered vertically, from the custom_toast layout with the thank-you
     * text.
     */
    private void showToast(){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast,
                (ViewGroup) findViewById(R.id.custom_toast_container));
        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText("Thank you for contacting the Utility Board ");
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    /**
     * onPreExecute and onPostExecute run on the UI thread, while doInBackground sends the mail off
     * it. Only a sent mail clears the form and shows the toast; a failed one keeps the form.
     */
    private class SendEmail extends AsyncTask<String, Void, String> {
        String report;
        public SendEmail(String report) {
            this.report = report;
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                GMailSender sender = new GMailSender("feedback.sender@mail.example",
                        "YOUR_EMAIL_PASSWORD");
                sender.sendMail("REPORT A CEWP", report,
                        "feedback.sender@mail.example", "complaints@board.example");
            } catch (Exception e) {
                return "Failed";
            }
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            ringProgressDialog.dismiss();
            // Calling equals on the constant treats a null result as a failure instead of
            // throwing.
            if (!"Executed".equals(result)) {
                Snackbar.make(etName, "Report not sent, please try again", Snackbar.LENGTH_LONG).show();
                return;
            }
            etName.setText("");
            etMobileNumber.setText("");
            etComplaint.setText("");
            Snackbar snackbar = Snackbar.make(etName, "Report Sent!", Snackbar.LENGTH_LONG);
            snackbar.show();
            showToast();
        }
        @Override
        protected void onPreExecute() {
            ringProgressDialog.show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Builds a plain-text report of labelled sections, each separated by a blank line. With an
     * ApiResponse, the applicant's full name, phone number and certificate number come before the
     * complainant's name, mobile number and complaint. Without one, only those three complainant
     * sections appear, for example "Complainant Name:\n" plus the typed name, then
     * "\n\nComplainant Mobile Number:\n" plus the number.
     */
    private String formulateComplaint(String name, String mobileNumber, String message){
        String report = "";
        if(apiResponse != null){
            report += "Name:\n"+applicant.getFullname();
            report += "\n\nMobile Number:\n"+applicant.getPhone_number();
            report += "\n\nCertificate Number:\n"+apiResponse.getCertificate_number();
            report += "\n\nComplainant Name:\n"+name;
            report += "\n\nComplainant Mobile Number:\n"+mobileNumber;
            report += "\n\nComplaint:\n"+message;
        }else{
            report += "Complainant Name:\n"+name;
            report += "\n\nComplainant Mobile Number:\n"+mobileNumber;
            report += "\n\nComplaint:\n"+message;
        }
        return report;
    }
}
