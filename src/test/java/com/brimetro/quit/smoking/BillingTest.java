/*
 * Drives the Billing screen end to end under Robolectric, with MarketBillingHost bound for the
 * store's service. Each test opens Billing from the home menu's purchase or subscribe button and
 * lets queued work on the main looper run, so the host's answers arrive. It then checks the
 * screen's message, its buttons, the activities it starts, and what PurchaseStore wrote to
 * FILE_PURCHASE or FILE_SUBSCRIBE. Marking a product bought or refunded on the shared host, before
 * or after opening, changes what the next request or restore reports.
 */
package com.brimetro.quit.smoking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * markBought, markRefunded and setBillingSupported set what this host answers.
     */
    private final MarketBillingHost host = new MarketBillingHost();

    @Before
    public void plugInHost() {
        // Runs before each test, so every bind to BIND_ACTION reaches this host.
        Start.plugInBillingHost(app, host);
    }

    /** Opens Billing as the home menu's button starts it and lets the host's answers arrive. */
    private Billing open(int button) {
        Selector selector = Robolectric.buildActivity(Selector.class).setup().get();
        // The intent comes from clicking the Selector button, so it carries the same mode extra
        // the home menu sets.
        Billing billing = Robolectric.buildActivity(Billing.class, SelectorTest.click(selector, button)).setup().get();
        // Answers are posted to the main looper's Handler, and idling runs those posts before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        return billing;
    }

    private static Intent click(Billing billing, int id) {
        billing.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when nothing was started, as after a cancelled purchase.
        return shadowOf(billing).getNextStartedActivity();
    }

    private static String message(Billing billing) {
        return ((TextView) billing.findViewById(R.id.progressmsg)).getText().toString();
    }

    private boolean stored(String file, String sku) {
        return new PurchaseStore(app, file).wasPurchased(sku);
    }

    @Test
    public void withoutModeTheScreenFinishes() {
        // Started with no intent, so no mode extra is given.
        Billing billing = Robolectric.buildActivity(Billing.class).create().get();
        assertTrue(billing.isFinishing());
    }

    @Test
    public void unpaidPurchaseIsCancelled() {
        Billing billing = open(R.id.purchase);
        assertTrue(billing.findViewById(R.id.buy).isEnabled());

        // Without markBought the host cancels, so nothing starts and the buy button stays enabled.
        assertEquals(null, click(billing, R.id.buy));
        assertEquals("Purchase cancelled!", message(billing));
        assertTrue(billing.findViewById(R.id.buy).isEnabled());
        assertFalse(stored(Billing.FILE_PURCHASE, "unlock_chapters"));
    }

    @Test
    public void boughtProductUnlocksTheChapters() {
        Billing billing = open(R.id.purchase);
        host.markBought("unlock_chapters");
        assertEquals(RecipesList.class.getName(), click(billing, R.id.buy).getComponent().getClassName());
        assertTrue(billing.isFinishing());
        assertTrue(stored(Billing.FILE_PURCHASE, "unlock_chapters"));

        // A second screen finds the stored purchase and offers Continue instead of Buy.
        Billing again = open(R.id.purchase);
        assertEquals("You have already purchased! Please Select Continue", message(again));
        assertFalse(again.findViewById(R.id.buy).isEnabled());
        assertEquals(View.VISIBLE, again.findViewById(R.id.next).getVisibility());
        assertEquals(RecipesList.class.getName(), click(again, R.id.next).getComponent().getClassName());
    }

    @Test
    public void subscriptionIsKeptInItsOwnFile() {
        Billing billing = open(R.id.subscribe);
        assertEquals(View.VISIBLE, billing.findViewById(R.id.subscribe).getVisibility());
        assertEquals(View.INVISIBLE, billing.findViewById(R.id.buy).getVisibility());
        host.markBought("submag1");
        assertEquals(RecipesList.class.getName(), click(billing, R.id.subscribe).getComponent().getClassName());
        assertTrue(stored(Billing.FILE_SUBSCRIBE, "submag1"));
        assertFalse(stored(Billing.FILE_PURCHASE, "submag1"));
    }

    @Test
    public void restoreFindsAnOwnedProductAndARefundRemovesIt() {
        host.markBought("unlock_chapters");
        // The product is owned before the screen opens, so the file is expected to be written
        // without any buy click.
        Billing billing = open(R.id.purchase);
        assertTrue(stored(Billing.FILE_PURCHASE, "unlock_chapters"));
        assertEquals("You have already purchased! Please Select Continue", message(billing));

        host.markRefunded("unlock_chapters");
        // The refund arrives as a state change posted to the main looper, and idling delivers it
        // before the file is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(stored(Billing.FILE_PURCHASE, "unlock_chapters"));
    }

    @Test
    public void unreachableHostShowsCannotConnectWithAHelpLink() {
        // Binding now fails, so the request can't run and the cannot-connect dialog is expected.
        shadowOf(app).declareActionUnbindable(IMarketBillingService.BIND_ACTION);
        Billing billing = open(R.id.purchase);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cannot_connect_title), shadowOf(dialog).getTitle().toString());

        // The dialog's negative button is expected to open a help page through ACTION_VIEW.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent help = shadowOf(billing).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://support.google.com/googleplay/answer/1050566?hl=en&gl=us", help.getDataString());
    }

    @Test
    public void unsupportedBillingShowsItsDialog() {
        host.setBillingSupported(false);
        Billing billing = open(R.id.purchase);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.billing_not_supported_title), shadowOf(dialog).getTitle().toString());
        assertFalse(billing.findViewById(R.id.buy).isEnabled());
    }
}
