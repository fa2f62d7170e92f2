package com.sytevel.modules.wear;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the watch app as the launcher does, lets source discovery pass and writes a
 * picture of what the watch then shows. Run with: mvn test -Dtest=WatchStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart extends WatchAppTest {

    @Test
    public void start() throws Exception {
        MainActivity activity = open();
        idle(14000);

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/watch-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Watch screen written to " + file);
    }
}
