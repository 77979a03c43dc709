/*
 * Drives the DJ and artist screens end to end under Robolectric. Each test opens MainActivity
 * through PlaylistTest.open with one fragment in place, fills fields with pick and type, taps
 * buttons, then checks dialogs, the "isOnline" preference, or the server's reply fetched with
 * AppTest.post. When a tap starts another activity, the test takes that Intent from
 * shadowOf(...).getNextStartedActivity() and builds the activity from it. Server state changed in
 * one step is checked later in the same test by reopening the screen, so the steps inside each
 * test depend on their order.
 */
package com.fenrino.tipspinzowner;

import static com.fenrino.tipspinzowner.AppTest.await;
import static com.fenrino.tipspinzowner.AppTest.awaitDialog;
import static com.fenrino.tipspinzowner.AppTest.row;
import static com.fenrino.tipspinzowner.AppTest.rows;
import static com.fenrino.tipspinzowner.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** A DJ's profile, events, advertisements and share link. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEventsAdsTest extends AppTest {

    /**
     * The application context that Config reads preferences from; the tests also write their image
     * files into its cache dir.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Sets the text, then calls the item-click listener by hand at position 0 with null views, as
     * if the first suggestion had been chosen. It waits for the adapter first, so the click lands
     * on loaded suggestions. If no listener is set, getOnItemClickListener returns null and this
     * throws.
     */
    static void pick(Activity activity, int id, String text) {
        AutoCompleteTextView field = (AutoCompleteTextView) activity.findViewById(id);
        await(() -> field.getAdapter() != null);
        field.setText(text);
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /**
     * The cast throws ClassCastException if the id belongs to a view that is not an EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void djGoesOnlineAtAClubOnceTheOwnerAcceptsAndThenGoesOffline() throws Exception {
        // User type "1" is the DJ code, as TypeActivityTest shows with its button order: club
        // owner 0, DJ 1, company 2, artist 3.
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentMyProfile());
        pick(activity, R.id.clubNameEt, "Neon Lounge");
        activity.findViewById(R.id.statusBtn).performClick();
        // A club alone is refused before any request is sent. The message is read right away, with
        // no await, so this check happens inside the click.
        assertEquals("Must select atleast one playlist", dialogMessage());

        pick(activity, R.id.playlistNameEt, "Dan Warmup");
        activity.findViewById(R.id.statusBtn).performClick();
        awaitDialog("Your request to go online has been sent to the club owner");
        // The owner's request list, asked for as user 1, now holds the DJ who just asked.
        assertTrue(AppTest.post("dj/clubowner_getclubownerdjonlinerequestlistbyuserid.php", "user_id=1").contains("Dan Decks"));

        // The owner (user 1) accepts DJ 2 at club 1 directly on the server. The profile is then
        // reopened so it reads the status again.
        AppTest.post("dj/clubowner_acceptdjonlinerequestbyuserid.php", "user_id=1&dj_id=2&club_id=1");
        activity = PlaylistTest.open("1", "0", new FragmentMyProfile());
        Button status = (Button) activity.findViewById(R.id.statusBtn);
        // The label turns to "Go Offline" only after the status loads, and the stored flag becomes
        // "1".
        await(() -> status.getText().toString().equals("Go Offline"));
        assertEquals("1", Config.getSharedPreferences(context, "isOnline"));

        // Going offline needs no owner step: one click shows the dialog and puts both the label
        // and the flag back.
        status.performClick();
        awaitDialog("You are offline now");
        assertEquals("Go Online", status.getText().toString());
        assertEquals("0", Config.getSharedPreferences(context, "isOnline"));
    }

    @Test
    public void changePasswordRefusesAWrongOldPasswordAndTakesTheRightOne() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentMyProfile());
        activity.findViewById(R.id.changePasswordTv).performClick();
        // ChangePassword is built from the Intent the profile's link started.
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        type(change, R.id.oldPasswordEt, "nope");
        type(change, R.id.newPasswordEt, "newpass1");
        type(change, R.id.confirmPwdEt, "newpass1");
        change.findViewById(R.id.submitBtn).performClick();
        // New and confirm stay the same; only the old password changes below, to the seeded one.
        awaitDialog("Old password is incorrect");

        type(change, R.id.oldPasswordEt, "dj123");
        change.findViewById(R.id.submitBtn).performClick();
        awaitDialog("Your password has been changed successfully");
    }

    @Test
    public void djOpensASponsorsEventAndGoesOnlineThere() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentSponsorsAndEvents());
        ListView events = (ListView) activity.findViewById(R.id.eventList);
        // The seeded sponsors list must hold exactly two events; the click opens the first one.
        await(() -> events.getAdapter() != null && events.getCount() == 2);
        events.performItemClick(null, 0, 0);
        EventDetailsActivity details = Robolectric.buildActivity(EventDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Summer Beats Festival", ((TextView) details.findViewById(R.id.nameTv)).getText().toString());

        pick(details, R.id.playlistNameEt, "Dan Peak Time");
        Button status = (Button) details.findViewById(R.id.statusBtn);
        status.performClick();
        // At an event there is no owner approval step: picking a playlist and tapping is enough to
        // reach "Go Offline".
        await(() -> status.getText().toString().equals("Go Offline"));
    }

    @Test
    public void newEventNeedsItsFieldsAndThenShowsInMyEvents() {
        // User type "3" is the artist code.
        MainActivity activity = PlaylistTest.open("3", "0", new FragmentAddEvent());
        type(activity, R.id.eventNameEt, "Ava Acoustic");
        activity.findViewById(R.id.addEventBtn).performClick();
        // A name alone is refused; the date is the first missing field reported.
        assertEquals("Must enter event date", dialogMessage());

        type(activity, R.id.eventDateEt, "2027-01-20");
        type(activity, R.id.eventDescEt, "An acoustic evening.");
        activity.findViewById(R.id.addEventBtn).performClick();
        awaitDialog("Event added successfully");

        // commitNow swaps the fragment in synchronously, so findViewById can see its list on the
        // next line.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, new FragmentMyEvents()).commitNow();
        ListView events = (ListView) activity.findViewById(R.id.eventList);
        await(() -> events.getAdapter() != null && events.getCount() == 1);
        // The row is inflated through adapter.getView so its name field can be read without a
        // layout pass.
        assertEquals("Ava Acoustic", ((TextView) events.getAdapter().getView(0, null, events)
                .findViewById(R.id.eventNameTv)).getText().toString());
    }

    @Test
    public void adsAreListedAddedWithAnImageAndDeleted() throws Exception {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentAdList());
        RecyclerView ads = (RecyclerView) activity.findViewById(R.id.adList);
        // The seeded account starts with one ad.
        await(() -> rows(ads) == 1);

        activity.findViewById(R.id.addAdBtn).performClick();
        AddAdvertisement add = Robolectric.buildActivity(AddAdvertisement.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        File image = new File(context.getCacheDir(), "flyer.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 40x20 PNG is written to the cache and handed in through onActivityResult with request
        // code 101, the way a picked image's result would arrive.
        add.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        type(add, R.id.redirectUrlEt, "not a url");
        add.findViewById(R.id.addAdBtn).performClick();
        // With an image set, the URL check is what refuses "not a url".
        assertEquals("Must enter valid url", dialogMessage());

        type(add, R.id.redirectUrlEt, "https://www.example.com/party");
        add.findViewById(R.id.addAdBtn).performClick();
        awaitDialog("Advertisement has been added successfully");
        // The ad list is asked for as user_id=2, the same id the DJ has in the online-request
        // calls.
        assertTrue(AppTest.post("dj/dj_advertisement_list.php", "user_id=2").contains("https://www.example.com/party"));

        activity = PlaylistTest.open("1", "0", new FragmentAdList());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.adList);
        await(() -> rows(list) == 2);
        // After reopening, the new ad is the second row (index 1). Deleting it after confirmation
        // leaves the one seeded ad.
        row(list, 1).findViewById(R.id.deleteIv).performClick();
        AppTest.confirm();
        awaitDialog("Advertisement has been deleted successfully");
        assertEquals(1, rows(list));
    }

    @Test
    public void adSearchKeepsTheMatchingAdsAndADeletedOneStaysGone() throws Exception {
        File image = new File(context.getCacheDir(), "party.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Adds a second ad for user 2 directly through a multipart upload, so the screen loads two
        // ads without using the add form.
        MultipartUtility upload = new MultipartUtility("https://www.clubapp.example/app/api_test2/dj/dj_add_advertisement.php", "UTF-8");
        upload.addFormField("user_id", "2");
        upload.addFormField("url", "https://www.example.com/party");
        upload.addFilePart("image", image);
        upload.finish();

        MainActivity activity = PlaylistTest.open("1", "0", new FragmentAdList());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.adList);
        await(() -> rows(list) == 2);
        AdListAdapter adapter = (AdListAdapter) list.getAdapter();
        // "PARTY" matches the lowercase URL, so the filter ignores case.
        adapter.getFilter().filter("PARTY");
        await(() -> rows(list) == 1);
        assertEquals("https://www.example.com/party", text(row(list, 0), R.id.adUrlTv));
        adapter.getFilter().filter("example");
        // "example" matches both URLs, so both rows come back. Each query filters the full list,
        // not the rows left by the previous one.
        await(() -> rows(list) == 2);

        adapter.getFilter().filter("party");
        await(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.deleteIv).performClick();
        AppTest.confirm();
        awaitDialog("Advertisement has been deleted successfully");
        adapter.getFilter().filter("");
        await(() -> rows(list) != 0);
        // The ad deleted under the "party" filter does not return when the filter is cleared: one
        // ad is left, the seeded one.
        assertEquals(1, rows(list));
        assertEquals("https://www.example.com/dan-decks", text(row(list, 0), R.id.adUrlTv));
    }

    @Test
    public void shareLinkSharesTheAppsDownloadLinks() {
        MainActivity activity = PlaylistTest.open("1", "0", new FragmentShareLink());
        activity.findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share button starts a chooser that wraps a share Intent; its text must carry the
        // app's store link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.fenrino.tipspinzowner"));
    }
}
