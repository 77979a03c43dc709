package com.fenrino.tipspinzowner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The base of the tests, which run the app's own screens against the backend stand-in
 * (stubs/backend), started by Maven before the tests. Each test starts from the stand-in's seed
 * and ends once the app's background tasks are done, so none reaches into the next test.
 */
public abstract class AppTest {

    @Before
    public void resetBackend() throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://www.app-host.example/__reset").openConnection();
        conn.setRequestMethod("POST");
        if (conn.getResponseCode() != 200) {
            fail("the stand-in did not reset");
        }
    }

    @After
    public void settle() {
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> executor.getActiveCount() == 0 && executor.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until condition holds, while the app's tasks talk to the stand-in. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Saves what LoginActivity saves for the seeded user of that type: club owner 1, DJ 2,
     * company 3 or artist 4.
     */
    public static void signIn(String userType, String isOnline) {
        Context context = RuntimeEnvironment.getApplication();
        boolean ownSide = userType.equals("0") || userType.equals("1");
        Config.saveSharedPreferences(context, "userType", userType);
        Config.saveSharedPreferences(context, "userId", String.valueOf(Integer.parseInt(userType) + 1));
        Config.saveSharedPreferences(context, "fullName", "Test User");
        Config.saveSharedPreferences(context, "cityId", ownSide ? "1" : "3");
        Config.saveSharedPreferences(context, "stateId", ownSide ? "1" : "2");
        Config.saveSharedPreferences(context, "isOnline", isOnline);
    }

    /** The row at position of a list on screen, laid out like the screen would. */
    public static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Types into the host's search box, as the user does. */
    public static void search(AppCompatActivity activity, int toolbarId, String query) {
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    }

    /** Presses the positive button of the AlertDialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Puts the seeded DJ (artist) online at his first approved club (manager) in the stand-in:
     * he asks, the owner (company) accepts.
     */
    public static void goOnline(String userType) throws Exception {
        if (userType.equals("1")) {
            post("dj/changeclubstatus.php", "user_id=2&club_id=1&playlist_id=3&is_online=1");
            post("dj/clubowner_acceptdjonlinerequestbyuserid.php", "user_id=1&dj_id=2&club_id=1");
        } else {
            post("artist/changeclubstatus.php", "user_id=4&club_id=1&playlist_id=6&is_online=1");
            post("dj/clubowner_acceptdjonlinerequestbyuserid.php", "user_id=3&dj_id=4&club_id=1");
        }
    }

    /** Posts a form to the stand-in, as another user's app would, and returns the reply. */
    public static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("https://www.app-host.example/app/api_test2/" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(conn.getInputStream().readAllBytes(), "UTF-8");
    }

    public static final String FAILED = "Oops! Something went wrong!! Please try again...";

    /** Runs step while no request reaches the backend, as when the network drops. */
    public static void unreachable(Runnable step) {
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            step.run();
        } finally {
            ProxySelector.setDefault(normal);
        }
    }

    /** Pulls the screen's list down with no connection; true while the spinner still turns. */
    public static boolean refreshOffline(AppCompatActivity activity) throws Exception {
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals("No internet connection. Please check your connection and try again.", dialogMessage());
        shadowOf(network).setActiveNetworkInfo(online);
        return swipe.isRefreshing();
    }

    /** The message of the latest message dialog still showing, or null when none is. */
    public static String dialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView message = (TextView) shown.get(i).findViewById(android.R.id.message);
            if (shown.get(i).isShowing() && message != null && !(shown.get(i) instanceof ProgressDialog)) {
                return message.getText().toString();
            }
        }
        return null;
    }

    /** Waits for a dialog with this message. */
    public static void awaitDialog(String message) {
        await(() -> message.equals(dialogMessage()));
    }
}
