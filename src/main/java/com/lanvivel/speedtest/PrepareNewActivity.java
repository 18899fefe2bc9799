/*
 * Sets up a speed measurement: a map picks the location and a panel of spinners picks the network
 * kind, line type, line kind, carrier and provider, all stored in the application's
 * NetworkProfile. onCreate inflates the binding, reads the stored wifi kind into selectedKind,
 * starts the map asynchronously and calls initSelections, which picks a panel from networkType
 * through showPanel. showPanel sets rootView, and every spinner lookup afterwards goes through it,
 * so a panel must be shown before its spinners are filled or restored. Bottom-sheet pickers change
 * selectedKind or the line type and then rebuild the panel through applyLineState or
 * updateSpinners. Camera moves store the map center as the corrected position and refresh the
 * address text, and the done button writes the choices back through saveSelections.
 */
package com.lanvivel.speedtest;

import app.serverlist.ui.PickerListAdapter;
import app.ui.binding.ActivityPrepareBinding;
import app.ui.binding.PickerBinding;
import app.history.MeasureState;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for the done button; the other buttons get their own listener
 * fields.
 */
public class PrepareNewActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Name of the chosen wifi kind. It starts empty, is loaded in onCreate from the profile and is
     * changed by applyLineState and the wifi kind picker. Its values "2" and "3" choose the
     * kind-two and kind-three panels.
     */
    private String selectedKind = "";
    private ActivityPrepareBinding binding;
    /**
     * Stays null until onMapReady, so moveCamera, initMap and the locate button depend on the map
     * callback having run.
     */
    private GoogleMap map;
    /**
     * Set to this in onCreate and used as the context for the picker's LinearLayoutManager.
     */
    private Activity activity;
    /**
     * Panel that is shown now. Only showPanel sets it. swapRows and restoreSpinners cast it to
     * TableLayout.
     */
    private View rootView;
    /**
     * True while the map is enlarged. Only toggleClickListener flips it.
     */
    private boolean expanded = false;
    private boolean rowsSwapped = false;

    /**
     * Each camera change stores the new center as the correction position and geocodes it again.
     * Any move, including the first moveCamera in initMap and the locate button's recentering,
     * therefore updates the profile and the address text.
     */
    private GoogleMap.OnCameraChangeListener cameraListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            settingsOf(PrepareNewActivity.this).setCorrectionLatLng(cameraPosition.target);
            updateAddress();
        }
    };

    /**
     * Recenters on the GPS position and keeps the current zoom. With no GPS fix it does nothing,
     * and the map must already be ready because getMap is dereferenced.
     */
    private View.OnClickListener locateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NetworkProfile settings = settingsOf(PrepareNewActivity.this);
            LatLng position = settings.getGpsLatLng();
            if (settings.getGpsLatLng() != null) {
                float zoom = getMap(PrepareNewActivity.this).getCameraPosition().zoom;
                moveCameraTo(PrepareNewActivity.this, position, zoom);
            }
        }
    };

    /**
     * Switches between the split view and an enlarged map. The host's current size is read at
     * click time and its height is doubled or halved, so a 600 px host becomes 1200 px and then
     * 600 px again. While enlarged, the scroll view and the done button are gone, so nothing can
     * be saved until the map is shrunk. Only one of the expand and shrink icons is visible at a
     * time.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
            ImageButton closeButton = (ImageButton) findViewById(R.id.done);
            RelativeLayout mapHost = (RelativeLayout) findViewById(R.id.linearLayout5);
            int hostWidth = mapHost.getWidth();
            int hostHeight = mapHost.getHeight();
            if (isExpanded(PrepareNewActivity.this)) {
                scrollView.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                mapHost.setLayoutParams(new LinearLayout.LayoutParams(hostWidth, hostHeight / 2));
                findViewById(R.id.wifi_panel_expand).setVisibility(View.VISIBLE);
                findViewById(R.id.wifi_panel_shrink).setVisibility(View.GONE);
                setExpanded(PrepareNewActivity.this, false);
            } else {
                scrollView.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                mapHost.setLayoutParams(new LinearLayout.LayoutParams(hostWidth, hostHeight * 2));
                findViewById(R.id.wifi_panel_expand).setVisibility(View.GONE);
                findViewById(R.id.wifi_panel_shrink).setVisibility(View.VISIBLE);
                setExpanded(PrepareNewActivity.this, true);
            }
        }
    };

    /**
     * Runs after a picker dialog is shown so that its sheet frame can be found and sized.
     * showPickerDialog attaches it before calling show.
     */
    private DialogInterface.OnShowListener sheetShowListener = new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialog) {
            BottomSheetDialog sheet = (BottomSheetDialog) dialog;
            configureSheet(PrepareNewActivity.this, sheet);
        }
    };

    /**
     * Chooses which list showPickerDialog offers. WIFI_KIND and LINE_TYPE build a list, and
     * CARRIER returns before any sheet is shown.
     */
    public enum PickerKind {
        WIFI_KIND,
        LINE_TYPE,
        CARRIER,
    }

    /**
     * Attached to the three kind buttons. Their tag holds the current WifiKind set in
     * applyLineState, and that tag is forwarded as the item. The wifi kind branch of
     * showPickerDialog does not read it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppSettings.WifiKind kind = (AppSettings.WifiKind) view.getTag();
            openPicker(PrepareNewActivity.this, PickerKind.WIFI_KIND, kind);
        }
    };

    /**
     * These static helpers read and write fields and call private methods on the given instance.
     * The anonymous listeners call them with PrepareNewActivity.this.
     */
    static GoogleMap getMap(PrepareNewActivity activity) {
        return activity.map;
    }

    static boolean isExpanded(PrepareNewActivity activity) {
        return activity.expanded;
    }

    static String getSelectedKind(PrepareNewActivity activity) {
        return activity.selectedKind;
    }

    static void setMap(PrepareNewActivity activity, GoogleMap map) {
        activity.map = map;
    }

    static void setExpanded(PrepareNewActivity activity, boolean value) {
        activity.expanded = value;
    }

    static void setSelectedKind(PrepareNewActivity activity, String value) {
        activity.selectedKind = value;
    }

    /**
     * Rebuilds the line panel. The wifi kind picker calls it after selectedKind has changed.
     */
    static void refreshLineState(PrepareNewActivity activity, NetworkProfile settings, AppSettings config) {
        activity.applyLineState(settings, config);
    }

    static void moveCameraTo(PrepareNewActivity activity, LatLng position, float zoom) {
        activity.moveCamera(position, zoom);
    }

    static NetworkProfile settingsOf(PrepareNewActivity activity) {
        return activity.getSettings();
    }

    /**
     * firstStart is true only when the activity has no saved state, and only then is the camera
     * moved.
     */
    static void startMapInit(PrepareNewActivity activity, boolean firstStart) {
        activity.initMap(firstStart);
    }

    static void refreshSpinners(PrepareNewActivity activity, AppSettings.LineType item) {
        activity.updateSpinners(item);
    }

    static void configureSheet(PrepareNewActivity activity, BottomSheetDialog sheet) {
        activity.setupBottomSheet(sheet);
    }

    static void openPicker(PrepareNewActivity activity, PickerKind kind, AppSettings.NamedItem item) {
        activity.showPickerDialog(kind, item);
    }

    /**
     * Picks the panel from networkType. Value 2 builds the line panel (panel 3, 4 or 5). Value 3
     * calls showPanel(1), which hides every panel. Value 4 builds the carrier panel. Any other
     * value, for example 0, goes through applyNoneState to the hidden default panel.
     */
    private void initSelections() {
        NetworkProfile settings = getSettings();
        AppSettings config = ((SpeedTestApplication) getApplication()).getConfig();
        int networkType = settings.networkType;
        if (networkType == 2) {
            applyLineState(settings, config);
        } else if (networkType == 3) {
            showPanel(1);
        } else if (networkType != 4) {
            applyNoneState(settings, config);
        } else {
            setupCarrierSpinner(settings, config);
        }
    }

    /**
     * showPanel(0) falls to the default case, so every panel is hidden and the default panel
     * becomes rootView before the spinners are restored.
     */
    private void applyNoneState(NetworkProfile settings, AppSettings config) {
        showPanel(0);
        restoreSpinners();
    }

    /**
     * Rebuilds the panel for the current selectedKind. It picks the panel, tags and labels the
     * kind buttons, fills the spinners and, for kinds "2" and "3", wires the line type row and
     * fills the line kind and carrier lists.
     */
    private void applyLineState(NetworkProfile settings, AppSettings config) {
        // When updateWifiSpot returns true, the profile's wifi kind replaces any kind picked on
        // this screen.
        boolean restored = WifiLocator.updateWifiSpot(getApplicationContext(), settings, config);
        if (restored) {
            selectedKind = settings.getWifiKind();
        }
        // "2" gives panel 4, "3" gives panel 5, and any other value, such as "", gives the line
        // panel (3).
        int panelType = 3;
        if ("2".equals(selectedKind)) {
            panelType = 4;
        } else if ("3".equals(selectedKind)) {
            panelType = 5;
        }
        showPanel(panelType);
        // The group is looked up by the profile's network code. When no group matches, currentKind
        // stays null and the kind and line type spinners get null lists.
        AppSettings.MobileLineKind group = (AppSettings.MobileLineKind) AppSettings.NamedItem.findByName(config.mobileLineKinds, settings.getNetworkCode());
        AppSettings.WifiKind currentKind = null;
        if (group != null) {
            currentKind = (AppSettings.WifiKind) AppSettings.NamedItem.findByName(group.wifiKinds, selectedKind);
            if (currentKind != null) {
                // Stores the current kind on all three kind buttons so that itemClickListener can
                // read it back.
                binding.kindButton.setTag(currentKind);
                binding.kindTwoSection.kindButton.setTag(currentKind);
                binding.kindThreeSection.kindButton.setTag(currentKind);
                binding.kindButton.setOnClickListener(itemClickListener);
                binding.kindTwoSection.kindButton.setOnClickListener(itemClickListener);
                binding.kindThreeSection.kindButton.setOnClickListener(itemClickListener);
                // The first wifi kind flagged selected sets the labels and selectedKind. The
                // picker's OK handler sets that flag, so the label follows the last pick and not
                // currentKind.
                AppSettings.NamedItem selectedItem = findSelected(group.wifiKinds);
                if (selectedItem != null) {
                    PermissionUtil.consume(selectedItem.toString());
                    selectedKind = selectedItem.name;
                    binding.kindLabel.setText(selectedItem.text);
                    binding.kindTwoSection.kindLabel.setText(selectedItem.text);
                    binding.kindThreeSection.kindLabel.setText(selectedItem.text);
                }
            }
        }

        // The panel's spinners hold the choices saveSelections reads, so each gets its list here;
        // the wifi kinds only when the kind is known, and the line type's lists when one is picked.
        fillSpinner(R.id.typeSpinner, currentKind != null ? group.wifiKinds : null);
        fillSpinner(R.id.connectSpinner, currentKind != null ? currentKind.lineTypes : null);
        // These two start with null lists; updateSpinners fills them later with setItems once a
        // line type is known.
        fillSpinner(R.id.connectTypeSpinner, null);
        fillSpinner(R.id.carrierSpinner, null);
        fillSpinner(R.id.providerSpinner, config.options);
        Spinner typeSpinner = (Spinner) rootView.findViewById(R.id.typeSpinner);
        // A name that is not found gives a negative index, which Math.max turns into the first
        // item.
        typeSpinner.setSelection(Math.max(0, ((AppSettings.NamedItemAdapter) typeSpinner.getAdapter()).indexOfName(selectedKind)));

        View targetRow = null;
        View.OnClickListener clickListener = null;
        // Only kinds "2" and "3" have a line type row. When their kind is unknown, the method
        // returns before restoreSpinners, so the stored choices are not selected again.
        if ("3".equals(selectedKind)) {
            if (currentKind == null) {
                return;
            }
            targetRow = binding.kindThreeSection.lineTypeRow;
            // Captured by the row's listener, so the picker lists this kind's line types even if
            // currentKind changes later.
            final AppSettings.WifiKind kind = currentKind;
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker(PrepareNewActivity.this, PickerKind.LINE_TYPE, kind);
                }
            };
        } else if ("2".equals(selectedKind)) {
            if (currentKind == null) {
                return;
            }
            targetRow = binding.kindTwoSection.lineTypeRow;
            final AppSettings.WifiKind kind = currentKind;
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPicker(PrepareNewActivity.this, PickerKind.LINE_TYPE, kind);
                }
            };
        } else {
            // Kinds other than "2" and "3" have no line type row, so they only reselect the stored
            // values.
            restoreSpinners();
            return;
        }

        targetRow.setOnClickListener(clickListener);
        // The stored choices are selected again, with the lists of the stored line type.
        restoreSpinners();
        // If the stored line type is not in this kind's list, findByName gives null and
        // updateSpinners returns without changes.
        updateSpinners((AppSettings.LineType) AppSettings.NamedItem.findByName(currentKind.lineTypes, settings.getLineType()));
    }

    // Gives the spinner with this id under rootView, if there is one, an adapter over the items.
    private void fillSpinner(int id, List items) {
        Spinner spinner = (Spinner) rootView.findViewById(id);
        if (spinner != null) {
            AppSettings.NamedItemAdapter adapter = new AppSettings.NamedItemAdapter(this, R.layout.simple_spinner_item, items);
            spinner.setAdapter(adapter);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * Shows the carrier panel (2) and fills its provider spinner from config.options.
     */
    private void setupCarrierSpinner(NetworkProfile settings, AppSettings config) {
        showPanel(2);
        Spinner carrierSpinner = (Spinner) rootView.findViewById(R.id.providerSpinner);
        AppSettings.NamedItemAdapter adapter = new AppSettings.NamedItemAdapter(this, R.layout.simple_spinner_item, config.options);
        carrierSpinner.setAdapter(adapter);
        carrierSpinner.getLayoutParams().width = carrierSpinner.getWidth();
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Touching the spinner switches the adapter to show its placeholder and refreshes it.
        // Returning false lets the spinner handle the touch as usual and open its drop-down.
        carrierSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                adapter.setShowPlaceholder(true);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        restoreSpinners();
    }

    /**
     * The camera is built with only a target and a zoom, so bearing and tilt take the builder's
     * defaults. The move is immediate and triggers cameraListener.
     */
    private void moveCamera(LatLng position, float zoom) {
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(position.latitude, position.longitude)).zoom(zoom).build()));
    }

    // Moves the fourth table row above the third and relabels the rows.
    private void swapRows() {
        rowsSwapped = true;
        // Both rows are read before either is removed, because removing a child shifts the indexes
        // after it.
        TableRow firstRow = (TableRow) ((TableLayout) rootView).getChildAt(2);
        TableRow secondRow = (TableRow) ((TableLayout) rootView).getChildAt(3);
        ((TableLayout) rootView).removeView(firstRow);
        ((TableLayout) rootView).removeView(secondRow);
        // Full width, content height.
        TableLayout.LayoutParams firstParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        TableLayout.LayoutParams secondParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        firstRow.setLayoutParams(firstParams);
        secondRow.setLayoutParams(secondParams);
        ((TableLayout) rootView).addView(secondRow, 2);
        ((TableLayout) rootView).addView(firstRow, 3);
        ((TextView) rootView.findViewById(R.id.connectionLabel)).setText(getString(R.string.general_category));
        ((TextView) rootView.findViewById(R.id.connectTitle)).setText(getString(R.string.title_category));
        Spinner connectTypeSpinner = (Spinner) rootView.findViewById(R.id.connectTypeSpinner);
        // After the swap the line kind spinner goes back to its first item.
        connectTypeSpinner.setSelection(0);
    }

    private final NetworkProfile getSettings() {
        // Every read and write on this screen goes through the application's profile.
        return ((SpeedTestApplication) getApplication()).getSettings();
    }

    /**
     * Linear scan that returns the first item flagged selected, or null for an empty list or when
     * nothing is flagged. The items must be NamedItems.
     */
    private AppSettings.NamedItem findSelected(List items) {
        int index = 0;
        while (index < items.size()) {
            AppSettings.NamedItem item = (AppSettings.NamedItem) items.get(index);
            if (item.selected) {
                return item;
            }
            index++;
        }
        return null;
    }

    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Height in pixels of the default display, used to size the picker sheets.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Needs map to be set, so it is called only from onMapReady.
     */
    private void initMap(boolean firstStart) {
        UiSettings ui = map.getUiSettings();
        ui.setCompassEnabled(false);
        ui.setMyLocationButtonEnabled(false);
        ui.setRotateGesturesEnabled(true);
        ui.setZoomControlsEnabled(false);
        ui.setZoomGesturesEnabled(true);
        // Panning is off, so the map center moves only through moveCamera, for example from the
        // locate button.
        ui.setScrollGesturesEnabled(false);
        ui.setMapToolbarEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(false);
        // The listener is set before the first moveCamera, so the starting position is also stored
        // as the correction position and its address is looked up.
        map.setOnCameraChangeListener(cameraListener);
        ((ImageButton) findViewById(R.id.done)).setOnClickListener(this);
        ImageView locateImage = findViewById(R.id.gps_button);
        locateImage.setOnClickListener(locateClickListener);
        // ImageView.setAlpha(int) takes 0 to 255, so 210 is about 82% opaque.
        locateImage.setAlpha(210);
        View expandToggle = findViewById(R.id.wifi_panel_expand);
        ImageView shrinkToggle = findViewById(R.id.wifi_panel_shrink);
        expandToggle.setOnClickListener(toggleClickListener);
        shrinkToggle.setOnClickListener(toggleClickListener);
        NetworkProfile settings = getSettings();
        // The start position is chosen in this order: saved wifi position, then GPS, then a fixed
        // default point. It opens at zoom 15.5; after recreation the saved camera stays.
        LatLng start = settings.getGpsLatLng();
        // A stored correction position takes priority over the GPS position when both exist.
        if (settings.getCorrectionLatLng() != null) {
            start = settings.getCorrectionLatLng();
        }
        if (start == null) {
            // Used only when neither a correction position nor a GPS position exists.
            start = new LatLng(35.681858, 139.766046);
        }
        if (firstStart) {
            moveCamera(start, 15.5F);
        }
    }

    /**
     * The map callback sets up the UI on every start and the camera only on a fresh start
     * (savedState null). After recreation the saved camera is kept.
     */
    private void initMapFragment(final Bundle savedState) {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Exceptions from the lookup or from getMapAsync, such as a missing map fragment, are
        // caught and passed to consume. The map callback then never runs and map stays null.
        try {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    setMap(PrepareNewActivity.this, googleMap);
                    startMapInit(PrepareNewActivity.this, savedState == null);
                }
            });
        } catch (Exception e) {
            PermissionUtil.consume(e.toString());
        }
    }

    /**
     * Selects the stored network code, line type and provider again in whichever of these spinners
     * the current panel has. A lookup returns null for a spinner the panel lacks, and a name that
     * is not found leaves the selection unchanged.
     */
    private void restoreSpinners() {
        NetworkProfile settings = getSettings();
        Spinner networkSpinner = (Spinner) rootView.findViewById(R.id.networkSpinner);
        if (networkSpinner != null) {
            AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter) networkSpinner.getAdapter();
            int position = adapter.indexOfName(settings.getNetworkCode());
            if (position >= 0) {
                networkSpinner.setSelection(position);
                adapter.notifyDataSetChanged();
            }
        }

        Spinner connectSpinner = (Spinner) rootView.findViewById(R.id.connectSpinner);
        if (connectSpinner != null) {
            AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter) connectSpinner.getAdapter();
            int position = adapter.indexOfName(settings.getLineType());
            if (position >= 0) {
                connectSpinner.setSelection(position);
                adapter.notifyDataSetChanged();
            }
            // Line type "8" swaps the category rows, once per panel: only while the line kind row
            // is still the third.
            if (settings.getLineType().equalsIgnoreCase("8") && ((TableLayout) rootView).indexOfChild(rootView.findViewById(R.id.spinnerRow)) == 2) {
                swapRows();
            }
        }

        Spinner carrierSpinner = (Spinner) rootView.findViewById(R.id.providerSpinner);
        if (carrierSpinner != null) {
            AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter) carrierSpinner.getAdapter();
            int position = adapter.indexOfName(settings.getProvider());
            if (position >= 0) {
                carrierSpinner.setSelection(position);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Refills the line kind and carrier lists for a line type. A null item returns before anything
     * changes.
     */
    private void updateSpinners(AppSettings.LineType item) {
        NetworkProfile settings = getSettings();
        if (item == null) {
            return;
        }
        TableRow typeRowContainer = (TableRow) rootView.findViewById(R.id.spinnerRow);
        // The line kind row is shown only when the line type has line kinds.
        if (item.lineKinds.isEmpty()) {
            typeRowContainer.setVisibility(View.GONE);
        } else {
            typeRowContainer.setVisibility(View.VISIBLE);
        }

        // When the line type is the stored one, the stored line kind and carrier are selected
        // again. When it differs, both go back to the first item. For example, stored "8" with "8"
        // picked reselects, and any other pick resets.
        boolean sameCategory = item.name.equals(settings.getLineType());
        Spinner typeSpinner = (Spinner) rootView.findViewById(R.id.connectTypeSpinner);
        if (typeSpinner != null) {
            AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter) typeSpinner.getAdapter();
            // The adapter gets its own copy of the list, so changes to the adapter's list do not
            // reach item.lineKinds.
            adapter.setItems(new ArrayList(item.lineKinds));
            if (sameCategory) {
                int position = adapter.indexOfName(settings.getLineKind());
                if (position >= 0) {
                    typeSpinner.setSelection(position);
                    adapter.notifyDataSetChanged();
                } else {
                    typeSpinner.setSelection(0);
                }
            } else {
                typeSpinner.setSelection(0);
            }
        }

        TableRow carrierLabelRow = rootView.findViewById(R.id.carrierRowLabel);
        TableRow carrierSpinnerRow = rootView.findViewById(R.id.carrierRow);

        // Both carrier rows follow whether the line type has carriers.
        if (item.carriers.isEmpty()) {
            carrierLabelRow.setVisibility(View.GONE);
            carrierSpinnerRow.setVisibility(View.GONE);
        } else {
            carrierLabelRow.setVisibility(View.VISIBLE);
            carrierSpinnerRow.setVisibility(View.VISIBLE);
        }

        // A line type whose text is "CATV" hides only the spinner row. With carriers, the label
        // row stays visible and the spinner row is hidden.
        if (item.text.equals("CATV")) {
            carrierSpinnerRow.setVisibility(View.GONE);
        } else if (!item.carriers.isEmpty()) {
            carrierSpinnerRow.setVisibility(View.VISIBLE);
        }

        Spinner carrierSpinner = (Spinner) rootView.findViewById(R.id.carrierSpinner);
        Spinner providerSpinner = (Spinner) rootView.findViewById(R.id.providerSpinner);
        if (carrierSpinner != null) {
            AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter) carrierSpinner.getAdapter();
            ArrayList results = new ArrayList();
            results.addAll(item.carriers);
            adapter.setItems(results);
            if (sameCategory) {
                int position = adapter.indexOfName(settings.getCarrier());
                if (position >= 0) {
                    carrierSpinner.setSelection(position);
                    adapter.notifyDataSetChanged();
                } else {
                    carrierSpinner.setSelection(0);
                    // The provider is reset to its first item together with the carrier whenever
                    // the stored carrier cannot be selected.
                    providerSpinner.setSelection(0);
                }
            } else {
                carrierSpinner.setSelection(0);
                providerSpinner.setSelection(0);
            }
        }
    }

    /**
     * Sizes the sheet to 90% of the screen height. For example, a 2000 px screen gives 1800 px.
     * The sheet is then set to the expanded state.
     */
    private void setupBottomSheet(BottomSheetDialog dialog) {
        FrameLayout frame = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(frame);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        int screenHeight = getScreenHeight();
        // If the frame has no layout params, the height is left as it is.
        if (params != null) {
            params.height = screenHeight * 90 / 100;
        }
        // With skipCollapsed set, a hideable sheet goes straight from expanded to hidden instead
        // of stopping at its peek height.
        behavior.setSkipCollapsed(true);
        frame.setLayoutParams(params);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Builds a bottom sheet with a list. WIFI_KIND lists the group's wifi kinds and, on OK, may
     * rebuild the panel. LINE_TYPE lists the given kind's line types and refills the line kind and
     * carrier spinners. Every kind except CARRIER ends in dialog.show().
     */
    private void showPickerDialog(PickerKind kind, AppSettings.NamedItem item) {
        NetworkProfile settings = getSettings();
        AppSettings config = ((SpeedTestApplication) getApplication()).getConfig();

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setOnShowListener(sheetShowListener);

        PickerBinding pickerBinding = PickerBinding.inflate(getLayoutInflater());
        dialog.setContentView(pickerBinding.getRoot());

        // If no group or current kind is found, the sheet is still shown, with no list and no OK
        // handler.
        if (kind == PickerKind.WIFI_KIND) {
            AppSettings.MobileLineKind group = (AppSettings.MobileLineKind) AppSettings.NamedItem.findByName(config.mobileLineKinds, settings.getNetworkCode());
            if (group != null) {
                pickerBinding.titleText.setText(getString(R.string.title_select_line_type));
                AppSettings.WifiKind currentKind = (AppSettings.WifiKind) AppSettings.NamedItem.findByName(group.wifiKinds, selectedKind);
                if (currentKind != null) {
                    ArrayList results = new ArrayList();
                    // The new list holds the same item objects as group.wifiKinds, so setting
                    // selected below marks the group's own items.
                    results.addAll(group.wifiKinds);
                    if (!selectedKind.equals("")) {
                        for (AppSettings.NamedItem entry : (List<AppSettings.NamedItem>) results) {
                            if (entry.name.equals(selectedKind)) {
                                entry.selected = true;
                            }
                        }
                    }
                    PickerListAdapter adapter = new PickerListAdapter(this, results);
                    pickerBinding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    pickerBinding.recyclerView.setAdapter(adapter);
                    pickerBinding.okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PermissionUtil.consume(adapter.getSelectedItem());
                            dialog.dismiss();
                            AppSettings.NamedItem selection = adapter.getSelectedItem();
                            int index = adapter.getSelectedIndex();
                            // On a valid pick, every flag in the group is cleared and only the
                            // picked index is flagged. findSelected in applyLineState then finds
                            // exactly that item.
                            if (index >= 0) {
                                for (Object current : group.wifiKinds) {
                                    ((AppSettings.NamedItem) current).selected = false;
                                }
                                ((AppSettings.WifiKind) group.wifiKinds.get(index)).selected = true;
                            }
                            // The panel is rebuilt only when the picked name differs from the
                            // current kind, so picking the same kind again changes nothing.
                            if (!selection.name.equals(getSelectedKind(PrepareNewActivity.this))) {
                                setSelectedKind(PrepareNewActivity.this, selection.name);
                                refreshLineState(PrepareNewActivity.this, settings, config);
                            }
                        }
                    });
                }
            }
        } else {
            // Only LINE_TYPE gets past this check. CARRIER and any other kind return before the
            // sheet is shown.
            if (kind == PickerKind.CARRIER || kind != PickerKind.LINE_TYPE) {
                return;
            }
            // item must be a WifiKind. The line type rows pass the kind they captured in
            // applyLineState.
            AppSettings.WifiKind wifiKind = (AppSettings.WifiKind) item;
            PickerListAdapter adapter = new PickerListAdapter(this, wifiKind.lineTypes);
            pickerBinding.recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            pickerBinding.recyclerView.setAdapter(adapter);
            pickerBinding.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtil.consume(adapter.getSelectedItem());
                    dialog.dismiss();
                    // The adapter holds plain copies, so the line type is taken from the kind's own
                    // list at the picked index, and the line type spinner moves to it.
                    int index = adapter.getSelectedIndex();
                    ((Spinner) rootView.findViewById(R.id.connectSpinner)).setSelection(index);
                    // A negative index passes null, and updateSpinners then returns without
                    // changing the lists.
                    refreshSpinners(PrepareNewActivity.this, index >= 0 ? wifiKind.lineTypes.get(index) : null);
                }
            });
        }
        dialog.show();
    }

    /**
     * Copies the spinner choices of the current panel into the profile. The fields written depend
     * on networkType and the wifi kind.
     */
    private void saveSelections() {
        NetworkProfile settings = getSettings();
        // When consumeChanged returns true, nothing is written and measureState is left unchanged.
        // onCreate has already called it once.
        if (settings.consumeChanged(this)) {
            return;
        }

        // The state is set before the per-type writes, so every network type that passes the check
        // ends up PREPARED.
        settings.measureState = MeasureState.PREPARED;
        int type = settings.networkType;
        // Type 4 saves only the provider. Type 2 saves the wifi kind and, for kinds "2" and "3",
        // the line type, line kind, carrier and provider. Any other type saves only the state.
        if (type != 2) {
            if (type == 4) {
                Spinner carrierSpinner = (Spinner) rootView.findViewById(R.id.providerSpinner);
                AppSettings.NamedItem selected = (AppSettings.NamedItem) carrierSpinner.getSelectedItem();
                settings.setProvider(selected.name);
                settings.setProviderName(selected.text);
            }
        } else {
            Spinner typeSpinner = (Spinner) rootView.findViewById(R.id.typeSpinner);
            AppSettings.NamedItem selected = (AppSettings.NamedItem) typeSpinner.getSelectedItem();
            if (selected != null) {
                settings.setWifiKind(selected.name);
                settings.setWifiKindName(selected.text);
            } else {
                // A spinner with no selection clears the stored value to "" instead of keeping the
                // previous one.
                settings.setWifiKind("");
                settings.setWifiKindName("");
            }

            // This tests the wifi kind that was just stored, not selectedKind.
            if ("3".equals(settings.getWifiKind()) || "2".equals(settings.getWifiKind())) {
                Spinner connectSpinner = (Spinner) rootView.findViewById(R.id.connectSpinner);
                AppSettings.NamedItem selectedItem = (AppSettings.NamedItem) connectSpinner.getSelectedItem();
                if (selectedItem != null) {
                    settings.setLineType(selectedItem.name);
                    settings.setLineTypeName(selectedItem.text);
                } else {
                    settings.setLineType("");
                    settings.setLineTypeName("");
                }

                Spinner catvSpinner = (Spinner) rootView.findViewById(R.id.connectTypeSpinner);
                selectedItem = (AppSettings.NamedItem) catvSpinner.getSelectedItem();
                if (selectedItem != null) {
                    settings.setLineKind(selectedItem.name);
                    settings.setLineKindName(selectedItem.text);
                } else {
                    settings.setLineKind("");
                    settings.setLineKindName("");
                }

                Spinner carrierSpinner = (Spinner) rootView.findViewById(R.id.carrierSpinner);
                selectedItem = (AppSettings.NamedItem) carrierSpinner.getSelectedItem();
                if (selectedItem != null) {
                    settings.setCarrier(selectedItem.name);
                    settings.setCarrierName(selectedItem.text);
                } else {
                    settings.setCarrier("");
                    settings.setCarrierName("");
                }

                Spinner providerSpinner = (Spinner) rootView.findViewById(R.id.providerSpinner);
                selectedItem = (AppSettings.NamedItem) providerSpinner.getSelectedItem();
                if (selectedItem != null) {
                    settings.setProvider(selectedItem.name);
                    settings.setProviderName(selectedItem.text);
                } else {
                    settings.setProvider("");
                    settings.setProviderName("");
                }
            }
        }

        // Preferences are only saved when wifiSpotFound is false. Otherwise the changes stay in the
        // in-memory profile.
        if (!settings.wifiSpotFound) {
            settings.savePrefs(this);
        }
    }

    // Shows the panel for the given type and makes it the root for view lookups;
    // any other type hides every panel and makes the hidden default panel the root.
    private void showPanel(int panelType) {
        switch (panelType) {
            // Case 1 acts like the default case: every panel is hidden and the default panel
            // becomes the root.
            case 1:
                binding.defaultPanel.setVisibility(View.GONE);
                binding.carrierPanel.setVisibility(View.GONE);
                binding.linePanel.setVisibility(View.GONE);
                binding.kindTwoSection.panel.setVisibility(View.GONE);
                binding.kindThreeSection.panel.setVisibility(View.GONE);
                rootView = binding.defaultPanel;
                break;
            // Cases 2 to 5 each show exactly one panel and make it rootView.
            case 2:
                binding.carrierPanel.setVisibility(View.VISIBLE);
                binding.defaultPanel.setVisibility(View.GONE);
                binding.linePanel.setVisibility(View.GONE);
                binding.kindTwoSection.panel.setVisibility(View.GONE);
                binding.kindThreeSection.panel.setVisibility(View.GONE);
                rootView = binding.carrierPanel;
                break;
            case 3:
                binding.carrierPanel.setVisibility(View.GONE);
                binding.defaultPanel.setVisibility(View.GONE);
                binding.linePanel.setVisibility(View.VISIBLE);
                binding.kindTwoSection.panel.setVisibility(View.GONE);
                binding.kindThreeSection.panel.setVisibility(View.GONE);
                rootView = binding.linePanel;
                break;
            case 4:
                binding.carrierPanel.setVisibility(View.GONE);
                binding.defaultPanel.setVisibility(View.GONE);
                binding.linePanel.setVisibility(View.GONE);
                binding.kindTwoSection.panel.setVisibility(View.VISIBLE);
                binding.kindThreeSection.panel.setVisibility(View.GONE);
                rootView = binding.kindTwoSection.panel;
                break;
            case 5:
                binding.carrierPanel.setVisibility(View.GONE);
                binding.defaultPanel.setVisibility(View.GONE);
                binding.linePanel.setVisibility(View.GONE);
                binding.kindTwoSection.panel.setVisibility(View.GONE);
                binding.kindThreeSection.panel.setVisibility(View.VISIBLE);
                rootView = binding.kindThreeSection.panel;
                break;
            default:
                binding.defaultPanel.setVisibility(View.GONE);
                binding.carrierPanel.setVisibility(View.GONE);
                binding.linePanel.setVisibility(View.GONE);
                binding.kindTwoSection.panel.setVisibility(View.GONE);
                binding.kindThreeSection.panel.setVisibility(View.GONE);
                rootView = binding.defaultPanel;
        }
    }

    private void hideBanner() {
        // Called once from onCreate, so the banner never shows on this screen.
        this.binding.banner.setVisibility(View.GONE);
    }

    /**
     * Geocodes the correction position into a prefecture and city, stores them and shows them in
     * ssidText1. Nothing happens when there is no correction position.
     */
    public void updateAddress() {
        NetworkProfile settings = getSettings();
        LatLng location = settings.getCorrectionLatLng();
        if (location != null) {
            Geocoder geocoder = new Geocoder(this);
            try {
                // Asks for at most 3 results. The loop stops at the first result that has both an
                // admin area and a locality, or else ends with the values of the last result.
                List<Address> results = geocoder.getFromLocation(location.latitude, location.longitude, 3);
                String adminArea = "";
                String locality = "";

                if (results != null) {
                    for (Address entry : results) {
                        if (entry.getAdminArea() != null) {
                            adminArea = entry.getAdminArea();
                        } else {
                            adminArea = "";
                        }

                        if (entry.getLocality() != null) {
                            if (entry.getSubAdminArea() != null) {
                                // With a sub-admin area, the locality becomes both joined by a
                                // space, for example "B" and "C" give "B C".
                                locality = entry.getSubAdminArea() + " " + entry.getLocality();
                            } else {
                                locality = entry.getLocality();
                            }
                        } else {
                            locality = "";
                        }

                        if (!adminArea.equals("") && !locality.equals("")) {
                            break;
                        }
                    }
                }

                TextView addressField = (TextView) findViewById(R.id.ssidText1);
                // If both parts were found, they are stored. Otherwise the stored correction
                // values are shown when hasCorrectionLocation is true, and if not, both are
                // cleared.
                if (!adminArea.equals("") && !locality.equals("")) {
                    settings.setCorrectionPrefecture(adminArea);
                    settings.setCorrectionCity(locality);
                } else if (settings.hasCorrectionLocation()) {
                    adminArea = settings.getCorrectionPrefecture();
                    locality = settings.getCorrectionCity();
                } else {
                    settings.setCorrectionPrefecture("");
                    settings.setCorrectionCity("");
                    adminArea = "";
                    locality = adminArea;
                }

                // The two parts are joined with no separator, for example "A" and "B C" show as
                // "AB C".
                addressField.setText(adminArea + locality);
            } catch (IOException e) {
                // If the geocoder fails, the stack trace is printed and the text and stored values
                // are left unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The done button saves and closes. It is hidden while the map is enlarged.
        if (view.getId() == R.id.done) {
            saveSelections();
            this.finish();
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = this;
        this.binding = ActivityPrepareBinding.inflate(this.getLayoutInflater());
        this.setContentView(this.binding.getRoot());
        // selectedKind is loaded before initSelections because applyLineState reads it to choose
        // the panel.
        this.selectedKind = this.getSettings().getWifiKind();
        this.hideBanner();
        // Only starts the asynchronous map request. initMap runs later in onMapReady, after the
        // panel has been built below.
        this.initMapFragment(bundle);
        // Called once before the panel is built. Its result is ignored here, and saveSelections
        // calls it again.
        this.getSettings().consumeChanged(this);
        this.initSelections();
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkProfile settings = this.getSettings();
        // If no correction position exists yet, the measured position, city and prefecture seed
        // it, and the address later falls back to them.
        if (settings.getCorrectionLatLng() == null) {
            settings.setCorrectionLatLng(settings.getMeasureLatLng());
            settings.setCorrectionCity(settings.getCity());
            settings.setCorrectionPrefecture(settings.getPrefecture());
        }
    }
}
