/*
 * Runs the single test method Screen.show through JUnitCore from a plain main method, so
 * JobTestBase's setup runs just as it does for any test. show loads reference data from a file
 * into the server, launches the app, and walks the visible view tree, printing its texts in tree
 * order. Failure traces go to stderr, and the exit status reports whether the run passed.
 */
package fr.dornebex.albusmobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app as Android would, with Robolectric as its host: the manifest's launcher activity runs
 * against the server stand-in on this machine, and what its screen shows is printed.
 */
public class Start {
    public static void main(String[] args) {
        // Request.method limits the run to show alone, so no other test in Screen is executed.
        Result result = new JUnitCore().run(Request.method(Screen.class, "show"));
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        // The exit status is 0 only when the run succeeded and 1 otherwise, so scripts can test
        // the result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Screen extends JobTestBase {
        @Test
        public void show() throws Exception {
            // This is a relative path, so main must be started from the directory that contains
            // stubs.
            try (FileReader reference = new FileReader("stubs/server/server/reference.json", StandardCharsets.UTF_8)) {
                server.loadReference(reference);
            }
            Activity activity = launch();
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // Returning here also skips a hidden view's children, so nothing inside a hidden group
            // is printed.
            if (view.getVisibility() != View.VISIBLE)
                return;
            // EditText is tested first because it is a subclass of TextView. The field's content
            // is printed in brackets and its hint in parentheses, so empty fields still appear.
            // TextViews with empty text are skipped.
            if (view instanceof EditText)
                System.out.println("[" + ((EditText) view).getText() + "] (" + ((EditText) view).getHint() + ")");
            else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    print(((ViewGroup) view).getChildAt(i));
        }
    }
}
