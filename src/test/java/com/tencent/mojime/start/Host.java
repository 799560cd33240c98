/*
 * Runs the program's activities and services one after another under Robolectric, against loopback
 * servers. The constructor starts eight servers and rewrites every static String address of
 * AddressUtil, and the stat report URL, to point at them, so it must run before the program reads
 * those addresses. run starts one intent, then startNext keeps draining the services and
 * activities the program asks for. start and drawDialog hand each visible screen to draw, which
 * numbers it and may write a PNG. settle and awaitReport let workers and the main looper catch up,
 * and stop shuts every server.
 */
package com.tencent.mojime.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Choreographer;
import android.view.View;

import com.tencent.stat.StatConfig;
import com.tencent.zebra.util.AddressUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import loopback.CountryServer;
import loopback.FileServer;
import loopback.LoopbackServer;
import loopback.PushServer;
import loopback.ReportServer;
import loopback.StoreServer;
import loopback.UpdateServer;
import loopback.WatermarkDbServer;
import loopback.XmlServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of running the program under Robolectric, as Android does it: the servers the
 * code talks to are loopback servers that every address of AddressUtil and the stat SDK's report
 * address point at; the launcher intent goes to the launcher activity of the manifest (Robolectric
 * has already made the Application the manifest names); every activity and service the program
 * starts is started in turn, and each screen shown can be drawn into a PNG. Nothing of the program
 * is done here.
 */
public class Host {
    /**
     * One loopback server per group of addresses: serverFor decides which AddressUtil field goes
     * to which, and every field it does not name goes to fileServer.
     */
    public final XmlServer xmlServer;
    public final PushServer pushServer;
    public final UpdateServer updateServer;
    public final CountryServer countryServer;
    public final WatermarkDbServer watermarkDbServer;
    public final ReportServer reportServer;
    public final FileServer fileServer;
    /** The sticker store, with the pack of the test resources (store/1003). */
    public final StoreServer storeServer;
    /** The activities started, in order, and the services. */
    public final List<Activity> activities = new ArrayList<Activity>();
    public final List<Service> services = new ArrayList<Service>();
    /** The intents the program handed to the system for outside apps (browser, launcher...). */
    public final List<Intent> leftToSystem = new ArrayList<Intent>();
    /**
     * The folder for PNGs, or null to only print the screen lines.
     */
    private final File screenshots;
    /**
     * Dialogs already drawn, so a dialog still up at both drawDialog calls of start is drawn only
     * once.
     */
    private final List<Dialog> drawnDialogs = new ArrayList<Dialog>();
    /**
     * Count of screens reported so far. It grows even when no PNG is written, so file numbers
     * always match the printed lines.
     */
    private int screens;

