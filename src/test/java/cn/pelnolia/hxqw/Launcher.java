/*
 * Keeps a list of activity controllers as a back stack. run launches MainActivity, then calls
 * settle after the launch and after every game call. settle drains looper work, prints new
 * messages, pushes activities the top one started and pops any that finish, resuming the one
 * beneath. WxApiServer runs on port 18765 for the whole run and stops in finally, even if a call
 * throws.
 */
package cn.pelnolia.hxqw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.tencent.mm.standin.WxApiServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app under Robolectric (AFApplication and MainActivity from the manifest), plays the
 * game's calls from the file in -Dcalls (one a line: interface name, a space, message), prints
 * each message the app sends the game and the SDKs' log, opens the activities the app starts, as
 * Android would, and saves a screenshot of the one on top to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private EgretNativeAndroid engine;
    /**
     * How many of the current engine's sent messages have already been printed.
     */
    private int printed;
    /** The opened activities, the one on top last. */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log output to standard out, so the SDK logs appear beside the game
        // and app lines.
        ShadowLog.stream = System.out;
        WxApiServer.start(18765);
        try {
            opened.add(Robolectric.buildActivity(MainActivity.class).setup());
            settle();
            String calls = System.getProperty("calls", "");
            if (!calls.isEmpty()) {
                for (String line : Files.readAllLines(Paths.get(calls))) {
                    if (line.isBlank()) {
                        continue;
                    }
                    // Splits at the first space: "sendToNative hi" calls sendToNative with "hi",
                    // and a line with no space, such as "JS_initGame", gets an empty message.
                    int space = line.indexOf(' ');
                    String name = space < 0 ? line : line.substring(0, space);
                    String message = space < 0 ? "" : line.substring(space + 1);
                    System.out.println("game> " + name + " " + message);
                    if (!MainActivity.nativeAndroid.callFromGame(name, message)) {
                        System.out.println("(no interface " + name + ")");
                    }
                    settle();
                }
            }
            // The top activity's decor view is drawn into a bitmap of its laid-out size; native
            // graphics mode makes the drawing produce real pixels.
            View decor = top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        } finally {
            WxApiServer.stop();
        }
    }

    /** Lets posted callbacks and background work finish for a second, printing what reached the game. */
    private void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            // The real sleep gives background threads time to progress; idleFor then moves the
            // looper clock 100 ms so their posted results run, and ten rounds give about a second.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A relaunched MainActivity brings a new engine with its own sent list, so printing
            // restarts at that list's first message.
            if (engine != MainActivity.nativeAndroid) {
                engine = MainActivity.nativeAndroid;
                printed = 0;
            }
            while (printed < engine.sent.size()) {
                String[] m = engine.sent.get(printed++);
                System.out.println("app> " + m[0] + " " + m[1]);
            }
            openStarted();
            if (top().isFinishing()) {
                System.out.println("finished ." + top().getLocalClassName());
                // A finishing top activity is popped and fully destroyed, and the activity below
                // resumes as it would on a device.
                opened.remove(opened.size() - 1).pause().stop().destroy();
                opened.get(opened.size() - 1).resume();
            }
        }
    }

    private Activity top() {
        return opened.get(opened.size() - 1).get();
    }

    /** Prints each activity started from the top one; opens those of this app on top, pausing the one below. */
    private void openStarted() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(top()).getNextStartedActivity()) != null) {
            ComponentName component = intent.getComponent();
            StringBuilder line = new StringBuilder("started ")
                    .append(component == null ? intent.getAction() : component.getShortClassName());
            if (intent.getExtras() != null) {
                for (String key : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(key);
                    line.append(' ').append(key).append('=')
                            .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
                }
            }
            System.out.println(intent.getData() == null ? line : line.append(' ').append(intent.getData()));
            // Only activities in this app's package are built and pushed; others are just printed.
            if (component != null && component.getPackageName().equals(top().getPackageName())) {
                Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
                // The current top activity is paused before the new one is set up above it.
                opened.get(opened.size() - 1).pause();
                opened.add(Robolectric.buildActivity(cls, intent).setup());
            }
        }
    }
}
