package com.baidu.mobad.feeds.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImpressionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> events = new ArrayList<Message>();
    private Activity activity;

    @ClassRule
    public static final ExternalResource adServer = TestHost.adServer();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(AdManager.PERMISSIONS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void aShownAdPingsItsImpressionAndTellsTheHost() throws Exception {
        NativeResponse ad = TestHost.loadAds(app, "impressions", TestHost.recorder(events)).get(0);
        TextView view = new TextView(activity);
        view.setText(ad.getTitle());
        activity.setContentView(view);

        ad.recordImpression(view);

        TestHost.waitForMessage(events, "onImpressionSended");
        final int id = ad.toJson().getInt("id");
        TestHost.waitFor("the pings", () -> TestHost.hit("/impression?ad=" + id + "&n=1")
                && TestHost.hit("/impression?ad=" + id + "&n=2")
                && TestHost.hit("/monitor?ad=" + id + "&shown=true&failed=false"));
    }

    @Test
    public void aViewThatNeverShowsGivesUpAfterTwentyChecks() throws Exception {
        final NativeResponseImpl ad = (NativeResponseImpl) TestHost.loadAds(app, "never-shown", TestHost.recorder(events)).get(0);
        final int id = ad.toJson().getInt("id");

        ad.recordImpression(new TextView(activity));

        TestHost.waitFor("giving up", () -> TestHost.hit("/monitor?ad=" + id + "&shown=false&failed=false"));
        assertTrue(ad.impressionChecked);
        assertFalse(TestHost.hit("/impression?ad=" + id));
        assertNull(TestHost.find(events, "onImpressionSended"));
    }

    @Test
    public void aCheckThatFailsStopsAndSaysSo() throws Exception {
        final NativeResponseImpl ad = (NativeResponseImpl) TestHost.loadAds(app, "check-fails", null).get(0);
        final int id = ad.toJson().getInt("id");

        ad.recordImpression(null);

        TestHost.waitFor("the failed check", () -> TestHost.hit("/monitor?ad=" + id + "&shown=false&failed=true"));
        assertTrue(ad.impressionChecked);
    }

    @Test
    public void onlyTwoVisibleChecksInARowMakeAnImpression() throws Exception {
        NativeResponseImpl ad = (NativeResponseImpl) TestHost.loadAds(app, "streak", TestHost.recorder(events)).get(0);
        TextView view = new TextView(activity);
        view.setText(ad.getTitle());
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        ad.impressionTimer = new Timer();
        ImpressionCheckTask check = new ImpressionCheckTask(ad, view);

        check.run();
        view.setVisibility(View.INVISIBLE);
        check.run();
        view.setVisibility(View.VISIBLE);
        check.run();
        assertFalse(ad.impressionChecked);
        check.run();

        assertTrue(ad.impressionChecked);
        TestHost.waitForMessage(events, "onImpressionSended");
    }

    @Test
    public void theViewStateNamesWhyAViewIsNotOnScreen() {
        FrameLayout root = new FrameLayout(activity);
        TextView view = new TextView(activity);
        view.setText("ad");
        assertEquals(VisibilityChecker.NOT_ATTACHED, VisibilityChecker.getViewState(view));

        root.addView(view, new FrameLayout.LayoutParams(0, 0));
        activity.setContentView(root);
        assertEquals(VisibilityChecker.NO_VISIBLE_AREA, VisibilityChecker.getViewState(view));

        view.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        root.setVisibility(View.GONE);
        assertEquals(VisibilityChecker.NOT_SHOWN, VisibilityChecker.getViewState(view));

        root.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VisibilityChecker.ON_SCREEN, VisibilityChecker.getViewState(view));
    }
}
