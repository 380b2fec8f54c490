/*
 * Builds and runs the side navigation drawer: a ListView with a user header, a footer showing
 * version info, and five rows (an eval row, Calendar, Timesheet, Map, Settings). Rows with a blank
 * title inflate a separate null_item layout. The host activity must implement
 * NavigationDrawerCallbacks and call setUp once the view exists; setUp binds the DrawerLayout and
 * an ActionBarDrawerToggle. Clicks reach onItemSelected, which updates currentPosition, closes the
 * drawer and notifies the activity. refreshHeader reloads name, email, role and picture from
 * WhiteGlovePreferences whenever the selection or the eval row changes.
 */
package com.bridabex.whiteglove.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.bl.calendar.FeedbackHelper;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import app.common.ui.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Remember the position of the selected item.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Rows backing the adapter, in fixed order; index ROW_EVAL (0) is the eval row whose title
     * updateEvalItem rewrites.
     */
    ArrayList<DrawerItem> items;
    View headerView;
    /**
     * Compared with the stored picture URL in refreshHeader; it starts empty, so the first
     * non-empty URL is always loaded, and this class never assigns it afterwards.
     */
    String lastPicUrl = "";

    /**
     * One drawer row: an empty title marks a placeholder row, and selectedIconRes replaces iconRes
     * while the row is highlighted.
     */
    class DrawerItem {
        public String title;
        public int iconRes;
        public int selectedIconRes;

        public DrawerItem(String title, int iconRes, int selectedIconRes) {
            super();
            this.title = title;
            this.iconRes = iconRes;
            this.selectedIconRes = selectedIconRes;

        }
    }

    /**
     * Inflates titled rows from layoutRes and untitled rows from null_item, and highlights the row
     * that matches currentPosition.
     */
    public class DrawerItemAdapter extends ArrayAdapter<DrawerItem> {
        Context context;
        int layoutRes;
        List<DrawerItem> items = null;

        public DrawerItemAdapter(Context context, int layoutResourceId,
                                 List<DrawerItem> objects) {
            super(context, layoutResourceId, objects);
            this.layoutRes = layoutResourceId;
            this.context = context;
            this.items = objects;
        }

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values getItemViewType returns: titled rows and
            // the null_item placeholder.
            return 2;
        }

        @Override
        public int getItemViewType(final int position) {
            DrawerItem item = items.get(position);
            String title = item.title;
            boolean cond = !title.equals("");
            // Type 1 for titled rows and 0 for blank ones, so ListView only recycles a convertView
            // of the matching layout; a recycled null_item view handed to a titled row would make
            // the findViewById calls below return null.
            int result = (cond ? 1 : 0);
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            DrawerItem item = items.get(position);
            String title = items.get(position).title;
            boolean cond = !title.equals("");

            // Inflation happens only when nothing is recycled; the view-type split guarantees that
            // a recycled view already has the right layout.
            if (v == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                if (cond) {
                    if (cond)
                        v = inflater.inflate(layoutRes, parent, false);
                } else {
                    v = inflater.inflate(R.layout.null_item, parent, false);
                }
            }

            // Blank rows get no text, icon or highlight.
            if (cond) {
                TextView txtTitle = (TextView) v.findViewById(R.id.view_thumb_txt);

                txtTitle.setText(item.title);

                ImageView imgIcon = (ImageView) v.findViewById(R.id.view_thumb_pic);
                // list positions include the header view
                if (position == currentPosition - 1) {
                    // Example: selectItem(3) sets currentPosition to 3, so adapter position 2, the
                    // Timesheet row, gets the highlight colour and selected icon; a
                    // currentPosition of -1 matches no row.
                    v.setBackgroundColor(Color.parseColor("#486b9a"));
                    imgIcon.setImageResource(item.selectedIconRes);
                } else {
                    v.setBackgroundColor(0xFF000000);
                    imgIcon.setImageResource(item.iconRes);
                }
            }
            return v;
        }
    }

    DrawerItemAdapter adapter;

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    ActionBarDrawerToggle drawerToggle;

    DrawerLayout drawerLayout;
    private ListView listView;

    View fragmentContainerView;

    /**
     * List position of the selected row, header included; -1 means nothing has been selected yet.
     */
    private int currentPosition = -1;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time if the host activity cannot receive drawer selections.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is assigned only in setUp, so setUp must have run before a configuration
        // change arrives here.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Adapter index of the eval row within items.
     */
    static final int ROW_EVAL = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is the ListView itself, which is also returned as the fragment's view.
        listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        listView.setOnItemClickListener(new NavigationDrawerItemClickListener(this));
        items = new ArrayList<>();

        // The eval row starts blank, so it renders as a placeholder until updateEvalItem supplies
        // a number.
        DrawerItem item = new DrawerItem("", R.drawable.tab_eval, R.drawable.tab_eval_on);
        items.add(item);

        item = new DrawerItem("Calendar", R.drawable.tab_inspections_off, R.drawable.tab_inspections_on);
        items.add(item);

        item = new DrawerItem("Timesheet", R.drawable.tab_timesheets_off, R.drawable.tab_timesheets_on);
        items.add(item);

        WhiteGlovePreferences settings = WhiteGlovePreferences.getInstance(getActivity());
        String plan = settings.getSessionPlan();
        if (plan.equals("COPPER")) {
            // the copper plan gets an empty map row
            item = new DrawerItem("", R.drawable.tab_map, R.drawable.tab_map);
            items.add(item);
        } else {
            item = new DrawerItem("Map", R.drawable.tab_map, R.drawable.tab_map);
            items.add(item);
        }

        item = new DrawerItem("Settings", R.drawable.tab_settings_off, R.drawable.tab_settings_on);
        items.add(item);

        adapter = new DrawerItemAdapter(getActivity(), R.layout.drawer_listview_item_row, items);

        // The header takes list position 0, shifting every adapter row down by one; this is why
        // getView compares against currentPosition - 1.
        headerView = inflater.inflate(R.layout.nav_drawer_header, container, false);
        listView.addHeaderView(headerView);
        View view = inflater.inflate(R.layout.nav_drawer_footer, container, false);
        FeedbackHelper feedbackHelper = new FeedbackHelper(view.getContext());
        TextView versionTextView = (TextView) view.findViewById(R.id.view_version_text);
        versionTextView.setText(feedbackHelper.getVersionInfo());
        listView.addFooterView(view);

        // Fills the header before the list is first shown.
        refreshHeader();

        listView.setAdapter(adapter);

        return listView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume the home press that opens and closes the drawer; other menu
        // items are reported as unhandled.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_POSITION, currentPosition);
    }

    public void updateEvalItem(String eval) {
        // A non-empty eval such as "42" becomes "Eval #42", which switches the row to view type 1;
        // an empty string turns the row back into a placeholder.
        items.get(ROW_EVAL).title = (!eval.equals("") ? ActivityHelper.concat("Eval #", eval) : "");
        adapter.notifyDataSetChanged();
        refreshHeader();
        // List position 1 is adapter row 0, so this highlights the eval row.
        selectItem(1);
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp supplies the DrawerLayout.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    void refreshHeader() {
        WhiteGlovePreferences settings = WhiteGlovePreferences.getInstance(headerView.getContext());

        String picUrl = settings.getFcImage();
        // Skips the image load for an empty URL or one equal to lastPicUrl; the text fields below
        // are refreshed on every call.
        if (!picUrl.equals("") && !lastPicUrl.equals(picUrl)) {
            String sizedPicUrl = ActivityHelper.newBuilder(picUrl)
                    .append(MediaHelper.getSizeQuery(headerView.getContext(), 50))
                    .toString();
            ImageView img = (ImageView) headerView.findViewById(R.id.view_user_pic);
            // The silhouette shows while loading; the callback is given the unsized picUrl, which
            // is the form compared with lastPicUrl, not the URL with the size query.
            Picasso.with(headerView.getContext())
                    .load(sizedPicUrl)
                    .placeholder(R.drawable.fc_silhouette_image)
                    .into(img, new NavigationDrawerTitleCallback(this, picUrl));
        }
        TextView text = (TextView) headerView.findViewById(R.id.view_name_text);
        // Built as "first last"; empty parts still leave the separating space.
        text.setText(settings.getFcFirstName() + " " + settings.getFcLastName());
        text = (TextView) headerView.findViewById(R.id.view_email_text);
        text.setText(settings.getFcEmail());
        SessionManager manager = new SessionManager(headerView.getContext());
        String role = settings.getSessionRole();
        // The raw role stored in preferences is mapped to a display name by SessionManager.
        String roleName = manager.roleToDisplayName(role);
        text = (TextView) headerView.findViewById(R.id.view_role_text);
        text.setText(roleName);
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        // fragmentId must be the id of the view hosting this fragment; that view is what
        // isDrawerOpen, closeDrawer and onItemSelected check and close.
        fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Requires an AppCompatActivity with a support action bar; its home button becomes the
        // drawer toggle.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        // The runnable is posted to run later on the DrawerLayout's thread rather than being
        // called now.
        this.drawerLayout.post(new NavigationDrawerSyncRunnable(this));

        // Registers the toggle so it receives the drawer's open and close events.
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    void selectItem(int position) {
        // The null checks let this run before onCreateView has built the list or adapter;
        // currentPosition is still stored and takes effect when the adapter next draws.
        currentPosition = position;
        if (listView != null) {
            listView.setItemChecked(position, true);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                refreshHeader();
            }
        }
    }

    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position, Store2 newStore);
    }

    public void onItemSelected(int position, Store2 newStore) {
        // List positions 4 and 5 (Map and Settings, with the header at 0) leave the highlight
        // unchanged, but the drawer still closes and the activity is still notified.
        if (position != 5 && position != 4) selectItem(position);
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
        // callbacks is null after onDetach, so a selection made then is not forwarded.
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position, newStore);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }
}
