/*
 * Runs the full MainActivity on the test thread. It points the app at a StandInServer through the
 * server URL preference, builds and sets up the activity, then sends each non-blank line and pumps
 * the main looper until the send button is enabled again. After the last message it dumps the
 * title, the AI source, the credits line, each bubble and any snackbar to standard output, and
 * draws the decor view into a PNG. The qualifiers fix the screen size so that the picture always
 * has the same dimensions.
 */
package com.zaldanix.clchat;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

/**
 * The README's start command: runs the app (MainActivity) with Robolectric as its host, against
 * the stand-in AI server, types each line of the file named by -Dlines into the chat box and sends
 * it, then prints what the screen shows and saves a picture of it (-Dpng, default
 * target/screen.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launcher {
    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0, Arrays.asList("YOUR_GEMINI_API_KEY_1", "YOUR_GEMINI_API_KEY_2",
                "YOUR_GEMINI_API_KEY_3", "YOUR_GEMINI_API_KEY_4", "YOUR_GEMINI_API_KEY_5"), Arrays.asList("YOUR_OPENAI_API_KEY"), 0);
        // The server picks its own address, so the app reads it back through getBaseURL instead of
        // using a fixed URL.
        App.Prefs.General.setServerURL(server.getBaseURL());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        String lines = System.getProperty("lines");
        // With no property, or an empty one, nothing is sent and only the start screen is printed
        // and drawn.
        List<String> messages = lines != null && !lines.isEmpty() ? Files.readAllLines(Paths.get(lines)) : Collections.emptyList();
        TextView send = activity.findViewById(R.id.buttonSend);
        for (String message : messages) {
            // Blank lines are skipped, so a file may use them as spacers.
            if (message.trim().isEmpty())
                continue;
            ((TextView) activity.findViewById(R.id.editTextSend)).setText(message);
            send.performClick();
            // Waits up to 30 seconds for one reply; a timeout does not fail the run, it simply
            // moves on to the next line.
            long end = System.currentTimeMillis() + 30000;
            do {
                idle();
                // The sleep gives the server thread time to answer between looper passes.
                Thread.sleep(50);
            } while (!send.isEnabled() && System.currentTimeMillis() < end);
            // One last pass runs anything posted when the button was enabled again.
            idle();
        }

        System.out.println("==== Screen ====");
        System.out.println("Title:   " + activity.getSupportActionBar().getTitle());
        System.out.println("Source:  " + ((TextView) activity.findViewById(R.id.buttonAISource)).getText());
        System.out.println("Credits line: " + ((TextView) activity.findViewById(R.id.textViewCredits)).getText());
        ViewGroup bubbles = activity.findViewById(R.id.linearLayoutMessages);
        for (int i = 0; i < bubbles.getChildCount(); i++) {
            TextView bubble = bubbles.getChildAt(i).findViewById(R.id.textViewMessage);
            // A row whose gravity is anything other than START is printed as one of the user's
            // messages.
            boolean sent = ((android.widget.LinearLayout) bubbles.getChildAt(i)).getGravity() != android.view.Gravity.START;
            System.out.println((sent ? "  me> " : "  ai< ") + bubble.getText());
        }
        // Returns null when no snackbar is on screen, so the line is printed only if one appeared.
        TextView snackbar = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (snackbar != null)
            System.out.println("Message: " + snackbar.getText());

        View root = activity.getWindow().getDecorView();
        // At w360dp-h640dp with xxhdpi (3x density) the window is about 1080 by 1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png);
        server.stop();
    }

    /**
     * Runs everything already queued on the main looper, which the test thread has to trigger
     * itself between steps.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
