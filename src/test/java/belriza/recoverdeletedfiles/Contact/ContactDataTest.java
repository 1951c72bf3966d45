/*
 * Drives the contacts scan screen, ContactData, under Robolectric and checks what it shows and
 * starts: the hop from MainActivity, the banner depending on connectivity, the five-second scan
 * before Show appears, and how Show reaches DeletedContacts with and without a network. Time moves
 * only when idleFor advances the main looper, so each delay is checked just before its deadline
 * and again at it. Started intents are not run; they queue on the application's shadow, and
 * nextStarted takes the oldest one.
 */
package belriza.recoverdeletedfiles.Contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import belriza.recoverdeletedfiles.MainActivity;
import belriza.recoverdeletedfiles.R;
import fm.LoadingDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clearing the active network info makes the app see no connection; each test calls this
     * before building the screen, so the screen starts offline.
     */
    private void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null when nothing more has been started, which the offline test relies on before its
     * one-second delay ends.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startOpensScanScreenWithBannerOnline() {
        // setup() takes MainActivity through create, start and resume, so its startActivity and
        // finish have already happened here.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = nextStarted();
        assertEquals(ContactData.class.getName(), intent.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // Building the screen from MainActivity's own intent starts it exactly as launched.
        ContactData screen = Robolectric.buildActivity(ContactData.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adsize).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scan_icon).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.show).getVisibility());
    }

    @Test
    public void bannerHiddenOffline() {
        goOffline();
        ContactData screen = Robolectric.buildActivity(ContactData.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.adsize).getVisibility());
    }

    @Test
    public void scanRevealsShowAfterFiveSecondsAndBackCloses() {
        ActivityController<ContactData> controller = Robolectric.buildActivity(ContactData.class).setup();
        ContactData screen = controller.get();
        screen.findViewById(R.id.scan_icon).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.scan_icon).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.image_main).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.number_text).getVisibility());

        // 4900 ms and then 100 more put the check on both sides of the 5000 ms mark: Show is still
        // hidden at 4900 and visible at 5000.
        idleFor(4900);
        assertEquals(View.GONE, screen.findViewById(R.id.show).getVisibility());
        idleFor(100);
        assertEquals(View.GONE, screen.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.number_text).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.show).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.check).getVisibility());

        // Pausing and resuming must bring back the main image that the scan hid.
        controller.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.image_main).getVisibility());
        screen.findViewById(R.id.back2).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void showOpensListAtOnceOnlineWhenNoAdLoads() {
        // Online, no ad loads, so the LoadingDialog is created but already closed by the time the
        // click returns, and DeletedContacts has already been started.
        ContactData screen = Robolectric.buildActivity(ContactData.class).setup().get();
        screen.findViewById(R.id.show).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertFalse(dialog.isShowing());
        assertEquals(DeletedContacts.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void showOpensListAfterOneSecondOffline() {
        goOffline();
        ContactData screen = Robolectric.buildActivity(ContactData.class).setup().get();
        screen.findViewById(R.id.show).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog cannot be cancelled, so the user waits out the full second: at 900 ms nothing
        // has started, and at 1000 ms the dialog closes and the list opens.
        assertFalse(shadowOf(dialog).isCancelable());
        idleFor(900);
        assertNull(nextStarted());

        idleFor(100);
        assertFalse(dialog.isShowing());
        assertEquals(DeletedContacts.class.getName(), nextStarted().getComponent().getClassName());
    }
}
