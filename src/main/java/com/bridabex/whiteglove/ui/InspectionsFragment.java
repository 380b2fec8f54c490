/*
 * Drives every page of one ViewFlipper from a single shown restaurant held in store.
 * showCurrentStore picks that restaurant from the app's primary and secondary accounts each time
 * the fragment resumes or is unhidden, then openStore resets the per-restaurant state and starts
 * StoreFetchTask, which calls back into showStoreHistory. Each tab switches the flipper and starts
 * its own task. The tasks are handed this fragment's activity and call public methods here, so
 * those methods, and the fields they write, form a contract with them. Signatures and photos are
 * never sent directly: they are written to files, recorded in PhotoUploadStore and handed to
 * UploadScheduler.
 */
package com.bridabex.whiteglove.ui;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.whiteglove.R;
import com.bridabex.whiteglove.WhiteGloveApp;
import com.bridabex.whiteglove.bl.calendar.MediaHelper;
import com.bridabex.whiteglove.bl.calendar.PermissionType;
import com.bridabex.whiteglove.bl.tasks.AuvDataTask;
import com.bridabex.whiteglove.bl.tasks.CustomerCommentsTask;
import com.bridabex.whiteglove.bl.tasks.GetRestaurantAttributesTask;
import com.bridabex.whiteglove.bl.tasks.InvoicesFetchTask;
import com.bridabex.whiteglove.bl.tasks.RestaurantDetailsTask;
import com.bridabex.whiteglove.bl.tasks.SaveStoreTask;
import com.bridabex.whiteglove.bl.tasks.StoreFetchTask;
import com.bridabex.whiteglove.bl.tasks.PhotoLoadTask;
import com.bridabex.whiteglove.bl.tasks.WaiversTask;
import com.bridabex.whiteglove.database.PhotoUploadStore;
import com.bridabex.whiteglove.core.ErrorReporter;
import com.bridabex.whiteglove.logic.LeaseInfo;
import com.bridabex.whiteglove.logic.SessionManager;
import com.bridabex.whiteglove.logic.SignatureManager;
import com.bridabex.whiteglove.logic.Store;
import com.bridabex.whiteglove.logic.Store2;
import com.bridabex.whiteglove.logic.StoreImage;
import com.bridabex.whiteglove.logic.StoreInspection;
import com.bridabex.whiteglove.logic.UploadScheduler;
import com.bridabex.whiteglove.logic.WhiteGlovePreferences;
import com.bridabex.whiteglove.ui.adapters.EvaluationAdapter;
import com.bridabex.whiteglove.ui.customcontrols.SignatureView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.common.ui.util.ActivityHelper;

/**
 * The Eval screen: one restaurant (the app's current store) with its tabs. The evaluations of the
 * last year come first; a row opens its report, its signature or the signing form. The other tabs
 * show the restaurant's profile (with calls and its edit form), ordering details, photos,
 * location, customer comments, attributes, AUV and key initiatives, waivers and invoices.
 */
public class InspectionsFragment extends PermissionRequestFragment {

    /**
     * These are child indexes of viewFlipper, so they must follow the order of the flipper's
     * children in the layout. A wrong value shows another page, not an error.
     */
    static final int PAGE_REVIEW = 0;
    static final int PAGE_PROFILE = 1;
    static final int PAGE_STORE = 2;
    static final int PAGE_PHOTOS = 3;
    static final int PAGE_MAP = 4;
    static final int PAGE_COMMENTS = 5;
    static final int PAGE_ATTRIBUTES = 6;
    static final int PAGE_AUV = 7;
    static final int PAGE_WAIVERS = 8;
    static final int PAGE_INVOICES = 9;
    static final int PAGE_SIGNATURE = 10;
    static final int PAGE_EDIT_PROFILE = 11;

    /** SignerChoiceDialogListener starts the manual entry with this code. */
    static final int REQUEST_MANUAL_SIGNER = 6;
    /**
     * onActivityResult tells results apart only by these codes, so the four codes must stay
     * distinct.
     */
    static final int REQUEST_CAMERA = 7;
    static final int REQUEST_GALLERY = 8;
    static final int REQUEST_PREVIEW = 9;

    /** The sign types in the order of their numbers (1-11), as InspectionTypeSelectListener reads them. */
    static final String[] SIGN_TYPES = {"Eval", "POS Readiness", "Receive Eval Electronically",
            "Rally Training Day", "Fresh Focus Coaching", "Window 4 Training", "Survey",
            "Window 5 Training", "Reduced Evaluation", "Business Review", "Coaching"};

    /** The trainings SignatureManager abbreviates. */
    static final String[] TRAININGS = {"N/A", "Guest First", "Perfect Sandwiches", "Beautiful Shops",
            "Team Building", "RTC", "X5 Oven", "Initiative Coaching", "Product Excellence",
            "Service Excellence", "Back to Basics", "Bread Baking"};

    /**
     * The positions are fixed: 0 is Canada and 1 is USA. showEditProfile and the Save branch of
     * onOtherClick both test for position 0 to mean Canada.
     */
    static final String[] COUNTRIES = {"Canada", "USA"};

    /**
     * Null until onCreateView. showCurrentStore checks it, because the fragment can be asked to
     * show a store before its view exists.
     */
    public View rootView;
    public ViewFlipper viewFlipper;
    public HorizontalScrollView horizontalScrollView;
    /** The store number search on top of the screen. */
    public EditText showHistoryList;

    // Signing
    public TextView signTypeTextView;
    /**
     * Holds a training's full name from TRAININGS. saveSignature turns it back into an
     * abbreviation with SignatureManager.toAbbreviation.
     */
    public Button nowTrainingButton;
    public EditText nowAttendeesEditText;
    public View nowAttendeesLayout;
    SignatureView signatureView;
    /**
     * The view saveSignature hands to signatureView.save together with the file path.
     */
    View signatureContainer;
    /**
     * Its text is the go-live date in MM-dd-yyyy form, or "N/A" for none. saveSignature reads the
     * date back from this text.
     */
    Button goLiveDateButton;

    // Profile edit form
    public ImageView storeEditPhotoView;
    public ImageView ownerEditPhotoView;
    public ImageView managerEditPhotoView;
    public ImageView districtManagerEditPhotoView;
    /**
     * Shows MM-dd-yyyy or "N/A". Save sends this text to SaveStoreTask exactly as displayed.
     */
    public Button leaseRenewalButton;
    public Button remodelDateButton;
    /**
     * Hidden until the owner e-mail warning is accepted, yet Save always sends this field's text.
     * showEditProfile fills it with the same e-mail as the read-only copy.
     */
    public EditText storeOwnerEmailEditText;
    public EditText storeOwnerEmailReadOnlyEditText;
    /** The button beside the read-only owner e-mail that makes it editable. */
    public View refresh;
    public Spinner countrySpinner;
    public Spinner stateSpinner;
    /**
     * The two state lists are swapped on stateSpinner according to the chosen country.
     */
    public ArrayAdapter<String> stateAdapterUs;
    public ArrayAdapter<String> stateAdapterCanada;
    /**
     * Both stay -1 until the edit form is filled. savedStateIndex also stays -1 when the store's
     * state is in neither list.
     */
    public int savedCountryIndex = -1;
    public int savedStateIndex = -1;

    /** The restaurant shown. */
    public Store2 store;
    /** True once the shown restaurant's evaluations have been loaded. */
    public boolean storeDataLoaded = false;
    /**
     * Kept sorted by showStoreHistory and replaced with an empty list whenever another restaurant
     * is opened.
     */
    List<StoreInspection> inspections = new ArrayList<>();
    /** The holders of the app's current store last seen, to tell which one was set since. */
    Store2 seenPrimaryStore;
    Store2 seenSecondaryStore;

    /** The evaluation on the signing tab, and the signature being made for it. */
    public StoreInspection inspectionSet;
    /**
     * Replaced when showInspection starts a form. The signer choice and the manual-entry result
     * fill in its name and title fields.
     */
    public SignatureManager currentSignature = new SignatureManager();
    /** The sign type the signing tab shows. */
    public int selectedSignType = 1;
    /**
     * False hides the signing form and only shows existing signatures. openInspection sets it.
     */
    boolean signEditable = true;
    /** The signature image just drawn, until it is backed up. */
    public File tmpSignatureFile;

    // The month the invoices show (month 1-12) and the last one shown without error.
    public int displayYear;
    /**
     * displayDay is only the starting day offered by the month picker. Invoices are fetched by
     * year and month alone.
     */
    public int displayMonth;
    public int displayDay;
    public int savedYear;
    public int savedMonth;

    // Each date picker may call back twice; these let only its first callback through.
    public boolean invoiceMonthPicked = false;
    public boolean remodelDatePicked = false;
    public boolean leaseRenewalPicked = false;

    // The photo being taken: its role on the store, and whether it becomes the default photo.
    String photoRole = StoreImage.ROLE_STORE;
    boolean photoDefault = false;
    boolean photoRefresh = false;
    String capturePath;
    String previewPath;

