/*
 * Robolectric tests of handleClick on the two ads TestHost serves for placement "clicks": the
 * first is a landing page and the second a download app. Each test loads fresh ads with a recorder
 * Handler for events. It clicks a TextView shown in a real Activity, so the dialog has an Activity
 * context. The tests check started Intents, the dialog, the onClicked message and
 * InstallReceiver's registered packages.
 */
package com.baidu.mobad.feeds.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClickTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> events = new ArrayList<Message>();
    private List<NativeResponse> ads;
    private TextView view;

    @ClassRule
    public static final ExternalResource adServer = TestHost.adServer();

    @Before
    public void showAnAd() throws Exception {
        // InstallReceiver's state is static, so it is reset before each test. Otherwise a package
        // registered by one test would still be there in the next.
        InstallReceiver.installReceiver = null;
        InstallReceiver.regSet.clear();
        shadowOf(app).grantPermissions(AdManager.PERMISSIONS);
        // events receives the ads' click messages.
        ads = TestHost.loadAds(app, "clicks", TestHost.recorder(events));
        // setup() drives the Activity to resumed, so the view is attached and the Activity can
        // host a dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new TextView(activity);
        activity.setContentView(view);
    }

    @Test
    public void aLandingPageOpensItsClickUrlAndTellsTheHost() throws Exception {
        NativeResponse page = ads.get(0);

        page.handleClick(view);

        // Takes the first Intent started through the application.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse(page.toJson().getString("clickUrl")), opened.getData());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // onClicked arrives as a Handler message, so the test waits for it instead of checking at
        // once.
        TestHost.waitForMessage(events, "onClicked");
    }

    @Test
    public void anAppToDownloadIsAskedAboutThenDownloaded() throws Exception {
        NativeResponse download = ads.get(1);

        download.handleClick(view);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(download.getTitle(), shadowOf(dialog).getTitle());
        // Nothing starts until the user confirms.
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted to the main looper, such as dismissing the dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        TestHost.waitForMessage(events, "onClicked");
        // A confirmed download leaves its package in InstallReceiver.regSet.
        assertTrue(InstallReceiver.regSet.contains(download.getAppPackage()));
    }

    @Test
    public void cancelOnlyClosesTheDialog() throws Exception {
        NativeResponse download = ads.get(1);

        download.handleClick(view);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // find gives null when no message has that method, which shows that cancel reports no
        // click.
        assertNull(TestHost.find(events, "onClicked"));
        assertFalse(InstallReceiver.regSet.contains(download.getAppPackage()));
    }
}
