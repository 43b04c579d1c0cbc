/*
 * Walks the app from WelcomeActivity, following each started Intent and printing each screen's
 * class name and visible texts. On each pass it builds the activity named by the last Intent,
 * passing that Intent so its extras arrive, and reads texts() from the decor view. It stops at
 * MainActivity. On Index2Activity it first types the first seeded user's account and password and
 * taps login. Every other screen must start another activity, because the loop waits for one
 * before moving on.
 */
package com.quadavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavik.app.reg.Index2Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * The start (README): the stand-in server seeded from stubs/server/seed.json, then the app from its
 * launcher, printing each screen reached and what it shows; the sign-in screen signs in the first
 * seeded user. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        StubServer server = Harness.startServer();
        System.out.println("stand-in server at " + server.url());
        // The first seeded user supplies the account and password typed on the sign-in screen.
        JSONObject user = server.store.getJSONArray("users").getJSONObject(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class);
        while (intent != null) {
            // The next screen's class is loaded by the name in the Intent's component, hence the
            // unchecked cast to Class<Activity>.
            final Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            Harness.waitFor(() -> true);
            StringBuilder shown = new StringBuilder();
            texts(screen.getWindow().getDecorView(), shown);
            System.out.println("[" + screen.getClass().getSimpleName() + "]" + shown);
            if (screen instanceof MainActivity) {
                break;
            }
            if (screen instanceof Index2Activity) {
                System.out.println("  signing in as " + user.getString("account"));
                ((EditText) screen.findViewById(R.id.input_account)).setText(user.getString("account"));
                ((EditText) screen.findViewById(R.id.input_password)).setText(user.getString("password"));
                screen.findViewById(R.id.button_login).performClick();
            }
            // Peeking leaves the Intent in place, so the next line can still take it.
            Harness.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            intent = shadowOf(screen).getNextStartedActivity();
        }
        server.stop();
    }

    /** The texts (or hints) of the shown text views, in layout order. */
    static void texts(View view, StringBuilder out) {
        // A hidden view ends the walk for its whole subtree, so texts inside hidden containers are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Falls back to the hint when the text is empty, so empty input fields still show what
            // they ask for.
            CharSequence text = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                out.append(" | ").append(text);
            }
        }
        // Children are visited in index order, which gives the layout order of the output.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
