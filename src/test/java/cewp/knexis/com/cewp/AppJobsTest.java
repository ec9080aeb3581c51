/*
 * Drives the app's screens under Robolectric against the one StandInServer from StandIn:
 * searching, paging, pulling to refresh, suggestions, speech input, the profile and the complaint
 * form. Every wait goes through idleUntil, which runs the main looper while HTTP and SMTP answers
 * arrive from other threads. withServerFault takes the search server away for a step. The server
 * and its received mail last the whole run, so mail checks count from the number already received.
 */
package cewp.knexis.com.cewp;

import static cewp.knexis.com.cewp.StandIn.idleUntil;
import static cewp.knexis.com.cewp.StandIn.withServerFault;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cewp.knexis.com.cewp.ui.activity.AboutPageActivity;
import cewp.knexis.com.cewp.ui.activity.FeedBackActivity;
import cewp.knexis.com.cewp.ui.activity.MainActivity;
import cewp.knexis.com.cewp.ui.activity.ProfileActivity;
import cewp.knexis.com.cewp.utils.Prefs;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.server();
    }

    /** Lets the requests still under way (the pull's among them) land. */
    @After
    public void settle() throws Exception {
        settleRequests();
    }

    private static void settleRequests() throws Exception {
        int[] rounds = {0};
        // The condition turns true on its 21st check, so this always runs 20 rounds of idleUntil,
        // 2 seconds of looper time; the one-slot array lets the lambda change the count.
        idleUntil(() -> rounds[0]++ >= 20);
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The activity as the system brings it back in a new process: static fields unset, Intent from a parcel. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T reborn(T activity) throws Exception {
        // Clears the static field apiResponse, which a new process would have empty.
        // getDeclaredField throws for a class without that field, so this serves only screens that
        // declare it.
        Field handedOver = activity.getClass().getDeclaredField("apiResponse");
        handedOver.setAccessible(true);
        handedOver.set(null, null);
        Parcel parcel = Parcel.obtain();
        // Writing and re-reading the Intent through a Parcel puts its extras through
        // serialization, as when the system restores the screen.
        activity.getIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return (T) Robolectric.buildActivity(activity.getClass(), Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    private static <T extends Activity> T open(Class<T> type, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ViewGroup searchBar(Activity activity) {
        // Child 0 of searchView is the bar. In the bar, child 0 is the text box and child 1 the
        // speech button.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.searchView)).getChildAt(0);
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.my_recycler_view);
    }

    private static String rowText(Activity activity, int position, int id) {
        RecyclerView.ViewHolder row = list(activity).findViewHolderForAdapterPosition(position);
        // A row that isn't laid out yet gives null rather than an exception, so idleUntil keeps
        // waiting.
        return row == null ? null : ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private static void submit(MainActivity activity, String query) {
        EditText box = (EditText) searchBar(activity).getChildAt(0);
        box.setText(query);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void search(MainActivity activity, String query, String firstName) throws Exception {
        submit(activity, query);
        idleUntil(() -> firstName.equals(rowText(activity, 0, R.id.tv_applicant_name)));
        // The wait ends at the first row; settling then lets requests still under way finish
        // before the caller checks anything.
        settleRequests();
    }

    @Test
    public void startShowsTheIntroAndAsksForMissingPermissions() throws Exception {
        MainActivity activity = start();
        idleUntil(() -> activity.findViewById(R.id.view_intro_search).getVisibility() == View.VISIBLE);
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void aboutItemOpensTheAboutScreenWhoseButtonOpensTheWebsite() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutPageActivity about = open(AboutPageActivity.class, main);
        about.findViewById(R.id.btn_visitwebsite).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://cewp.example", web.getDataString());
    }

    @Test
    public void searchListsTheMatchesAndSavesTheQuery() throws Exception {
        MainActivity activity = start();
        search(activity, "riverton", "Ama Mensah");
        // Town and class are expected in upper case, and the count line reads "Showing 2" for the
        // two matches.
        assertEquals("RIVERTON", rowText(activity, 0, R.id.tv_applicant_location));
        assertEquals("CLASS A", rowText(activity, 0, R.id.tv_applicant_class));
        assertEquals("Showing 2", ((TextView) activity.findViewById(R.id.tv_result_count)).getText().toString());
        assertEquals("riverton", new Prefs(activity).getLastSearch());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPage() throws Exception {
        MainActivity activity = start();
        search(activity, "0241", "Ama Mensah");
        // The query matches 12 records and the first page holds 10, so 10 rows show before any
        // scrolling.
        assertEquals(10, list(activity).getAdapter().getItemCount());
        // Scrolling far past the end brings the last row into view and starts the next-page load;
        // the load-more row shows while it runs.
        list(activity).scrollBy(0, 100000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_loadmore).getVisibility());
        // 12 is the 10 rows kept plus the 2 of the next page.
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 12);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_loadmore).getVisibility());
    }

    @Test
    public void aFailedSearchShowsTheEmptyViewAndTryAgainRecovers() throws Exception {
        MainActivity activity = start();
        View empty = activity.findViewById(R.id.view_empty);
        withServerFault(server, false, () -> {
            // With errors off, nothing listens on the port, so the request fails to connect.
            submit(activity, "kofi");
            idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        });
        // withServerFault has restarted the search server by now, so Try again repeats the same
        // query and gets its one record.
        activity.findViewById(R.id.btn_tryagain).performClick();
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        settleRequests();
        // This time every request gets a 500, and the failed search must empty the list as well as
        // show the empty view.
        withServerFault(server, true, () -> {
            submit(activity, "yaw");
            idleUntil(() -> empty.getVisibility() == View.VISIBLE);
        });
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    private static void pull(Activity activity) {
        View layout = activity.findViewById(R.id.refresh_layout);
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and a y position: a press at 10, moves to 500 and 1000, and a
        // release at 1000. That is a drag of 990 pixels down at x 50, with every event stamped at
        // the same time.
        int[][] steps = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 1000},
                {MotionEvent.ACTION_UP, 1000}};
        for (int[] step : steps) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, step[0], 50, step[1], 0));
        }
    }

    @Test
    public void aFailedPullOfTheQueryOnScreenEndsAndKeepsItsRows() throws Exception {
        MainActivity activity = start();
        search(activity, "riverton", "Ama Mensah");
        for (boolean errors : new boolean[] {false, true}) {
            withServerFault(server, errors, () -> {
                pull(activity);
                // The list moves down while the refresh runs and back to 0 when it ends, for a
                // refused connection and for a 500 alike.
                assertTrue(list(activity).getTranslationY() > 0);
                idleUntil(() -> list(activity).getTranslationY() == 0);
            });
            assertEquals(2, list(activity).getAdapter().getItemCount());
            assertEquals(View.GONE, activity.findViewById(R.id.view_empty).getVisibility());
        }
    }

    @Test
    public void aRowOpensTheProfileAndItsCallIconsDialTheNumber() throws Exception {
        MainActivity main = start();
        search(main, "yaw", "Yaw Owusu");
        View row = list(main).findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.img_applicant_call).performClick();
        // The call icon on the row starts a dial Intent for the record's phone number without
        // opening the profile.
        assertEquals("tel:0241000003", shadowOf(main).getNextStartedActivity().getDataString());
        row.findViewById(R.id.mainLayout).performClick();
        ProfileActivity profile = open(ProfileActivity.class, main);
        int[] ids = {R.id.tv_name, R.id.tv_town, R.id.tv_mobilenumber, R.id.tv_address, R.id.tv_region,
                R.id.tv_nationalty, R.id.tv_gender, R.id.tv_certificate};
        // The expected texts pair with the ids by position. As they show, tv_address holds the
        // awarded class, tv_region the expiry date and tv_certificate the certificate number.
        String[] shown = {"YAW KWAME OWUSU", "LAKESIDE", "0241000003", "CLASS C", "2028-06-30", "GHANAIAN",
                "MALE", "CE-1003"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], ((TextView) profile.findViewById(ids[i])).getText().toString());
        }
        // After reborn the static field is empty, so the name must come from the Intent's extras.
        assertEquals(shown[0], ((TextView) reborn(profile).findViewById(R.id.tv_name)).getText().toString());
        profile.findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0241000003", dial.getDataString());
    }

    @Test
    public void aPastQueryIsSuggestedAndTappingItSearchesIt() throws Exception {
        MainActivity activity = start();
        search(activity, "hill", "Kofi Boateng");
        search(activity, "lake", "Yaw Owusu");
        EditText box = (EditText) searchBar(activity).getChildAt(0);
        box.setText("");
        box.performClick();
        // Child 1 of searchView is the suggestion list, which a click on the empty box opens.
        RecyclerView suggestions = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.searchView)).getChildAt(1);
        idleUntil(() -> suggestions.findViewHolderForAdapterPosition(1) != null);
        View hill = suggestions.findViewHolderForAdapterPosition(1).itemView;
        // The earlier of the two queries is expected at position 1.
        assertEquals("hill", ((TextView) hill.findViewById(R.id.textView_item_text)).getText().toString());
        hill.performClick();
        idleUntil(() -> "Kofi Boateng".equals(rowText(activity, 0, R.id.tv_applicant_name)));
        // Tapping the suggestion runs that search again, and its results replace the ones shown.
        assertEquals("Abena Osei", rowText(activity, 1, R.id.tv_applicant_name));
    }

    @Test
    public void theSpokenQueryIsSearched() throws Exception {
        MainActivity activity = start();
        searchBar(activity).getChildAt(1).performClick();
        Intent speech = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // The recognizer is started for a result with request code 4000, and receiveResult hands
        // back one spoken phrase as its result list.
        assertEquals(4000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        ArrayList<String> spoken = new ArrayList<>(Arrays.asList("efua"));
        shadowOf(activity).receiveResult(speech, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        idleUntil(() -> "Efua Asante".equals(rowText(activity, 0, R.id.tv_applicant_name)));
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void aStartWithASavedSearchPullsAndShowsItsResults() throws Exception {
        new Prefs(RuntimeEnvironment.getApplication()).saveLastSearch("millbrook");
        MainActivity activity = start();
        // With no typing, the screen runs the saved query on start and keeps the intro hidden.
        idleUntil(() -> list(activity).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.view_intro_search).getVisibility());
    }

    private static FeedBackActivity reportFromProfile() throws Exception {
        MainActivity main = start();
        search(main, "yaw", "Yaw Owusu");
        list(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout).performClick();
        ProfileActivity profile = open(ProfileActivity.class, main);
        profile.findViewById(R.id.btn_report).performClick();
        return open(FeedBackActivity.class, profile);
    }

    private static void fill(Activity form, String name, String number, String complaint) {
        ((EditText) form.findViewById(R.id.et_get_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_get_mobilenumber)).setText(number);
        ((EditText) form.findViewById(R.id.et_get_complaint)).setText(complaint);
        form.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aReportFromAProfileIsMailedAndTheFormCleared() throws Exception {
        FeedBackActivity form = reportFromProfile();
        // The title carries the record's first name and must survive reborn, so it too comes from
        // the Intent.
        assertEquals("Report Yaw", form.getTitle().toString());
        assertEquals("Report Yaw", reborn(form).getTitle().toString());
        int before = server.mail.getReceivedMessages().length;
        String smtpPort = System.getProperty("mail.smtp.port");
        try (ServerSocket closed = new ServerSocket(0)) {
            // A ServerSocket on port 0 takes a free port, and closing it leaves nothing listening
            // there, so the send below fails to connect. GMailSender reads mail.smtp.port when
            // constructed, so only a sender built after this line sees the change.
            System.setProperty("mail.smtp.port", String.valueOf(closed.getLocalPort()));
        }
        try {
            fill(form, "Ann", "0201234567", "The wiring was left open.");
            // The progress dialog closing shows that the failed send has ended.
            idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The port is put back even if the wait fails, so later sends reach the SMTP server.
            System.setProperty("mail.smtp.port", smtpPort);
        }
        EditText complaint = form.findViewById(R.id.et_get_complaint);
        assertEquals("The wiring was left open.", complaint.getText().toString());
        // After a failure the complaint stays in the box and no toast is shown.
        assertNull(ShadowToast.getLatestToast());
        form.findViewById(R.id.btn_send).performClick();
        idleUntil(() -> complaint.getText().length() == 0);
        MimeMessage mail = server.mail.getReceivedMessages()[before];
        assertEquals("REPORT A CEWP", mail.getSubject());
        assertEquals("complaints@board.example", mail.getRecipients(Message.RecipientType.TO)[0].toString());
        String body = mail.getContent().toString();
        assertTrue(body, body.contains("CE-1003") && body.contains("The wiring was left open."));
    }

    @Test
    public void theFormChecksNameNumberAndComplaintInTurn() throws Exception {
        MainActivity main = start();
        // fab_delete on the main screen opens the form without a record, hence the general title.
        main.findViewById(R.id.fab_delete).performClick();
        FeedBackActivity form = open(FeedBackActivity.class, main);
        assertEquals("Report an Electrician", form.getTitle().toString());
        int before = server.mail.getReceivedMessages().length;
        EditText name = form.findViewById(R.id.et_get_name);
        EditText number = form.findViewById(R.id.et_get_mobilenumber);
        EditText complaint = form.findViewById(R.id.et_get_complaint);
        // Each call corrects the field that failed before, so only the next check fails: first an
        // empty name, then a 9-digit number, then an 8-character complaint.
        fill(form, "", "0201234567", "Long enough text");
        assertEquals("Please enter your name", name.getError().toString());
        fill(form, "Ann", "020123456", "Long enough text");
        assertEquals("Please enter a valid mobile number", number.getError().toString());
        fill(form, "Ann", "0201234567", "8 chars.");
        assertTrue(complaint.getError().toString().startsWith("Provide more information"));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(before, server.mail.getReceivedMessages().length);
    }
}
