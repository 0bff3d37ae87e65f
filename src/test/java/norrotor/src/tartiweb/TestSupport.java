package norrotor.src.tartiweb;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: preferences of a logged-in member, and waiting on work that mixes the
 * paused main looper with real threads (HTTP calls, Bluetooth command threads).
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * The preferences MMember.saveDatas leaves for a logged-in member.
     */
    public static SharedPreferences.Editor loggedInMember(String email) {
        return preferences().edit().putBoolean("client_logged_in", true).putInt("client_id", 1)
                .putString("client_name", "Ayşe Yılmaz").putString("client_email", email)
                .putString("client_birth_date", "1990-05-14").putInt("client_gender", 0)
                .putFloat("client_height", 165f).putInt("client_body_type", 0)
                .putString("client_phone", "5321234567").putFloat("client_tare", 0f);
    }

    /**
     * Runs the main looper in steps of 50 ms of its clock while real time passes, until the
     * condition holds. Fails after timeoutMillis of real time.
     */
    public static void runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + timeoutMillis + " ms");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
