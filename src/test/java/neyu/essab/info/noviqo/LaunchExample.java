package neyu.essab.info.noviqo;

import static neyu.essab.info.noviqo.MainActivityTest.launch;
import static neyu.essab.info.noviqo.MainActivityTest.text;

import android.graphics.drawable.ColorDrawable;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

/** The start: plays the host's part, serving stubs/site and installing the watched app at 2.3.3, then launches the app. */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(Paths.get("stubs/site"));
        try {
            MainActivity activity = launch("2.3.3", true);
            System.out.println("Installed version: " + text(activity, R.id.installedVersion));
            System.out.println("Official version:  " + text(activity, R.id.officialVersion));
            System.out.println("Status:            " + text(activity, R.id.check_text));
            System.out.println("Button:            " + text(activity, R.id.check_button));
            System.out.printf("Background:        #%08X%n",
                    ((ColorDrawable) activity.findViewById(R.id.linear1).getBackground()).getColor());
        } finally {
            server.stop();
        }
    }
}
