/*
 * Shows the about layout and wires its website button to an ACTION_VIEW intent for a fixed web
 * address, which the system routes to a browser or another handler. newInstance starts the screen
 * from any Activity. The layout and view setup come through the getLayoutId and initViews hooks it
 * overrides from BaseActivity.
 */
package cewp.knexis.com.cewp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import cewp.knexis.com.cewp.R;

public class AboutPageActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findViews();
    }
    public static void newInstance(Activity activity) {
        activity.startActivity(new Intent(activity, AboutPageActivity.class));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void findViews() {
        Button websiteButton = (Button) findViewById(R.id.btn_visitwebsite);
        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://cewp.example"));
                startActivity(intent);
            }
        });
    }
}
