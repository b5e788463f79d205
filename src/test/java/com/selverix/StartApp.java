/*
 * Each test hands one launcher activity and an output name to show, which starts the activity
 * through the inherited start and calls settle eight times. It then prints every string that texts
 * returns for the window's decor view. Last, it draws that view into a bitmap of its current size
 * and saves it as a PNG named after the test.
 */
package com.selverix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.selverix.Activity.MainActivity;
import com.selverix.Activity.MainNewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: launches a program's launcher activity with the backend stand-in running,
 * prints the texts on its first screen and writes a PNG of the window under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {

    @Test
    public void rebate() throws Exception {
        show(MainNewActivity.class, "rebate");
    }

    @Test
    public void community() throws Exception {
        show(MainActivity.class, "community");
    }

    private void show(Class<? extends Activity> launcher, String name) throws Exception {
        Activity activity = start(launcher);
        for (int i = 0; i < 8; i++) settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + launcher.getSimpleName() + " ==");
        for (String text : texts(root)) System.out.println(text);
        // The bitmap takes the decor view's current width and height, so the view must already be
        // laid out, because createBitmap throws on a zero size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. FileOutputStream fails if no target
        // folder exists there, and it overwrites an earlier PNG of the same name.
        File png = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }
}
