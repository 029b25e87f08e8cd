/*
 * Holds one run that launches whatever activity the manifest names as launcher and prints its
 * visible text. It also holds plugInBillingHost, which BillingTest calls before each test so
 * BillingService's bind reaches MarketBillingHost. The launcher class is looked up by name from
 * the launch intent rather than fixed, so the run follows the manifest.
 */
package com.brimetro.quit.smoking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IMarketBillingService;
import com.android.vending.billing.MarketBillingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would, with the billing host stand-in plugged
 * in, and prints the text of each view on its first screen. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        plugInBillingHost(app, new MarketBillingHost());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is known only by name at run time, so the compiler can't check that it is an
        // Activity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + activity.getTitle() + " (" + launcher.getSimpleName() + ")");
        // Printing starts from the content frame, so window decor is left out; the title is
        // printed on the line above instead.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    /** Plugs the stand-in in for BillingService's bind intent. */
    static void plugInBillingHost(Application app, MarketBillingHost host) {
        // This intent must match BillingService's bind intent in both action and package for the
        // shadow to hand back the host.
        Intent bind = new Intent(IMarketBillingService.BIND_ACTION).setPackage(IMarketBillingService.MARKET_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(IMarketBillingService.MARKET_PACKAGE, MarketBillingHost.class.getName()), host);
    }

    private static void print(View view) {
        // Buttons also print, since they are TextViews; an invisible container is still walked, so
        // a visible text inside it can still print.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
