/*
 * Stand-in for the Android system around the app, on top of Robolectric's shadows: on Robolectric
 * startService only records an intent, getRunningServices is empty, jobs never run and no system
 * dialog answers. This host creates and starts the app's services from the intents they are
 * started with and hands later intents to the running instance, keeps the running-service list
 * until a service stops, runs JobScheduler jobs (and has Robolectric fire AlarmManager alarms)
 * when the looper clock reaches them, delivers system broadcasts to the manifest's receivers,
 * answers the system screens the app starts (VPN consent, unknown-sources setting, install
 * confirm) as a user who allows, hands a committed PackageInstaller session's result to its
 * PendingIntent (user action needed, then installed once confirmed), and keeps the main looper
 * turning while background work runs.
 * Every method runs on the main (test) thread. The app's code does not know this class exists.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

public final class AndroidHost {
    /** The system's VPN consent dialog, the activity that VpnService.prepare hands back. */
    public static final ComponentName CONSENT =
            new ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog");
    private static final long STEP_MS = 20;

    public final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication system = shadowOf(app);
    private final ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final Map<String, Integer> startIds = new HashMap<>();
    private final Map<Integer, JobInfo> timedJobs = new HashMap<>();
    private final List<Activity> activities = new ArrayList<>();
    /** Committed install sessions waiting for the user to confirm, by session id. */
    private static final Map<Integer, IntentSender> installs = new HashMap<>();
    /** Whether the VPN consent dialog has been shown (and answered). */
    public boolean consentAsked;

    public AndroidHost() {
        ShadowVpnService.setPrepareResult(new Intent().setComponent(CONSENT));
        ShadowAlarmManager.setAutoSchedule(true);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV has no touch mode
        ShadowProcess.setPid((int) ProcessHandle.current().pid()); // the app's process is this JVM
        installs.clear();
    }

    /** The user consented to the app's VPN earlier: VpnService.prepare answers null. */
    public void grantVpnConsent() {
        ShadowVpnService.setPrepareResult(null);
    }

    /** Starts an activity from its intent, the way a launcher does, to resumed and visible. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        activities.add(activity);
        idle();
        return activity;
    }

    /** The app's launcher activity, found from the manifest as a TV launcher finds it. */
    public <T extends Activity> T launchApp() throws ClassNotFoundException {
        return launch(app.getPackageManager().getLeanbackLaunchIntentForPackage(app.getPackageName()));
    }

    /** A system broadcast (BOOT_COMPLETED, TIME_SET…) to the receivers that take it. */
    public void broadcast(String action) {
        Intent intent = new Intent(action);
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        idle();
    }

    /** The running instance of a service, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls.getName());
        return c == null ? null : (T) c.get();
    }

    /** Runs the main looper until nothing is due now, doing the system's part in between. */
    public void idle() {
        do {
            main.idle();
        } while (pump());
    }

    /** Lets {@code ms} of looper time pass; alarms and jobs fire when their time comes. */
    public void advance(long ms) {
        long end = SystemClock.uptimeMillis() + ms;
        idle();
        long next;
        while ((next = main.getNextScheduledTaskTime().toMillis()) != 0 && next <= end) {
            main.idleFor(Math.max(0, next - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
            idle();
        }
        main.idleFor(Math.max(0, end - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
        idle();
    }

    /**
     * Turns the main looper, with looper time following real time, until background work is done:
     * the coroutine workers idle and nothing new for a while. False if the timeout came first.
     */
    public boolean settle(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        int quiet = 0;
        while (quiet < 15) {
            if (System.currentTimeMillis() > end) return false;
            idle();
            quiet = workersBusy() ? 0 : quiet + 1;
            Thread.sleep(STEP_MS);
            advance(STEP_MS);
        }
        return true;
    }

    private static boolean workersBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("DefaultDispatcher-worker") && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** The system's turn: services, system screens and jobs. True if it did anything. */
    private boolean pump() {
        boolean did = false;
        Intent intent;
        while ((intent = system.getNextStartedService()) != null) {
            startService(intent);
            did = true;
        }
        while ((intent = system.getNextStoppedService()) != null) {
            did |= stopService(intent.getComponent().getClassName());
        }
        for (String name : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) did |= stopService(name);
        }
        did |= answerScreens();
        did |= timeJobs();
        if (did) listRunning();
        return did;
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> c = services.get(name);
        if (c == null) {
            try {
                c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, c);
            startIds.put(name, 0);
        }
        int id = startIds.merge(name, 1, Integer::sum);
        c.withIntent(intent).startCommand(0, id);
    }

    private boolean stopService(String name) {
        ServiceController<? extends Service> c = services.remove(name);
        if (c == null) return false;
        c.destroy();
        return true;
    }

    private void listRunning() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (ServiceController<? extends Service> c : services.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c.get().getClass());
            info.pid = Process.myPid();
            info.uid = Process.myUid();
            info.process = app.getPackageName();
            info.started = true;
            info.foreground = shadowOf(c.get()).getLastForegroundNotification() != null;
            list.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(list);
    }

    /**
     * The system screens the app starts, answered as the user would: the VPN consent dialog (started
     * for result) allows the VPN, the unknown-sources setting allows installs, the install confirm
     * screen installs. Any other started activity stays in Robolectric's list, and so do those after it.
     */
    private boolean answerScreens() {
        boolean did = false;
        ShadowActivity.IntentForResult asked = system.peekNextStartedActivityForResult();
        if (asked != null && !activities.isEmpty() && CONSENT.equals(asked.intent.getComponent())) {
            system.getNextStartedActivityForResult();
            consentAsked = true;
            grantVpnConsent();
            shadowOf(activities.get(activities.size() - 1)).receiveResult(asked.intent, Activity.RESULT_OK, null);
            did = true;
        }
        Intent started;
        while ((started = system.peekNextStartedActivity()) != null) {
            if (CONSENT.equals(started.getComponent()) && consentAsked) {
                // answered above, as started for result
            } else if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(started.getAction())) {
                shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            } else if (PackageInstaller.ACTION_CONFIRM_INSTALL.equals(started.getAction())) {
                IntentSender sender = installs.remove(started.getIntExtra(PackageInstaller.EXTRA_SESSION_ID, -1));
                if (sender != null) InstallSession.report(sender, new Intent().putExtra(PackageInstaller.EXTRA_STATUS,
                        PackageInstaller.STATUS_SUCCESS));
            } else {
                break;
            }
            system.getNextStartedActivity();
            did = true;
        }
        return did;
    }

    /**
     * A committed session: as for any app that is not the installer of record, the system asks the
     * user first, handing the confirm screen's intent to the session's status receiver.
     */
    @Implements(PackageInstaller.Session.class)
    public static class InstallSession extends ShadowPackageInstaller.ShadowSession {
        @Implementation
        @Override
        protected void commit(IntentSender statusReceiver) {
            int id = ReflectionHelpers.getField(this, "sessionId");
            installs.put(id, statusReceiver);
            Intent confirm = new Intent(PackageInstaller.ACTION_CONFIRM_INSTALL)
                    .putExtra(PackageInstaller.EXTRA_SESSION_ID, id);
            report(statusReceiver, new Intent().putExtra(PackageInstaller.EXTRA_SESSION_ID, id)
                    .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                    .putExtra(Intent.EXTRA_INTENT, confirm));
        }

        static void report(IntentSender sender, Intent result) {
            try {
                sender.sendIntent(RuntimeEnvironment.getApplication(), 0, result, null, null);
            } catch (IntentSender.SendIntentException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Puts each newly scheduled job on the main looper at the time it is due. */
    private boolean timeJobs() {
        JobScheduler js = app.getSystemService(JobScheduler.class);
        boolean did = false;
        for (JobInfo job : js.getAllPendingJobs()) {
            if (timedJobs.get(job.getId()) == job) continue;
            timedJobs.put(job.getId(), job);
            handler.postAtTime(() -> runJob(js, job), job,
                    SystemClock.uptimeMillis() + (job.isPeriodic() ? job.getIntervalMillis() : job.getMinLatencyMillis()));
            did = true;
        }
        return did;
    }

    @SuppressWarnings("unchecked")
    private void runJob(JobScheduler js, JobInfo job) {
        if (js.getPendingJob(job.getId()) != job) return; // cancelled or replaced
        JobParameters params = new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(),
                null, 0, false, false, false, null, null, null);
        try {
            ServiceController<? extends JobService> c = Robolectric.buildService(
                    (Class<? extends JobService>) Class.forName(job.getService().getClassName())).create();
            if (!c.get().onStartJob(params)) c.destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (job.isPeriodic()) {
            handler.postAtTime(() -> runJob(js, job), job, SystemClock.uptimeMillis() + job.getIntervalMillis());
        } else {
            js.cancel(job.getId());
        }
    }
}
