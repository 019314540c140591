package start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android2014.AppTestSupport;
import com.android2014.component.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here: the YouTube server stand-in on this machine, the settings pointed at it,
 * then HostActivity in Robolectric with one of its videos (-Dvideo=, default v01), as a phone or
 * with -Dtablet=true as a landscape tablet, signed out or with -DsignedIn=true signed in. Once the
 * loads finish it prints the texts that the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestSupport {

    @Test
    public void run() throws Exception {
        // Set before the activity is built, so the activity is created with the tablet layout.
        if (Boolean.getBoolean("tablet")) {
            RuntimeEnvironment.setQualifiers("sw720dp-w1280dp-h800dp-land");
        }
        if (Boolean.getBoolean("signedIn")) {
            signIn();
        }
        HostActivity activity = startApp(System.getProperty("video", "v01")).get();
        // A fixed wait of about two seconds, in 20 ms steps, for the background loads to post
        // their results; nothing checks that they did.
        for (int i = 0; i < 100; i++) {
            idle();
            Thread.sleep(20);
        }
        System.out.println("=== The screen shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view hides its whole subtree, so nothing below it is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
