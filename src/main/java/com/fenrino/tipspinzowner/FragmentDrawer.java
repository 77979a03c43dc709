/*
 * Builds the navigation drawer's content: a header with the saved name, round profile picture and
 * background image, and a list whose labels come from a string array chosen by the saved userType.
 * The hosting activity must call setDrawerListener and setUp before a row is tapped, because the
 * click handler uses both the listener and the DrawerLayout that setUp stores. setUp also attaches
 * an ActionBarDrawerToggle that refreshes the header each time the drawer opens and syncs the
 * toolbar icon after layout.
 */
package com.fenrino.tipspinzowner;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * The navigation drawer of MainActivity. Its rows are the positions MainActivity.displayView
 * knows for the saved userType; a tap closes the drawer and hands the position to the listener.
 */
public class FragmentDrawer extends Fragment {

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    /**
     * Must be set through setDrawerListener before any row is tapped; the click handler calls it
     * without a check.
     */
    private FragmentDrawerListener drawerListener;

    ListView drawerList;
    ImageView navBgIv, profileIv;
    TextView nameTv;

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        navBgIv = (ImageView) layout.findViewById(R.id.navBgIv);
        profileIv = (ImageView) layout.findViewById(R.id.profileIv);
        nameTv = (TextView) layout.findViewById(R.id.nameTv);
        drawerList = (ListView) layout.findViewById(R.id.drawerList);

        String userType = Config.getSharedPreferences(getActivity(), "userType");
        String[] labels = new String[0];
        // Comparing with the literal first keeps an unsaved userType (null) from throwing. Any
        // value other than 0 to 3 leaves the empty array, so the list has no rows.
        if ("0".equals(userType)) {
            labels = getResources().getStringArray(R.array.nav_drawer_labels_club_owner);
        } else if ("1".equals(userType)) {
            labels = getResources().getStringArray(R.array.nav_drawer_labels_dj);
        } else if ("2".equals(userType)) {
            labels = getResources().getStringArray(R.array.nav_drawer_labels_company);
        } else if ("3".equals(userType)) {
            labels = getResources().getStringArray(R.array.nav_drawer_labels_artist);
        }
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_nav_drawer, R.id.titleTv, labels));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs first and the drawer closes afterwards, using the DrawerLayout
                // and container view stored by setUp.
                drawerListener.onDrawerItemSelected(view, position);
                mDrawerLayout.closeDrawer(containerView);
            }
        });

        // Fills the header once here; the toggle in setUp fills it again on each opening, to pick
        // up values saved later.
        showHeader();
        return layout;
    }

    /**
     * Shows the saved name, profile picture and side-menu background. The background is saved by
     * the owner's first screen after the drawer was made, so it is shown again on each opening.
     */
    void showHeader() {
        nameTv.setText(Config.getSharedPreferences(getActivity(), "fullName"));
        String profileImage = Config.getSharedPreferences(getActivity(), "profileImage");
        // Each image is loaded only when its path is saved; the path is relative and gets the app
        // base URL in front of it.
        if (profileImage != null) {
            Glide.with(this).load("https://www.app-host.example/app/" + profileImage)
                    .transform(new GlideCircleTransform(getActivity()))
                    .into(profileIv);
        }
        String navDrawerBg = Config.getSharedPreferences(getActivity(), "navDrawerBg");
        if (navDrawerBg != null) {
            Glide.with(this).load("https://www.app-host.example/app/" + navDrawerBg).centerCrop().into(navBgIv);
        }
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        // The toggle ties the toolbar's navigation icon to the drawer, and overriding
        // onDrawerOpened reloads the header from preferences each time the drawer opens.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                showHeader();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the drawer layout has restored its open or
        // closed state, keeping the icon in step with it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    /**
     * Implemented by the hosting activity, which switches screens by the tapped list position.
     */
    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }
}
