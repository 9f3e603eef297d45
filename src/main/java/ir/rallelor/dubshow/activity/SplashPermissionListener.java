/*
 * Permission callbacks for the Splash screen: when permissions are granted they open MainActivity,
 * and when any are denied they show a toast listing the denied ones; both paths finish the splash.
 */
package ir.rallelor.dubshow.activity;

import android.content.Intent;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;

class SplashPermissionListener implements PermissionListener {
    /**
     * Must be set before either callback runs; nothing in this class assigns it.
     */
    Splash splash;

    @Override
    public void onPermissionGranted() {
        Intent intent = new Intent(splash.getApplicationContext(), MainActivity.class);
        splash.startActivity(intent);
        splash.finish();
    }

    @Override
    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        Toast.makeText(splash.getApplicationContext(),
                "\u062f\u0648\u0628\u0644\u0648\u0631\u0634\u0648  \u0628\u0647 \u062f\u0633\u062a\u0631\u0633\u06cc \u0647\u0627\u06cc \u0632\u06cc\u0631 \u0646\u06cc\u0627\u0632 \u062f\u0627\u0631\u062f :\n"
                + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();
        splash.finish();
    }
}
