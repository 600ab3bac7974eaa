/*
 * Starts the HTTPS server over the stubs/site folder, launches MainActivity online with the
 * watched package at 2.3.3, and prints what the screen ends up showing: both versions, status,
 * button label and background colour. The server is stopped in finally so its port is freed even
 * when launch throws.
 */
package neyu.essab.info.noviqo;

import static neyu.essab.info.noviqo.MainActivityTest.launch;
import static neyu.essab.info.noviqo.MainActivityTest.text;

import android.graphics.drawable.ColorDrawable;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The start: plays the host's part (serves stubs/site, installs the watched app at 2.3.3) and launches the app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(Paths.get("stubs/site"));
        try {
            MainActivity activity = launch("2.3.3", true);
            // %08X prints the background as eight hex digits in ARGB order, alpha first.
            System.out.printf("Installed version: %s%nOfficial version: %s%nStatus: %s%nButton: %s%nBackground: #%08X%n",
                    text(activity, R.id.installedVersion), text(activity, R.id.officialVersion),
                    text(activity, R.id.check_text), text(activity, R.id.check_button),
                    ((ColorDrawable) activity.findViewById(R.id.linear1).getBackground()).getColor());
        } finally {
            server.stop();
        }
    }
}
