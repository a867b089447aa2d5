/*
 * Runs the app's PayPal billing against a local HTTP server and checks when the user becomes
 * premium. setUp fixes the trusted clock, starts the server, grants notification permission and
 * builds MainActivity; tearDown stops the server and clears the clock. The server stores each JSON
 * request body under the last segment of its path and answers create-subscription with an approval
 * link, and every other path with the active flag. The first test keeps billing as the app
 * configured it and uses a separate server from ConversionServerSupport; the second installs
 * billing pointed at the local server.
 */
package amazon;

import static com.pridalor.anypdf.MainLooperWait.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pridalor.anypdf.R;
import com.pridalor.anypdf.network.ConversionServerSupport;
import com.pridalor.anypdf.ui.activites.MainActivity;
import com.pridalor.anypdf.ui.global.AppController;
import com.pridalor.billing.BillingConfig;
import com.pridalor.billing.PridaLorBilling;
import com.pridalor.billing.StoreKind;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.Closeable;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.TrustedClockForTests;

/** PayPal subscriptions against the app's server, here a loopback stand-in started by the test. */
@RunWith(RobolectricTestRunner.class)
public class PayPalBillingProviderTest {

    private HttpServer server;
    /**
     * Written by the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile boolean active;
    /**
     * Keyed by the last path segment, so a request to .../paypal/verify is stored as verify.
     */
    private final Map<String, JSONObject> requests = new ConcurrentHashMap<>();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TrustedClockForTests.set(1797940800000L);
        // Port 0 lets the system pick a free port, which install reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pdf/apps/paypal/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // A body that is not JSON becomes an IOException thrown from the handler, so that
                // exchange gets no answer.
                requests.put(path.substring(path.lastIndexOf('/') + 1), new JSONObject(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            } catch (Exception e) {
                throw new java.io.IOException(e);
            }
            // A path ending in /create-subscription gets success with subscription I-1; any other
            // path, such as verify, gets the active field as the test last set it, false unless
            // changed.
            String answer = path.endsWith("/create-subscription")
                    ? "{\"success\":true,\"approval_url\":\"https://paypal.example/approve?ba=1\",\"subscription_id\":\"I-1\"}"
                    : "{\"active\":" + active + ",\"subscriptionType\":\"monthly\"}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // granted already, so the start asks nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        TrustedClockForTests.set(null);
    }

    /** The app's billing as configured at start, with its server on this machine. */
    private PridaLorBilling install() {
        // The base URL followed by the client's /paypal/... paths lands under the context created
        // in setUp.
        return PridaLorBilling.install(RuntimeEnvironment.getApplication(), new BillingConfig.Builder()
                .appName("Docs").monthly("sub_10").annual("sub_12")
                .payPalServerBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/pdf/apps")
                .store(StoreKind.AUTO)
                .build());
    }

    @Test
    public void aMonthlyPlanFromTheUpsellOpensTheServersApprovalInACustomTabAndVerifyLeavesTheUserUnpaid() throws Exception {
        // the app as it started: installed by no store, PayPal with the stand-in server of pridalor.paypal_url
        try (Closeable payPalServer = ConversionServerSupport.startServer()) {
            activity.runIfPdfToWordAllowed(() -> { });
            ShadowDialog.getLatestDialog().findViewById(R.id.row_monthly).performClick();

            // A one-element array lets the lambda keep the intent; once it is set, the condition
            // stops taking further started activities.
            Intent[] started = new Intent[1];
            waitFor(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
            assertTrue(started[0].getDataString().startsWith(System.getProperty("pridalor.paypal_url") + "/paypal/approve?"));
            assertTrue(started[0].hasExtra("android.support.customtabs.extra.SESSION"));

            // back from the tab: verify answers inactive, which ends the pending approval
            SharedPreferences paypal = activity.getSharedPreferences("pridalor_billing_paypal", Context.MODE_PRIVATE);
            // Leaving for the tab stores a pending flag in the billing preferences.
            assertTrue(paypal.getBoolean("pending", false));
            AppController.getInstance().refreshBilling(activity);
            waitFor(() -> !paypal.contains("pending"));
            Thread.sleep(200); // the answer reaches the main thread just after
            ShadowLooper.idleMainLooper();
            // Once the posted answer has run on the main thread, premium must still be off.
            assertFalse(AppController.getInstance().isPremium());
        }
    }

    @Test
    public void restoreWithAnActiveSubscriptionOnTheServerRestoresPremium() throws Exception {
        // Set before install so the first verify already answers active.
        active = true;
        install();
        activity.runIfPdfToWordAllowed(() -> { });
        Dialog upsell = ShadowDialog.getLatestDialog();
        assertFalse(AppController.getInstance().isPremium());

        upsell.findViewById(R.id.restore_link).performClick();
        waitFor(() -> AppController.getInstance().isPremium());
        // The stored verify body shows that premium came through the server's verify path.
        assertTrue(requests.containsKey("verify"));
    }
}
