/*
 * Shows the main screen, which has a check box bound to the "enable_widget" preference and a
 * button that opens the cleaner. Each change of the box stores the flag and then starts
 * FloatingButtonClean, and each creation of the activity starts that service once more.
 */
package free.cleanmaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.free.antivirus.year2019.R;

import free.cleanmaster.service.FloatingButtonClean;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        CheckBox cbFloating = findViewById(R.id.cbFloating);
        // The box starts unchecked when no flag has ever been stored, because false is the default
        // read here.
        cbFloating.setChecked(sharedPreferences.getBoolean("enable_widget", false));
        // The service reads the flag on each start: it shows the button, or removes it and stops.
        cbFloating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // commit stores the flag synchronously before the start on the next line.
                sharedPreferences.edit().putBoolean("enable_widget", isChecked).commit();
                startService(new Intent(MainActivity.this, FloatingButtonClean.class));
            }
        });
        findViewById(R.id.btnClean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This intent has no "open_by_service" extra, so the cleaner does not restart the
                // floating button after this clean.
                startActivity(new Intent(MainActivity.this, TranperentActivity.class));
            }
        });
        // The service is started on every creation, whatever the box shows, so the button follows
        // the stored flag each time this screen opens.
        startService(new Intent(this, FloatingButtonClean.class));
    }
}
