/*
 * Drives the login, sign-up and complete-profile screens through their own views against the
 * backend that AppTest resets before each test. openLogin first stores a user type, then waits for
 * the login screen to save the state list that the sign-up screens suggest from. type, pick,
 * fillSignUp and fillProfile play the user's taps. Results are checked through the dialog shown,
 * the intent recorded for the next screen, and the shared preferences the screens write.
 * Robolectric records started activities without launching them, so each later screen is set up by
 * the test itself.
 */
package com.fenrino.tipspinzowner;

import static com.fenrino.tipspinzowner.AppTest.await;
import static com.fenrino.tipspinzowner.AppTest.awaitDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Log in, sign up and complete a profile, through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    Context context = RuntimeEnvironment.getApplication();

    /** TypeActivity's choice, then the login screen, which also saves the states. */
    LoginActivity openLogin(String userType) {
        // The type is saved before the screen starts so that the screen begins with it, as it
        // would after TypeActivity.
        Config.saveSharedPreferences(context, "userType", userType);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The state list loads in the background. Tests that open RegisterActivity need it for
        // state suggestions; without it their list is empty.
        await(() -> Config.getSharedPreferences(context, "stateArray") != null);
        return login;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** What a tap on a suggestion does: the field takes the text, then the listener runs. */
    static void pick(Activity activity, int id, String text) {
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(id);
        field.setText(text);
        // The click passes null views and position 0, so the only thing that carries the choice is
        // the text set just before.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Fills every sign-up field but the contact number, and ticks the terms. */
    static void fillSignUp(RegisterActivity register, String email) {
        type(register, R.id.emailEt, email);
        type(register, R.id.passwordEt, "secret1");
        type(register, R.id.fullNameEt, "New Member");
        type(register, R.id.genderEt, "Male");
        pick(register, R.id.stateEt, "California");
        pick(register, R.id.cityEt, "San Francisco");
        register.findViewById(R.id.checkedIv).performClick();
    }

    @Test
    public void loginWithTheRightPasswordOpensMainActivity() {
        // Type 1 is the DJ side. In the seeded data the DJ's user id is 2, the value checked
        // below.
        LoginActivity login = openLogin("1");
        type(login, R.id.emailEt, "dj@tipspinz.test");
        type(login, R.id.passwordEt, "dj123");
        login.findViewById(R.id.loginBtn).performClick();

        ShadowActivity shadow = shadowOf(login);
        // Login answers in the background and finishes the screen only after it succeeds, so the
        // test waits for that before reading the recorded intent.
        await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", Config.getSharedPreferences(context, "userId"));
        assertEquals("Dan Decks", Config.getSharedPreferences(context, "fullName"));
        // The seeded DJ starts offline.
        assertEquals("0", Config.getSharedPreferences(context, "isOnline"));
        assertEquals("1", Config.getSharedPreferences(context, "userType"));
    }

    @Test
    public void loginWithAWrongPasswordShowsTheBackendsMessage() {
        LoginActivity login = openLogin("0");
        type(login, R.id.emailEt, "owner@tipspinz.test");
        type(login, R.id.passwordEt, "wrong");
        login.findViewById(R.id.loginBtn).performClick();

        // The message comes from the backend's reply, and a failed login saves no userId.
        awaitDialog("Invalid email or password");
        assertNull(Config.getSharedPreferences(context, "userId"));
    }

    @Test
    public void loginChecksItsFieldsBeforeSending() {
        LoginActivity login = openLogin("2");
        type(login, R.id.emailEt, "company@tipspinz.test");
        // No await is needed: the missing password is caught on the main thread before any
        // request, so the dialog is already showing.
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Must enter password", AppTest.dialogMessage());

        type(login, R.id.emailEt, "not-an-email");
        type(login, R.id.passwordEt, "company123");
        login.findViewById(R.id.loginBtn).performClick();
        assertEquals("Email Id is invalid", AppTest.dialogMessage());
        // Neither failed check closes the screen.
        assertTrue(!login.isFinishing());
    }

    @Test
    public void signUpAsDjWithStateAndCityFromTheSavedStatesAfterReadingTheTerms() {
        LoginActivity login = openLogin("1");
        login.findViewById(R.id.signUpTv).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // The recorded intent only proves that the link was hit, so the next screen is set up by
        // hand.
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        register.findViewById(R.id.privacyTv).performClick();
        // The terms screen is built from the intent privacyTv recorded, so its url extra is the
        // one the sign-up screen sent.
        WebViewActivity terms = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(register).getNextStartedActivity()).setup().get();
        assertEquals("https://www.app-host.example/app/termsandconditions.html",
                shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

        fillSignUp(register, "newdj@tipspinz.test");
        register.findViewById(R.id.signUpBtn).performClick();
        // fillSignUp leaves the contact number empty, so the first press stops at that check
        // without sending.
        assertEquals("Must enter contact number", AppTest.dialogMessage());

        type(register, R.id.contactNumberEt, "5550100100");
        register.findViewById(R.id.signUpBtn).performClick();
        // After a successful sign-up the screen finishes and opens the Stripe Express onboarding
        // page through an ACTION_VIEW intent.
        await(register::isFinishing);
        Intent onboarding = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, onboarding.getAction());
        assertTrue(onboarding.getData().toString().startsWith("https://connect.stripe.com/express/oauth/authorize"));
        // The seeded data gives California state id 1 and San Francisco city id 2, and the chosen
        // ids are saved on sign-up.
        assertEquals("2", Config.getSharedPreferences(context, "cityId"));
        assertEquals("1", Config.getSharedPreferences(context, "stateId"));
    }

    @Test
    public void aStateWithNoCitiesSaysSoAndAnotherStateThenOffersItsCities() {
        openLogin("1");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        // Wyoming is seeded with no cities, so picking it shows a dialog instead of suggestions.
        pick(register, R.id.stateEt, "Wyoming");
        assertTrue(AppTest.dialogMessage().startsWith("Sorry, there are no cities available"));

        pick(register, R.id.stateEt, "California");
        AutoCompleteTextView city = (AutoCompleteTextView) register.findViewById(R.id.cityEt);
        // Picking a second state replaces the suggestions; San Francisco is expected at index 1 of
        // California's cities.
        assertEquals("San Francisco", city.getAdapter().getItem(1));
    }

    /** Fills every field of CompleteProfile, with a city of New York, and ticks the terms. */
    static void fillProfile(CompleteProfile profile) {
        type(profile, R.id.passwordEt, "secret2");
        type(profile, R.id.contactNumberEt, "5550100200");
        pick(profile, R.id.stateEt, "New York");
        pick(profile, R.id.cityEt, "Buffalo");
        profile.findViewById(R.id.checkedIv).performClick();
    }

    @Test
    public void theSignUpScreensOpenWithoutSavedStates() {
        // No openLogin here, so no state list was saved and the state field has no suggestions.
        Config.saveSharedPreferences(context, "userType", "1");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        assertEquals(0, ((AutoCompleteTextView) register.findViewById(R.id.stateEt)).getAdapter().getCount());

        // A saved value that is not a list also leaves CompleteProfile with no suggestions rather
        // than failing to open.
        Config.saveSharedPreferences(context, "stateArray", "not a list");
        CompleteProfile profile = Robolectric.setupActivity(CompleteProfile.class);
        assertEquals(0, ((AutoCompleteTextView) profile.findViewById(R.id.stateEt)).getAdapter().getCount());
    }

    @Test
    public void anotherStateAfterACityAsksForTheCityAgainAndOffersOnlyItsOwnCities() {
        openLogin("1");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fillSignUp(register, "moved@tipspinz.test");
        type(register, R.id.contactNumberEt, "5550100102");
        CompleteProfile profile = Robolectric.setupActivity(CompleteProfile.class);
        fillProfile(profile);
        // Both screens run the same steps. Only their submit buttons differ.
        for (Activity screen : new Activity[]{register, profile}) {
            pick(screen, R.id.stateEt, "Texas");
            // San Francisco belongs to California, not Texas, so the typed city is rejected once
            // the state has changed.
            type(screen, R.id.cityEt, "San Francisco");
            screen.findViewById(screen == register ? R.id.signUpBtn : R.id.completeProfileBtn).performClick();
            assertEquals("Must enter city", AppTest.dialogMessage());
            AppTest.confirm();

            pick(screen, R.id.stateEt, "Wyoming");
            AppTest.confirm();
            // The next iteration reads the latest dialog still showing, so the test waits for this
            // one to close first.
            await(() -> AppTest.dialogMessage() == null);
            // Picking a state with no cities also clears the previous state's suggestions.
            assertEquals(0, ((AutoCompleteTextView) screen.findViewById(R.id.cityEt)).getAdapter().getCount());
        }
    }

    @Test
    public void aSignUpThatGetsNoReplySaysSo() {
        openLogin("3");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fillSignUp(register, "late@tipspinz.test");
        type(register, R.id.contactNumberEt, "5550100103");
        CompleteProfile profile = Robolectric.setupActivity(CompleteProfile.class);
        fillProfile(profile);
        // Every request inside the step goes to a proxy at port 1 on the local host, so each one
        // fails as if the network had dropped.
        unreachable(() -> {
            register.findViewById(R.id.signUpBtn).performClick();
            awaitDialog(FAILED);
            // The first failure dialog is closed, and the test waits for it to go, so that the
            // second awaitDialog sees a new dialog rather than this one.
            AppTest.confirm();
            await(() -> AppTest.dialogMessage() == null);
            profile.findViewById(R.id.completeProfileBtn).performClick();
            awaitDialog(FAILED);
        });
        // A failed request leaves both screens open, so the user can try again.
        assertFalse(register.isFinishing());
        assertFalse(profile.isFinishing());
    }

    @Test
    public void artistSignUpKeepsTheArtistType() {
        openLogin("3");
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fillSignUp(register, "newartist@tipspinz.test");
        type(register, R.id.contactNumberEt, "5550100101");
        register.findViewById(R.id.signUpBtn).performClick();

        await(register::isFinishing);
        assertEquals("3", Config.getSharedPreferences(context, "userType"));
        // For the artist type, the onboarding URL carries store_auth_artist.
        assertTrue(shadowOf(register).getNextStartedActivity().getData().toString().contains("store_auth_artist"));
    }

    @Test
    public void completeProfileSignsUpWithTheGivenNameAndEmail() {
        openLogin("3");
        // The name, email and gender come from the extras, and only the remaining fields are
        // filled on screen.
        Intent intent = new Intent(context, CompleteProfile.class)
                .putExtra("email", "fresh@tipspinz.test")
                .putExtra("fullName", "Fresh Artist")
                .putExtra("gender", "Female");
        CompleteProfile profile = Robolectric.buildActivity(CompleteProfile.class, intent).setup().get();
        type(profile, R.id.passwordEt, "secret2");
        type(profile, R.id.contactNumberEt, "5550100200");
        pick(profile, R.id.stateEt, "New York");
        pick(profile, R.id.cityEt, "Buffalo");
        profile.findViewById(R.id.checkedIv).performClick();
        profile.findViewById(R.id.completeProfileBtn).performClick();

        await(profile::isFinishing);
        assertEquals(Intent.ACTION_VIEW, shadowOf(profile).getNextStartedActivity().getAction());
        // The saved full name is the one from the extra.
        assertEquals("Fresh Artist", Config.getSharedPreferences(context, "fullName"));
        // In the seeded data Buffalo's city id is 4.
        assertEquals("4", Config.getSharedPreferences(context, "cityId"));
    }
}
