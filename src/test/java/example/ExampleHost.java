package example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.baidu.mobad.feeds.remote.BaiduNative;
import com.baidu.mobad.feeds.remote.NativeResponse;
import com.baidu.mobad.feeds.remote.TestHost;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * An example host app under Robolectric: it asks for the ads of the placement given as
 * -Dplacement, shows the first one's title, records its impression and then clicks it, and prints
 * each Message that the SDK sends it. The README's start command runs it against the stand-in ad
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * The host's screen: one view for the ad.
     */
    public static class HostActivity extends Activity {
        TextView adView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            adView = new TextView(this);
            setContentView(adView);
        }
    }

    private NativeResponse ad;
    private String last = "";

    @ClassRule
    public static final ExternalResource adServer = TestHost.adServer();

    @Test
    public void run() throws Exception {
        // What a phone gives: Robolectric's network is connected; the permissions and storage are set here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        Handler network = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message message) {
                print("network", message);
                if ("onNativeLoad".equals(last)) {
                    ad = ((List<NativeResponse>) message.obj).get(0);
                    activity.adView.setText(ad.getTitle());
                    ad.recordImpression(activity.adView);
                }
            }
        };
        Handler events = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                print("event", message);
                if ("onImpressionSended".equals(last)) {
                    ad.handleClick(activity.adView);
                }
            }
        };
        new BaiduNative(activity, System.getProperty("placement", "example"), network, events).makeRequest();

        TestHost.waitFor("the ad's click", () -> "onClicked".equals(last) || "onNativeFail".equals(last));
        System.out.println("host shows: " + activity.adView.getText());
        assertTrue("the ad was loaded, shown and clicked", "onClicked".equals(last));
    }

    private void print(String handler, Message message) {
        last = message.getData().getString("method");
        System.out.println("host " + handler + " Handler got " + message.getData());
    }
}
