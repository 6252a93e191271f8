/*
 * Tests SubscribeActivity against ZalribexServer, both as the sign-up form and in edition mode.
 * The first test opens it from the sign-up button and saves with a bad email and mismatched
 * passwords to check field errors and that nothing reaches the server. It then fixes those fields,
 * picks a birthdate, a gender and a photo file, saves, and reads every value back from the
 * server's account. The second opens it in edition mode for an account whose stored birthdate uses
 * another layout and checks that the birthdate row stays empty.
 */
package com.zalribex.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zalribex.android.Constants;
import com.zalribex.android.R;
import com.zalribex.android.api.ServerTestBase;
import com.zalribex.android.view.ItemClick;
import com.zalribex.android.view.ItemEditText;
import com.zalribex.server.ZalribexServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest extends ServerTestBase {

    /**
     * Returns the error on the ItemEditText's inner EditText as a String, or null when none is
     * set.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((ItemEditText) a.findViewById(id)).getEditText().getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void signUpWithEveryFieldAndAPhoto() throws Exception {
        AccountsActivity login = open(AccountsActivity.class, null);
        tap(login, R.id.buttonSignUp);
        final SubscribeActivity a = next(login);
        // "ann@example" has no dot in its domain and is turned down by the email check on save.
        type(a, R.id.itemEmail, "ann@example");
        type(a, R.id.itemUsername, "ann_b");
        type(a, R.id.itemFirstName, "Ann");
        type(a, R.id.itemLastName, "Berg");
        type(a, R.id.itemPassword1, "secret1");
        type(a, R.id.itemPassword2, "secret2");
        select(a, R.id.action_bar_save);
        assertEquals(a.getString(R.string.subscription_validationError_BadEmailMessage), error(a, R.id.itemEmail));
        assertEquals(a.getString(R.string.subscription_validationError_PasswordMismatchMessage), error(a, R.id.itemPassword2));
        // A failed validation stops the save before any request, so the server holds no account
        // yet.
        assertTrue(server.getAccounts().isEmpty());

        type(a, R.id.itemEmail, "ann@example.org");
        type(a, R.id.itemPassword2, "secret1");
        tap(a, R.id.itemBirthdate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 10 comes back as month 11 in the
        // stored birthdate.
        date.updateDate(1943, 10, 2);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(a, R.id.itemGender);
        // The item at index 1 of the gender list is stored as gender 2 on the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        File jpg = new File(a.getCacheDir(), "me.jpg");
        FileOutputStream out = new FileOutputStream(jpg);
        // A real 40 by 40 JPEG is written to the cache so the photo step has a decodable file to
        // read.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        tap(a, R.id.itemPhoto);
        // Index 1 of the photo dialog starts a picker; its result is delivered by hand with the
        // file's URI as data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));

        select(a, R.id.action_bar_save);
        // Saving runs on a worker thread and finishes the screen when done, so the server is read
        // only after that.
        waitFor(() -> a.isFinishing());
        ZalribexServer.Account held = server.getAccount("ann@example.org");
        assertEquals("secret1", held.password);
        assertEquals("ann_b", held.name);
        assertEquals("Berg", held.lastName);
        assertEquals("1943-11-02", held.birthdate);
        assertEquals(2, held.gender);
        assertNotNull(held.avatar);
    }

    @Test
    public void profileEditionLeavesOutABirthdateNotInTheApiForm() throws Exception {
        logIn("gus@example.org", "secret7", "gus");
        server.getAccount("gus@example.org").firstName = "Gus";
        // Day/month/year with slashes, unlike the dashed year-month-day value the first test reads
        // back from the server.
        server.getAccount("gus@example.org").birthdate = "02/11/1943";
        Intent i = new Intent(activity, SubscribeActivity.class).putExtra(Constants.BUNDLE_EDITION, true);
        final SubscribeActivity s = open(SubscribeActivity.class, i);
        waitFor(() -> "Gus".equals(((ItemEditText) s.findViewById(R.id.itemFirstName)).getText()));
        // Once the first name has loaded, the birthdate row is still blank: the form leaves the
        // unmatched value out.
        assertEquals("", ((ItemClick) s.findViewById(R.id.itemBirthdate)).getText());
    }
}
