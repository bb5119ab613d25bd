/*
 * Drives the app inside Robolectric as a phone would. It launches the manifest's launcher
 * activity, reads one typed command per line from standard input, and carries each out. It then
 * waits until the printed screen stops changing and no network fetch is running, and prints the
 * screen. The stack list of Screen objects holds what is showing. start, remove and follow keep
 * that list and the activity lifecycles in step with the activities and services the app asked
 * Robolectric's shadow application for. Views are addressed by their id names, or by a named
 * holder and an index, and find, click and type act on them. While settling, step advances the
 * main looper by the real time passed and redraws the top activity.
 */
package phonehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.jpush.android.api.JPushInterface;

/**
 * Stands in for the phone's screen and touch, which Robolectric (the app's host here) lacks. PhoneHost runs this
 * as a Robolectric session: it launches the manifest's launcher activity with the app's own Application, reads
 * typed commands from standard input, one a line, and prints the screen after each. It does only what a person
 * does with a phone (tap, type, pick a list row, press back, pull to refresh, open a pushed notification, open a
 * screen by its name as am start does, answer the device's own pickers and permission questions, hold a GPS fix,
 * wait) and, like the phone, keeps the activity stack, runs started services, hands
 * results back, and lets the clock run and network replies arrive before it prints. It knows no particular screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneSession {

    static final String HELP = "commands: tap <id> [row] | type <id> <text> | item <id> <row> | long <id> [row]"
            + " | push <source> <title> [url] | pull <id> | start <Class> [name[:int|:long]=value ...]"
            + " | back | button <text> | shot <file.png> | pick <image file> | allow | deny"
            + " | band <MAC> | notify <hex bytes> | call <number> | sms <number> <text> | link <url>"
            + " | gps <lat> <lon> [speed m/s] | wait <seconds> | launch | quit";

    /** Threads running one of these are fetching something from the network for the app. */
    private static final List<String> NETWORK_TASKS = Arrays.asList("com.loopj.android.http.AsyncHttpRequest",
            "com.nostra13.universalimageloader.core.LoadAndDisplayImageTask");
    private static final long QUIET_MS = 300;
    private static final long MAX_SETTLE_MS = 15000;
    private static final int MAX_ROWS = 100;
    /** An extra for start: name=value (a String), name:int=value or name:long=value. */
    private static final Pattern EXTRA = Pattern.compile("(\\w+)(?::(int|long))?=(.*)");

    /** One screen of the stack: an activity of the app, or (activity null) another app's screen, e.g. the gallery. */
    private static final class Screen {
        ActivityController<? extends Activity> activity;
        Intent intent;
        int requestCode;
        Screen caller;
        boolean stopped;
        int resultCode = Activity.RESULT_CANCELED;
        Intent resultData;
        boolean answered;

        Activity get() {
            return activity.get();
        }
    }

    /** A typed command the host cannot read. */
    private static final class Typo extends RuntimeException {
        Typo(String message) {
            super(message);
        }
    }

    /** A view found for a command; row and list are set when it sits in a list row. */
    private static final class Target {
        View view;
        AdapterView<?> list;
        int row = -1;
        View rowView;
    }

    private Application app;
    private final List<Screen> stack = new ArrayList<Screen>();
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private int startId;
    private int toastsSeen;
    private long clockSynced;
    private PhoneDevices devices;
    private Bitmap frame;

    @Test
    public void session() throws Exception {
        app = RuntimeEnvironment.getApplication();
        clockSynced = System.currentTimeMillis();
        // The framework's wall clock (Robolectric's starts in 1970) shows the phone's date, as the app's code sees it.
        SystemClock.setCurrentTimeMillis(clockSynced);
        devices = new PhoneDevices(app);
        System.out.println("app " + app.getClass().getName() + "; " + HELP);
        run("launch");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            System.out.println("> " + line);
            run(line);
        }
    }

    private void run(String line) {
        try {
            String note = command(line);
            if (note != null) {
                System.out.println("(" + note + ")");
            }
            settle();
        } catch (Typo e) {
            System.out.println("(" + e.getMessage() + "; " + HELP + ")");
        } catch (Throwable t) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            System.out.println("!! the app crashed (a phone would close it):");
            for (String frame : trace.toString().split("\n")) {
                if (!frame.matches(".*\\b(phonehost|org\\.junit|org\\.robolectric\\.internal|jdk\\.internal|java\\.util\\.concurrent"
                        + "|java\\.lang\\.Thread)\\..*")) {
                    System.out.println("!! " + frame);
                }
            }
        }
        System.out.print(render(true));
        System.out.flush();
    }

    /** Does one typed command; returns a note for the person when it could not be done. */
    private String command(String line) throws Exception {
        String[] w = line.split("\\s+");
        String cmd = w[0];
        Screen top = top();
        Activity activity = top != null && top.activity != null ? top.get() : null;
        if (cmd.equals("launch")) {
            if (!stack.isEmpty()) {
                return "the app is open already";
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                return "the manifest names no launcher activity";
            }
            start(launch, -1);
            return null;
        }
        if (cmd.equals("wait") && w.length == 2) {
            long until = System.currentTimeMillis() + (long) (number(w[1]) * 1000);
            while (System.currentTimeMillis() < until) {
                step();
                Thread.sleep(50);
            }
            return null;
        }
        if (cmd.equals("gps") && (w.length == 3 || w.length == 4)) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(number(w[1]));
            fix.setLongitude(number(w[2]));
            if (w.length == 4) {
                fix.setSpeed((float) number(w[3]));
            }
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            return null;
        }
        if (cmd.equals("band") && w.length == 2) {
            return devices.band(w[1]);
        }
        if (cmd.equals("notify") && w.length >= 2) {
            byte[] sent = PhoneDevices.bytes(Arrays.asList(w).subList(1, w.length));
            return sent == null ? "notify takes hex bytes, e.g. notify 03" : devices.send(sent);
        }
        if (cmd.equals("call") && w.length == 2) {
            devices.call(activities(), w[1]);
            return null;
        }
        if (cmd.equals("sms") && w.length >= 3) {
            devices.sms(w[1], after(line, 2));
            return null;
        }
        if (cmd.equals("link") && w.length == 2) {
            return activity == null ? "no page is showing" : devices.link(windows(activity), w[1]);
        }
        if (top == null) {
            return "the app is closed; launch opens it";
        }
        if (cmd.equals("back")) {
            if (asksPermissions(top.intent)) {
                answerPermissions(top, false);
            } else if (activity == null) {
                answer(top, Activity.RESULT_CANCELED, null);
            } else {
                List<View> windows = windows(activity);
                View window = windows.get(windows.size() - 1);
                long now = SystemClock.uptimeMillis();
                window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
                window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
            }
            return null;
        }
        if (cmd.equals("pick") && w.length >= 2) {
            File file = new File(after(line, 1)).getAbsoluteFile();
            if (activity != null || !asksForPicture(top.intent)) {
                return "nothing is asking for a picture";
            }
            if (!file.isFile()) {
                return "no file " + file;
            }
            Uri output = top.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(top.intent.getAction())) {
                if (output != null) {
                    copy(file, app.getContentResolver().openOutputStream(output));
                }
                // An image capture answers RESULT_OK with null data, after copying the file into
                // EXTRA_OUTPUT when one was given. Without EXTRA_OUTPUT the caller therefore gets
                // nothing. A phone's camera would return a small bitmap in the data's extras in
                // that case.
                answer(top, Activity.RESULT_OK, null);
            } else {
                answer(top, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            }
            return null;
        }
        if (cmd.equals("allow") || cmd.equals("deny")) {
            if (!asksPermissions(top.intent)) {
                return "nothing asks for a permission";
            }
            answerPermissions(top, cmd.equals("allow"));
            return null;
        }
        if (activity == null) {
            return "the device is showing another screen; back returns to the app";
        }
        if (cmd.equals("button") && w.length >= 2) {
            String text = after(line, 1);
            List<View> windows = windows(activity);
            for (int i = windows.size() - 1; i >= 0; i--) {
                Target target = findText(windows.get(i), text, false);
                if (target != null) {
                    return click(target);
                }
            }
            return "no button \"" + text + "\" showing";
        }
        if (cmd.equals("shot") && w.length >= 2) {
            shot(activity, new File(after(line, 1)).getAbsoluteFile());
            return null;
        }
        if (cmd.equals("push") && (w.length == 3 || w.length == 4)) {
            JSONObject extras = new JSONObject(true);
            extras.put("source", w[1]);
            if (w.length == 4) {
                extras.put("url", w[3]);
            }
            JPushInterface.openNotification(app, w[2], w[2], extras.toJSONString());
            return null;
        }
        if (cmd.equals("pull") && w.length == 2) {
            Target target = find(activity, w[1], -1, false);
            if (target == null) {
                return "no view " + w[1] + " on the screen";
            }
            pull(target.view);
            return null;
        }
        if (cmd.equals("start") && w.length >= 2) {
            return open(w);
        }
        if (w.length < 2) {
            return HELP;
        }
        if (cmd.equals("item") && w.length != 3) {
            return HELP;
        }
        boolean listCommand = cmd.equals("item") || cmd.equals("long") && w.length == 3;
        int row = w.length == 3 && (cmd.equals("tap") || listCommand) ? (int) number(w[2]) : -1;
        Target target = find(activity, w[1], row, listCommand);
        if (target == null) {
            return "no view " + w[1] + (row >= 0 ? " in row " + row : "") + " on the screen";
        }
        if (cmd.equals("tap") && w.length <= 3) {
            return click(target);
        } else if (cmd.equals("type")) {
            return type(target.view, after(line, 2));
        } else if (cmd.equals("item") && row >= 0) {
            AdapterView<?> list = (AdapterView<?>) target.view;
            if (list instanceof AbsSpinner) {
                // A spinner's row is selected directly here, without opening its dropdown as a tap
                // on a phone would.
                list.setSelection(row);
            } else {
                list.performItemClick(target.rowView, row, list.getItemIdAtPosition(row));
            }
        } else if (cmd.equals("long")) {
            if (target.list == null) {
                target.view.performLongClick();
            } else if (target.list.getOnItemLongClickListener() != null) {
                // The item long-click listener is called directly and its return value is ignored.
                // AbsListView on a phone would show the row's context menu when that listener
                // returns false.
                target.list.getOnItemLongClickListener().onItemLongClick(target.list, target.rowView, row,
                        target.list.getItemIdAtPosition(row));
            } else {
                target.rowView.performLongClick();
            }
        } else {
            return HELP;
        }
        return null;
    }

    private static double number(String word) {
        try {
            return Double.parseDouble(word);
        } catch (NumberFormatException e) {
            throw new Typo("not a number: " + word);
        }
    }

    /** The line after its first words, as typed. */
    private static String after(String line, int words) {
        String rest = line;
        for (int i = 0; i < words; i++) {
            rest = rest.replaceFirst("^\\S+\\s?", "");
        }
        return rest;
    }

    // ---- the activity stack, as the phone keeps it

    private Screen top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Opens what an intent asks for: an activity of the app, or another app's screen. */
    private void start(Intent intent, int requestCode) {
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info != null && app.getPackageName().equals(info.activityInfo.packageName)) {
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        Class<? extends Activity> type = null;
        int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        if (component != null && app.getPackageName().equals(component.getPackageName())) {
            try {
                type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                launchMode = pm.getActivityInfo(component, 0).launchMode;
            } catch (ClassNotFoundException e) {
                System.out.println("(the app has no activity " + component.getClassName() + ")");
                return;
            } catch (PackageManager.NameNotFoundException e) {
                // not in the manifest: a plain activity
            }
        }
        int flags = intent.getFlags();
        Screen old = null;
        for (Screen s : stack) {
            if (type != null && s.activity != null && s.get().getClass() == type && !s.get().isFinishing()) {
                old = s;
            }
        }
        // Every screen shares this one stack, and task affinities are ignored.
        // FLAG_ACTIVITY_NEW_TASK alone changes nothing here, where Android would keep separate
        // tasks. Only NEW_TASK together with CLEAR_TASK empties the stack.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (Screen s : stack) {
                finish(s);
            }
            old = null;
        }
        // singleInstance is handled exactly like singleTask here. The activity stays in the shared
        // stack instead of in a task of its own as on Android.
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        if (old != null && (clearTop || singleTop && old == top())) {
            for (int i = stack.indexOf(old) + 1; i < stack.size(); i++) {
                finish(stack.get(i));
            }
            if (singleTop) {
                while (top() != old) {
                    remove(top());
                }
                old.activity.newIntent(intent);
                return;
            }
            finish(old);
        }
        Screen below = top();
        Screen screen = new Screen();
        screen.intent = intent;
        screen.requestCode = requestCode;
        screen.caller = below;
        if (below != null && below.activity != null && !below.stopped) {
            below.activity.pause();
        }
        stack.add(screen);
        // A screen resolved to another app gets no activity. It stays a placeholder until pick,
        // allow, deny or back answers it, where a phone would open that other app.
        if (type != null) {
            screen.activity = Robolectric.buildActivity(type, intent).setup();
        }
        if (below != null && below.activity != null && !below.stopped) {
            below.activity.stop();
            below.stopped = true;
        }
    }

    private static void finish(Screen s) {
        if (s.activity != null) {
            s.get().finish();
        } else {
            s.answered = true;
        }
    }

    /** Another app's screen gives its answer and closes. */
    private void answer(Screen s, int resultCode, Intent data) {
        s.resultCode = resultCode;
        s.resultData = data;
        remove(s);
    }

    /** Takes a finished screen off the stack, hands its result back and shows the one below. */
    private void remove(Screen s) {
        boolean wasTop = s == top();
        if (wasTop && s.activity != null) {
            s.activity.pause();
        }
        stack.remove(s);
        Screen now = top();
        boolean restart = wasTop && now != null && now.activity != null && now.stopped;
        if (restart) {
            now.activity.restart();
            now.stopped = false;
        }
        if (s.requestCode >= 0 && s.caller != null && stack.contains(s.caller) && s.caller.activity != null) {
            int code = s.resultCode;
            Intent data = s.resultData;
            if (s.activity != null) {
                code = shadowOf(s.get()).getResultCode();
                data = shadowOf(s.get()).getResultIntent();
            }
            shadowOf(s.caller.get()).receiveResult(s.intent, code, data);
        }
        if (restart) {
            now.activity.resume().topActivityResumed(true);
        }
        if (s.activity != null) {
            if (!s.stopped) {
                s.activity.stop();
            }
            s.activity.destroy();
        }
    }

    /**
     * Opens a screen of the app by its class name, as am start -n does on a phone, with name=value extras (a
     * String, or with :int or :long that type); a Fragment shows alone in a plain activity, the values as its
     * arguments.
     */
    private String open(String[] w) throws Exception {
        Class<?> type = appClass(w[1]);
        if (type == null) {
            return "the app has no class " + w[1];
        }
        Bundle extras = new Bundle();
        for (int i = 2; i < w.length; i++) {
            Matcher m = EXTRA.matcher(w[i]);
            if (!m.matches()) {
                throw new Typo("not name=value: " + w[i]);
            }
            if (m.group(2) == null) {
                extras.putString(m.group(1), m.group(3));
            } else if (m.group(2).equals("int")) {
                extras.putInt(m.group(1), (int) number(m.group(3)));
            } else {
                extras.putLong(m.group(1), (long) number(m.group(3)));
            }
        }
        if (Activity.class.isAssignableFrom(type)) {
            start(new Intent(app, type).putExtras(extras), -1);
            return null;
        }
        if (!Fragment.class.isAssignableFrom(type)) {
            return w[1] + " is no screen (neither an Activity nor a Fragment)";
        }
        start(new Intent(app, FragmentActivity.class), -1);
        Fragment fragment = (Fragment) type.getDeclaredConstructor().newInstance();
        fragment.setArguments(extras);
        FragmentManager fragments = ((FragmentActivity) top().get()).getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, fragment).commit();
        fragments.executePendingTransactions();
        return null;
    }

    /** A class of the app by its full name, or by its simple name in a package that holds the manifest's activities. */
    private Class<?> appClass(String name) throws PackageManager.NameNotFoundException {
        Set<String> names = new LinkedHashSet<String>();
        names.add(name);
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            names.add(info.name.substring(0, info.name.lastIndexOf('.') + 1) + name);
        }
        for (String n : names) {
            try {
                if (n.startsWith(app.getPackageName() + ".")) {
                    return Class.forName(n);
                }
            } catch (ClassNotFoundException e) {
                // not in that package
            }
        }
        return null;
    }

    /** Follows what the app asked of the phone since the last look. */
    private void follow() {
        // Gives up after 20 rounds even if the app keeps starting or finishing screens or
        // services. A phone has no such limit, so a longer chain of starts finishes only on a
        // later step.
        for (int round = 0; round < 20; round++) {
            boolean again = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<ShadowActivity.IntentForResult>();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                started.add(0, r);
            }
            shadowOf(app).clearNextStartedActivities();
            for (ShadowActivity.IntentForResult r : started) {
                start(r.intent, r.requestCode);
                again = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Screen s = stack.get(i);
                if (s.activity != null ? s.get().isFinishing() : s.answered) {
                    remove(s);
                    again = true;
                }
            }
            if (!services() && !again) {
                return;
            }
        }
    }

    /** Runs the services the app starts, and ends those it stops. */
    private boolean services() {
        boolean changed = false;
        List<Intent> started = new ArrayList<Intent>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(0, i);
        }
        for (Intent intent : started) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            ServiceController<? extends Service> service = services.get(component.getClassName());
            try {
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class),
                            intent).create();
                    services.put(component.getClassName(), service);
                }
            } catch (ClassNotFoundException e) {
                continue;
            }
            // A single counter feeds the start ids of all services. A service's first start may
            // therefore get an id above 1, whereas on Android each service counts its own starts
            // from 1.
            service.withIntent(intent).startCommand(0, ++startId);
            changed = true;
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service =
                    i.getComponent() == null ? null : services.remove(i.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                changed = true;
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> service = it.next();
            if (shadowOf(service.get()).isStoppedBySelf()) {
                it.remove();
                service.destroy();
                changed = true;
            }
        }
        return changed;
    }

    // ---- time and the network

    /** Lets the phone's clock catch up with real time, running what fell due, then follows the app. */
    private void step() {
        long now = System.currentTimeMillis();
        long passed = Math.max(0, now - clockSynced);
        clockSynced = now;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
        follow();
        Screen top = top();
        if (top != null && top.activity != null) {
            devices.step(windows(top.get()));
            draw(top.get());
        }
    }

    /** The open activities of the app, top first. */
    private List<Activity> activities() {
        List<Activity> open = new ArrayList<Activity>();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity != null) {
                open.add(stack.get(i).get());
            }
        }
        return open;
    }

    /**
     * Draws the top activity's windows as the phone's screen does each frame, so scrolls and animations go on. As in
     * a phone's frame, a window that asked for layout is laid out first, at its size.
     */
    private void draw(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (frame == null || frame.getWidth() != metrics.widthPixels || frame.getHeight() != metrics.heightPixels) {
            frame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(frame);
        for (View root : windows(activity)) {
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                if (root.isLayoutRequested()) {
                    root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
                    root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
                }
                root.draw(canvas);
            }
        }
    }

    /** Waits until the screen has stayed the same for a moment and no network fetch is under way. */
    private void settle() throws InterruptedException {
        long start = System.currentTimeMillis();
        long quiet = start;
        String last = null;
        while (true) {
            step();
            String now = render(false);
            long t = System.currentTimeMillis();
            if (!now.equals(last) || networkBusy()) {
                last = now;
                quiet = t;
            }
            if (t - quiet >= QUIET_MS || t - start > MAX_SETTLE_MS) {
                return;
            }
            Thread.sleep(30);
        }
    }

    private static boolean networkBusy() {
        for (StackTraceElement[] frames : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : frames) {
                if (NETWORK_TASKS.contains(frame.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- the device's own questions

    private static boolean asksPermissions(Intent intent) {
        return PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction());
    }

    /** The permission question answers as the device's own: every permission asked, granted or denied. */
    private void answerPermissions(Screen s, boolean allow) {
        String[] names = s.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every permission in the request gets the same answer. A phone's dialog asks about each
        // permission in turn.
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(app).grantPermissions(names);
        }
        answer(s, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    private static boolean asksForPicture(Intent intent) {
        return Arrays.asList(Intent.ACTION_PICK, Intent.ACTION_GET_CONTENT, Intent.ACTION_OPEN_DOCUMENT,
                MediaStore.ACTION_IMAGE_CAPTURE).contains(intent.getAction());
    }

    private static void copy(File file, OutputStream out) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    // ---- windows and views

    /** The top activity's window, then the dialogs and popups over it, bottom first. */
    @SuppressWarnings("unchecked")
    private static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<View>();
        View decor = activity.getWindow().getDecorView();
        windows.add(decor);
        for (View root : (List<View>) ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews")) {
            if (root != decor && root.getVisibility() == View.VISIBLE && owner(root.getContext()) == activity) {
                windows.add(root);
            }
        }
        return windows;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static String kind(View root) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().peekDecorView() == root) {
                return "dialog " + dialog.getClass().getSimpleName();
            }
        }
        return "popup";
    }

    private static String name(View view) {
        int pkg = view.getId() >>> 24;
        if (pkg != 0x7f && pkg != 0x01) {
            return null; // no id, or one made at run time
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The name a person uses for a view: its id name, or, for a tappable view or text field without one, the nearest
     * named view holding it and its place among such views there (ray_menu#1).
     */
    private static String handle(View view) {
        String name = name(view);
        if (name != null || !aimable(view)) {
            return name;
        }
        View holder = view;
        while (holder.getParent() instanceof View && (holder == view || name(holder) == null)) {
            holder = (View) holder.getParent();
        }
        List<View> tappables = new ArrayList<View>();
        tappables(holder, tappables);
        return (name(holder) != null ? name(holder) : "window") + "#" + tappables.indexOf(view);
    }

    /** A view a person aims a command at: one that takes a tap or typed text. */
    private static boolean aimable(View view) {
        return view.hasOnClickListeners() || view.onCheckIsTextEditor();
    }

    private static void tappables(View view, List<View> out) {
        if (name(view) == null && aimable(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (name(group.getChildAt(i)) == null) {
                    tappables(group.getChildAt(i), out);
                }
            }
        }
    }

    private static boolean onScreen(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int width = view.getRootView().getWidth();
        if (width == 0 || !view.isAttachedToWindow()) {
            return true;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0] < width && at[0] + view.getWidth() > 0;
    }

    private static String text(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String s = text.getText().toString();
            if (text.getTransformationMethod() instanceof PasswordTransformationMethod) {
                s = s.replaceAll(".", "•");
            }
            return s.replace("\n", "\\n");
        }
        return null;
    }

    private static String type(View view) {
        Class<?> type = view.getClass();
        while (type.getSimpleName().isEmpty()) {
            type = type.getSuperclass();
        }
        return type.getSimpleName();
    }

    private static int rows(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : Math.min(list.getAdapter().getCount(), MAX_ROWS);
    }

    /** The row as the person sees it: the laid-out row if it is on the list, else the adapter's view of it. */
    private static View row(AdapterView<?> list, int row) {
        int first = list.getFirstVisiblePosition();
        if (row >= first && row - first < list.getChildCount()) {
            return list.getChildAt(row - first);
        }
        return list.getAdapter().getView(row, null, list);
    }

    // ---- finding and touching

    private Target find(Activity activity, String name, int row, boolean wantList) {
        List<View> windows = windows(activity);
        for (int i = windows.size() - 1; i >= 0; i--) {
            Target target = new Target();
            if (find(windows.get(i), name, row, wantList, target)) {
                return target;
            }
        }
        return null;
    }

    /** Looks for a view by its id name; inside list rows when a row is given, or when it is nowhere else. */
    private static boolean find(View root, String name, int row, boolean wantList, Target target) {
        List<View> found = new ArrayList<View>();
        List<AdapterView<?>> lists = new ArrayList<AdapterView<?>>();
        search(root, name, found, lists);
        for (View view : found) {
            if (wantList ? view instanceof AdapterView && row >= 0 && row < rows((AdapterView<?>) view) : row < 0) {
                target.view = view;
                if (wantList) {
                    target.list = (AdapterView<?>) view;
                    target.row = row;
                    target.rowView = row(target.list, row);
                }
                return true;
            }
        }
        for (int i = 0; i < lists.size(); i++) {
            AdapterView<?> list = lists.get(i);
            for (int r = 0; r < rows(list); r++) {
                View rowView = row(list, r);
                // a list inside the row first (the innermost list holding the view), then the row itself
                if (find(rowView, name, row, wantList, target)
                        || !wantList && r == row && find(rowView, name, -1, false, target)) {
                    if (target.list == null) {
                        target.list = list;
                        target.row = r;
                        target.rowView = rowView;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static void search(View view, String name, List<View> found, List<AdapterView<?>> lists) {
        if (!onScreen(view)) {
            return;
        }
        if (name.equals(handle(view))) {
            found.add(view);
        }
        if (view instanceof AdapterView) {
            lists.add((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                search(group.getChildAt(i), name, found, lists);
            }
        }
    }

    /** Finds what shows a text and takes a tap in a window: a view, or a list row holding it. */
    private static Target findText(View view, String text, boolean inRow) {
        if (!onScreen(view)) {
            return null;
        }
        Target target = new Target();
        boolean tappable = inRow;
        for (View v = view; !tappable && v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            tappable = v.isClickable() || v.hasOnClickListeners();
        }
        if (tappable && text.equals(text(view))) {
            target.view = view;
            return target;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int r = 0; r < rows(list); r++) {
                Target found = findText(row(list, r), text, true);
                if (found != null) {
                    if (found.list == null) {
                        found.list = list;
                        found.row = r;
                        found.rowView = row(list, r);
                    }
                    return found;
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Target found = findText(group.getChildAt(i), text, inRow);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap lands on the view, or on the nearest clickable view holding it, or on its list row. */
    private static String click(Target target) {
        // performClick calls the click listener without any touch events. OnTouchListeners,
        // pressed state and touch feedback see nothing of this tap, unlike a finger on a phone.
        for (View v = target.view; v != null; ) {
            if (v.isClickable()) {
                if (!v.isEnabled()) {
                    return handle(v) + " is disabled";
                }
                v.performClick();
                return null;
            }
            if (v == target.rowView) {
                break;
            }
            ViewParent parent = v.getParent();
            if (parent instanceof AdapterView && target.list == null) {
                target.list = (AdapterView<?>) parent;
                target.rowView = v;
                target.row = target.list.getPositionForView(v);
                break;
            }
            v = parent instanceof View ? (View) parent : null;
        }
        if (target.list != null && target.rowView != null) {
            // A row tap calls the list's item-click handling directly through performItemClick,
            // again with no touch events reaching the row.
            target.list.performItemClick(target.rowView, target.row, target.list.getItemIdAtPosition(target.row));
            return null;
        }
        return "nothing there takes a tap";
    }

    /** A finger rests on the view near its top, drags down half the screen and lets go: a pull to refresh. */
    private static void pull(View view) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + 10;
        float distance = root.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x,
                    y + distance * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, y + distance, 0));
    }

    private static String type(View view, String text) {
        if (view instanceof TextView) {
            // The text is set in one step. Key listeners and the input method see no keystrokes,
            // as they would when a person types on a phone. Text watchers see a single change from
            // the old text to the new.
            view.requestFocus();
            ((TextView) view).setText(text);
            return null;
        }
        if (view instanceof RatingBar) {
            ((RatingBar) view).setRating((float) number(text));
        } else if (view instanceof ProgressBar) {
            ((ProgressBar) view).setProgress((int) number(text));
        } else if (view instanceof DatePicker) {
            String[] ymd = (text + "--").split("-", -1);
            ((DatePicker) view).updateDate((int) number(ymd[0]), (int) number(ymd[1]) - 1, (int) number(ymd[2]));
        } else if (view instanceof TimePicker) {
            String[] hm = (text + ":").split(":", -1);
            ((TimePicker) view).setHour((int) number(hm[0]));
            ((TimePicker) view).setMinute((int) number(hm[1]));
        } else {
            return "nothing to type into";
        }
        return null;
    }

    // ---- printing and pictures

    private String render(boolean toasts) {
        StringBuilder out = new StringBuilder();
        Screen top = top();
        if (top == null) {
            out.append("== (the app has closed; launch opens it)\n");
        } else if (asksPermissions(top.intent)) {
            out.append("== the device asks: allow ").append(app.getApplicationInfo().loadLabel(app.getPackageManager()))
                    .append(' ').append(Arrays.toString(top.intent.getStringArrayExtra(
                            PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))).append("? (allow | deny)\n");
        } else if (top.activity == null) {
            Intent i = top.intent;
            out.append("== another app: ").append(i.getAction());
            if (i.getData() != null) {
                out.append(' ').append(i.getData());
            }
            if (i.getType() != null) {
                out.append(' ').append(i.getType());
            }
            out.append(asksForPicture(i) ? "\n  (pick <image file> answers; back cancels)\n" : "\n  (back returns)\n");
        } else {
            Activity activity = top.get();
            out.append("== ").append(activity.getClass().getName()).append('\n');
            List<View> windows = windows(activity);
            for (int i = 0; i < windows.size(); i++) {
                if (i > 0) {
                    out.append("-- ").append(kind(windows.get(i))).append('\n');
                }
                describe(windows.get(i), i > 0, "  ", out);
            }
        }
        List<Toast> shown = shadowOf(app).getShownToasts();
        if (toasts) {
            for (int i = toastsSeen; i < shown.size(); i++) {
                Toast toast = shown.get(i);
                StringBuilder text = new StringBuilder();
                Object message = ReflectionHelpers.getField(shadowOf(toast), "text");
                if (message != null) {
                    text.append(' ').append(message);
                } else if (toast.getView() != null) {
                    describeRow(toast.getView(), text);
                }
                out.append("toast:").append(text).append('\n');
            }
            toastsSeen = shown.size();
        } else {
            out.append(shown.size());
        }
        return out.toString();
    }

    /** Prints each view on the screen that has an id (in dialogs also each text), and list rows. */
    private static void describe(View view, boolean texts, String indent, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        String name = handle(view);
        String text = text(view);
        if (name != null && !(text != null || view.isClickable() || view instanceof AdapterView || view instanceof Checkable)
                && name(view) != null && "android".equals(view.getResources().getResourcePackageName(view.getId()))) {
            name = null; // the window's own frame (content, parentPanel and such)
        }
        if (name != null || texts && text != null && !text.isEmpty()) {
            out.append(indent).append(name != null ? name : "-").append(' ').append(type(view));
            if (text == null && view.isClickable() && view instanceof ViewGroup && !(view instanceof AdapterView)) {
                StringBuilder label = new StringBuilder();
                label(view, label);
                if (label.length() > 0) {
                    out.append(" \"").append(label.substring(1)).append('"');
                }
            }
            if (text != null) {
                out.append(" \"").append(text).append('"');
                CharSequence hint = ((TextView) view).getHint();
                if (text.isEmpty() && hint != null) {
                    out.append(" hint \"").append(hint).append('"');
                }
            }
            if (view instanceof Checkable) {
                out.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
            }
            if (view instanceof RatingBar) {
                out.append(" rating ").append(((RatingBar) view).getRating());
            }
            if (view instanceof DatePicker) {
                DatePicker date = (DatePicker) view;
                out.append(String.format(" %d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth()));
            }
            if (view instanceof TimePicker) {
                out.append(String.format(" %02d:%02d", ((TimePicker) view).getHour(), ((TimePicker) view).getMinute()));
            }
            if (view instanceof WebView && PhoneDevices.page((WebView) view) != null) {
                out.append(" page ").append(PhoneDevices.page((WebView) view));
            }
            if (!view.isEnabled()) {
                out.append(" disabled");
            }
            if (view instanceof AdapterView) {
                out.append(" (").append(rows((AdapterView<?>) view)).append(" rows)");
            }
            out.append('\n');
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
            int footers = list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0;
            for (int r = 0; r < rows(list); r++) {
                StringBuilder line = new StringBuilder();
                try {
                    View row = row(list, r);
                    if (r < headers || r >= list.getAdapter().getCount() - footers) {
                        line.append(r < headers ? " header\n" : " footer\n");
                        describe(row, texts, indent + "    ", line);
                        line.setLength(line.length() - 1);
                    } else {
                        describeRow(row, line);
                    }
                } catch (RuntimeException e) {
                    line.append(" (row failed: ").append(e).append(')');
                }
                out.append(indent).append("  [").append(r).append(']').append(line).append('\n');
            }
        } else if (view instanceof ViewGroup && !(view instanceof DatePicker) && !(view instanceof TimePicker)
                && !(view instanceof WebView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), texts, indent, out);
            }
        }
    }

    /** The texts without ids inside a view: the label a person reads on a tappable block. */
    private static void label(View view, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        String text = text(view);
        if (text != null) {
            if (!text.isEmpty() && name(view) == null) {
                out.append(' ').append(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                label(group.getChildAt(i), out);
            }
        }
    }

    /** A row on one line: its texts, named views with their text, and named views that take a tap. */
    private static void describeRow(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = handle(view);
        String text = text(view);
        if (text != null && !text.isEmpty()) {
            out.append(' ').append(name != null ? name + " " : "").append('"').append(text).append('"');
        } else if (name != null && (view.hasOnClickListeners() || view instanceof Checkable)) {
            out.append(' ').append(name);
        }
        if (view instanceof Checkable) {
            out.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describeRow(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the top activity's window and the windows over it into a PNG. */
    private static void shot(Activity activity, File file) throws Exception {
        List<View> windows = windows(activity);
        View decor = windows.get(0);
        int width = decor.getWidth();
        int height = decor.getHeight();
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        for (View root : windows.subList(1, windows.size())) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(params.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, width, height),
                    params.x, params.y, at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("(saved " + file + ", " + width + "x" + height + ")");
    }
}
