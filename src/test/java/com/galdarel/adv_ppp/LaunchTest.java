/*
 * Starts each launcher activity the manifest lists, for phone and for TV, and expects the licence
 * check to be refused. A dialog titled with REASON_SERVER_REFUSED must show, and OK must end the
 * activity without starting any other.
 */
package com.galdarel.adv_ppp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.vending.licensing.LicenseChecker;
import com.renvetro.hatou_trial.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher activities check the licence, which is refused here. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the activity that the manifest lists under category, and answers its dialog. */
    private void launch(String category) throws Exception {
        // setPackage keeps resolution inside this app.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(category)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The class comes from the manifest, so the test follows whatever activity it names.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();

        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String title = String.valueOf(shadowOf(dialog).getTitle());
        String message = String.valueOf(shadowOf(dialog).getMessage());
        // Printed so a run shows which dialog each launcher gave.
        System.out.println(launcher.getSimpleName() + " shows: " + title + " / " + message);
        // The reason code follows the title in parentheses.
        assertEquals(activity.getString(R.string.lvl_alert_title) + " (" + LicenseChecker.REASON_SERVER_REFUSED + ")", title);
        assertEquals(activity.getString(R.string.lvl_alert_msg_dont_allow), message);

        // OK on the refusal dialog ends the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(activity::isFinishing);
        // Nothing is started, so the expansion file check is never reached.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void phoneLauncherEndsOnRefusedLicence() throws Exception {
        launch(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void tvLauncherEndsOnRefusedLicence() throws Exception {
        launch(Intent.CATEGORY_LEANBACK_LAUNCHER);
    }
}
