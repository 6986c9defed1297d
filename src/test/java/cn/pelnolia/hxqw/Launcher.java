package cn.pelnolia.hxqw;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app under Robolectric (AFApplication and MainActivity from the manifest), plays the
 * game's calls from the file in -Dcalls (one a line: interface name, a space, message), prints
 * each message the app sends the game and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private EgretNativeAndroid engine;
    private int printed;

    @Test
    public void run() throws Exception {
        WxApiServer.start(18765);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            settle();
            String calls = System.getProperty("calls", "");
            if (!calls.isEmpty()) {
                for (String line : Files.readAllLines(Paths.get(calls))) {
                    if (line.isBlank()) {
                        continue;
                    }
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
            View decor = activity.getWindow().getDecorView();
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
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (engine != MainActivity.nativeAndroid) {
                engine = MainActivity.nativeAndroid;
                printed = 0;
            }
            while (printed < engine.sent.size()) {
                String[] m = engine.sent.get(printed++);
                System.out.println("app> " + m[0] + " " + m[1]);
            }
        }
    }
}
