/*
 * Runs the given task's run() on the main thread 100 ms after construction; the instance holds
 * nothing.
 */
package norrotor.src.tartiweb.nuvebluetooth;

import android.os.Handler;
import android.os.Looper;

class Common {

    Common(final BaseTask task) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        }, 100);
    }
}
