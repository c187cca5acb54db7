/*
 * Checks the three ways WebUtil lets the engine open a page. A URL opens as an ACTION_VIEW intent,
 * and a mailto opens as ACTION_SENDTO with subject and body or, with no mail app, shows the
 * could-not-open dialog. The in-app web view starts WebViewActivity for result, which loads the
 * URL and, on finishing, starts the game screen again.
 */
package com.galdarel.adv_ppp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.galdarel.silver_arrow.AlertDialogUtil;
import com.galdarel.silver_arrow.Define;
import com.galdarel.silver_arrow.WebUtil;
import com.renvetro.hatou_trial.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The engine opens a page in a browser, a mail app or the in-app web view. */
public class WebViewActivityTest extends GameScreen {

    /** Registers an app for the intent in the package manager. */
    private static void installAppFor(Intent intent) {
        // Without this entry the package manager finds no app for the intent.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "app.for." + intent.getAction();
        app.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /**
     * Waits until an activity has been started, then takes it off the queue.
     */
    private Intent nextStarted() {
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void urlOpensInBrowser() throws Exception {
        // The browser is registered before the request, so the view intent resolves.
        installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/news")));
        start(true);
        WebUtil.OpenRequest("https://example.com/news");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
    }

    @Test
    public void mailerOpensMailAppOrTellsThereIsNone() throws Exception {
        start(true);
        // No mail app is installed yet, so the request ends in the could-not-open dialog with ID
        // DLG_ID_WEB_COULD_NOT_OPEN.
        WebUtil.OpenRequest_Mailer("mailto:a@b.c", "Subject", "Body");
        AlertDialog dialog = Wait.dialogAfter(null);
        assertEquals(activity.getString(R.string.app_web_alert_title), shadowOf(dialog).getTitle());
        assertEquals(Define.DLG_ID_WEB_COULD_NOT_OPEN, AlertDialogUtil.GetID());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // With a SENDTO handler for the address, the same request starts it, carrying subject and
        // body as extras.
        installAppFor(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:a@b.c")));
        WebUtil.OpenRequest_Mailer("mailto:a@b.c", "Subject", "Body");
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.c", mail.getDataString());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void webViewLoadsUrlAndReturnsToGame() throws Exception {
        start(true);
        // The web view is started for result under ACTIVITY_WEB_VIEW.
        WebUtil.OpenRequest_WebView("https://example.com/help");
        Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Define.ACTIVITY_WEB_VIEW, started.requestCode);

        // Built from the started intent, the web view loads the URL it carries.
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, started.intent).setup();
        WebView view = web.get().findViewById(R.id.webview_1);
        assertEquals("https://example.com/help", shadowOf(view).getLastLoadedUrl());

        // Finishing and pausing the web view starts GL2JNIActivity again.
        web.get().finish();
        web.pause();
        assertEquals(GL2JNIActivity.class.getName(), shadowOf(web.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
