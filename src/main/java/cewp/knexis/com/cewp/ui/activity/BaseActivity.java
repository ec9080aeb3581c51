/*
 * Runs the set-up every screen shares in onCreate, in a fixed order: the subclass's layout, then
 * prefs, then the process-wide ImageLoader, then the permission request, and last initViews.
 * Subclasses supply getLayoutId and initViews and may override getRequiredPermissions. startCall
 * and the About menu item are shared by all of them.
 */
package cewp.knexis.com.cewp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import cewp.knexis.com.cewp.R;
import cewp.knexis.com.cewp.utils.PermissionCheckUtils;
import cewp.knexis.com.cewp.utils.Prefs;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: sets the layout, holds the Prefs, starts the image loader, asks for the
 * missing permissions, then lets the screen find its views. Its menu leads to the About screen.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Prefs prefs;

    public abstract int getLayoutId();

    public abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews runs, so a subclass can find its views there.
        setContentView(getLayoutId());
        prefs = new Prefs(this);
        // ImageLoader is one instance for the whole process, so only the first screen to start
        // sets it up.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (!PermissionCheckUtils.hasPermission(this, permission)) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Only the permissions not yet granted are asked for, all in one request with code 0;
            // initViews runs without waiting for the answer.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 0);
        }
        initViews(savedInstanceState);
    }

    protected String[] getRequiredPermissions() {
        return new String[0];
    }

    protected void startCall(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            AboutPageActivity.newInstance(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
