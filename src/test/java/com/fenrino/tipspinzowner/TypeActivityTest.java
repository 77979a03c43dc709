/*
 * Clicks each of the four account-type buttons in turn on one TypeActivity. After each click it
 * checks that "userType" holds the button's index as a string: club owner "0", DJ "1", company
 * "2", artist "3". It also checks that the click started LoginActivity.
 */
package com.fenrino.tipspinzowner;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** Choosing an account type saves it and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class TypeActivityTest extends AppTest {

    @Test
    public void eachTypeButtonSavesItsCodeAndOpensLogin() {
        TypeActivity activity = Robolectric.setupActivity(TypeActivity.class);
        int[] buttons = {R.id.clubOwnerBtn, R.id.djBtn, R.id.companyBtn, R.id.artistBtn};
        // The loop index is the expected code. getNextStartedActivity consumes one started Intent
        // each time, so each check sees the one from its own click.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(String.valueOf(i), Config.getSharedPreferences(activity, "userType"));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
    }
}
