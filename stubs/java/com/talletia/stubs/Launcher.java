// Stand-in for the launcher, the widget's host: the start of the program (see README).
package com.talletia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract.Events;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talletia.appwidget.calendar.R;
import com.talletia.appwidget.calendar.TypeBCalendarWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stand-in for the launcher, the widget's host, and so the start of the program. Under
 * Robolectric (Android's stand-in here) it does what a launcher does: inflates
 * R.layout.typeb_calendar_widget into an Activity's window at 480 x 480 px, attaches it, hands it
 * the user's touches and lets the system's broadcasts reach it. It installs the calendar provider
 * stand-in, and the theme stand-in on request.
 *
 * Started with {@code mvn -q test -Dtest=Launcher -Dsteps=stubs/sample.steps}: it reads the
 * steps file, the user's input, one step a line ({@code #} starts a comment). The tests place the
 * widget through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static final String THEME_PACKAGE = "com.talletia.theme.sample";
    private static final String LAUNCHER_PACKAGE = "com.android.launcher";
    private static final String THEME_KEY = "package_name";
    private static final long HOUR = 60 * 60 * 1000;
    private static final int CELL_WIDTH = 60;
    private static final int CELL_HEIGHT = 50;

    private final Application app = RuntimeEnvironment.getApplication();
    private TypeBCalendarWidget widget;
    private final Bitmap screen = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
    private Intent lastStarted;

    public Launcher() {
        EventsProvider.register();
    }

    /** Runs the steps file named by -Dsteps. */
    @Test
    public void start() throws IOException {
        String steps = System.getProperty("steps");
        if (steps == null) {
            System.out.println("usage: mvn -q test -Dtest=Launcher -Dsteps=FILE");
            return;
        }
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        List<String> lines = Files.readAllLines(Paths.get(steps), StandardCharsets.UTF_8);
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1).replaceAll("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            out.println("> " + line);
            try {
                step(line.split("\\s+"), out);
            } catch (RuntimeException e) {
                out.println("line " + n + ": " + e.getMessage() + ", skipped");
            }
        }
    }

    private void step(String[] words, PrintStream out) {
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "event":
                check(words.length >= 4, "event yyyy-MM-dd HH:mm TITLE [RRULE]");
                int last = words.length;
                String rrule = last > 4 && words[last - 1].startsWith("FREQ=") ? words[--last] : null;
                LocalDateTime start = LocalDateTime.parse(words[1] + "T" + words[2]);
                event(start.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                        String.join(" ", Arrays.copyOfRange(words, 3, last)), rrule);
                break;
            case "locale":
                locale(arg);
                break;
            case "lunar":
                check(arg.equals("off"), "lunar off");
                lunarOff();
                break;
            case "24h":
                use24Hour();
                break;
            case "theme":
                theme();
                break;
            case "place":
                place();
                break;
            case "wait":
                waitMs(Long.parseLong(arg));
                break;
            case "swipe":
                check(arg.equals("up") || arg.equals("down"), "swipe up|down");
                swipe(arg.equals("up"));
                break;
            case "tap":
                check(words.length == 3, "tap X Y");
                tap(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                break;
            case "broadcast":
                check(Arrays.asList("tick", "time", "date", "timezone").contains(arg),
                        "broadcast tick|time|date|timezone");
                broadcast(arg.equals("tick") ? Intent.ACTION_TIME_TICK
                        : arg.equals("time") ? Intent.ACTION_TIME_CHANGED
                        : arg.equals("date") ? Intent.ACTION_DATE_CHANGED
                        : Intent.ACTION_TIMEZONE_CHANGED);
                break;
            case "shake":
                placed().startSrollAnimation();
                break;
            case "remove":
                remove();
                break;
            case "show":
                show(out);
                break;
            default:
                throw new IllegalArgumentException("unknown step '" + String.join(" ", words) + "'");
        }
    }

    private static void check(boolean ok, String form) {
        if (!ok) {
            throw new IllegalArgumentException("expected '" + form + "'");
        }
    }

    private TypeBCalendarWidget placed() {
        check(widget != null, "place");
        return widget;
    }

    /** An event of one hour in the calendar provider stand-in. */
    public void event(long start, String title, String rrule) {
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, start + HOUR);
        values.put(Events.TITLE, title);
        values.put(Events.RRULE, rrule);
        app.getContentResolver().insert(Events.CONTENT_URI, values);
        settle();
    }

    public void locale(String language) {
        RuntimeEnvironment.setQualifiers("+" + language);
    }

    /** Settings.System CALENDAR_LUNAR_KEY = "false". */
    public void lunarOff() {
        Settings.System.putString(app.getContentResolver(), "CALENDAR_LUNAR_KEY", "false");
    }

    public void use24Hour() {
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
    }

    /**
     * Installs the theme stand-in (target/theme.apk) and names it where the widget reads the
     * launcher's theme.
     */
    public void theme() {
        install(THEME_PACKAGE, new File("target/theme.apk").getAbsolutePath());
        install(LAUNCHER_PACKAGE, null);
        try {
            app.createPackageContext(LAUNCHER_PACKAGE, Context.CONTEXT_IGNORE_SECURITY)
                    .getSharedPreferences(THEME_KEY, Context.MODE_PRIVATE).edit()
                    .putString(THEME_KEY, THEME_PACKAGE).commit();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void install(String packageName, String apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apk;
        info.applicationInfo.publicSourceDir = apk;
        info.applicationInfo.dataDir =
                RuntimeEnvironment.getTempDirectory().createIfNotExists(packageName).toString();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Inflates the widget into an Activity's window, hands it the host's delete callback, as a
     * launcher does, and attaches it.
     */
    public TypeBCalendarWidget place() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        widget = (TypeBCalendarWidget) LayoutInflater.from(activity)
                .inflate(R.layout.typeb_calendar_widget, screen, false);
        widget.setWidgetDeleteCallback(() -> System.out.println("host told: widget deleted"));
        screen.addView(widget);
        settle();
        return widget;
    }

    /**
     * Detaches the widget from its window. A running animation keeps a removed view attached
     * until the screen draws its end; the stand-in ends it at once, as that draw would.
     */
    public void remove() {
        ViewGroup parent = (ViewGroup) placed().getParent();
        parent.removeView(widget);
        parent.clearDisappearingChildren();
        settle();
    }

    /** Advances the main looper's clock by ms and lets pending queries answer. */
    public void waitMs(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        settle();
    }

    /**
     * Runs what is due on the main looper and lets the query workers answer, until both rest;
     * then draws the widget, as the screen would (Robolectric draws no frames).
     */
    public void settle() {
        // At most five rounds run; work that is still being posted after the fifth waits for the
        // next settle, whereas a device's loopers run work whenever it falls due.
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            ShadowLooper.idleMainLooper();
        }
        if (widget != null && widget.isAttachedToWindow()) {
            widget.draw(new Canvas(screen));
        }
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            lastStarted = started;
        }
    }

    /**
     * A vertical drag through the grid area and release, up for the next month, then waits until
     * any page-turn animation has ended.
     */
    public void swipe(boolean up) {
        int from = up ? 330 : 130;
        int step = up ? -50 : 50;
        drag(300, from, from + step, from + 2 * step, from + 3 * step, from + 4 * step);
        awaitPageTurn();
    }

    /** A finger down at (x, ys[0]), moved through the other ys, and lifted at the last. */
    public void drag(int x, int... ys) {
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, x, ys[0]);
        for (int i = 1; i < ys.length; i++) {
            // The event times step 20 ms apart, but the looper clock does not move between them as
            // it would under a real finger, so whatever the widget posts runs only at a later wait
            // or settle.
            touch(down, down + 20 * i, i < ys.length - 1 ? MotionEvent.ACTION_MOVE
                    : MotionEvent.ACTION_UP, x, ys[i]);
        }
    }

    /** Advances the clock until the page-turn view is gone again. */
    public void awaitPageTurn() {
        View pageTurn = placed().findViewById(R.id.imageview);
        for (int i = 0; i < 1000 && pageTurn.getVisibility() == View.VISIBLE; i++) {
            waitMs(15);
        }
        settle();
    }

    /** A tap at widget coordinates. */
    public void tap(int x, int y) {
        long down = SystemClock.uptimeMillis();
        touch(down, down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, down + 50, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private void touch(long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        // Each event goes straight to the widget's dispatchTouchEvent, so no parent can intercept
        // it, as a parent can on a device when the window delivers the touch.
        placed().dispatchTouchEvent(event);
        event.recycle();
    }

    public void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        settle();
    }

    /** The texts drawn into each of the 42 cells of the grid, in a draw of the date view. */
    public List<List<String>> grid() {
        return drawDateArea().cells;
    }

    /** The day numbers of the cells that carry the schedule marker, as drawn, each once. */
    public List<String> markedDays() {
        Record record = drawDateArea();
        List<String> days = new ArrayList<>();
        for (int cell : record.markers) {
            String day = record.cells.get(cell).get(0);
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        return days;
    }

    private Record drawDateArea() {
        View date = placed().findViewById(R.id.typeb_calendar_date);
        Record record = new Record(Bitmap.createBitmap(date.getWidth(), date.getHeight(),
                Bitmap.Config.ARGB_8888));
        date.draw(record);
        return record;
    }

    /** A canvas that keeps the grid's texts by cell, and the cells given the schedule marker. */
    private final class Record extends Canvas {
        final List<List<String>> cells = new ArrayList<>();
        final List<Integer> markers = new ArrayList<>();
        private final Bitmap marker = BitmapFactory.decodeResource(app.getResources(),
                R.drawable.calendar_schday);

        Record(Bitmap bitmap) {
            super(bitmap);
            for (int i = 0; i < 42; i++) {
                cells.add(new ArrayList<>());
            }
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            cells.get((int) (y / CELL_HEIGHT) * 7 + (int) (x / CELL_WIDTH)).add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
            if (bitmap.sameAs(marker)) {
                markers.add(dst.top / CELL_HEIGHT * 7 + dst.left / CELL_WIDTH);
            }
            super.drawBitmap(bitmap, src, dst, paint);
        }
    }

    /** The last activity that the widget started, or null. */
    public Intent lastStarted() {
        return lastStarted;
    }

    /** The text of one of the widget's TextViews. */
    public String text(int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    public boolean shown(int id) {
        return widget.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Prints what the widget shows. */
    public void show(PrintStream out) {
        placed();
        out.println("header: " + text(R.id.typeb_calendar_year_and_month));
        out.println("loading text: " + (shown(R.id.typeb_calendar_loading) ? "shown" : "hidden"));
        out.println("agenda 1: " + text(R.id.typeb_calendar_schedule_time) + "  "
                + text(R.id.typeb_calendar_schedule_title));
        out.println("agenda 2: " + text(R.id.typeb_calendar_schedule_time2) + "  "
                + text(R.id.typeb_calendar_schedule_title2) + "  (triangle "
                + (shown(R.id.typeb_calendar_triangle2) ? "shown" : "hidden") + ")");
        List<List<String>> cells = grid();
        out.println("grid:");
        for (int row = 0; row < 6; row++) {
            StringBuilder line = new StringBuilder(" ");
            for (int column = 0; column < 7; column++) {
                line.append(String.format(" %-8s|", String.join(" ", cells.get(row * 7 + column))));
            }
            out.println(line);
        }
        out.println("schedule markers on: " + String.join(" ", markedDays()));
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            saveDrawing();
        }
        if (lastStarted == null) {
            out.println("started: none");
        } else {
            out.println("started: " + lastStarted.getComponent().flattenToShortString()
                    + " beginTime " + LocalDateTime.ofInstant(Instant.ofEpochMilli(
                            lastStarted.getLongExtra("beginTime", 0)), ZoneId.systemDefault()));
        }
    }

    private void saveDrawing() {
        widget.draw(new Canvas(screen));
        try (FileOutputStream png = new FileOutputStream("target/widget.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
