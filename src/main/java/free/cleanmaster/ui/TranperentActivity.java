package free.cleanmaster.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.free.antivirus.year2019.R;

import free.cleanmaster.service.FloatingButtonClean;
import free.cleanmaster.utils.AppUtil;

/**
 * This is the cleaner. It has no layout: it kills the background processes of the installed
 * apps, shows the memory freed and finishes.
 */
public class TranperentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long memoryBefore = AppUtil.getAvailMemory(this);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // This app and the system's apps are left alone.
        for (ApplicationInfo applicationInfo : getPackageManager().getInstalledApplications(0)) {
            if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !applicationInfo.packageName.equals(getPackageName())) {
                activityManager.killBackgroundProcesses(applicationInfo.packageName);
            }
        }
        long memoryFreed = Math.max(0, AppUtil.getAvailMemory(this) - memoryBefore);
        Toast.makeText(this, getString(R.string.memory_freed, memoryFreed / (1024 * 1024)), Toast.LENGTH_SHORT).show();
        // The floating button stopped itself to open the clean, so it is brought back.
        if (getIntent().getBooleanExtra("open_by_service", false)) {
            startService(new Intent(this, FloatingButtonClean.class));
        }
        finish();
    }
}
