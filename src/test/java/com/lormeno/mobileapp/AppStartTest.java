package com.lormeno.mobileapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity with the sample config and the server stand-in, prints
 * the texts the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        // This also installs the executor whose pending tasks waitFor counts, so it must run
        // before startApp.
        TestHost.resetStatics();
    }

    @Test
    public void startShowsHomeModuleAndTabs() throws Exception {
        SmartApplicationImpl activity = TestHost.startApp();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        TestHost.waitFor(() -> {
            // visibleTexts appends, so the list is emptied on each poll; otherwise texts from
            // earlier polls would pile up.
            texts.clear();
            return TestHost.visibleTexts(root, texts).contains("Winter breakfast");
        });
        for (String text : texts) {
            System.out.println("SCREEN: " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels, so the PNG shows the screen.
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The message lists every text found, so a failure shows what the screen held.
        assertTrue(texts.toString(), texts.contains("Winter breakfast") && texts.contains("Home") && texts.contains("Videos"));
    }
}