    /** The device's back camera, for the camera screens. */
    public static void addBackCamera() {
        // Registered as camera id 0, so code that asks for camera 0 or for a back-facing camera
        // finds this one.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The device's GPS, on, has a fix at latitude, longitude now. */
    public static void simulateFix(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the location is sent, and the location carries the
        // current time, so code that checks its age sees a fresh one.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * The device's JPEG of a shot: Robolectric's camera keeps the callbacks of takePicture, and the
     * JPEG goes to the one for JPEG data.
     */
    public static void deliverJpeg(Camera camera, byte[] jpeg) throws ReflectiveOperationException {
        // Reads Camera's private field by reflection. takePicture must already have been called
        // with a JPEG callback, or the field holds nothing to call.
        Field callback = Camera.class.getDeclaredField("mJpegCallback");
        callback.setAccessible(true);
        ((Camera.PictureCallback) callback.get(camera)).onPictureTaken(jpeg, camera);
    }

    /** Starts the servers; screens are drawn into screenshotFolder, or nowhere when it is null. */
    public Host(File screenshotFolder) throws IOException, IllegalAccessException, URISyntaxException {
        xmlServer = new XmlServer();
        pushServer = new PushServer();
        updateServer = new UpdateServer();
        countryServer = new CountryServer();
        watermarkDbServer = new WatermarkDbServer();
        reportServer = new ReportServer();
        fileServer = new FileServer();
        storeServer = new StoreServer();
        // The store gets one pack, id 1003, from the test resource folder store/1003. toURI turns
        // the resource URL into a File, so the folder must be on the classpath as a plain
        // directory.
        storeServer.addPack(true, 1003, new File(Host.class.getResource("/store/1003").toURI()));
        screenshots = screenshotFolder;
        // A null folder skips both the mkdirs here and all PNG writing in draw.
        if (screenshots != null) {
            screenshots.mkdirs();
        }
        // getFields sees only public fields. Each static String field keeps the path of its URL
        // but takes the chosen server's url() in front of it, so a value with path /a/b.php
        // becomes server.url() + "/a/b.php"; any query or fragment of the old value is dropped.
        for (Field field : AddressUtil.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String path = new URL((String) field.get(null)).getPath();
                field.set(null, serverFor(field.getName()).url() + path);
            }
        }
        // The stat SDK reports to reportServer under /stat.
        StatConfig.setReportUrl(reportServer.url() + "/stat");
    }

    /**
     * Frames come as the clock moves on, not at every idle, so a looping animation (CameraActivity's
     * first-run guide) doesn't keep the looper busy for ever. The main thread's display receiver is
     * made first, so its frames aren't taken by a worker thread's (CameraActivity's splash thread).
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
        Choreographer.getInstance();
    }

    /**
     * Chooses a server by AddressUtil field name. Exact names are tried first, then any name
     * ending in REPORT_URL or containing REPORT_UP or REPORT_DOWN, then STORE_URL. Every other
     * field, including any added later, lands on fileServer.
     */
    private LoopbackServer serverFor(String address) {
        if (address.equals("FEEDBACK_URL") || address.equals("PUSH_URL")) {
            return xmlServer;
        } else if (address.equals("ANDROID_PUSH_URL")) {
            return pushServer;
        } else if (address.equals("CONFIGURATION_URL") || address.equals("UPDATE_URL")) {
            return updateServer;
        } else if (address.equals("IP_COUNTRY_URL")) {
            return countryServer;
        } else if (address.equals("JCE_COMMON_URL")) {
            return watermarkDbServer;
        } else if (address.endsWith("REPORT_URL") || address.contains("REPORT_UP") || address.contains("REPORT_DOWN")) {
            return reportServer;
        } else if (address.equals("STORE_URL")) {
            return storeServer;
        }
        return fileServer;
    }

    /**
     * Stops the same eight servers the constructor made. A server added as a field must also be
     * added to this array, or it is never stopped.
     */
    public void stop() {
        for (LoopbackServer server : new LoopbackServer[] {xmlServer, pushServer, updateServer, countryServer,
                watermarkDbServer, reportServer, fileServer, storeServer}) {
            server.stop();
        }
    }

    /** The launcher intent, sent to the activity the manifest declares for it. */
    public Intent launcherIntent() {
        Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // setPackage limits the match to this package's own intent filters, so only its launcher
        // activity can be found.
        ResolveInfo launcher = application.getPackageManager().resolveActivity(intent, 0);
        if (launcher == null) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        // NEW_TASK is added because a launcher starts the activity from outside any activity.
        return intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /**
     * Starts the activity of the intent, then each activity and service the program goes on to
     * start, until it starts no more. Returns the last activity started.
     */
    public Activity run(Intent intent) throws Exception {
        // If the program starts nothing after the first activity, that first one is returned.
        Activity activity = start(intent);
        Activity last = activity;
        // Each round settles first, so the loop ends only once the program has had time to ask for
        // another activity and has asked for none.
        while ((activity = startNext()) != null) {
            last = activity;
        }
        return last;
    }

    /** Starts what the program asked for last, if anything: services first, then an activity. */
    public Activity startNext() throws Exception {
        // Settling first lets requests made while the previous screen started reach the queues.
        settle();
        Application application = RuntimeEnvironment.getApplication();
        Intent service;
        // All queued services are started before any activity. Each gets startId 1, 2, 3... from
        // its place in services, and the settle after each lets its work queue more requests.
        while ((service = shadowOf(application).getNextStartedService()) != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(type, service).create().startCommand(0, services.size() + 1).get());
            settle();
        }
        Intent next;
        // Explicit intents are started as they are. An implicit one is resolved; if nothing
        // answers, or the answer is another package, it goes to leftToSystem and the next queued
        // intent is tried.
        while ((next = shadowOf(application).getNextStartedActivity()) != null) {
            ComponentName component = next.getComponent();
            if (component == null) {
                ResolveInfo resolved = application.getPackageManager().resolveActivity(next, 0);
                if (resolved == null || !resolved.activityInfo.packageName.equals(application.getPackageName())) {
                    leftToSystem.add(next);
                    continue;
                }
                component = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
            // Only the first in-package activity is started per call, and the rest stay queued for
            // the next startNext. The copy carries the resolved component so start can load its
            // class.
            return start(new Intent(next).setComponent(component));
        }
        return null;
    }

    /** Creates, starts and resumes the activity of an intent as the system does, and draws it. */
    public Activity start(Intent intent) throws Exception {
        // The intent must name a component whose class is an Activity on this classpath, or
        // forName or asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        // An activity that finished during its own setup is listed but never drawn.
        if (activity.isFinishing()) {
            System.out.println("passed through: " + activity.getClass().getSimpleName() + " (finished without showing)");
            return activity;
        }
        // A dialog shown during setup is drawn before settle can dismiss it. The second check,
        // after the screen is drawn, catches a dialog that settle brought up.
        drawDialog(activity);
        settle();
        draw(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
        drawDialog(activity);
        return activity;
    }

    /** Draws the dialog shown last (a splash, an alert), once, if it is still up. */
    private void drawDialog(Activity activity) throws IOException {
        // a frame's time, so a dialog just shown is laid out
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        // Only the latest dialog is looked at, so of two dialogs shown between checks only the
        // newer is drawn.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !drawnDialogs.contains(dialog)) {
            drawnDialogs.add(dialog);
            draw(dialog.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-dialog");
        }
    }

    /** Runs what the main thread has due within the next three seconds, and lets workers answer. */
    public void settle() throws InterruptedException {
        // Ten rounds move the main looper's clock 300 ms each, 3 s in all, with 50 ms of real
        // sleep between them, 500 ms in all, for workers to post their results back. The final
        // idle runs whatever is due now without moving the clock.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settles until the JCE server has been sent the report opl1/opl2, and returns it (null if it never comes). */
    public Map<String, String> awaitReport(int opl1, int opl2) throws InterruptedException {
        // Up to 20 settles, about 60 s of looper time and at least 10 s of real time, before
        // giving up with null.
        for (int i = 0; i < 20; i++) {
            settle();
            synchronized (watermarkDbServer) {
                for (Map<String, String> report : watermarkDbServer.reports) {
                    // The match compares text, so opl1 3 matches a report whose opl1 is "3" but
                    // not one whose opl1 is "03".
                    if (String.valueOf(opl1).equals(report.get("opl1")) && String.valueOf(opl2).equals(report.get("opl2"))) {
                        return report;
                    }
                }
            }
        }
        return null;
    }

    private void draw(View view, String name) throws IOException {
        // Screens are numbered from 1 in the order they are shown.
        screens++;
        String line = "screen " + screens + ": " + name;
        // A view not yet laid out, with width or height 0, can't back a bitmap, so it is only
        // printed.
        if (screenshots != null && view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Two-digit numbering keeps files sorted up to 99: screen 3 of CameraActivity becomes
            // 03-CameraActivity.png, while screen 100 would become 100-CameraActivity.png.
            File file = new File(screenshots, String.format("%02d-%s.png", screens, name));
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 does not change the bytes, but the call
            // still needs one.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            line += " -> " + file.getPath();
        }
        System.out.println(line);
    }
}
