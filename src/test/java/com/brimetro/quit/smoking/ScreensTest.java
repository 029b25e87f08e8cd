/*
 * Opens each screen under Robolectric and checks that the first child of its content view is a
 * TextView showing the expected title, which shows the right layout was set.
 */
package com.brimetro.quit.smoking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void eachScreenShowsItsLayout() {
        assertShows(AboutApp.class, "Quit Smoking");
        assertShows(Success.class, "Thank you for your purchase!");
        assertShows(UsersStories.class, "Users' Stories");
        assertShows(RecipesList_lite.class, "The Book");
        assertShows(RecipesList.class, "The Book");
        assertShows(UrgeReminder.class, "Urge Reminder");
        assertShows(CommentInfo.class, "Comments");
    }

    private static void assertShows(Class<? extends Activity> screen, String text) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The screen's class name labels any failure, so the mismatched screen is named.
        assertEquals(screen.getSimpleName(), text, ((TextView) content.getChildAt(0)).getText().toString());
    }
}
