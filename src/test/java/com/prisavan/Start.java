/*
 * Runs the app's start-up under Robolectric as one JUnit method and prints each screen, toast and
 * dialog to standard output instead of asserting. After optionally storing a login from system
 * properties, it builds SplashActivity and loops. Each pass advances the Robolectric clock, polls
 * for new toasts, dialogs and started activities, and builds each started activity so the flow
 * continues. The loop ends when no event or new backend request has appeared for SETTLE_MS of real
 * time, or after MAX_MS in all. If the last activity built is a MainActivity, its bar titles and
 * shown fragment are printed.
 */
package com.prisavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.prisavan.activities.MainActivity;
import com.prisavan.loginandregister.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Start command: runs the app's start-up under Robolectric against the backend stand-in and prints
 * what a user would see. Not a test (surefire does not pick the name up): run it with
 * <pre>
 * mvn -q test -Dtest=Start [-Dstart.user=zhangsan -Dstart.password=123456] [-Dbackend.data=FILE]
 * </pre>
 * With a user and password the remembered login is stored (encrypted as the app stores it) before
 * SplashActivity starts; without them no login is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Real-time quiet period after which the flow counts as settled. */
    private static final long SETTLE_MS = 3000;
    /**
     * Real-time cap on the whole loop, so a flow that keeps producing events still ends.
     */
    private static final long MAX_MS = 60000;

    /**
     * Activities built so far, in build order; each is polled for intents it started, and the last
     * is reported as where the flow settled.
     */
    private final List<Activity> activities = new ArrayList<>();
    private final Gson gson = new Gson();
    /**
     * Toast count already printed, compared with the shown count to spot new toasts.
     */
    private int toasts;
    /**
     * Last dialog printed, so the same showing dialog is not printed on every poll.
     */
    private Dialog dialog;

    @Test
    public void start() {
        BackendServer backend = TestSupport.backend();
        System.out.println("[start] backend stand-in on 127.0.0.1:" + BackendServer.PORT + ", data " + BackendServer.dataFile());
        // An empty user means no stored login; the password defaults to empty.
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            TestSupport.storeLogin(user, System.getProperty("start.password", ""));
            System.out.println("[start] stored login: " + user);
        } else {
            System.out.println("[start] no stored login");
        }

        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // The first screen is printed before it is built, like every screen found later.
        printScreen(SplashActivity.class.getName(), launch);
        activities.add(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());

        long start = System.currentTimeMillis();
        long lastEvent = start;
        // Backend requests seen so far; a change counts as an event even when nothing appears on
        // screen.
        int requests = 0;
        while (System.currentTimeMillis() - lastEvent < SETTLE_MS && System.currentTimeMillis() - start < MAX_MS) {
            // Delayed messages (the 3 s client-info timeout, the ad page's delay) need the clock
            // advanced; the splash's 1 s worker thread and the network need real time.
            TestSupport.idleFor(100);
            boolean event = pollEvents();
            if (backend.paths().size() != requests) {
                requests = backend.paths().size();
                event = true;
            }
            if (event) {
                lastEvent = System.currentTimeMillis();
            }
            // A short real sleep lets network and worker threads run between polls.
            sleep(10);
        }

        Activity last = activities.get(activities.size() - 1);
        System.out.println("[start] settled on " + last.getClass().getName());
        if (last instanceof MainActivity) {
            printMain((MainActivity) last);
        }
    }

    /** Prints new toasts and dialogs and builds every activity started since the last poll. */
    private boolean pollEvents() {
        boolean event = false;
        // Only the latest toast's text is printed, so several toasts between polls print as one
        // line.
        if (ShadowToast.shownToastCount() != toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            event = true;
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            View decor = latest.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(decor, texts);
            System.out.println("[dialog] " + latest.getClass().getName() + " " + texts);
            event = true;
        }
        // An index loop, because activities built here are appended and polled in the same pass; a
        // for-each over the ArrayList would throw ConcurrentModificationException.
        for (int i = 0; i < activities.size(); i++) {
            // One started intent per activity per pass; further ones are taken in later polls.
            Intent next = shadowOf(activities.get(i)).getNextStartedActivity();
            // Intents without a component are skipped without being printed.
            if (next == null || next.getComponent() == null) {
                continue;
            }
            event = true;
            String name = next.getComponent().getClassName();
            printScreen(name, next);
            try {
                Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(cls, next).setup().get());
            } catch (Exception e) {
                // A failed build is printed and polling goes on with the other activities.
                System.out.println("[screen] cannot start " + name + ": " + e);
            }
        }
        return event;
    }

    private void printScreen(String name, Intent intent) {
        StringBuilder sb = new StringBuilder();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(key).append('=');
                // Null and simple values print as text; anything else, such as a serializable
                // bean, is printed as Gson JSON.
                sb.append(value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                        ? String.valueOf(value) : gson.toJson(value));
            }
        }
        System.out.println("[screen] " + name + " {" + sb + "}");
    }

    private void printMain(MainActivity main) {
        View bar = main.findViewById(R.id.mainbar_rv);
        List<String> titles = new ArrayList<>();
        collectTexts(bar, titles);
        System.out.println("[main] bar: " + String.join(" ", titles));
        // Looks up the fragment in the main content container; none is printed when it is empty.
        Fragment shown = ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content_fl);
        System.out.println("[main] fragment: " + (shown == null ? "none" : shown.getClass().getName()));
    }

    private static void collectTexts(View view, List<String> out) {
        if (view == null) {
            return;
        }
        // Visibility is checked only on the view itself, so text inside a hidden parent group is
        // still collected.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so it is not lost.
            Thread.currentThread().interrupt();
        }
    }
}
