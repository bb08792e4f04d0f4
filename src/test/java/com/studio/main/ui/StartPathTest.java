/*
 * Launches the app with AppRunner and follows its first screens. The first test closes the
 * purchase screen, then checks the home fragment's tile labels and the drawer's items. The second
 * test points the remote config at a file that does not exist and checks that launch records
 * exactly two screens.
 */
package com.studio.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;
import com.studio.main.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;

/** The app's start: splash, the purchase screen of an unpaid user, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void closingPurchaseScreenOpensMainScreenWithTilesAndDrawer() {
        AppRunner runner = new AppRunner();
        // For an unpaid user, launch returns the purchase screen, and its close button leads on to
        // the main screen.
        runner.launch().findViewById(R.id.imv_close).performClick();
        Activity main = runner.settle();
        assertEquals(MainCastActivity.class, main.getClass());

        Fragment home = ((MainCastActivity) main).getSupportFragmentManager().findFragmentById(R.id.layout_content);
        assertTrue(home instanceof HomeFragment);
        StringBuilder texts = new StringBuilder();
        AppRunner.collectTexts(home.requireView(), texts);
        // Each label is matched as a substring of all texts under the home view, so order and
        // extra text do not matter.
        for (String tile : new String[]{"Photos", "Videos", "Music", "YouTube", "Online Photos", "IPTV", "Screen Mirror"}) {
            assertTrue(tile + " tile", texts.toString().contains(tile));
        }

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START);
        // settle after opening the drawer lets its layout and animation run before visibility is
        // read.
        runner.settle();
        for (int item : new int[]{R.id.llHome, R.id.llPremium, R.id.llShare, R.id.llRate, R.id.llFeedback}) {
            assertEquals(View.VISIBLE, main.findViewById(item).getVisibility());
        }
    }

    @Test
    public void aFailedConfigFetchOpensThePurchaseScreenOnce() {
        // no network: the config cannot be read
        System.setProperty("remote.config.file", "no-such-config.json");
        try {
            AppRunner runner = new AppRunner();
            runner.launch();
            // The list must be exactly these two screens in this order, so a repeated
            // PremiumTotalActivity would fail the comparison.
            assertEquals("[SplashActivity, PremiumTotalActivity]", runner.screens.stream()
                    .map(screen -> screen.getClass().getSimpleName()).collect(Collectors.toList()).toString());
        } finally {
            // Cleared in finally so later tests in the JVM read the default config.
            System.clearProperty("remote.config.file");
        }
    }
}
