package com.minotra.fakecall;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.lannonia.droidbridge.MidpTestRunner;

import host.ShadowBitmapSurfaceView;

/**
 * The start command (not a test; surefire does not pick it up by name):
 * starts FakeCallActivity with the MAIN intent as Android would, keeps the
 * main looper running in real time and plays the steps of -Dsteps, separated
 * by ';': "wait MS", "tap X Y" (window pixels), "key NAME" (an Android key
 * without KEYCODE_, e.g. 5, DPAD_UP, SOFT_LEFT, BACK, MENU), "shot NAME"
 * (the window as target/run/NAME.png). The log goes to stdout.
 */
@RunWith(MidpTestRunner.class)
@Config(shadows = ShadowBitmapSurfaceView.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunFakeCall {

    private long clockStart;
    private long realStart;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // the host's media answers: every data source plays for one second
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        clockStart = SystemClock.uptimeMillis();
        realStart = System.currentTimeMillis();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<FakeCallActivity> controller =
                Robolectric.buildActivity(FakeCallActivity.class, intent).setup();
        FakeCallActivity activity = controller.get();
        // Android starts the push registry service that the activity asks for
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(PushRegistryService.class, service).create().startCommand(0, 1);

        for (String step : System.getProperty("steps", "wait 2000;shot start").split(";")) {
            String[] arg = step.trim().split("\\s+");
            System.out.println("step: " + step.trim());
            switch (arg[0]) {
            case "wait":
                run(Long.parseLong(arg[1]));
                break;
            case "tap":
                View decor = activity.getWindow().getDecorView();
                long down = SystemClock.uptimeMillis();
                float x = Float.parseFloat(arg[1]);
                float y = Float.parseFloat(arg[2]);
                decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                run(100);
                decor.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                run(100);
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg[1]);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                run(100);
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                run(100);
                break;
            case "shot":
                shot(activity, arg[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
            }
            if (activity.isFinishing()) {
                System.out.println("the activity finished");
                break;
            }
        }
        controller.pause().stop().destroy();
        run(200);
    }

    /** Runs the main looper for ms milliseconds of real time, its clock following the real one. */
    private void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(5);
            long behind = (System.currentTimeMillis() - realStart) - (SystemClock.uptimeMillis() - clockStart);
            if (behind > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(behind));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void shot(FakeCallActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/run");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot: " + file.getAbsolutePath());
    }
}
