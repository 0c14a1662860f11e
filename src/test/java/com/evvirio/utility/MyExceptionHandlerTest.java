/*
 * Checks the crash handler the dashboard installs as the default uncaught exception handler. It
 * logs the error, schedules an alarm that reopens SplashActivity, finishes the dashboard and exits
 * with status 2. A SecurityManager that records the exit status and throws lets the JVM survive
 * System.exit, and it is restored afterwards.
 */
package com.evvirio.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.util.Log;

import com.evvirio.SplashActivity;
import com.evvirio.TestBackend;
import com.evvirio.dashboard.DashboardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyExceptionHandlerTest {

    @After
    public void tearDown() {
        TestBackend.tearDown();
    }

    @Test
    public void uncaughtExceptionOnDashboardLogsSchedulesSplashAndExits() {
        DashboardActivity dashboard = TestBackend.dashboard("crash-device");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertNotNull("the dashboard sets no crash handler", handler);
        RuntimeException crash = new RuntimeException("boom");
        // A one-element array lets the anonymous SecurityManager store the status it sees.
        int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // With empty permission checks every other operation goes on as usual; only exit is
            // intercepted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing here stops the exit and unwinds out of the handler into the catch
                // below.
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            handler.uncaughtException(Thread.currentThread(), crash);
            // Getting here means the handler returned without calling System.exit.
            fail("the handler returned without exiting");
        } catch (SecurityException expected) {
            assertEquals(2, exitStatus[0]);
        } finally {
            System.setSecurityManager(previous);
        }

        // The log tag carries the line number of the crash's first stack frame, which here is the
        // line in this test that created the exception.
        String tag = "RESTART AT :" + crash.getStackTrace()[0].getLineNumber();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log ->
                log.type == Log.ERROR && tag.equals(log.tag) && "boom".equals(log.msg)));
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        // The restart is the next alarm the shadow AlarmManager holds; its PendingIntent must
        // launch SplashActivity as an activity.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull("no alarm scheduled", alarm);
        PendingIntent restart = alarm.operation;
        assertTrue(shadowOf(restart).isActivityIntent());
        assertEquals(SplashActivity.class.getName(), shadowOf(restart).getSavedIntent().getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
    }
}
