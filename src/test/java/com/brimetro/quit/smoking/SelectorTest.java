/*
 * Checks the home menu Selector: the launcher intent opens it, its seven buttons carry their
 * labels, and each button starts the expected screen or the share chooser. click is shared with
 * BillingTest, which opens Billing through the same intent the purchase and subscribe buttons
 * build.
 */
package com.brimetro.quit.smoking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectorTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensTheHomeMenu() {
        // The launch intent is resolved from the manifest as a launcher would resolve it, so this
        // fails if another activity is declared as the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Selector.class.getName(), launch.getComponent().getClassName());

        Selector selector = Robolectric.buildActivity(Selector.class, launch).setup().get();
        // buttons and labels are matched by index, so both arrays must keep the same length and
        // order.
        int[] buttons = {R.id.storiesButton, R.id.bookButton, R.id.noteButton, R.id.rateButton,
                R.id.shareButton, R.id.purchase, R.id.subscribe};
        String[] labels = {"Users' Stories", "The Book", "Urge Reminder", "Rate the App", "Share",
                "Buy all chapters", "Subscribe"};
        for (int i = 0; i < buttons.length; i++)
            assertEquals(labels[i], ((Button) selector.findViewById(buttons[i])).getText().toString());
    }

    @Test
    public void eachButtonStartsItsScreen() {
        Selector selector = Robolectric.buildActivity(Selector.class).setup().get();
        assertEquals(UsersStories.class.getName(), click(selector, R.id.storiesButton).getComponent().getClassName());
        assertEquals(RecipesList_lite.class.getName(), click(selector, R.id.bookButton).getComponent().getClassName());
        assertEquals(UrgeReminder.class.getName(), click(selector, R.id.noteButton).getComponent().getClassName());
        assertEquals(CommentInfo.class.getName(), click(selector, R.id.rateButton).getComponent().getClassName());

        Intent purchase = click(selector, R.id.purchase);
        assertEquals(Billing.class.getName(), purchase.getComponent().getClassName());
        // The default of -1 makes a missing mode extra fail instead of reading as 0.
        assertEquals(Billing.TYPE_BUY, purchase.getIntExtra("mode", -1));
        Intent subscribe = click(selector, R.id.subscribe);
        assertEquals(Billing.class.getName(), subscribe.getComponent().getClassName());
        assertEquals(Billing.TYPE_SUBSCRIBE, subscribe.getIntExtra("mode", -1));
    }

    @Test
    public void shareOffersPlainTextToAChooser() {
        Selector selector = Robolectric.buildActivity(Selector.class).setup().get();
        // The share button starts a chooser that wraps the ACTION_SEND intent, found under
        // EXTRA_INTENT.
        Intent chooser = click(selector, R.id.shareButton);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("The App that helps you Quit Smoking. https://play.google.com/store/apps/details?id=com.brimetro.quit.smoking",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("The App that helps you Quit Smoking.", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Returns and consumes the next started intent, or null if the click started nothing;
        // BillingTest's own click also idles the looper first.
        return shadowOf(activity).getNextStartedActivity();
    }
}
