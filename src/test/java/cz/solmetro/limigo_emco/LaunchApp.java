/*
 * Drives the app under Robolectric as a scripted session. launch() starts the manifest's launcher
 * activity and passes each step to perform(), which acts on the activity on top and then calls
 * settle(). settle() keeps the emulated system in step: it idles the paused main looper, runs
 * started services, starts the activities the app launched and pops finished ones, handing back
 * their results. The stack of activity controllers is the state every lookup reads through top().
 * foreignRequest and foreignCaller carry a request made to another app from settle() to the
 * picture step, and report() prints the screen and saves a numbered PNG after every step.
 */
package cz.solmetro.limigo_emco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.camera.core.CameraX;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import cz.solmetro.amber.printing.PrinterStandIns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Starts the app the way Android does and walks it step by step (not one of the unit tests):
 * <pre>mvn test -Dtest=LaunchApp -Dsteps="click:btnX,type:txtName=Shop,menu:menu_item_x,drawer:navigation_customers,back,wait:2000"</pre>
 * More steps: touch:&lt;id&gt; (finger down and up; touch:&lt;id&gt;@&lt;x&gt;;&lt;y&gt; at that point in px from
 * the view's top-left corner), choose:&lt;text&gt; (the list row showing that text,
 * in the open dialog or on the screen), pref:&lt;key&gt; (a preference of a preference
 * screen), dialog:button1 (the positive button of an alert dialog), location:50.08;14.42 (a position
 * fix from the GPS and network providers), item:&lt;text&gt; (the list row showing the text, in
 * the open dialog or on the screen), start:&lt;activity class&gt; (an activity no screen opens),
 * allow (the user allows the permissions asked for last), popup:&lt;title&gt; (the item of the
 * popup menu shown last), later:&lt;seconds&gt; (the app's clock moves on that long at once),
 * crash:&lt;message&gt; (an uncaught exception on a worker thread, as when the app crashes there),
 * clickview:&lt;class simple name&gt; (the first shown view of that class, for views without an id),
 * text:&lt;text&gt; (the shown view with that text, for buttons made in code without an id),
 * menu:&lt;title&gt; (an options-menu item by its title, for items made in code),
 * spin:&lt;id&gt;=&lt;text&gt; (picks the spinner entry showing the text), rowclick:&lt;row text&gt;/&lt;id&gt;
 * (the view with that id inside the shown list row that shows the text, e.g. a row's own button),
 * drawer:&lt;id or number&gt; (an item of the screen's side drawer: the main sections, a visit's steps),
 * navlist:&lt;title or number&gt; (an item of a navigation list shown in the screen, not in its drawer,
 * e.g. the customer detail's "Other" tab on a phone: navlist:Contacts),
 * picture or picture:&lt;file&gt; (the other app answers the activity started for a result last with a
 * picture: the camera's IMAGE_CAPTURE gets it written to its EXTRA_OUTPUT, a GET_CONTENT file pick
 * gets a content uri of the file; without a file the runner draws one),
 * barcode:&lt;EAN-13&gt; (the device camera of the shown screen sees that code printed on a white label).
 * Views named by id are looked up in the open dialog first, then on the screen (the one in sight
 * before those on a pager's pages beside it; drawer: lets a pager's page slide in). ./start passes the
 * steps one a line in a file (-Dsteps.file), so a step may hold a comma.
 * Robolectric creates the manifest's Application; the launcher activity from the manifest is
 * started, and every activity or service the app starts is followed. After each step the shown
 * activity, the texts on its screen, the open dialog and the last toast are printed, and a PNG of
 * the screen is saved under target/screenshots (or -Dscreenshot.dir). -Dscreen=tablet gives a
 * tablet-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = {LaunchApp.RealTabHost.class, LaunchApp.RealTabSpec.class})
public class LaunchApp {

    /**
     * TabHost as Android runs it: its tabs show one content at a time and switch on a tap of their
     * indicator (Robolectric's own shadow keeps every tab's content shown at once and draws no tabs).
     */
    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Listed in @Config shadows beside RealTabHost, so Robolectric uses this empty shadow for
    // TabSpec in place of its own.
    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Controllers of the activities the runner started, newest at the head. start() pushes,
    // settle() pops finished ones, and top() reads the head.
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    // At most one running controller per service class, kept until the app stops that service.
    // IntentService classes never get an entry here.
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Activities started for a result, with the intent that started them. */
    private final Map<ActivityController<? extends Activity>, Intent> forResult = new HashMap<>();
    /** The intent for another app started for a result last, and the activity waiting for it. */
    private Intent foreignRequest;
    // Set together with foreignRequest in settle(); answerWithPicture() delivers the result to
    // this activity and clears the request.
    private Activity foreignCaller;
    // Numbers the screenshots in the order they are taken. The two-digit format keeps file names
    // sorting in step order up to 99.
    private int shot;

    @Test
    public void launch() throws Exception {
        // Set before anything is built, so the launcher activity already gets the tablet
        // configuration.
        if ("tablet".equals(System.getProperty("screen"))) {
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-mdpi");
        }
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        PrinterStandIns.install(app);
        // the device has a back camera (for the camera stand-in) and plays its sounds
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as back-facing, so code that looks for a back camera finds one.
        ShadowCamera.addCameraInfo(0, back);
        // Every media source reports a 200 ms duration and no preparation delay, so played sounds
        // complete.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // The launcher intent carries an explicit component; start() loads that class by name.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        report("start");
        // ./start hands the steps over one a line in a file, so that a step may hold a comma
        String file = System.getProperty("steps.file");
        // A steps file is split at newlines and the property at commas. trim() below also drops a
        // trailing carriage return, and blank entries are skipped.
        String[] steps = file != null
                ? new String(java.nio.file.Files.readAllBytes(new File(file).toPath()), java.nio.charset.StandardCharsets.UTF_8).split("\n")
                : System.getProperty("steps", "").split(",");
        for (String step : steps) {
            step = step.trim();
            if (step.isEmpty()) continue;
            System.out.println("== step " + step);
            // A failing step is printed and the run goes on; report() still runs, so the screen
            // after the failure is recorded.
            try {
                perform(step);
            } catch (Throwable e) {
                System.out.println("step failed: " + e);
                e.printStackTrace(System.out);
            }
            report(step);
        }
    }

    // Null once every activity has finished; perform() and report() are then called with no
    // activity.
    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void start(Intent intent) throws Exception {
        // Only explicit intents reach here: settle() calls start() only when getComponent() is
        // set.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start activity " + cls.getName() + " " + intent);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        // Consumes the caller's pending for-result record. filterEquals compares action, data,
        // type, class and categories but not extras, so a match means this start is the awaited
        // one.
        ShadowActivity.IntentForResult request = stack.isEmpty() ? null : shadowOf(top()).getNextStartedActivityForResult();
        if (request != null && request.intent.filterEquals(intent)) {
            forResult.put(c, request.intent);
        }
        // the activity below goes to the background, as on Android (back resumes it again)
        if (!stack.isEmpty() && !top().isFinishing()) stack.peek().pause().stop();
        // Pushed before setup(), so top() already names the new activity while it is created and
        // resumed, and the settle() after it reads that activity's started intents.
        stack.push(c);
        c.setup();
        settle();
    }

    private void perform(String step) throws Exception {
        Activity a = top();
        // The verb is the text before the first colon and the argument is everything after it,
        // further colons included. For example, "type:txtName=Shop" gives verb type and argument
        // txtName=Shop. A step with no colon is a verb with an empty argument.
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        switch (verb) {
            case "click":
                view(a, arg).performClick();
                break;
            case "longclick":
                view(a, arg).performLongClick();
                break;
            case "type": {
                // Split at the first '=', so the typed text may itself contain '='.
                String id = arg.substring(0, arg.indexOf('='));
                TextView field = (TextView) view(a, id);
                // a user taps the field before typing, so it gets the focus first
                field.requestFocus();
                field.setText(arg.substring(arg.indexOf('=') + 1));
                break;
            }
            case "touch": {
                // a finger down and up on the view (for views that act on touch, not on click),
                // at <id>@<x>;<y> px from its top-left corner, else at its corner
                String[] at = arg.split("@");
                View v = view(a, at[0]);
                // With no @ part, the touch lands at (1, 1). The coordinates are local to the
                // view, because the events go straight to its dispatchTouchEvent.
                String[] xy = at.length > 1 ? at[1].split(";") : new String[] {"1", "1"};
                float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
                long t = android.os.SystemClock.uptimeMillis();
                v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // The up event comes 50 ms after the down, so the pair reads as a short tap.
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "choose":
                // picks the row showing that text in a list of the open dialog, else of the screen
                choose(a, arg);
                break;
            case "pref":
                // clicks the preference with that key on the shown preference screen
                clickPreference(a, arg);
                break;
            case "allow": {
                // the user allows the permissions the app asked for last
                org.robolectric.shadows.ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
                // Without a recorded request there is nothing to answer, so the step fails.
                if (r == null) throw new IllegalArgumentException("no permission was asked for");
                // Granting on the application shadow changes what permission checks return
                // afterwards; the activity only hears of it through the callback below.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
                // precise location comes with the approximate one (one permission group on Android)
                if (java.util.Arrays.asList(r.requestedPermissions).contains(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                }
                // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so
                // every requested permission is reported as granted.
                int[] granted = new int[r.requestedPermissions.length];
                a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, granted);
                break;
            }
            case "location": {
                // a position fix (latitude,longitude) from the GPS and network providers
                String[] ll = arg.split(";");
                // Latitude and longitude are split at ';' because steps given on the command line
                // are split at commas.
                simulateLocation(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
                break;
            }
            case "popup": {
                // clicks the item with that title in the popup menu shown last
                Menu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
                int i = 0;
                while (i < menu.size() && !menu.getItem(i).getTitle().toString().equals(arg)) i++;
                if (i == menu.size()) throw new IllegalArgumentException("no popup item " + arg);
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                break;
            }
            case "later":
                // the app's clock moves on (delayed messages and timers of that many seconds run)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(Long.parseLong(arg)));
                break;
            case "menu":
                // an options-menu item by id name, or by its title (items made in code have plain numbers as ids)
                shadowOf(a).clickMenuItem(a.getResources().getIdentifier(arg, "id", a.getPackageName()) != 0 ? id(a, arg) : menuItemTitled(a, arg));
                break;
            case "spin": {
                // picks the entry showing that text in a spinner (drop-down) by id name
                String id = arg.substring(0, arg.indexOf('='));
                String text = arg.substring(arg.indexOf('=') + 1);
                android.widget.AdapterView<?> spinner = (android.widget.AdapterView<?>) view(a, id);
                int i = 0;
                while (i < spinner.getCount() && !rowShows(spinner.getAdapter().getView(i, null, spinner), text)) i++;
                if (i == spinner.getCount()) throw new IllegalArgumentException("no entry of " + id + " shows " + text);
                // Robolectric's spinner tells the listener at once, and the layout after it again: the
                // listener hears only the layout, once, as on a device
                android.widget.AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
                spinner.setOnItemSelectedListener(null);
                spinner.setSelection(i);
                spinner.setOnItemSelectedListener(listener);
                break;
            }
            case "rowclick": {
                // clicks the view with that id name inside the list row that shows the text (a row's own button)
                String text = arg.substring(0, arg.lastIndexOf('/'));
                View row = shownRow(a, text);
                // Searching inside the matched row only means that rows sharing the same id
                // elsewhere are not hit.
                View v = row == null ? null : row.findViewById(id(a, arg.substring(arg.lastIndexOf('/') + 1)));
                if (v == null) throw new IllegalArgumentException("no list row shows " + text + " with " + arg);
                v.performClick();
                break;
            }
            case "drawer": {
                // the navigation view of the screen's drawer, not a navigation list in its content
                NavigationView nav = findNavigation(a.getWindow().getDecorView(), true);
                if (nav == null) throw new IllegalArgumentException("the screen has no drawer");
                Menu menu = nav.getMenu();
                // items added in code have plain numbers as ids (e.g. a visit's steps: drawer:2)
                menu.performIdentifierAction(arg.matches("\\d+") ? Integer.parseInt(arg) : id(a, arg), 0);
                // the page the app turns to slides in (a ViewPager takes up to 600 ms)
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
                break;
            }
            case "navlist": {
                // a navigation list shown in the screen's content (the customer detail's "Other" tab)
                NavigationView nav = findNavigation(a.getWindow().getDecorView(), false);
                if (nav == null) throw new IllegalArgumentException("no navigation list on the screen");
                // A number is looked up with findItem, so it is matched against item ids, not
                // positions.
                MenuItem item = arg.matches("\\d+") ? nav.getMenu().findItem(Integer.parseInt(arg)) : itemTitled(nav.getMenu(), arg);
                if (item == null) throw new IllegalArgumentException("no navigation item " + arg);
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                break;
            }
            case "picture":
                answerWithPicture(arg);
                break;
            case "barcode":
                showBarcode(a, arg);
                break;
            case "start":
                // starts an activity of the app by class name, for screens no other screen opens
                a.startActivity(new Intent(a, Class.forName(arg)));
                break;
            case "item": {
                // clicks the list row that shows the given text, in the open dialog or on the screen
                Dialog d = ShadowDialog.getLatestDialog();
                // The open dialog is searched first. If no dialog is showing, or it has no
                // matching row, the screen is searched next.
                if (!(d != null && d.isShowing() && clickItem(d.getWindow().getDecorView(), arg))
                        && !clickItem(a.getWindow().getDecorView(), arg)) {
                    throw new IllegalArgumentException("no list row shows " + arg);
                }
                break;
            }
            case "text": {
                // clicks the shown view with exactly that text (or the clickable view holding it),
                // in the open dialog or on the screen, for buttons made in code without an id
                Dialog d = ShadowDialog.getLatestDialog();
                View v = d != null && d.isShowing() ? viewWithText(d.getWindow().getDecorView(), arg) : null;
                if (v == null) v = viewWithText(a.getWindow().getDecorView(), arg);
                if (v == null) throw new IllegalArgumentException("no view shows " + arg);
                while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                break;
            }
            case "clickview": {
                // First only views with a visible area on screen are tried, then any visible view
                // of that class, such as one scrolled out of sight.
                View v = viewOfClass(a.getWindow().getDecorView(), arg, true);
                if (v == null) v = viewOfClass(a.getWindow().getDecorView(), arg, false);
                if (v == null) throw new IllegalArgumentException("no shown view of class " + arg);
                v.performClick();
                break;
            }
            case "crash": {
                // an uncaught exception on a worker thread goes to the app's crash handler
                Thread crashing = new Thread(() -> {
                    throw new IllegalStateException(arg);
                }, "crashing");
                crashing.start();
                // join() waits until the thread has died through the uncaught exception handler,
                // so the settle() that follows sees what the handler did.
                crashing.join();
                break;
            }
            case "dialog": {
                // clicks a view by id name in the open dialog
                Dialog d = ShadowDialog.getLatestDialog();
                // Looks only in the latest dialog. id() tries the app's ids and then the system's,
                // so button1 resolves to an alert dialog's positive button.
                d.findViewById(id(a, arg)).performClick();
                break;
            }
            case "back":
                // Only asks the activity; if it finishes, settle() pops it and resumes the one
                // below.
                a.onBackPressed();
                break;
            case "wait": {
                // Counts real milliseconds, 1000 when no argument is given. Each round moves the
                // looper on by 100 ms and sleeps 100 ms, so both the app's clock and its
                // background threads progress: wait:2000 takes about 20 rounds.
                long until = System.currentTimeMillis() + Long.parseLong(arg.isEmpty() ? "1000" : arg);
                while (System.currentTimeMillis() < until) {
                    // the app's clock moves on too (delayed messages, fast-click guards)
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    settle();
                    Thread.sleep(100);
                }
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        // Every step ends with settle(), so the next step and report() see the screen that
        // resulted.
        settle();
    }

    /** Runs the main looper, starts what the app started, and drops finished activities. */
    private void settle() throws Exception {
        // Runs at most 50 rounds and stops at the first round with no change. Work still pending
        // after 50 rounds waits for the next settle().
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Application app = RuntimeEnvironment.getApplication();
            // Takes one started service per round; the rounds that follow pick up the rest.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null && service.getComponent() != null) {
                runService(service);
                changed = true;
            }
            if (stopServices()) changed = true;
            Activity a = top();
            // The top activity's started intents are read first, then those started through the
            // application context.
            Intent next = a == null ? shadowOf(app).getNextStartedActivity() : shadowOf(a).getNextStartedActivity();
            if (next == null && a != null) next = shadowOf(app).getNextStartedActivity();
            // An intent with a component is one of the app's own activities and is followed. Any
            // other intent is meant for another app and is only printed.
            if (next != null && next.getComponent() != null) {
                start(next);
                changed = true;
            } else if (next != null) {
                System.out.println("intent for another app (not followed): " + next
                        + (next.getData() == null ? "" : " data " + next.getData()));
                // If the caller started it for a result, the request is kept for a later picture
                // step.
                ShadowActivity.IntentForResult request = a == null ? null : shadowOf(a).getNextStartedActivityForResult();
                if (request != null && request.intent.filterEquals(next)) {
                    // answered by a later step (picture), as the other app would
                    foreignRequest = request.intent;
                    foreignCaller = a;
                }
                showText(next);
            }
            // Pops every finishing activity from the top, pausing, stopping and destroying each
            // one in turn.
            while (!stack.isEmpty() && top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                System.out.println("finished " + done.get().getClass().getName());
                done.pause().stop().destroy();
                // If the popped activity was started for a result, its result code and intent go
                // to the activity now on top.
                Intent request = forResult.remove(done);
                if (request != null && !stack.isEmpty()) {
                    // the caller gets the result back, as on Android (startActivityForResult)
                    ShadowActivity result = shadowOf(done.get());
                    shadowOf(top()).receiveResult(request, result.getResultCode(), result.getResultIntent());
                }
                // The uncovered activity is restarted and resumed, since start() had paused and
                // stopped it.
                if (!stack.isEmpty()) stack.peek().restart().resume();
                changed = true;
            }
            if (!changed) break;
        }
    }

    /** Stands for a text viewer: prints the text a view intent of type text/plain hands over. */
    private static void showText(Intent intent) {
        // Only ACTION_VIEW intents with type exactly text/plain are shown; any other intent
        // returns here.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || !"text/plain".equals(intent.getType())) return;
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(intent.getData())) {
            // The bytes are decoded with the platform's default charset.
            System.out.println("text viewer (" + intent.getData() + "):\n" + new String(in.readAllBytes()));
        } catch (Exception e) {
            System.out.println("text viewer cannot read " + intent.getData() + ": " + e);
        }
    }

    private void runService(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        System.out.println("start service " + cls.getName() + " " + intent);
        // An IntentService runs in one go: create, handle the intent, destroy. It is never kept in
        // services.
        if (IntentService.class.isAssignableFrom(cls)) {
            Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent().destroy();
        } else {
            // one instance a service class, as on Android; it runs until the app stops it
            ServiceController<? extends Service> running = services.get(cls);
            if (running == null) {
                running = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
                services.put(cls, running);
            }
            // Each start command goes to the same instance, always with flags 0 and startId 1.
            running.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Destroys the running services the app has stopped. */
    private boolean stopServices() throws Exception {
        boolean stopped = false;
        Intent intent;
        // Drains every stop recorded so far. Stops for classes with no running entry, such as
        // IntentServices, are ignored, and the method returns true only when a running service was
        // destroyed.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            if (intent.getComponent() == null) continue;
            ServiceController<? extends Service> running = services.remove(Class.forName(intent.getComponent().getClassName()));
            if (running != null) {
                System.out.println("stop service " + intent.getComponent().getClassName());
                running.destroy();
                stopped = true;
            }
        }
        return stopped;
    }

    // Searches the open dialog if one is showing, otherwise the screen, never both.
    private static void choose(Activity a, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View root = d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        if (!chooseIn(root, text)) throw new IllegalArgumentException("no list row shows " + text);
    }

    // At a list, every adapter row is built afresh, so rows not laid out are found too; the
    // clicked view is a new one, not the one on screen. Visibility is not checked, and the search
    // goes on into the children of every group.
    private static boolean chooseIn(View v, String text) {
        if (v instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) v;
            android.widget.ListAdapter adapter = list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                collectTexts(adapter.getView(i, null, list), row);
                if (row.toString().contains(text)) {
                    list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (chooseIn(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // Only FragmentActivity screens have a fragment manager to search.
    private static void clickPreference(Activity a, String key) {
        if (!(a instanceof FragmentActivity)) throw new IllegalArgumentException("no preference screen");
        Preference p = findPreference(((FragmentActivity) a).getSupportFragmentManager(), key);
        if (p == null) throw new IllegalArgumentException("no preference " + key);
        p.performClick();
    }

    // Depth-first through the fragments and their child managers; the first
    // PreferenceFragmentCompat that has the key wins.
    private static Preference findPreference(FragmentManager fm, String key) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PreferenceFragmentCompat) {
                Preference p = ((PreferenceFragmentCompat) f).findPreference(key);
                if (p != null) return p;
            }
            Preference p = findPreference(f.getChildFragmentManager(), key);
            if (p != null) return p;
        }
        return null;
    }

    // Sends the same position to the GPS provider with accuracy 8 and to the network provider with
    // accuracy 40. Both are stamped with the current wall-clock time and elapsed realtime.
    private static void simulateLocation(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = new Location(provider);
            l.setLatitude(latitude);
            l.setLongitude(longitude);
            l.setAccuracy(provider.equals(LocationManager.GPS_PROVIDER) ? 8 : 40);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
        }
    }

    // Resolves the id name in the app's package first, then among the system's ids, and throws if
    // neither has it.
    private static int id(Context c, String name) {
        int id = c.getResources().getIdentifier(name, "id", c.getPackageName());
        // the system's ids, e.g. button1 (positive) and button2 (negative) of an alert dialog
        if (id == 0) id = c.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    // Looks in the open dialog first, then for a view visible on screen, then for any view with
    // that id in the activity, such as one on a page off to the side.
    private static View view(Activity a, String name) {
        // the open dialog first, as it stands before the screen
        Dialog d = ShadowDialog.getLatestDialog();
        View v = d != null && d.isShowing() ? d.findViewById(id(a, name)) : null;
        // then the one on the screen: the pages of a pager beside the shown one hold views with the same ids
        if (v == null) v = onScreen(a.getWindow().getDecorView(), id(a, name));
        if (v == null) v = a.findViewById(id(a, name));
        if (v == null) throw new IllegalArgumentException("view " + name + " is not on the screen");
        return v;
    }

    // When no title matches, the error lists the titles the menu has, so the step can be
    // corrected.
    private static int menuItemTitled(Activity a, String title) {
        Menu menu = shadowOf(a).getOptionsMenu();
        if (menu == null) throw new IllegalArgumentException("no options menu");
        MenuItem item = itemTitled(menu, title);
        if (item == null) {
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < menu.size(); i++) titles.append(" | ").append(menu.getItem(i).getTitle());
            throw new IllegalArgumentException("no menu item " + title + "; the menu has" + titles);
        }
        return item.getItemId();
    }

    // Depth-first through submenus; the title has to match exactly, compared with contentEquals.
    private static MenuItem itemTitled(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() != null && title.contentEquals(item.getTitle())) return item;
            MenuItem sub = item.hasSubMenu() ? itemTitled(item.getSubMenu(), title) : null;
            if (sub != null) return sub;
        }
        return null;
    }

    // A substring match on the joined texts of the row's visible TextViews.
    private static boolean rowShows(View row, String text) {
        StringBuilder texts = new StringBuilder();
        collectTexts(row, texts);
        return texts.toString().contains(text);
    }

    /** The shown row (of a list or a recycler view, in the open dialog or on the screen) that shows the text. */
    private static View shownRow(Activity a, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View row = d != null && d.isShowing() ? shownRow(d.getWindow().getDecorView(), text) : null;
        return row != null ? row : shownRow(a.getWindow().getDecorView(), text);
    }

    // Only rows that are laid out as children of a ListView, GridView or RecyclerView are found,
    // unlike chooseIn, which builds adapter rows. A hidden group hides everything under it.
    private static View shownRow(View v, String text) {
        if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) return null;
        ViewGroup g = (ViewGroup) v;
        boolean list = v instanceof AbsListView || v instanceof androidx.recyclerview.widget.RecyclerView;
        for (int i = 0; i < g.getChildCount(); i++) {
            View child = g.getChildAt(i);
            if (list && rowShows(child, text)) return child;
            View found = shownRow(child, text);
            if (found != null) return found;
        }
        return null;
    }

    // A match must be visible and have a non-empty visible area on screen, so same-id views on
    // pager pages laid out beside the shown one are passed over.
    private static View onScreen(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() == id && v.getGlobalVisibleRect(new android.graphics.Rect())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = onScreen(g.getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View viewOfClass(View v, String simpleName, boolean onScreen) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getClass().getSimpleName().equals(simpleName) && (!onScreen || v.getGlobalVisibleRect(new android.graphics.Rect()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewOfClass(g.getChildAt(i), simpleName, onScreen);
                if (found != null) return found;
            }
        }
        return null;
    }

    // Hidden subtrees are skipped. Once a list is reached, only its adapter rows are tried and the
    // search does not go into its child views.
    private static boolean clickItem(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof AbsListView) {
            // lists and grids
            AbsListView list = (AbsListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                StringBuilder texts = new StringBuilder();
                collectTexts(row, texts);
                if (texts.toString().contains(text)) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
            return false;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickItem(g.getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The first navigation view that is (or, with drawer false, is not) the side drawer of a DrawerLayout. */
    private static NavigationView findNavigation(View v, boolean drawer) {
        if (v instanceof NavigationView && (v.getParent() instanceof DrawerLayout) == drawer
                && (drawer || v.isShown())) return (NavigationView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                NavigationView n = findNavigation(g.getChildAt(i), drawer);
                if (n != null) return n;
            }
        }
        return null;
    }

    /**
     * Plays the other app started for a result last (a camera or a file picker, also behind a
     * chooser): it hands over the picture file and returns RESULT_OK.
     */
    private void answerWithPicture(String path) throws Exception {
        // Unwraps a chooser to the intent it offered, so a camera or picker started through a
        // chooser is handled the same way.
        if (foreignRequest == null) throw new IllegalArgumentException("no other app was started for a result");
        Application app = RuntimeEnvironment.getApplication();
        Intent asked = Intent.ACTION_CHOOSER.equals(foreignRequest.getAction())
                ? (Intent) foreignRequest.getParcelableExtra(Intent.EXTRA_INTENT) : foreignRequest;
        File picture = path.isEmpty() ? drawnPicture() : new File(path);
        Intent result = null;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
            Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // For IMAGE_CAPTURE, the picture is written to the EXTRA_OUTPUT uri and the result
            // intent stays null.
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                java.nio.file.Files.copy(picture.toPath(), out);
            }
        } else if (Intent.ACTION_GET_CONTENT.equals(asked.getAction()) || Intent.ACTION_OPEN_DOCUMENT.equals(asked.getAction())) {
            // A picked file is handed back as the data of the result intent, as a content uri from
            // PickedFiles.
            result = new Intent().setData(PickedFiles.uri(picture));
        } else {
            throw new IllegalArgumentException("the other app was asked for " + asked.getAction() + ", not a picture");
        }
        System.out.println("picture " + picture + " for " + asked.getAction());
        Intent request = foreignRequest;
        // Cleared before delivery, so a second picture step without a new request throws.
        foreignRequest = null;
        shadowOf(foreignCaller).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** A photo as a camera would take it: a 640x480 JPEG of a shelf with three products. */
    private static File drawnPicture() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.rgb(236, 230, 214));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(120, 84, 48));
        canvas.drawRect(0, 330, 640, 360, paint);
        int[] colors = {Color.rgb(30, 120, 200), Color.rgb(200, 40, 40), Color.rgb(40, 160, 70)};
        for (int i = 0; i < 3; i++) {
            paint.setColor(colors[i]);
            canvas.drawRoundRect(70 + i * 190, 130, 190 + i * 190, 330, 18, 18, paint);
        }
        // The file is marked for deletion when the JVM exits.
        File file = new File(java.nio.file.Files.createTempDirectory("camera").toFile(), "photo.jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Stands for the file manager app's documents: a picked file as a content uri with its name,
     * type and size, as the system picker hands them over.
     */
    public static final class PickedFiles extends ContentProvider {
        static final String AUTHORITY = "launchapp.pickedfiles";
        /**
         * Static, so uris stay valid for the whole run; keys are the path of the uri without its
         * leading slash.
         */
        private static final Map<String, File> FILES = new HashMap<>();

        static Uri uri(File file) {
            // The provider is registered under AUTHORITY on the first pick only, while the map is
            // still empty.
            if (FILES.isEmpty()) Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
            // Prefixing the count gives each pick its own key: the same photo.jpg picked twice
            // becomes 0/photo.jpg, then 1/photo.jpg.
            String name = FILES.size() + "/" + file.getName();
            FILES.put(name, file);
            return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(AUTHORITY).path(name).build();
        }

        private static File file(Uri uri) throws FileNotFoundException {
            // The uri path starts with '/', which is cut off to get the key used in uri().
            File file = FILES.get(uri.getPath().substring(1));
            if (file == null) throw new FileNotFoundException(uri.toString());
            return file;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            try {
                File file = file(uri);
                MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, "mime_type"});
                // One row with the file name, its length in bytes, and the type from getType().
                cursor.addRow(new Object[] {file.getName(), file.length(), getType(uri)});
                return cursor;
            } catch (FileNotFoundException e) {
                // An unknown uri gives no cursor.
                return null;
            }
        }

        @Override
        public String getType(Uri uri) {
            String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase(java.util.Locale.ROOT);
            // Goes by the uri's extension: png gives image/png, jpg or jpeg gives image/jpeg, and
            // anything else gives application/octet-stream.
            return ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "application/octet-stream";
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always opened read-only, whatever mode is asked for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only reading is supported; insert, delete and update throw.
            throw new UnsupportedOperationException();
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Holds an EAN-13 label in front of the camera the camera stand-in (CameraX) runs for the
     * screen: one NV21 preview frame with the code in black on white.
     */
    private static void showBarcode(Activity a, String ean) throws Exception {
        // Reads the private static SESSIONS map of CameraX through reflection, keyed by activity,
        // and takes the camera field of this activity's session.
        java.lang.reflect.Field sessions = CameraX.class.getDeclaredField("SESSIONS");
        sessions.setAccessible(true);
        Object session = ((Map<?, ?>) sessions.get(null)).get(a);
        java.lang.reflect.Field field = session == null ? null : session.getClass().getDeclaredField("camera");
        if (field != null) field.setAccessible(true);
        Camera camera = field == null ? null : (Camera) field.get(session);
        if (camera == null) throw new IllegalArgumentException("no camera runs for the screen");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is 3/4 of the preview's width and 1/3 of its height: a 640x480 preview gives a
        // 480x160 symbol.
        BitMatrix code = new EAN13Writer().encode(ean, BarcodeFormat.EAN_13, size.width * 3 / 4, size.height / 3);
        // An NV21 frame is width*height luma bytes followed by half as many chroma bytes. Luma
        // 0xFF is white, and chroma 128 is no colour.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 0xFF);
        java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Centres the code; each black module sets its luma byte to 0.
        int left = (size.width - code.getWidth()) / 2;
        int top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
            }
        }
        // A single frame goes to the camera's preview callback.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    // Prints the screen's texts, the open dialog, a shown popup menu and the last toast. The
    // dialog is saved as a separate "dialog" PNG before the screen.
    private void report(String step) throws Exception {
        Activity a = top();
        if (a == null) {
            System.out.println("screen: no activity (the app has finished)");
            return;
        }
        System.out.println("screen: " + a.getClass().getName() + " title=" + a.getTitle());
        StringBuilder texts = new StringBuilder();
        collectTexts(a.getWindow().getDecorView(), texts);
        System.out.println("texts: " + texts);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            StringBuilder dt = new StringBuilder();
            collectTexts(d.getWindow().getDecorView(), dt);
            System.out.println("dialog: " + dt);
            save(d.getWindow().getDecorView(), a, "dialog");
        }
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        if (popup != null && shadowOf(popup).isShowing()) {
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < popup.getMenu().size(); i++) items.append(" | ").append(popup.getMenu().getItem(i).getTitle());
            System.out.println("popup menu:" + items);
        }
        // The toast text is not cleared after it is printed, so the same toast can appear again
        // after later steps.
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) System.out.println("toast: " + toast);
        save(a.getWindow().getDecorView(), a, step);
    }

    private static View viewWithText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = viewWithText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View v, StringBuilder out) {
        // A hidden view hides its whole subtree; each non-empty text is appended after " | " in
        // depth-first order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.append(" | ").append(t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }

    private void save(View root, Activity a, String step) throws Exception {
        int w = root.getWidth(), h = root.getHeight();
        // A window that has not been laid out yet, such as a dialog's, is measured and laid out to
        // the display size so it can be drawn.
        if (w == 0 || h == 0) {
            DisplayMetrics dm = a.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, dm.widthPixels, dm.heightPixels);
            w = root.getWidth();
            h = root.getHeight();
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
        dir.mkdirs();
        // Two-digit shot number plus the step, with every character other than letters, digits, _
        // = and - replaced by '_': "click:btnX" as shot 3 gives 03-click_btnX.png.
        File out = new File(dir, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_=-]", "_")));
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getPath());
    }
}
