/*
 * The start, standing in for a TV with its remote: starts the backend stand-in, points the app at
 * it (system property welvonia.api.base), then runs the app under Robolectric through AndroidHost
 * (App, then the launcher activity to resumed) and reads remote-control lines from standard input:
 * a key name (DPAD_UP, DPAD_CENTER, BACK, 0…9, as KeyEvent.KEYCODE_<name>) goes to the focused
 * view, "press <label>" clicks the view showing that text. After each line it prints the screen:
 * the texts of the view tree, one a line, those of the focused view marked "> "; a button that
 * shows no text (an icon) is listed as "[кнопка N]", a label that press takes too.
 */
package host;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

public final class Start {
    public static void main(String[] args) {
        Backend backend = Backend.start(0);
        System.setProperty("welvonia.api.base", backend.base());
        System.setProperty("host.start", "main");
        Result result = new JUnitCore().run(Session.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        backend.close();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The session, run by Robolectric's runner (the name keeps it out of the test run). */
    @RunWith(RobolectricTestRunner.class)
    public static final class Session {
        private static final long SETTLE_MS = 30_000;

        @Test
        public void run() throws Exception {
            Assume.assumeTrue("run by Start.main only", "main".equals(System.getProperty("host.start")));
            AndroidHost host = new AndroidHost();
            Activity activity = host.launchApp();
            show(host, activity);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) continue;
                boolean asked = host.consentAsked;
                if (line.startsWith("press ")) press(activity, line.substring(6).trim());
                else key(activity, line);
                show(host, activity);
                if (host.consentAsked && !asked) {
                    System.err.println("система: приложение спросило разрешение на VPN — разрешено");
                }
            }
        }

        /** Waits until the app is done and its screen stays the same, then prints it. */
        private static void show(AndroidHost host, Activity activity) throws InterruptedException {
            long end = System.currentTimeMillis() + SETTLE_MS;
            String before;
            String now = screen(activity);
            do {
                before = now;
                host.settle(Math.max(1, end - System.currentTimeMillis()));
                now = screen(activity);
            } while (!now.equals(before) && System.currentTimeMillis() < end);
            System.out.println(now);
            System.out.flush();
        }

        public static String screen(Activity activity) {
            StringBuilder out = new StringBuilder();
            views(activity).forEach((v, text) -> out.append(focused(v) ? "> " : "  ").append(text).append('\n'));
            return out.toString();
        }

        private static boolean focused(View v) {
            for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isFocused()) return true;
            }
            return false;
        }

        /**
         * The views that show something, in tree order, with what they show: a text, a description,
         * or for a focusable view with neither in it (an icon button) "[кнопка N]".
         */
        private static Map<View, String> views(Activity activity) {
            Map<View, String> out = new LinkedHashMap<>();
            views(activity.getWindow().getDecorView(), out, new int[1]);
            return out;
        }

        private static void views(View v, Map<View, String> out, int[] buttons) {
            if (v.getVisibility() != View.VISIBLE) return;
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
            if (text == null || text.length() == 0) text = v.getContentDescription();
            int before = out.size();
            if (text != null && text.length() > 0) out.put(v, text.toString().replace('\n', ' '));
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) views(g.getChildAt(i), out, buttons);
            }
            if (out.size() == before && v.isFocusable()) out.put(v, "[кнопка " + ++buttons[0] + "]");
        }

        /** Clicks the view showing the label, or the clickable view around it. */
        public static void press(Activity activity, String label) {
            View v = null;
            for (Map.Entry<View, String> e : views(activity).entrySet()) {
                if (e.getValue().equals(label)) {
                    v = e.getKey();
                    break;
                }
            }
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v == null) System.err.println("нечего нажать: " + label);
            else v.performClick();
        }

        /** A remote key to the focused view; an arrow nobody takes moves the focus, as Android does. */
        public static void key(Activity activity, String name) {
            int code;
            try {
                code = KeyEvent.class.getField("KEYCODE_" + name.toUpperCase()).getInt(null);
            } catch (ReflectiveOperationException e) {
                System.err.println("нет такой клавиши: " + name);
                return;
            }
            boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            taken |= activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                    : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                    : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
            if (taken || direction == 0) return;
            View root = activity.getWindow().getDecorView();
            View focused = root.findFocus();
            if (focused == null) {
                root.restoreDefaultFocus();
                return;
            }
            View next = focused.focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
    }
}
