/*
 * Starts the app through its launcher screen with LaunchTest.launch, lets the main looper run for
 * three seconds so that late replies can land, and then prints the visible text of the main
 * screen's view tree. When Robolectric runs in native graphics mode, it also lays the decor view
 * out at 1080 by 1920 pixels, draws it into a bitmap and writes that bitmap as a PNG under target.
 */
package com.nornezo.quyue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

/**
 * The start command: the app from its launcher screen to the main screen, against the local server. The screenshot
 * needs Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE), which exist on Linux x86_64 only.
 */
public class AppStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = LaunchTest.launch();
        settle(3000);
        View root = main.getWindow().getDecorView();
        System.out.println("== main screen ==");
        print(root);
        // Drawing into a Bitmap needs native graphics. In any other mode the printed text is the
        // whole result and the screenshot steps are skipped.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return;
        }
        // EXACTLY specs force the decor view to the same 1080 by 1920 size as the bitmap created
        // below, so the drawing fills the bitmap exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }

    /**
     * Walks the tree depth-first and prints the non-empty text of each visible TextView. A view
     * that is not VISIBLE ends the walk for its whole subtree, because its children are never
     * visited.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
