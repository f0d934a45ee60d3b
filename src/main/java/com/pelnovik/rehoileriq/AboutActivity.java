package com.pelnovik.rehoileriq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import timber.log.Timber;

/**
 * About Activity
 *
 */
public class AboutActivity extends AppCompatActivity {
    /**
     * Create
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView, so the toolbar and views
        // inflate with the selected theme.
        Tools.fixOrientation(this);
        ThemeUtil.DeSerialize(this);
        ThemeUtil.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbarAbout);
        setSupportActionBar(toolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        // Enable the Up button
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        ab.setTitle(getString(R.string.app_name));

        // Set Version
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            TextView t = findViewById(R.id.labelVersion);
            if (t != null) {
                t.setText(info.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label keeps its layout text and the rest of the
            // screen still builds.
            Timber.e(e);
        }

        // Hide Logo on small displays
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // size.y is in pixels, not dp. INVISIBLE hides the logo but keeps its space in the layout,
        // unlike GONE.
        if(height < 300) {
            ImageView i = findViewById(R.id.imageOiler);
            if(i != null) {
                i.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Wrap the base context with the selected locale.
     * @param a_Context Base context.
     */
    @Override
    protected void attachBaseContext(Context a_Context) {
        // The locale is wrapped in before the activity attaches, so every resource lookup uses the
        // chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(a_Context));
    }

    /**
     * Link clicked
     * @param v
     */
    public void onLinkClicked(View v){
        Uri uriUrl = Uri.parse("http://www.vendor.example");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        startActivity(launchBrowser);
    }

    /**
     * Action selection.
     * @param a_oItem Item selected.
     * @return True if completed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem a_oItem) {
        // Get the ID for the options item selected
        int id = a_oItem.getItemId();

        if (android.R.id.home == id) {
            // return to main screen
            Intent intent;
            intent = new Intent(this, MainActivity.class);
            // If MainActivity is already in the back stack, the activities above it, including
            // this one, are finished instead of a second copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
        // True is returned for every item, so no menu selection reaches the superclass handler.
        return true;
    }

}