    /**
     * The last fix the fused client delivered. The app-wide copy is kept in WhiteGloveApp.
     */
    Location lastLocation;
    /**
     * Created on the first startLocationUpdates and reused after that, so removeLocationUpdates
     * always targets the same client and callback.
     */
    FusedLocationProviderClient locationClient;
    InspectionsLocationCallback locationCallback;

    /**
     * Both are set in onCreate and used by later lifecycle and click methods.
     */
    WhiteGloveApp app;
    WhiteGlovePreferences prefs;

    /** StoreProfileSyncer's broadcast after a profile edit is synced: the restaurant as the server now has it. */
    final BroadcastReceiver storeUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is the restaurant as the sender serialized it. A missing extra is null and
            // is ignored.
            Store2 updated = (Store2) intent.getSerializableExtra("store");
            // Matched by storeId, so an update for another restaurant does not touch the screen.
            if (store != null && updated != null && updated.storeId == store.storeId) {
                store = updated;
                bindProfile();
            }
        }
    };

    /** ImageUploadService's broadcast after a photo upload: the restaurant's image links, and whether to reload its photos. */
    final BroadcastReceiver imagesFetchedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (store == null || intent.getIntExtra("storeId", -1) != store.storeId)
                return;
            // All four links are overwritten with whatever the broadcast carries, including null
            // for a missing extra.
            store.imageUrl = intent.getStringExtra("defaultImageUrl");
            store.ownerImageUrl = intent.getStringExtra("ownerImageURL");
            store.managerImageUrl = intent.getStringExtra("managerImageURL");
            store.districtManagerImageUrl = intent.getStringExtra("districtManagerImageURL");
            if (intent.getBooleanExtra("refreshPhotos", false))
                loadStorePhotos();
        }
    };

    /**
     * The public no-argument constructor is required so the framework can re-create the fragment.
     */
    public InspectionsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);
        app = (WhiteGloveApp) getActivity().getApplicationContext();
        prefs = WhiteGlovePreferences.getInstance(app);

        Calendar today = Calendar.getInstance();
        // The invoice month starts at the current month, and so does the saved fallback.
        // Calendar.MONTH counts from 0, hence the +1 below.
        displayYear = savedYear = today.get(Calendar.YEAR);
        displayMonth = savedMonth = today.get(Calendar.MONTH) + 1;
        displayDay = today.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inspections, container, false);

        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        horizontalScrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView);
        showHistoryList = (EditText) rootView.findViewById(R.id.txtStoreSearch);
        showHistoryList.setOnEditorActionListener(new InspectionsFragmentEditorActionListener(this));
        rootView.findViewById(R.id.txtStoreHeader).setOnClickListener(new InspectionsMenuClickListener(this));

        // Tabs
        rootView.findViewById(R.id.btnTabReview).setOnClickListener(new InspectionsReviewTabClickListener(this));
        rootView.findViewById(R.id.btnTabProfile).setOnClickListener(new InspectionsProfileTabClickListener(this));
        rootView.findViewById(R.id.btnTabStore).setOnClickListener(new InspectionsButtonClickListener(this));
        rootView.findViewById(R.id.btnTabCamera).setOnClickListener(new InspectionsCameraTabClickListener(this));
        rootView.findViewById(R.id.btnTabMap).setOnClickListener(new InspectionsMapTabClickListener(this));
        rootView.findViewById(R.id.btnTabComments).setOnClickListener(new InspectionsCommentsTabClickListener(this));
        rootView.findViewById(R.id.btnTabAttributes).setOnClickListener(new InspectionsAttributesTabClickListener(this));
        rootView.findViewById(R.id.btnTabAuv).setOnClickListener(new InspectionsAuvTabClickListener(this));
        rootView.findViewById(R.id.btnTabWaivers).setOnClickListener(new InspectionsWaiversTabClickListener(this));
        rootView.findViewById(R.id.btnTabDaInvoices).setOnClickListener(new InspectionsDaInvoicesTabClickListener(this));
        rootView.findViewById(R.id.btnTabDcInvoices).setOnClickListener(new InspectionsDcInvoicesTabClickListener(this));

        // Evaluations and AUV
        rootView.findViewById(R.id.btnRefreshHistory).setOnClickListener(new InspectionsRefreshOrKpiClickListener(this));
        rootView.findViewById(R.id.btnSendKpi).setOnClickListener(new InspectionsRefreshOrKpiClickListener(this));

        // Profile
        rootView.findViewById(R.id.btnCallStore).setOnClickListener(new InspectionsCallStoreClickListener(this));
        rootView.findViewById(R.id.btnCallOwner).setOnClickListener(new InspectionsCallOwnerClickListener(this));
        rootView.findViewById(R.id.btnCallManager).setOnClickListener(new InspectionsCallManagerClickListener(this));
        rootView.findViewById(R.id.btnEditProfile).setOnClickListener(new InspectionsNextClickListener(this));

        // Map
        rootView.findViewById(R.id.btnLocateStore).setOnClickListener(new InspectionsLocateStoreClickListener(this));
        rootView.findViewById(R.id.btnFindStore).setOnClickListener(new InspectionsStoreFilterClickListener(this));
        rootView.findViewById(R.id.btnCompetitors).setOnClickListener(new InspectionsFilterCompetitorsClickListener(this));
        rootView.findViewById(R.id.btnFilterCompetitors).setOnClickListener(new InspectionsFilterCompetitorsListener(this));

        // Invoices
        rootView.findViewById(R.id.btnPrevMonth).setOnClickListener(new InspectionsPrevMonthOrPickerClickListener(this));
        rootView.findViewById(R.id.txtInvoiceMonth).setOnClickListener(new InspectionsPrevMonthOrPickerClickListener(this));
        rootView.findViewById(R.id.btnNextMonth).setOnClickListener(new InspectionsNextMonthClickListener(this));

        // Signing
        signTypeTextView = (TextView) rootView.findViewById(R.id.txtSignType);
        signTypeTextView.setOnClickListener(new InspectionsSignTypeClickListener(this));
        nowTrainingButton = (Button) rootView.findViewById(R.id.btnNowTraining);
        nowTrainingButton.setOnClickListener(new InspectionsTrainingPickerClickListener(this));
        nowAttendeesEditText = (EditText) rootView.findViewById(R.id.txtNowAttendees);
        nowAttendeesLayout = rootView.findViewById(R.id.nowAttendeesLayout);
        goLiveDateButton = (Button) rootView.findViewById(R.id.btnGoLiveDate);
        // The go-live, signer, clear and save buttons all end in onButtonClick, which switches on
        // the view id.
        goLiveDateButton.setOnClickListener(new InspectionsSigningClickListener(this));
        rootView.findViewById(R.id.btnClearGoLiveDate).setOnClickListener(new InspectionsGoLiveDateClickListener(this));
        rootView.findViewById(R.id.btnSigner).setOnClickListener(new InspectionsSigningClickListener(this));
        rootView.findViewById(R.id.btnClearSignature).setOnClickListener(new InspectionsSigningClickListener(this));
        rootView.findViewById(R.id.btnSaveSignature).setOnClickListener(new InspectionsSigningClickListener(this));
        signatureView = (SignatureView) rootView.findViewById(R.id.signatureView);
        signatureContainer = rootView.findViewById(R.id.signatureContainer);

        // Profile edit form
        storeEditPhotoView = (ImageView) rootView.findViewById(R.id.storeEditPhoto);
        storeEditPhotoView.setOnClickListener(new InspectionsStorePhotoClickListener(this));
        ownerEditPhotoView = (ImageView) rootView.findViewById(R.id.ownerEditPhoto);
        ownerEditPhotoView.setOnClickListener(new InspectionsOwnerPhotoClickListener(this));
        managerEditPhotoView = (ImageView) rootView.findViewById(R.id.managerEditPhoto);
        managerEditPhotoView.setOnClickListener(new InspectionsManagerPhotoClickListener(this));
        districtManagerEditPhotoView = (ImageView) rootView.findViewById(R.id.districtManagerEditPhoto);
        districtManagerEditPhotoView.setOnClickListener(new InspectionsDistrictManagerPhotoClickListener(this));
        storeOwnerEmailEditText = (EditText) rootView.findViewById(R.id.txtEditOwnerEmail);
        storeOwnerEmailReadOnlyEditText = (EditText) rootView.findViewById(R.id.txtEditOwnerEmailReadOnly);
        refresh = rootView.findViewById(R.id.btnEditOwnerEmail);
        refresh.setOnClickListener(new InspectionsEditOwnerEmailClickListener(this));
        rootView.findViewById(R.id.btnEditDmEmail).setOnClickListener(new InspectionsEditDmEmailClickListener(this));
        leaseRenewalButton = (Button) rootView.findViewById(R.id.btnLeaseRenewal);
        leaseRenewalButton.setOnClickListener(new InspectionsLeaseDialogClickListener(this));
        remodelDateButton = (Button) rootView.findViewById(R.id.btnRemodelDate);
        // The remodel date, Save, Cancel and the three reassign buttons all end in onOtherClick,
        // which switches on the view id.
        remodelDateButton.setOnClickListener(new InspectionsOtherClickListener(this));
        rootView.findViewById(R.id.btnSaveProfile).setOnClickListener(new InspectionsOtherClickListener(this));
        rootView.findViewById(R.id.btnCancelProfile).setOnClickListener(new InspectionsOtherClickListener(this));
        for (int id : new int[]{R.id.btnReassignOwner, R.id.btnAddManager, R.id.btnAssignDm})
            rootView.findViewById(id).setOnClickListener(new InspectionsOtherClickListener(this));

        countrySpinner = (Spinner) rootView.findViewById(R.id.countrySpinner);
        stateSpinner = (Spinner) rootView.findViewById(R.id.stateSpinner);
        ArrayAdapter<String> countries = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, COUNTRIES);
        countries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(countries);
        // Both adapters are built once here. showEditProfile only chooses which one the state
        // spinner uses.
        stateAdapterUs = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.states_values_us));
        stateAdapterUs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateAdapterCanada = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.states_values_canada));
        stateAdapterCanada.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setOnItemSelectedListener(new InspectionsSpinnerSelectionListener(this));

        // The invoice header shows the current month before any invoices are loaded.
        updateMonthLabel();

        // The tabs do not all fit: they scroll right once and back to show that they move.
        if (savedInstanceState == null)
            horizontalScrollView.postDelayed(new InspectionsScrollRunnable(this), 1000);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action strings must match the ones the syncer and the upload service broadcast.
        // Receivers are registered here and removed in onPause, so updates reach only a resumed
        // fragment.
        IntentFilter updated = new IntentFilter("com.bridabex.whiteglove.InspectionsActivity.action.UPDATED_STORE_PROFILE");
        updated.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(storeUpdatedReceiver, updated);
        IntentFilter images = new IntentFilter("com.bridabex.whiteglove.InspectionsActivity.action.FETCH_IMAGES");
        images.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(imagesFetchedReceiver, images);
        // A hidden fragment still resumes with its activity, so only a visible one looks up the
        // store.
        if (!isHidden())
            showCurrentStore(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment rechecks the current store. Hiding it stops the fused location
        // updates that the map tab started.
        if (!hidden)
            showCurrentStore(null);
        else
            stopLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(storeUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(imagesFetchedReceiver);
        // Location updates stop here, on top of the stop on hide, so none are delivered while the
        // fragment is paused.
        stopLocationUpdates();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.inspections, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            openStoreFilter(null);
            return true;
        }
        if (item.getItemId() == R.id.action_refresh) {
            // The same fetch the history Refresh button uses. It is skipped when no restaurant is
            // shown.
            if (store != null)
                new StoreFetchTask(getActivity(), store, true).execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ------------------------------------------------------------------ the restaurant shown

    /**
     * Shows the app's current store: the one the search, the calendar, the map or a store lookup
     * chose last (secondary), or the one the user clocked in at (primary), whichever was set since
     * this screen last looked. Another restaurant than the one shown is opened on its evaluations.
     */
    public void showCurrentStore(View v) {
        // This can run before onCreate or onCreateView have set these fields, for example from
        // onHiddenChanged. In that case it returns without doing anything.
        if (app == null || rootView == null)
            return;
        Store2 primary = app.getPrimaryAccount();
        Store2 secondary = app.getSecondaryAccount();
        Store2 chosen;
        // A secondary account changed since the last look wins, then a changed primary. For
        // example, with A shown and the calendar setting B as secondary, B is chosen. If neither
        // changed, the shown store stays.
        if (secondary != null && secondary != seenSecondaryStore)
            chosen = secondary;
        else if (primary != null && primary != seenPrimaryStore)
            chosen = primary;
        else
            chosen = store != null ? store : (secondary != null ? secondary : primary);
        // Recorded after the choice, so the same holders do not win again on the next resume.
        seenPrimaryStore = primary;
        seenSecondaryStore = secondary;

        // With no restaurant anywhere, the header says so and the store search opens.
        if (chosen == null) {
            ((TextView) rootView.findViewById(R.id.txtStoreHeader)).setText("No restaurant selected");
            openStoreFilter(null);
            return;
        }
        // A reload happens for a different storeId, or when the shown restaurant's evaluations
        // never loaded (for example after a failed fetch). Otherwise a new object for the same
        // restaurant only rebinds the profile.
        if (store == null || chosen.storeId != store.storeId || !storeDataLoaded)
            openStore(chosen);
        else if (chosen != store) {
            // The same restaurant handed back anew (the owner, manager or DM screen's refetch).
            store = chosen;
            bindProfile();
        }
    }

    /** Shows a restaurant and loads its evaluations of the last year. */
    void openStore(Store2 restaurant) {
        store = restaurant;
        storeDataLoaded = false;
        // Clearing inspectionSet means the signing tab cannot show an evaluation of the previous
        // restaurant. showSignatureTab then falls back to the review page.
        inspections = new ArrayList<>();
        inspectionSet = null;
        ((ListView) rootView.findViewById(R.id.view_history_list)).setAdapter(null);
        ((TextView) rootView.findViewById(R.id.txtStoreHeader)).setText(
                ActivityHelper.concat("Restaurant #", store.storeNumber) + (store.address.equals("") ? "" : " - " + store.address));
        bindProfile();
        showReviewTab(null);
        // true: when the server cannot be reached the last copy saved on the device is shown.
        new StoreFetchTask(getActivity(), store, true).execute();
    }

    /** The evaluations of the shown restaurant, newest first (StoreFetchTask). */
    public void showStoreHistory(List<StoreInspection> history, boolean switchTab) {
        // The history is copied before sorting, so the caller's list is left as it was. The order
        // comes from StoreInspection's own compareTo.
        inspections = new ArrayList<>(history);
        Collections.sort(inspections);
        // This is the only place that marks the data as loaded. Until it runs, showCurrentStore
        // keeps reopening the store.
        storeDataLoaded = true;
        ListView list = (ListView) rootView.findViewById(R.id.view_history_list);
        list.setAdapter(new EvaluationAdapter(getActivity(), R.layout.store_history_item_row, inspections));
        if (switchTab)
            viewFlipper.setDisplayedChild(PAGE_REVIEW);
    }

    /** Loads the evaluations again, e.g. after a signature was queued. */
    public void recreateInspections() {
        // With no restaurant there is nothing to fetch, and the page is not switched.
        if (store == null)
            return;
        viewFlipper.setDisplayedChild(PAGE_REVIEW);
        new StoreFetchTask(getActivity(), store, true).execute();
    }

    /** The store number typed in the search, cleaned; null when nothing of it is left. */
    public static String resolveStoreNumber(InspectionsFragment fragment, String query) {
        // The Store2 instance is used only for its sanitizeStoreNumber. An empty result becomes
        // null so callers can test a single value.
        String storeNumber = new Store2().sanitizeStoreNumber(query);
        return storeNumber.equals("") ? null : storeNumber;
    }

    /**
     * Looks the restaurant up among the user's (StoreDetailActivity -> EvaluationDetailsTask), which
     * makes it the current store and brings this screen back with it.
     */
    public static void openStoreByNumber(InspectionsFragment fragment, String storeNumber) {
        // This screen is not changed directly. The restaurant comes back through the app's current
        // store when this fragment resumes.
        Intent intent = new Intent(fragment.getActivity(), StoreDetailActivity.class);
        intent.putExtra("storeNumber", storeNumber);
        fragment.startActivity(intent);
    }

    public static void showStoreNotFound(InspectionsFragment fragment, String query) {
        Toast.makeText(fragment.getActivity(), "No restaurants were found having restaurant #" + query, Toast.LENGTH_LONG).show();
    }

    /** Shows the store number search. */
    public void openStoreFilter(View v) {
        // The search bar is shown and the search field focused, so the keyboard can open on it.
        rootView.findViewById(R.id.mapSearchBar).setVisibility(View.VISIBLE);
        showHistoryList.requestFocus();
    }

    public void hideMapSearchBar() {
        rootView.findViewById(R.id.mapSearchBar).setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the search field's window token, which works even if focus
        // has moved.
        imm.hideSoftInputFromWindow(showHistoryList.getWindowToken(), 0);
    }

    // ------------------------------------------------------------------ tabs

    public void showReviewTab(View v) {
        viewFlipper.setDisplayedChild(PAGE_REVIEW);
    }

    public void showProfileTab(View v) {
        // Without a restaurant the click is ignored and the page stays as it was.
        if (store == null)
            return;
        bindProfile();
        viewFlipper.setDisplayedChild(PAGE_PROFILE);
    }

    /** Ordering details: RestaurantDetailsTask fetches them and calls openStoreDetails. */
    public void showStoreTab(View v) {
        if (store == null)
            return;
        new RestaurantDetailsTask(getActivity(), store, false).execute();
    }

    public void openStoreDetails(Store2 restaurant) {
        // The task's Store2 replaces the shown one. When it has no details, the page still opens
        // with whatever text it showed before.
        store = restaurant;
        Store details = restaurant.details;
        if (details != null) {
            setText(R.id.txtOrderingName, details.name);
            // join drops empty parts, so a missing city gives "address, state, zip" with no empty
            // slot.
            setText(R.id.txtOrderingAddress, join(details.address, details.city, details.state, details.zipCode));
            setText(R.id.txtOrderingPhone, details.phoneNumber);
            // With neither flag set and no time zone, this reads just "No drive-thru".
            setText(R.id.txtOrderingOptions, (details.isDriveThru ? "Drive-thru" : "No drive-thru")
                    + (details.isBreakfastAllDay ? ", all-day breakfast" : "")
                    + (details.timeZoneName == null ? "" : ", " + details.timeZoneName));
        }
        viewFlipper.setDisplayedChild(PAGE_STORE);
    }

    public void showCameraTab(View v) {
        viewFlipper.setDisplayedChild(PAGE_PHOTOS);
        loadStorePhotos();
    }

    /** The photo grid of the shown restaurant (gridViewPhotos), filled by the photos' own task. */
    public void loadStorePhotos() {
        if (store == null)
            return;
        // imagesFetchedReceiver also calls this method, so a photo refresh brings the photos page
        // forward from any tab.
        viewFlipper.setDisplayedChild(PAGE_PHOTOS);
        new PhotoLoadTask(getActivity(), store, true).execute();
    }

    public void showMapTab(View v) {
        if (store == null)
            return;
        // Empty address parts are dropped, and the coordinates always follow on a second line.
        setText(R.id.txtMapAddress, join(store.address, store.address2, store.city, store.state, store.zipcode)
                + "\n" + store.latitude + ", " + store.longitude);
        viewFlipper.setDisplayedChild(PAGE_MAP);
        // Fused location updates start only here, for the distance line. They stop when the
        // fragment pauses or is hidden.
        startLocationUpdates();
    }

    public void showCommentsTab(View v) {
        viewFlipper.setDisplayedChild(PAGE_COMMENTS);
        // The comments page opens even without a restaurant. Only the fetch needs one.
        if (store != null)
            new CustomerCommentsTask(getActivity(), store, true).execute();
    }

    public void showAttributesTab(View v) {
        if (store == null)
            return;
        viewFlipper.setDisplayedChild(PAGE_ATTRIBUTES);
        new GetRestaurantAttributesTask(getActivity(), store, false).execute();
    }

    /** AUV and key initiatives (AuvDataTask -> MonthlyKpiAdapter). */
    public void showAuvTab(View v) {
        if (store == null)
            return;
        viewFlipper.setDisplayedChild(PAGE_AUV);
        new AuvDataTask(getActivity(), store, true).execute();
    }

    public void showWaivers(View v) {
        viewFlipper.setDisplayedChild(PAGE_WAIVERS);
        // Like comments, the page switches first and the fetch runs only with a restaurant.
        if (store != null)
            new WaiversTask(getActivity(), store, false).execute();
    }

    /** The DA invoice summary of the displayed month. */
    public void showDaInvoices(View v) {
        viewFlipper.setDisplayedChild(PAGE_INVOICES);
        // DA and DC invoices share one page, and only the visibility of the two lists differs.
        rootView.findViewById(R.id.view_invoices_list).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.view_dc_invoices_list).setVisibility(View.GONE);
        reloadMonth();
    }

    /** The DC invoices of the displayed month. */
    public void showDcInvoices(View v) {
        viewFlipper.setDisplayedChild(PAGE_INVOICES);
        rootView.findViewById(R.id.view_invoices_list).setVisibility(View.GONE);
        rootView.findViewById(R.id.view_dc_invoices_list).setVisibility(View.VISIBLE);
        reloadMonth();
    }

    // ------------------------------------------------------------------ the month the invoices show

    /** Shows the displayed month's invoices; the month stays displayed once they arrive (saveDisplayedDate). */
    public void reloadMonth() {
        updateMonthLabel();
        // The task gets a month from 1 to 12. Per the comments below, it moves saved or displayed
        // dates through saveDisplayedDate and resetMonthPicker.
        if (store != null)
            new InvoicesFetchTask(getActivity(), store.storeId, store.storeNumber, displayYear, displayMonth, true).execute();
    }

    /** The displayed month was shown without error: it is the one to go back to. */
    public void saveDisplayedDate() {
        // After this the month counts as good. A later failed or cancelled pick returns here.
        savedMonth = displayMonth;
        savedYear = displayYear;
    }

    /** Goes back to the last month shown, after an error or a cancel. */
    public void resetMonthPicker() {
        // Nothing is fetched again; only the header changes back.
        displayMonth = savedMonth;
        displayYear = savedYear;
        updateMonthLabel();
    }

    public void showNextMonth(View v) {
        moveMonth(1);
    }

    /** The previous month and the month header (a date picker). */
    public void onViewClick(View v) {
        if (v.getId() == R.id.btnPrevMonth) {
            moveMonth(-1);
        } else {
            // The flag is reset before the picker opens, so the listener lets that picker's first
            // callback through. The month is passed minus 1 because DatePickerDialog counts months
            // from 0.
            invoiceMonthPicked = false;
            new DatePickerDialog(getActivity(), new InspectionsInvoiceMonthDateSetListener(this),
                    displayYear, displayMonth - 1, displayDay).show();
        }
    }

    void moveMonth(int months) {
        Calendar month = Calendar.getInstance();
        // Clearing the calendar and setting day 1 avoids a day overflowing into the next month.
        // For example, from January (1), moving by -1 gives December (12) of the year before.
        month.clear();
        month.set(displayYear, displayMonth - 1, 1);
        month.add(Calendar.MONTH, months);
        displayYear = month.get(Calendar.YEAR);
        displayMonth = month.get(Calendar.MONTH) + 1;
        reloadMonth();
    }

    void updateMonthLabel() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(displayYear, displayMonth - 1, 1);
        // A US locale gives English month names whatever the device language is, for example
        // "March" followed by the year.
        setText(R.id.txtInvoiceMonth, new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime()));
    }

    // ------------------------------------------------------------------ evaluations and KPI

    /** The evaluations' Refresh, and the AUV tab's KPI report (e-mailed by the server). */
    public void handleViewClick(View v) {
        if (v.getId() == R.id.btnRefreshHistory) {
            if (store != null)
                new StoreFetchTask(getActivity(), store, true).execute();
        } else if (v.getId() == R.id.btnSendKpi) {
            // Sending only starts from the dialog's positive button. The message shows the address
            // stored in prefs.
            new AlertDialog.Builder(getActivity())
                    .setTitle("KPI Report")
                    .setMessage("Send the KPI report to " + prefs.getFcEmail() + "?")
                    .setPositiveButton("Send", new SyncConfirmListener(this))
                    .setNegativeButton("Cancel", new NoOpInspectionsDialogListenerCa(this))
                    .show();
        }
    }

    // ------------------------------------------------------------------ signing

    /**
     * Opens an evaluation on the signing tab (from its row's signature button); not editable shows
     * its signatures only.
     */
    public void openInspection(StoreInspection inspection, boolean editable) {
        inspectionSet = inspection;
        signEditable = editable;
        showSignatureTab(true);
    }

    /** The signing tab; refill takes the form again from the evaluation. */
    public void showSignatureTab(boolean refill) {
        // With no evaluation chosen, the signing page cannot be filled, so the review page is
        // shown instead.
        if (inspectionSet == null) {
            showReviewTab(null);
            return;
        }
        // Without a refill, the form keeps what was typed, for example when returning from a
        // cancelled profile edit.
        if (refill)
            showInspection(inspectionSet, true);
        viewFlipper.setDisplayedChild(PAGE_SIGNATURE);
    }

    /**
     * Fills the signing form for an evaluation: from its own sign type when starting, else for the
     * sign type just picked. A signature already made for that type is shown: one still waiting to
     * be uploaded from the device, else the server's.
     */
    public void showInspection(StoreInspection inspection, boolean start) {
        if (inspection == null)
            return;
        if (start) {
            // Starting builds a new signature whose mode is the evaluation's signatureType.
            // Otherwise the mode already on currentSignature decides the type.
            currentSignature = new SignatureManager();
            currentSignature.mode = inspection.signatureType;
            currentSignature.parentId = inspection.inspectionId;
        }
        selectedSignType = currentSignature.mode;
        // The mode must be between 1 and 11. Any other value throws here. For example, 9 shows
        // "Reduced Evaluation".
        signTypeTextView.setText(SIGN_TYPES[selectedSignType - 1]);
        if (start)
            ((Button) rootView.findViewById(R.id.btnSigner)).setText("Select signer");

        String date = inspection.startTime;
        try {
            // A yyyy-MM-dd'T'HH:mm:ss start time is shown as MM/dd/yyyy HH:mm. A value that fails
            // to parse is shown as stored.
            date = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(inspection.startTime));
        } catch (ParseException ignore) {
        }
        setText(R.id.txtSignInspection, ActivityHelper.concat("Evaluation of ", date));

        int type = selectedSignType;
        // Each type shows only its own extra fields: 1 and 7 show training, 2 go-live, 4 rally, 5
        // fresh focus and 11 coaching. All other types show none.
        rootView.findViewById(R.id.layoutNowTraining).setVisibility(type == 1 || type == 7 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.layoutGoLive).setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.layoutRally).setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.layoutFreshFocus).setVisibility(type == 5 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.layoutCoaching).setVisibility(type == 11 ? View.VISIBLE : View.GONE);

        // Never null. A blank SignatureManager stands in when the evaluation has no signature of
        // this type.
        SignatureManager existing = signatureOf(inspection, type);
        nowTrainingButton.setText(SignatureManager.fromAbbreviation(existing.trainingType));
        // -1 means no count and shows as an empty field. The same rule applies to the other counts
        // below.
        nowAttendeesEditText.setText(existing.attendeeCount == -1 ? "" : String.valueOf(existing.attendeeCount));
        // The attendee field is hidden while the training reads "N/A", compared without regard to
        // case.
        nowAttendeesLayout.setVisibility(nowTrainingButton.getText().toString().equalsIgnoreCase("N/A") ? View.GONE : View.VISIBLE);
        check(R.id.chkSubExMenu, existing.sent);
        check(R.id.chkGoLive, existing.goLive);
        check(R.id.chkFranchiseePresent, existing.pending);
        // The go-live button takes this signature's ownerName, or "N/A" when that is empty.
        goLiveDateButton.setText(existing.ownerName.equals("") ? "N/A" : existing.ownerName);
        check(R.id.chkGuidebook, existing.guidebookUsed);
        check(R.id.chkFranchiseePresentRally, existing.franchiseePresentForRally);
        check(R.id.chkFollowUpSheet, existing.followUpSheetProvided);
        setText(R.id.txtRallyAttendees, existing.numberOfAttendees == -1 ? "" : String.valueOf(existing.numberOfAttendees));
        check(R.id.chkCoachGuided, existing.freshFocusCoachGuided);
        setText(R.id.txtFreshFocusAttendees, existing.freshFocusNumberOfAttendees == -1 ? "" : String.valueOf(existing.freshFocusNumberOfAttendees));
        setText(R.id.txtCoachingSession, existing.sessionDate);
        setText(R.id.txtCoachingAttendees, existing.statusCode == -1 ? "" : String.valueOf(existing.statusCode));

        ImageView signaturePic = (ImageView) rootView.findViewById(R.id.view_sig_pic);
        // The image and the signer line are cleared first, so a previous evaluation's signature
        // does not stay when neither source below has one.
        signaturePic.setImageDrawable(null);
        TextView signedBy = (TextView) rootView.findViewById(R.id.txtSignedBy);
        signedBy.setText("");
        Context context = getActivity();

        UploadScheduler pending = null;
        if (store != null) {
            PhotoUploadStore uploads = new PhotoUploadStore(context);
            uploads.open();
            // Looks for the newest queued upload for this restaurant, evaluation and sign type.
            pending = uploads.findLatest(store.storeId, store.storeNumber, inspection.inspectionId, type);
        }
        // A queued record whose file is gone falls through to the server's signature.
        if (pending != null && new File(pending.path).exists()) {
            signedBy.setText(ActivityHelper.concat("Signed by ", pending.sigFirstName + " " + pending.sigLastName + " (" + pending.sigTitle + "), waiting to be uploaded"));
            // The queued file is stored encrypted, so a decrypted copy is made in the cache under
            // a name unique to this call. If decryption fails, that copy is removed and the image
            // stays empty.
            File shown = new File(context.getCacheDir(), "sig_view_" + System.currentTimeMillis() + ".png");
            try {
                new SessionManager(context).decryptFile(pending.path, shown.getAbsolutePath());
                Picasso.with(context).load(shown).into(signaturePic, new SignatureFileDeleteCallback(this, shown));
            } catch (Exception e) {
                shown.delete();
            }
        } else if (existing.signatureId != -1) {
            signedBy.setText(ActivityHelper.concat("Signed by ", existing.toString()));
            if (signEditable)
                Picasso.with(context).load(existing.buildDownloadUrl(context)).into(signaturePic, new SignatureLoadToastCallback(this, context));
            else
                Picasso.with(context).load(existing.buildDownloadUrl(context)).into(signaturePic, new SignatureLoadToastCallbackAlt(this, context));
        }

        // When not editable, only the signer line and image stay visible.
        int editable = signEditable ? View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.layoutSignForm).setVisibility(editable);
        // The drawing pad is wiped each time the form is filled, whatever it held before.
        signatureView.clear();
    }

    /** The evaluation's signature of a sign type (1-11). */
    static SignatureManager signatureOf(StoreInspection inspection, int type) {
        // The array index is type minus 1. For example, type 4 reads rallySignature and type 5
        // reads freshFocusSignature.
        SignatureManager[] byType = {inspection.managerSignature, inspection.franchiseeSignature,
                inspection.posSignature, inspection.rallySignature, inspection.freshFocusSignature,
                inspection.win4Signature, inspection.surveySignature, inspection.win5Signature,
                inspection.reducedEvalSignature, inspection.businessEvalSignature, inspection.coachingSignature};
        // An out-of-range type or a missing signature both give a blank SignatureManager, so
        // callers never get null.
        SignatureManager signature = type >= 1 && type <= 11 ? byType[type - 1] : null;
        return signature == null ? new SignatureManager() : signature;
    }

    public void pickSignType(View v) {
        // The adapter is passed to the listener so it can map the tapped row back to its entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, SIGN_TYPES);
        new AlertDialog.Builder(getActivity())
                .setTitle("Select Sign Type")
                .setAdapter(adapter, new InspectionTypeSelectListener(this, adapter))
                .show();
    }

    public void showTrainingPicker(View v) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, TRAININGS);
        new AlertDialog.Builder(getActivity())
                .setTitle("Select Training")
                .setAdapter(adapter, new InspectionsFragmentChoiceListener(this, adapter))
                .show();
    }

    public void clearGoLiveDate(View v) {
        goLiveDateButton.setText("N/A");
    }

    /** The signing tab's buttons: the signer, the go-live date, Clear and Save. */
    public void onButtonClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSigner) {
            pickSigner();
        } else if (id == R.id.btnGoLiveDate) {
            // The picker always starts at today, not at the date the button shows.
            Calendar date = Calendar.getInstance();
            new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    // clear drops the time of day. The month comes 0-based from the picker and is
                    // formatted 1-based, so month 0, day 5 gives "01-05-" followed by the year.
                    picked.set(year, month, day);
                    goLiveDateButton.setText(new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(picked.getTime()));
                }
            }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.btnClearSignature) {
            signatureView.clear();
        } else if (id == R.id.btnSaveSignature) {
            saveSignature();
        }
    }

    /** The restaurant's owner, manager and district manager, and a manual entry (-666). */
    void pickSigner() {
        // Owner, manager and district manager come first, in that order, each only when named. The
        // manual entry is always last.
        ArrayList<SignatureManager> signers = new ArrayList<>();
        if (store != null) {
            addSigner(signers, store.ownerFirstName, store.ownerLastName, "Owner");
            addSigner(signers, store.managerFirstName, store.managerLastName, "Manager");
            addSigner(signers, store.districtManagerFirstName, store.districtManagerLastName, "District Manager");
        }
        SignatureManager manual = new SignatureManager();
        // -666 is the only thing that marks the manual-entry row. The dialog listener receives
        // this list.
        manual.signatureId = -666;
        signers.add(manual);
        // Each row shows its entry's toString.
        ArrayAdapter<SignatureManager> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.select_dialog_item, signers);
        new AlertDialog.Builder(getActivity())
                .setTitle("Select Signer")
                .setAdapter(adapter, new SignerChoiceDialogListener(this, signers, getActivity()))
                .show();
    }

    static void addSigner(List<SignatureManager> signers, String firstName, String lastName, String title) {
        // A person with both names blank is left out of the list.
        if ((firstName + lastName).trim().equals(""))
            return;
        SignatureManager signer = new SignatureManager();
        signer.firstName = firstName;
        signer.lastName = lastName;
        // The title is kept in storeNumber. onActivityResult does the same for a manual signer,
        // and saveSignature sends currentSignature.storeNumber along with the names.
        signer.storeNumber = title;
        signers.add(signer);
    }

    /**
     * Saves the drawn signature encrypted and queues it for upload with the form's answers, then
     * backs a copy up on the device's storage (which needs the storage permission).
     */
    void saveSignature() {
        Context context = getActivity();
        // Saving needs both a chosen evaluation and a restaurant. Without them the click does
        // nothing.
        if (inspectionSet == null || store == null)
            return;
        // A signer must be chosen first. The check is on the names only.
        if ((currentSignature.firstName + currentSignature.lastName).trim().equals("")) {
            Toast.makeText(context, "Please select a signer", Toast.LENGTH_LONG).show();
            return;
        }
        // The type comes from currentSignature.mode, not from selectedSignType, although
        // showInspection keeps the two equal.
        int type = currentSignature.mode;
        String training = "";
        int trainingAttendees = -1;
        if (type == 1 || type == 7) {
            // An empty abbreviation skips the attendee count. A non-empty one needs a count of at
            // least 0.
            training = SignatureManager.toAbbreviation(nowTrainingButton.getText().toString());
            if (!training.equals("")) {
                // An empty or non-numeric field gives -1 and stops the save, and so does a
                // negative number such as "-5".
                trainingAttendees = count(nowAttendeesEditText);
                if (trainingAttendees < 0) {
                    Toast.makeText(context, "Please enter the number of attendees", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }
        // These counts are only collected for their own type. A missing count here is sent as -1
        // and does not block the save.
        int rallyAttendees = type == 4 ? count((EditText) rootView.findViewById(R.id.txtRallyAttendees)) : -1;
        int freshFocusAttendees = type == 5 ? count((EditText) rootView.findViewById(R.id.txtFreshFocusAttendees)) : -1;
        int coachingAttendees = type == 11 ? count((EditText) rootView.findViewById(R.id.txtCoachingAttendees)) : -1;
        // Only type 2 sends a go-live date, and "N/A" is sent as an empty string.
        String goLiveDate = type == 2 && !goLiveDateButton.getText().toString().equals("N/A") ? goLiveDateButton.getText().toString() : "";

        // One timestamp names both the plain and the encrypted file.
        long now = System.currentTimeMillis();
        // The plain PNG is kept in private storage until switchTabsAfterPermissionsGranted backs
        // it up and deletes it.
        tmpSignatureFile = new File(context.getFilesDir(), "sig_" + now + ".png");
        // If the drawing cannot be written, nothing is queued.
        if (!signatureView.save(signatureContainer, tmpSignatureFile.getAbsolutePath())) {
            Toast.makeText(context, "The signature could not be saved. Please try again.", Toast.LENGTH_LONG).show();
            return;
        }
        // For example, restaurant 123, evaluation 456 and rally type 4 give "wgsig_123_456_4_"
        // followed by the milliseconds.
        File queued = new File(context.getFilesDir(), "wgsig_" + store.storeNumber + "_" + inspectionSet.inspectionId + "_" + type + "_" + now);
        try {
            // On failure the save stops before queueing, and the plain PNG is left in place.
            new SessionManager(context).encryptFile(tmpSignatureFile.getAbsolutePath(), queued.getAbsolutePath());
        } catch (Exception e) {
            Toast.makeText(context, "The signature could not be saved: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        // The id -1L and the sign type come first. The 0, "" and 0 fill the positions where
        // queuePhoto passes its default flag, role and refresh flag. Each type's checkboxes count
        // only for that type and are false otherwise.
        UploadScheduler upload = new UploadScheduler(-1L, type, queued.getAbsolutePath(), store.storeId, store.storeNumber,
                currentSignature.storeNumber, currentSignature.firstName, currentSignature.lastName, inspectionSet.startTime,
                store.ownerId, store.managerId, store.districtManagerId, 0, "", 0, inspectionSet.inspectionId,
                type == 2 && checked(R.id.chkSubExMenu), type == 2 && checked(R.id.chkGoLive),
                type == 2 && checked(R.id.chkFranchiseePresent), goLiveDate,
                type == 4 && checked(R.id.chkGuidebook), type == 4 && checked(R.id.chkFranchiseePresentRally),
                type == 4 && checked(R.id.chkFollowUpSheet), rallyAttendees, training, trainingAttendees,
                type == 5 && checked(R.id.chkCoachGuided), freshFocusAttendees,
                type == 11 ? ActivityHelper.getText((EditText) rootView.findViewById(R.id.txtCoachingSession)) : "", coachingAttendees);
        PhotoUploadStore uploads = new PhotoUploadStore(context);
        uploads.open();
        uploads.insertPhotoUpload(upload);
        // The pending flag is set before the upload starts, so the queued record is known even if
        // the upload is cut short.
        prefs.setUploadsPending(true);
        new UploadScheduler(context).uploadPending();

        signatureView.clear();
        Toast.makeText(context, "Signature saved. It will be uploaded as soon as possible.", Toast.LENGTH_LONG).show();
        // The signature is already queued at this point. Only the device backup waits on the
        // storage permission.
        requestPermission(PermissionType.EXTERNAL_STORAGE_BACKUP_SIGNATURE, new InspectionsFragmentCallback(this));
    }

    /**
     * The storage permission was answered: the new signature is backed up (encrypted, under
     * /WhiteGloveEvalSignatures) when it may be, and the evaluations are shown again.
     */
    public void switchTabsAfterPermissionsGranted() {
        // The backup needs the plain PNG and the evaluation. If either is gone, the file is left
        // as it is.
        if (tmpSignatureFile != null && tmpSignatureFile.exists() && inspectionSet != null) {
            new SignatureManager().saveSignatureFile(getActivity(), currentSignature.firstName, inspectionSet.startTime,
                    inspectionSet.timeZoneOffset, tmpSignatureFile.getAbsolutePath(), currentSignature.mode);
            tmpSignatureFile.delete();
        }
        // The evaluations are reloaded either way, which also returns the screen to the review
        // page.
        recreateInspections();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result is dropped, including a cancelled manual entry, camera or preview.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (requestCode == REQUEST_MANUAL_SIGNER && data != null) {
            // These keys are the ones EvalSignatureManualEntryActivity puts in its result.
            currentSignature.firstName = data.getStringExtra("firstName");
            currentSignature.lastName = data.getStringExtra("lastName");
            currentSignature.storeNumber = data.getStringExtra("title");
            ((Button) rootView.findViewById(R.id.btnSigner)).setText(currentSignature.toString());
        } else if (requestCode == REQUEST_CAMERA) {
            // The camera writes to capturePath, given through EXTRA_OUTPUT, so the path is taken
            // from that field, not from the result intent.
            previewPhoto(capturePath);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // MediaHelper turns the content Uri into a file path. A null path makes previewPhoto
            // do nothing.
            previewPhoto(new MediaHelper(getActivity()).getFilePath(data.getData()));
        } else if (requestCode == REQUEST_PREVIEW) {
            // A confirmed preview has been written to previewPath, which queuePhoto uploads.
            queuePhoto();
        }
    }

    // ------------------------------------------------------------------ profile and calls

    void bindProfile() {
        // store must not be null here. Every caller either checks it or has just set it.
        setText(R.id.txtProfileAddress, join(store.address, store.address2, store.city, store.state, store.zipcode));
        setText(R.id.txtProfilePhone, store.phoneNumber);
        setText(R.id.txtProfileOwner, person(store.ownerFirstName, store.ownerLastName, store.ownerPhoneNumber, store.ownerEmail));
        setText(R.id.txtProfileManager, person(store.managerFirstName, store.managerLastName, store.managerPhoneNumber, store.managerEmail));
        setText(R.id.txtProfileDistrictManager, person(store.districtManagerFirstName, store.districtManagerLastName,
                store.districtManagerPhoneNumber, store.districtManagerEmail));
        // Empty or null dates show as "N/A".
        setText(R.id.txtProfileLease, "Lease: " + store.leaseAmount + ", CAM: " + store.camAmount
                + ", renewal: " + orNa(store.leaseRenewal) + ", remodel: " + orNa(store.remodelDate));
        // The detail line is cleared before the lease loads, so the previous restaurant's details
        // do not stay on screen.
        setText(R.id.txtProfileLeaseDetails, "");
        loadLease(store);
    }

    /** The lease's details (LeaseInfo, from the server or the month cache), under the profile's lease line. */
    void loadLease(final Store2 shown) {
        // The application context is used because the task can outlive the fragment.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, LeaseInfo>() {
            @Override
            protected LeaseInfo doInBackground(Void... params) {
                LeaseInfo lease = new LeaseInfo();
                ErrorReporter error = new ErrorReporter();
                lease.loadLease(context, shown.storeId, shown.storeNumber, error, true);
                // A reported error gives null, and the detail line then stays empty.
                return error.hasError() ? null : lease;
            }

            @Override
            protected void onPostExecute(LeaseInfo lease) {
                // The summary is stored on the restaurant before the checks below, even when it is
                // null.
                shown.summary = lease;
                // The result is dropped if another restaurant is now shown (compared by identity)
                // or the view is gone.
                if (lease == null || shown != store || rootView == null)
                    return;
                // A lease with storeId -1 means there is none on record.
                setText(R.id.txtProfileLeaseDetails, lease.storeId == -1 ? "No lease information"
                        : "Monthly rent: " + lease.monthlyRent + ", expires: " + orNa(lease.expiration)
                        + ", renewal due: " + orNa(lease.renewalDue));
            }
        }.execute();
    }

    public void callStore(View v) {
        // All three call buttons go through the shown store's callStore, each with a different
        // number.
        store.callStore(getActivity(), store.phoneNumber);
    }

    public void callOwner(View v) {
        store.callStore(getActivity(), store.ownerPhoneNumber);
    }

    public void callManager(View v) {
        store.callStore(getActivity(), store.managerPhoneNumber);
    }

    /** The profile's edit form, filled from the restaurant. */
    public void showEditProfile(View v) {
        // With no restaurant the edit form is not opened.
        if (store == null)
            return;
        setText(R.id.txtEditAddress, store.address);
        setText(R.id.txtEditAddress2, store.address2);
        setText(R.id.txtEditCity, store.city);
        setText(R.id.txtEditZip, store.zipcode);
        setText(R.id.txtEditPhone, store.phoneNumber);
        setText(R.id.txtEditOwnerFirstName, store.ownerFirstName);
        setText(R.id.txtEditOwnerLastName, store.ownerLastName);
        setText(R.id.txtEditOwnerPhone, store.ownerPhoneNumber);
        storeOwnerEmailEditText.setText(store.ownerEmail);
        storeOwnerEmailReadOnlyEditText.setText(store.ownerEmail);
        // The form opens on the read-only e-mail with its edit button showing. The hidden editable
        // copy starts with the same text.
        storeOwnerEmailEditText.setVisibility(View.GONE);
        storeOwnerEmailReadOnlyEditText.setVisibility(View.VISIBLE);
        refresh.setVisibility(View.VISIBLE);
        setText(R.id.txtEditManagerFirstName, store.managerFirstName);
        setText(R.id.txtEditManagerLastName, store.managerLastName);
        setText(R.id.txtEditManagerPhone, store.managerPhoneNumber);
        setText(R.id.txtEditManagerEmail, store.managerEmail);
        setText(R.id.txtEditDmFirstName, store.districtManagerFirstName);
        setText(R.id.txtEditDmLastName, store.districtManagerLastName);
        setText(R.id.txtEditDmPhone, store.districtManagerPhoneNumber);
        setText(R.id.txtEditDmEmail, store.districtManagerEmail);
        setText(R.id.txtEditLeaseAmount, String.valueOf(store.leaseAmount));
        setText(R.id.txtEditCamAmount, String.valueOf(store.camAmount));
        // Server dates are shown as MM-dd-yyyy, or "N/A" when missing or unreadable.
        leaseRenewalButton.setText(toFormDate(store.leaseRenewal));
        remodelDateButton.setText(toFormDate(store.remodelDate));

        // The state decides the country: 0 Canada, 1 USA.
        List<String> canada = Arrays.asList(getResources().getStringArray(R.array.states_values_canada));
        List<String> us = Arrays.asList(getResources().getStringArray(R.array.states_values_us));
        // The state decides the country. For example, a state found in neither list gives USA with
        // savedStateIndex -1, and the state spinner keeps its current selection.
        if (canada.contains(store.state)) {
            savedCountryIndex = 0;
            savedStateIndex = canada.indexOf(store.state);
            stateSpinner.setAdapter(stateAdapterCanada);
        } else {
            savedCountryIndex = 1;
            savedStateIndex = us.indexOf(store.state);
            stateSpinner.setAdapter(stateAdapterUs);
        }
        countrySpinner.setSelection(savedCountryIndex);
        if (savedStateIndex >= 0)
            stateSpinner.setSelection(savedStateIndex);

        bindEditPhoto(StoreImage.ROLE_STORE, store.imageUrl, storeEditPhotoView);
        bindEditPhoto(StoreImage.ROLE_OWNER, store.ownerImageUrl, ownerEditPhotoView);
        bindEditPhoto(StoreImage.ROLE_MANAGER, store.managerImageUrl, managerEditPhotoView);
        bindEditPhoto(StoreImage.ROLE_DISTRICT_MANAGER, store.districtManagerImageUrl, districtManagerEditPhotoView);
        viewFlipper.setDisplayedChild(PAGE_EDIT_PROFILE);
    }

    /**
     * A person's photo on the edit form: a small copy first, then the 100 dp one; a photo taken
     * for that role and not uploaded yet replaces it.
     */
    void bindEditPhoto(String role, String url, ImageView view) {
        Context context = getActivity();
        PhotoUploadStore uploads = new PhotoUploadStore(context);
        uploads.open();
        // Finds a queued upload for this restaurant and role, with the third argument 0.
        UploadScheduler pending = uploads.findByStoreAndType(store.storeId, role, 0);
        // With no link, a placeholder shows, and then a queued local file if there is one. No
        // callback runs in this case.
        if (url == null || url.equals("")) {
            view.setImageResource(R.drawable.image_placeholder);
            if (pending != null)
                Picasso.with(context).load(new File(pending.path)).placeholder(R.drawable.image_placeholder)
                        .error(R.drawable.image_placeholder).into(view);
            return;
        }
        // The callback class depends on the role and on whether an upload is pending. Each
        // callback is given the fragment and the context, plus the pending record when there is
        // one.
        com.squareup.picasso.Callback callback;
        if (pending != null) {
            if (role.equals(StoreImage.ROLE_STORE))
                callback = new InspectionsFragmentPhotoCallback(this, context, pending);
            else if (role.equals(StoreImage.ROLE_OWNER))
                callback = new InspectionsFragmentPhotoCallbackTwo(this, context, pending);
            else if (role.equals(StoreImage.ROLE_MANAGER))
                callback = new InspectionsPhotoFileLoadCallback(this, context, pending);
            else
                callback = new InspectionsPhotoFileLoadCallbackK(this, context, pending);
        } else {
            if (role.equals(StoreImage.ROLE_STORE))
                callback = new InspectionsFragmentThumbCallback(this, context);
            else if (role.equals(StoreImage.ROLE_OWNER))
                callback = new InspectionsFragmentThumbCallbackTwo(this, context);
            else if (role.equals(StoreImage.ROLE_MANAGER))
                callback = new InspectionsCanadaImageLoadCallback(this, context);
            else
                callback = new InspectionsUsaImageLoadCallback(this, context);
        }
        // The first load asks for the 30-size copy through MediaHelper's query.
        Picasso.with(context).load(url + MediaHelper.getSizeQuery(context, 30)).placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder).into(view, callback);
    }

    /** The edit form's Save and Cancel, and its remodel date. */
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == R.id.btnRemodelDate) {
            // The flag is reset before the picker opens, so its first date callback is taken.
            remodelDatePicked = false;
            // The picker starts at the button's date, or today for "N/A".
            Calendar date = formDate(remodelDateButton);
            new DatePickerDialog(getActivity(), new InspectionsRemodelDateSetListener(this),
                    date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.btnCancelProfile) {
            hideKeyboard();
            // Cancel goes back to the signing page without refilling when an evaluation is open,
            // and to the profile otherwise.
            if (inspectionSet != null)
                showSignatureTab(false);
            else
                showProfileTab(null);
        } else if (id == R.id.btnReassignOwner || id == R.id.btnAddManager || id == R.id.btnAssignDm) {
            // The screen leaves the refetched store as the current one; onResume shows it.
            String type = id == R.id.btnReassignOwner ? "owner" : id == R.id.btnAddManager ? "manager" : "District Manager";
            // The type extra names the role to change, and the started screen handles that role.
            startActivity(new Intent(getActivity(), ReassignStoreOwnerActivity.class).putExtra("type", type));
        } else if (id == R.id.btnSaveProfile) {
            hideKeyboard();
            // Position 0 is Canada, matching COUNTRIES, so the state list follows the selected
            // country.
            String[] states = countrySpinner.getSelectedItemPosition() == 0
                    ? getResources().getStringArray(R.array.states_values_canada)
                    : getResources().getStringArray(R.array.states_values_us);
            int stateIndex = stateSpinner.getSelectedItemPosition();
            // A position outside the list, such as -1 with nothing selected, keeps the
            // restaurant's current state.
            String state = stateIndex >= 0 && stateIndex < states.length ? states[stateIndex] : store.state;
            // The owner e-mail comes from the editable field, and the coordinates are sent back
            // unchanged. The lease renewal is sent as the button's text.
            new SaveStoreTask(getActivity(), store.storeNumber, store.daNumber, "Restaurant #" + store.storeNumber,
                    store.storeId, store.managerId,
                    text(R.id.txtEditOwnerFirstName), text(R.id.txtEditOwnerLastName), text(R.id.txtEditOwnerPhone),
                    ActivityHelper.getText(storeOwnerEmailEditText),
                    text(R.id.txtEditManagerFirstName), text(R.id.txtEditManagerLastName), text(R.id.txtEditManagerPhone),
                    text(R.id.txtEditManagerEmail),
                    text(R.id.txtEditAddress), text(R.id.txtEditCity), state, text(R.id.txtEditPhone),
                    String.valueOf(store.latitude), text(R.id.txtEditZip), String.valueOf(store.longitude),
                    text(R.id.txtEditLeaseAmount), text(R.id.txtEditCamAmount),
                    leaseRenewalButton.getText().toString()).execute();
        }
    }

    public void showLeaseDialog(View v) {
        // The flag is reset before the picker opens, so its first date callback is taken.
        leaseRenewalPicked = false;
        Calendar date = formDate(leaseRenewalButton);
        new DatePickerDialog(getActivity(), new InspectionsLeaseRenewalDateSetListener(this),
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** The owner's e-mail is the owner's sign-in: it is edited only after a warning. */
    public void warnOwnerEmail(View v) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Owner E-mail")
                .setMessage("The owner signs in with this e-mail address. Change it only if it is wrong. Edit it?")
                .setPositiveButton("Edit", new InspectionsShowEditDialogListener(this))
                .setNegativeButton("Cancel", new InspectionsNoOpDialogListener(this))
                .show();
    }

    /** The district manager's e-mail belongs to the district manager: it changes by assigning another one. */
    public void warnDistrictManagerEmail(View v) {
        new AlertDialog.Builder(getActivity())
                .setTitle("District Manager E-mail")
                .setMessage("The district manager signs in with this e-mail address. To change it, assign another district manager.")
                .setPositiveButton("OK", new NoOpInspectionsDialogListenerA(this))
                .show();
    }

    // ------------------------------------------------------------------ photos

    public void pickStorePhoto(View v) {
        // Only the store's own photo is marked as the default. People's photos are not.
        showPhotoDialog(StoreImage.ROLE_STORE, true, false);
    }

    public void pickOwnerPhoto(View v) {
        showPhotoDialog(StoreImage.ROLE_OWNER, false, false);
    }

    public void pickManagerPhoto(View v) {
        showPhotoDialog(StoreImage.ROLE_MANAGER, false, false);
    }

    public void pickDistrictManagerPhoto(View v) {
        showPhotoDialog(StoreImage.ROLE_DISTRICT_MANAGER, false, false);
    }

    /**
     * Take a photo or choose one for the restaurant, in a role (the store, its owner, manager or
     * district manager); it is previewed, then queued for upload.
     */
    public void showPhotoDialog(String role, boolean defaultPhoto, boolean refreshPhotos) {
        // These are kept in fields because the photo comes back later through onActivityResult,
        // and queuePhoto reads them there.
        photoRole = role;
        photoDefault = defaultPhoto;
        photoRefresh = refreshPhotos;
        new AlertDialog.Builder(getActivity())
                .setTitle("Photo")
                .setItems(new String[]{"Take Photo", "Choose Existing"}, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        if (which == 0)
                            takePhoto();
                        else
                            choosePhoto();
                    }
                })
                .setNegativeButton("Cancel", new InspectionsNoOpDialogListener(this))
                .show();
    }

    void takePhoto() {
        Context context = getActivity();
        // App-specific external storage is used, with private storage when there is none. mkdirs
        // makes sure the folder exists before the camera writes.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
            dir = context.getFilesDir();
        dir.mkdirs();
        File capture = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        capturePath = capture.getAbsolutePath();
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        // The write grant lets the camera app write to the file.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".my.package.name.provider", capture);
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You do not have a camera app installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any image type may be picked. The result comes back under REQUEST_GALLERY.
     */
    void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "You do not have a gallery app installed.", Toast.LENGTH_LONG).show();
        }
    }

    void previewPhoto(String sourcePath) {
        // A gallery item with no resolvable path stops here without a message.
        if (sourcePath == null)
            return;
        File dir = getActivity().getExternalFilesDir(null);
        if (dir == null)
            dir = getActivity().getFilesDir();
        // Each preview gets a unique name with no extension, in app-specific storage.
        previewPath = new File(dir, "whiteglove_" + UUID.randomUUID().toString().replace("-", "")).getAbsolutePath();
        Intent intent = new Intent(getActivity(), PreviewImageActivity.class);
        intent.putExtra("srcPath", sourcePath);
        intent.putExtra("dstPath", previewPath);
        intent.putExtra("saveOnSd", false);
        intent.putExtra("storeNumber", store.storeNumber);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    void queuePhoto() {
        Context context = getActivity();
        // A sign type of 0 and parent id -1 mark a photo. The signature fields are left empty,
        // false or -1.
        UploadScheduler upload = new UploadScheduler(-1L, 0, previewPath, store.storeId, store.storeNumber, "", "", "", "",
                store.ownerId, store.managerId, store.districtManagerId, photoDefault ? 1 : 0, photoRole, photoRefresh ? 1 : 0,
                -1, false, false, false, "", false, false, false, -1, "", -1, false, -1, "", -1);
        PhotoUploadStore uploads = new PhotoUploadStore(context);
        uploads.open();
        uploads.insertPhotoUpload(upload);
        prefs.setUploadsPending(true);
        new UploadScheduler(context).uploadPending();
        // The edit form's photos are redrawn only while it is showing, so the newly queued file
        // appears at once.
        if (viewFlipper.getDisplayedChild() == PAGE_EDIT_PROFILE) {
            bindEditPhoto(StoreImage.ROLE_STORE, store.imageUrl, storeEditPhotoView);
            bindEditPhoto(StoreImage.ROLE_OWNER, store.ownerImageUrl, ownerEditPhotoView);
            bindEditPhoto(StoreImage.ROLE_MANAGER, store.managerImageUrl, managerEditPhotoView);
            bindEditPhoto(StoreImage.ROLE_DISTRICT_MANAGER, store.districtManagerImageUrl, districtManagerEditPhotoView);
        }
    }

    // ------------------------------------------------------------------ map

    /** The restaurant on the map. */
    public void locateStore(View v) {
        if (store == null)
            return;
        // GlobalMapActivity reads this "store" extra and opens searched on its number.
        Intent intent = new Intent(getActivity(), GlobalMapActivity.class);
        intent.putExtra("store", store);
        startActivity(intent);
    }

    /** The competitors around the restaurant: on the map, whose filters choose the chains. */
    public void filterCompetitors(View v) {
        // Competitors are shown on the same map screen. Its filter dialog chooses the chains.
        locateStore(v);
    }

    public void btnFilterCompetitors_onClick(View v) {
        filterCompetitors(v);
    }

    /** A new fix: the distance to the restaurant on the map tab. */
    public void onLocationChanged(Location location) {
        if (location == null)
            return;
        lastLocation = location;
        // The fix is also stored app-wide, where GlobalMapActivity's searches can find it.
        app.setLastKnownLocation(location);
        if (store == null || rootView == null)
            return;
        float[] meters = new float[1];
        // distanceBetween gives meters, and dividing by 1609.344 gives miles. For example,
        // 3218.688 m shows as "2.0 miles from the restaurant".
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), store.latitude, store.longitude, meters);
        setText(R.id.txtMapDistance, String.format(Locale.US, "%.1f miles from the restaurant", meters[0] / 1609.344));
    }

    void startLocationUpdates() {
        Context context = getActivity();
        // Only fine location is checked, and nothing here asks for it. Without it, the distance
        // line never updates.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        if (locationClient == null)
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        if (locationCallback == null)
            locationCallback = new InspectionsLocationCallback(this);
        // Asks for high accuracy every 10000 ms. Results are delivered on the main thread, where
        // onLocationChanged updates views.
        locationClient.requestLocationUpdates(new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000).build(),
                locationCallback, Looper.getMainLooper());
    }

    void stopLocationUpdates() {
        // Nothing is removed if updates were never started.
        if (locationClient != null && locationCallback != null)
            locationClient.removeLocationUpdates(locationCallback);
    }

    // ------------------------------------------------------------------ helpers

    void hideKeyboard() {
        // With nothing focused, the keyboard is left alone.
        View focus = getActivity().getCurrentFocus();
        if (focus != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /**
     * null is shown as an empty string, so a missing value clears the view.
     */
    void setText(int id, String text) {
        ((TextView) rootView.findViewById(id)).setText(text == null ? "" : text);
    }

    String text(int id) {
        return ActivityHelper.getText((EditText) rootView.findViewById(id));
    }

    /**
     * A null Boolean leaves the box unchecked.
     */
    void check(int id, Boolean value) {
        ((CheckBox) rootView.findViewById(id)).setChecked(value != null && value);
    }

    boolean checked(int id) {
        return ((CheckBox) rootView.findViewById(id)).isChecked();
    }

    /** A count typed in a field; -1 when it is empty or not a number. */
    static int count(EditText field) {
        try {
            // Leading and trailing spaces are ignored, so " 12 " gives 12. A negative number such
            // as "-5" is returned as it is.
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Blank and null parts are skipped and the rest are trimmed. For example, " 1 Main St ", null,
     * "" and "Springfield" give "1 Main St, Springfield".
     */
    static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().equals(""))
                continue;
            if (text.length() > 0)
                text.append(", ");
            text.append(part.trim());
        }
        return text.toString();
    }

    static String person(String firstName, String lastName, String phone, String email) {
        // A blank name becomes "N/A", so the line never starts with the phone number.
        String name = (firstName + " " + lastName).trim();
        return join(name.equals("") ? "N/A" : name, phone, email);
    }

    static String orNa(String date) {
        return date == null || date.equals("") ? "N/A" : date;
    }

    /** A server date (yyyy-MM-dd...) as the form shows it (MM-dd-yyyy), or N/A. */
    static String toFormDate(String date) {
        // Only the first ten characters are parsed, so any time after the date is ignored. Shorter
        // or unreadable values give "N/A".
        if (date == null || date.length() < 10)
            return "N/A";
        try {
            return new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.substring(0, 10)));
        } catch (ParseException e) {
            return "N/A";
        }
    }

    /** The date a form button shows, or today. */
    static Calendar formDate(Button button) {
        // A button reading "N/A", or any text that is not MM-dd-yyyy, fails to parse, which leaves
        // today.
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(button.getText().toString()));
        } catch (ParseException ignore) {
        }
        return date;
    }
}
