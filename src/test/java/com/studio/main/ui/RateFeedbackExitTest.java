/*
 * Checks the drawer's rating flow from the home screen: each test closes the purchase screen shown
 * at launch, opens the Rate dialog from the drawer item, sets stars and taps Rate. Zero stars
 * keeps the dialog open with a toast. Two stars swap it for a feedback dialog that starts a SENDTO
 * mail intent. Five stars open the store page, after which Back asks to exit. Back after
 * cancelling an unrated dialog brings the Rate dialog back.
 */
package com.studio.main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.htbstudio.casttotv.smartview.mirrorcast.R;
import com.studio.main.AppRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's Rate and Feedback dialogs, and the exit dialog on Back from home once rated. */
@RunWith(RobolectricTestRunner.class)
public class RateFeedbackExitTest {
    private final AppRunner runner = new AppRunner();
    private MainCastActivity main;

    @Before
    public void startAtHome() {
        // Closing the purchase screen that launch shows an unpaid user is what reaches
        // MainCastActivity, and settle returns the screen now on top.
        runner.launch().findViewById(R.id.imv_close).performClick();
        main = (MainCastActivity) runner.settle();
    }

    @Test
    public void fewStarsLeadToFeedbackMailAndNoStarsToAToast() {
        Dialog rate = openRateDialog();
        // Zero stars is refused: a toast asks for a rating and the dialog stays open for another
        // try.
        rate(rate, 0);
        assertEquals(main.getString(R.string.toast_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(rate.isShowing());

        // Two stars count as a low rating: the Rate dialog closes and the latest dialog is the
        // feedback one.
        rate(rate, 2);
        assertFalse(rate.isShowing());
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.edtFeedback)).setText("Casting stops after a minute");
        feedback.findViewById(R.id.btnSendFeedback).performClick();

        // The mail intent is read from the application's shadow, not the activity's, because that
        // is where this start is recorded.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // startsWith is used because more text may follow the typed feedback in the extra.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Casting stops after a minute"));
        assertEquals(main.getString(R.string.thank_share), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isShowing());
    }

    @Test
    public void manyStarsOpenTheStorePageAndThenBackFromHomeAsksToExit() {
        Dialog rate = openRateDialog();
        rate(rate, 5);
        // Five stars start the store's details page for this package from the activity itself.
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        assertFalse(rate.isShowing());

        // Once rated, Back from home shows the exit dialog, recognised by its OK button, and
        // Cancel just closes it.
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(exit.findViewById(R.id.tvOk) != null);
        exit.findViewById(R.id.tvCancel).performClick();
        assertFalse(exit.isShowing());
    }

    @Test
    public void noStarsThenCancelLeaveTheAppAskingForARating() {
        Dialog rate = openRateDialog();
        rate(rate, 0);
        rate.findViewById(R.id.btnCancel).performClick();

        // Back after a cancelled, unrated dialog shows the Rate dialog again instead of the exit
        // dialog; btnRate tells the two apart.
        main.onBackPressed();
        assertTrue("the rate dialog again", ShadowDialog.getLatestDialog().findViewById(R.id.btnRate) != null);
    }

    private Dialog openRateDialog() {
        main.findViewById(R.id.llRate).performClick();
        runner.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Sets the stars and taps Rate; what it starts is left for the test to read. */
    private static void rate(Dialog rate, int stars) {
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(stars);
        rate.findViewById(R.id.btnRate).performClick();
    }
}
