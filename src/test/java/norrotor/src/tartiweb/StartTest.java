/*
 * Starts the app under Robolectric and checks its entry screen. With empty preferences the login
 * activity shows its login button. With a logged-in member's preferences already committed, the
 * login activity forwards to the main activity, which is built from that same intent and shows
 * four tabs, the first labelled Ölçüm.
 */
package norrotor.src.tartiweb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import norrotor.src.tartiweb.activity.ActivityLogin;
import norrotor.src.tartiweb.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsLogin() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertNotNull(login.findViewById(R.id.btnLogin_activity_login));
    }

    @Test
    public void loggedInMemberOpensMainWithFourTabs() {
        // The preferences are committed before the login activity is set up, which is the order
        // this check depends on.
        TestSupport.loggedInMember("ayse@example.com").commit();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // Idling the paused main looper runs any work the main activity posted during setup before
        // the tabs are counted.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tabLayout_activity_main);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Ölçüm", tabs.getTabAt(0).getText().toString());
    }
}
