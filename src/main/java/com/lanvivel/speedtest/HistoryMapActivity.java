/*
 * Shows stored speed measurements on a map in one of two modes, picked by the "key_show_type"
 * intent extra. Mode 0 loads every stored record, places one marker per record and fills a detail
 * panel for the selected or tapped record; mode 1 hides the history panels and centres the map on
 * the application's correction or measurement position. onCreate reads the extras and lays out the
 * views through applyShowTypeLayout before requesting the map, and onMapReady then sets UI
 * options, the info window adapter, markers and camera in that order. The record list, the marker
 * list and the highlighted marker's id and snippet are shared by marker building, the zoom-driven
 * visibility update and the marker click handler. Every exit path returns the mode as the result
 * code before finishing.
 */
package com.lanvivel.speedtest;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.history.MeasureHistoryDao;
import app.history.MeasureRecord;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HistoryMapActivity extends FragmentActivity {
  /**
   * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so index 0 is
   * a placeholder that is never read.
   */
  private static final String[] WEEKDAY_NAMES = {"", "日", "月", "火", "水", "木", "金", "土"};
  /**
   * Whether the detail panel is expanded; starts true, is set to true again in onCreate and is
   * flipped by toggleViewClickListener.
   */
  private boolean detailVisible = true;
  /**
   * 0 for the history mode, 1 for the other mode; read from the intent in onCreate and also handed
   * back as the result code.
   */
  private int showType = 0;
  /**
   * Null until onMapReady runs. configureMapUi, updateButtons and clearMarkers check for null,
   * while the listeners assume the map is already set.
   */
  private GoogleMap googleMap = null;
  private MeasureHistoryDao historyStore = null;
  /**
   * Holds MeasureRecord items; loaded only in mode 0 and left null in mode 1.
   */
  private List records = null;
  private MeasureRecord selectedRecord = null;
  /**
   * -1 means no selection; set from the "recordid_key" extra only in mode 0.
   */
  private int selectedRecordId = -1;
  /**
   * Every Marker added by addMarker since the last clearMarkers; updateMarkerVisibility walks this
   * list.
   */
  private List markers = new ArrayList();
  /**
   * Snippet (the record id as text) of the highlighted marker whose info window is still to be
   * reopened; updateMarkerVisibility sets it to "" once the window is shown, so it reopens at most
   * once.
   */
  private String selectedMarkerSnippet = "";
  /**
   * Alpha on the 0 to 255 scale of ImageView.setAlpha(int), so 210 leaves the overlay buttons
   * slightly see-through over the map.
   */
  private final int overlayAlpha = 210;
  /**
   * Fires on every camera move, including zoom, so markers hide and reappear as the zoom crosses
   * the threshold in updateMarkerVisibility.
   */
  private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
    public void onCameraChange(CameraPosition cameraPosition) {
      updateMarkerVisibility();
    }
  };
  private View.OnClickListener zoomInClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      // Only zooms while below the map's maximum, so taps at the limit start no animation.
      if (HistoryMapActivity.this.googleMap.getCameraPosition().zoom < HistoryMapActivity.this.googleMap.getMaxZoomLevel()) {
        HistoryMapActivity.this.googleMap.animateCamera(CameraUpdateFactory.zoomIn());
      }
    }
  };
  private View.OnClickListener zoomOutClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      // Only zooms out while above the map's minimum zoom level.
      if (HistoryMapActivity.this.googleMap.getCameraPosition().zoom > HistoryMapActivity.this.googleMap.getMinZoomLevel()) {
        HistoryMapActivity.this.googleMap.animateCamera(CameraUpdateFactory.zoomOut());
      }
    }
  };
  private View.OnClickListener confirmClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      // The result code carries the mode rather than a standard result, and no data intent is
      // returned.
      HistoryMapActivity.this.setResult(HistoryMapActivity.this.showType, null);
      HistoryMapActivity.this.finish();
    }
  };
  private View.OnClickListener closeClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      HistoryMapActivity.this.setResult(HistoryMapActivity.this.showType, null);
      HistoryMapActivity.this.finish();
    }
  };
  private View.OnClickListener toggleViewClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      HistoryMapActivity.this.detailVisible = !HistoryMapActivity.this.detailVisible;
      // When true, the detail views and the show icon are visible and the preview is gone. When
      // false, it is the reverse.
      if (HistoryMapActivity.this.detailVisible) {
        HistoryMapActivity.this.findViewById(R.id.historymap_view_preview).setVisibility(View.GONE);
        HistoryMapActivity.this.findViewById(R.id.historymap_img_show).setVisibility(View.VISIBLE);
        HistoryMapActivity.this.findViewById(R.id.historymap_view_rec_prev).setVisibility(View.VISIBLE);
        return;
      }
      HistoryMapActivity.this.findViewById(R.id.historymap_view_preview).setVisibility(View.VISIBLE);
      HistoryMapActivity.this.findViewById(R.id.historymap_img_show).setVisibility(View.GONE);
      HistoryMapActivity.this.findViewById(R.id.historymap_view_rec_prev).setVisibility(View.GONE);
    }
  };
  private GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
    public void onInfoWindowClick(Marker marker) {
      // Tapping an open info window closes it; nothing else happens on that tap.
      if (marker.isInfoWindowShown()) {
        marker.hideInfoWindow();
      }
    }
  };
  private View.OnClickListener locateClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      SpeedTestApplication application = (SpeedTestApplication) HistoryMapActivity.this.getApplication();
      // Without a stored GPS position the tap does nothing; otherwise the camera jumps there and
      // keeps the current zoom.
      LatLng gpsLatLng = application.getSettings().getGpsLatLng();
      if (gpsLatLng != null) {
        HistoryMapActivity.this.moveCamera(gpsLatLng, HistoryMapActivity.this.googleMap.getCameraPosition().zoom);
      }
    }
  };
  private View.OnClickListener locationSettingsClickListener = new View.OnClickListener() {
    public void onClick(View view) {
      try {
        // If no activity handles the location settings intent, the exception is swallowed and the
        // tap has no effect.
        HistoryMapActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
      } catch (ActivityNotFoundException ex) {
      }
    }
  };
  /**
   * Marker.getId() of the highlighted marker. Markers with this id stay visible at low zoom.
   */
  private String selectedMarkerId = "";

  /**
   * Places one marker at the record's corrected position and adds it to markers. For the
   * highlighted marker it opens the info window and stores both its snippet and the map's marker
   * id, which updateMarkerVisibility uses to keep it visible at low zoom and to reopen its window.
   * A null record adds nothing.
   */
  private void addMarker(MeasureRecord record, boolean show) {
    if (record != null) {
      MarkerOptions options = new MarkerOptions();
      options.position(toLatLng(record));
      options.icon(getMarkerIcon(record.getLineTypeLabel(), show));
      options.title("");
      // the snippet carries the record id, read back when a marker is tapped
      options.snippet(String.valueOf(record.getId()));
      Marker marker = this.googleMap.addMarker(options);
      this.markers.add(marker);
      if (show) {
        marker.showInfoWindow();
        this.selectedMarkerSnippet = marker.getSnippet();
        // Read after addMarker returns, because the map assigns the marker id when it creates the
        // marker.
        this.selectedMarkerId = marker.getId();
      }
    }
  }

  /**
   * Jumps without animation, unlike the zoom buttons, and builds its own LatLng from the given
   * coordinates.
   */
  private void moveCamera(LatLng latLng, float zoom) {
    this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(latLng.latitude, latLng.longitude)).zoom(zoom).build()));
  }

  /**
   * Linear search returning the first record with a matching id, or null. It needs records to be
   * loaded, which happens only in mode 0.
   */
  private MeasureRecord findRecordById(int id) {
    Iterator iterator = this.records.iterator();
    while (iterator.hasNext()) {
      MeasureRecord item = (MeasureRecord) iterator.next();
      if (item.getId() == id) {
        return item;
      }
    }
    return null;
  }

  /**
   * Uses the corrected coordinates; a null record maps to 0,0, which is where the mode 0 camera
   * starts when no record was selected.
   */
  private LatLng toLatLng(MeasureRecord record) {
    if (record != null) {
      return new LatLng(record.getCorrectionLatitude(), record.getCorrectionLongitude());
    }
    return new LatLng(0.0d, 0.0d);
  }

  /**
   * The icon depends only on highlight; the line type label is not used.
   */
  private BitmapDescriptor getMarkerIcon(String lineTypeLabel, boolean highlight) {
    int resourceId = R.drawable.story_img_nonselect;
    if (highlight) {
      resourceId = R.drawable.story_img_select;
    }
    return BitmapDescriptorFactory.fromResource(resourceId);
  }

  /**
   * Scroll gestures are off, so touch can only zoom and rotate; panning goes through the locate
   * button. Also registers the camera and info window listeners, while the marker click listener
   * is set in onMapReady.
   */
  private void configureMapUi() {
    if (this.googleMap != null) {
      UiSettings uiSettings = this.googleMap.getUiSettings();
      uiSettings.setCompassEnabled(false);
      uiSettings.setMyLocationButtonEnabled(false);
      uiSettings.setRotateGesturesEnabled(true);
      uiSettings.setZoomControlsEnabled(false);
      uiSettings.setZoomGesturesEnabled(true);
      uiSettings.setScrollGesturesEnabled(false);
      uiSettings.setMapToolbarEnabled(false);
      this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      this.googleMap.setMyLocationEnabled(false);
      this.googleMap.setOnCameraChangeListener(this.cameraChangeListener);
      this.googleMap.setOnInfoWindowClickListener(this.infoWindowClickListener);
    }
  }

  /**
   * Installs the custom info window adapter only in mode 1, so mode 0 keeps the default window,
   * then sets the button texts and the middle icon by mode. Each view is null-checked before use.
   */
  private void updateButtons() {
    if (this.googleMap != null) {
      GoogleMap.InfoWindowAdapter infoWindowAdapter = createInfoWindowAdapter();
      if (infoWindowAdapter != null) {
        this.googleMap.setInfoWindowAdapter(infoWindowAdapter);
      }
    }
    Button bottomNaviButton = (Button) findViewById(R.id.historymap_button_bottom_navi);
    if (bottomNaviButton != null) {
      bottomNaviButton.setText(this.showType == 0 ? R.string.common_str_map_mode : R.string.common_str_measure_start);
    }
    Button closeButton = (Button) findViewById(R.id.historymap_btn_close);
    if (closeButton != null) {
      closeButton.setText(this.showType == 0 ? R.string.wifi_spot_str_grd_close : R.string.wifi_spot_str_grd_back);
    }
    ImageView middleIcon = (ImageView) findViewById(R.id.historymap_icon_middle);
    if (middleIcon != null) {
      // The middle icon is shown only in mode 1.
      middleIcon.setVisibility(this.showType == 0 ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Removes everything from the map and forgets all markers and the highlighted id, then rebuilds
   * markers from records in mode 0. In mode 1 the map stays empty.
   */
  private void clearMarkers() {
    if (this.googleMap != null) {
      this.googleMap.clear();
    }
    this.markers.clear();
    this.selectedMarkerId = "";
    if (this.showType == 0) {
      addRecordMarkers();
    }
  }

  /**
   * Resets the store, the record list and the selection, then in mode 0 reloads all history and
   * resolves the selected id to a record. An id with no match leaves selectedRecord null and the
   * detail panel unfilled. It touches only views, not the map, so it can run before the map is
   * ready.
   */
  private void applyShowTypeLayout() {
    this.historyStore = null;
    this.records = null;
    this.selectedRecord = null;
    if (this.showType == 0) {
      this.historyStore = new MeasureHistoryDao(this);
      this.records = this.historyStore.getAllMeasureHistory();
      if (this.selectedRecordId >= 0) {
        this.selectedRecord = findRecordById(this.selectedRecordId);
      }
      findViewById(R.id.historymap_button_bottom_navi).setVisibility(View.GONE);
      findViewById(R.id.historymap_view_close).setVisibility(View.VISIBLE);
      findViewById(R.id.historymap_view_detail).setVisibility(View.VISIBLE);
      findViewById(R.id.historymap_view_rec_prev).setVisibility(View.VISIBLE);
      if (this.selectedRecord != null) {
        showRecordDetails(this.selectedRecord);
        return;
      }
      return;
    }
    // Mode 1 hides every history panel, including the preview, and shows only the bottom button.
    // Any other mode value leaves the layout as inflated.
    if (this.showType == 1) {
      findViewById(R.id.historymap_button_bottom_navi).setVisibility(View.VISIBLE);
      findViewById(R.id.historymap_view_close).setVisibility(View.GONE);
      findViewById(R.id.historymap_view_detail).setVisibility(View.GONE);
      findViewById(R.id.historymap_view_rec_prev).setVisibility(View.GONE);
      findViewById(R.id.historymap_view_preview).setVisibility(View.GONE);
    }
  }

  /**
   * Non-selected records are added first and the selected one last, so the highlighted marker is
   * the one whose snippet and id end up stored. Null entries are skipped. Example: ids 1, 2, 3
   * with 2 selected add 1 and 3 as plain markers, then 2 highlighted.
   */
  private void addRecordMarkers() {
    if (this.records != null && this.records.size() != 0) {
      Iterator it = this.records.iterator();
      while (it.hasNext()) {
        MeasureRecord item = (MeasureRecord) it.next();
        if (item != null && (this.selectedRecord == null || item.getId() != this.selectedRecord.getId())) {
          addMarker(item, false);
        }
      }
      if (this.selectedRecord != null) {
        addMarker(this.selectedRecord, true);
      }
    }
  }

  /**
   * Below zoom 9 in mode 0 it hides every marker except the highlighted one; otherwise it shows
   * all markers and reopens the highlighted window once. Example: at zoom 8.5 with markers for
   * records 1, 2 and 3 and record 2 highlighted, only the marker for 2 stays; at 15.5 all three
   * show and the window for 2 opens.
   */
  private void updateMarkerVisibility() {
    if (this.googleMap.getCameraPosition().zoom < 9.0f && this.showType == 0) {
      Iterator iterator = this.markers.iterator();
      while (iterator.hasNext()) {
        Marker marker = (Marker) iterator.next();
        // Compares the map's marker id, not the snippet, because selectedMarkerSnippet may already
        // have been cleared.
        if (!this.selectedMarkerId.equals(marker.getId())) {
          marker.setVisible(false);
        }
      }
      return;
    }
    Iterator iterator = this.markers.iterator();
    while (iterator.hasNext()) {
      Marker marker = (Marker) iterator.next();
      marker.setVisible(true);
      // Cleared after showing, so later camera moves do not reopen a window the user has closed.
      if (marker.getSnippet().equals(this.selectedMarkerSnippet)) {
        marker.showInfoWindow();
        this.selectedMarkerSnippet = "";
      }
    }
  }

  /**
   * Fills the detail panel from one record: provider icon, service type, date, address, stars,
   * texts, and either the Wi-Fi block or the network type block. Called for the initially selected
   * record and for each tapped marker.
   */
  private void showRecordDetails(MeasureRecord record) {
    int facilityResourceId = R.drawable.common_img_nofacility;
    // Line types "6" and "3" get the no-data image; every other value keeps the no-facility image.
    if ("6".equals(record.getLineType()) || "3".equals(record.getLineType())) {
      facilityResourceId = R.drawable.common_img_nodata;
    }
    ((ImageView) findViewById(R.id.historymap_icon_provider)).setImageResource(facilityResourceId);
    // Maps the line type code to a label; any code not listed, including null, falls back to the
    // cable label.
    String serviceType = getResources().getString("5".equals(record.getLineType()) ? R.string.service_type_fiber : "2".equals(record.getLineType()) ? R.string.service_type_flet : "8".equals(record.getLineType()) ? R.string.service_type_auto : "3".equals(record.getLineType()) ? R.string.service_type_unknow : "6".equals(record.getLineType()) ? R.string.service_type_nodata : "9".equals(record.getLineType()) ? R.string.service_type_nodata2 : R.string.service_type_cable);
    ((TextView) findViewById(R.id.historymap_text_service_name)).setText(serviceType);
    // The stored date must match this pattern; on a parse failure date stays null and the date
    // text is blanked.
    SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    Date date = null;
    try {
      date = date_format.parse(record.getDate());
    } catch (ParseException ex) {
    }
    // Calendar.MONTH is 0-based, so 1 is added: a January date gives 0 and shows 01. DAY_OF_WEEK 1
    // (Sunday) shows 日.
    if (date != null) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      ((TextView) findViewById(R.id.historymap_text_datetime)).setText(String.format(Locale.US, "%1$04d年%2$02d月%3$02d日(%4$s) %5$02d:%6$02d:%7$02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), WEEKDAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK)], calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND)));
    } else {
      ((TextView) findViewById(R.id.historymap_text_datetime)).setText("");
    }
    ((TextView) findViewById(R.id.historymap_text_address)).setText(record.getCorrectionAddress());
    // Star views are found by name: history_map_img_star1 up to history_map_img_starN for a rating
    // of N. All five are first reset to the empty image, then the first N are set to the filled
    // one, so a rating of 0 or less shows none.
    ImageView[] stars = new ImageView[5];
    for (int j = 1; j <= stars.length; j++) {
      ((ImageView) findViewById(getResources().getIdentifier("history_map_img_star" + j, "id", getPackageName()))).setImageResource(R.drawable.history_map_star_off);
    }
    int satisfactionStar = record.getSatisfactionStar();
    if (satisfactionStar > 0) {
      int i = 0;
      while (i < satisfactionStar) {
        stars[i] = (ImageView) findViewById(getResources().getIdentifier("history_map_img_star" + String.valueOf(i + 1), "id", getPackageName()));
        stars[i].setImageResource(R.drawable.grd_img_evaluation_sta);
        i++;
      }
    }
    ((TextView) findViewById(R.id.historymap_text_comment)).setText(record.getPingText());
    ((TextView) findViewById(R.id.historymap_text_lat)).setText(record.getFacilityLocationLat());
    ((TextView) findViewById(R.id.historymap_text_result_up)).setText(record.formatUpSpeed());
    // Wi-Fi records use the info block, where each optional row is hidden when its value is null
    // or empty and otherwise shown with the value. All other types use the details block with only
    // the type label.
    if ("Wi-Fi".equals(record.getLineTypeLabel())) {
      findViewById(R.id.historymap_layout_wifi_details).setVisibility(View.GONE);
      findViewById(R.id.historymap_layout_wifi_info).setVisibility(View.VISIBLE);
      if (record.getWifiKindLabel() == null || record.getWifiKindLabel().isEmpty()) {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_wifi_track).setVisibility(View.GONE);
      } else {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_wifi_track).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_text_wifi_track)).setText(record.getWifiKindLabel());
      }
      if (record.getWifiLineType() == null || record.getWifiLineType().isEmpty()) {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_connect_category).setVisibility(View.GONE);
      } else {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_connect_category).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_text_connect_category)).setText(record.getWifiLineType());
      }
      if (record.getWifiLineKind() == null || record.getWifiLineKind().isEmpty()) {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_connect_line).setVisibility(View.GONE);
      } else {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_connect_line).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_text_connect_line)).setText(record.getWifiLineKind());
      }
      if (record.getWifiCarrier() == null || record.getWifiCarrier().isEmpty()) {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_connect_carrier).setVisibility(View.GONE);
      } else {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_connect_carrier).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_text_connect_carrier)).setText(record.getWifiCarrier());
      }
      // The provider row is handled last, so this early return only skips the end of the Wi-Fi
      // branch.
      if (record.getWifiProvider() == null || record.getWifiProvider().isEmpty()) {
        findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_face_provider).setVisibility(View.GONE);
        return;
      }
      findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_face_provider).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.historymap_layout_wifi_info).findViewById(R.id.historymap_text_face_provider)).setText(record.getWifiProvider());
      return;
    }
    // The rows inside the info block are left as they were, since the whole block is hidden.
    findViewById(R.id.historymap_layout_wifi_details).setVisibility(View.VISIBLE);
    findViewById(R.id.historymap_layout_wifi_info).setVisibility(View.GONE);
    ((TextView) findViewById(R.id.historymap_layout_wifi_details).findViewById(R.id.historymap_text_net_category)).setText(record.getLineTypeLabel());
  }

  /**
   * Mode 0 centres on the selected record, or on 0,0 when there is none. Mode 1 prefers the
   * correction position and falls back to the measurement position, which may itself be null. Any
   * other mode gives null.
   */
  LatLng getInitialLatLng() {
    LatLng initLatLng = null;
    if (this.showType == 0) {
      initLatLng = toLatLng(this.selectedRecord);
    } else if (this.showType == 1) {
      SpeedTestApplication application = (SpeedTestApplication) getApplication();
      NetworkProfile settings = application.getSettings();
      initLatLng = settings.getCorrectionLatLng();
      if (initLatLng == null) {
        initLatLng = settings.getMeasureLatLng();
      }
    }
    return initLatLng;
  }

  /**
   * Returns null outside mode 1, which updateButtons takes as no adapter to install.
   */
  GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
    if (this.showType == 1) {
      return new InfoWindowViewAdapter();
    }
    return null;
  }

  /**
   * The layout is inflated once, when the adapter is created, and the same view is returned for
   * every marker. Because getInfoWindow returns a view, it replaces the whole window and
   * getInfoContents is not used.
   */
  class InfoWindowViewAdapter implements GoogleMap.InfoWindowAdapter {
    private final View windowView = getLayoutInflater().inflate(R.layout.history_map_infowindow, null);

    InfoWindowViewAdapter() {
    }

    public View getInfoWindow(Marker marker) {
      return this.windowView;
    }

    public View getInfoContents(Marker marker) {
      return null;
    }
  }

  /**
   * Back acts like the close button and returns the mode as the result code.
   */
  public void onBackPressed() {
    setResult(this.showType, null);
    finish();
  }

  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The title bar must be turned off before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.os6_history_map);
    // When the settings' dirty flag is set, the ad frame is hidden.
    if (((SpeedTestApplication) getApplication()).getSettings().dirty) {
      hideAdView(this);
    }
    findViewById(R.id.historymap_text_navi).setOnClickListener(this.locationSettingsClickListener);
    SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.historymap_fragment_map);
    ImageView buttonLocate = (ImageView) findViewById(R.id.button_map_locate);
    buttonLocate.setOnClickListener(this.locateClickListener);
    buttonLocate.setAlpha(overlayAlpha);
    ImageView buttonZoomIn = (ImageView) findViewById(R.id.zoom_in);
    buttonZoomIn.setOnClickListener(this.zoomInClickListener);
    buttonZoomIn.setAlpha(overlayAlpha);
    ImageView buttonZoomout = (ImageView) findViewById(R.id.zoom_out);
    buttonZoomout.setOnClickListener(this.zoomOutClickListener);
    buttonZoomout.setAlpha(overlayAlpha);
    findViewById(R.id.historymap_button_bottom_navi).setOnClickListener(this.confirmClickListener);
    // The close button itself is hidden; closing goes through the toolbar button.
    findViewById(R.id.historymap_btn_close).setVisibility(View.GONE);
    findViewById(R.id.historymap_btn_grd_toolbar_button).setOnClickListener(this.closeClickListener);
    this.detailVisible = true;
    findViewById(R.id.historymap_img_show).setOnClickListener(this.toggleViewClickListener);
    ImageView preview = (ImageView) findViewById(R.id.historymap_view_preview);
    preview.setOnClickListener(this.toggleViewClickListener);
    // Starts with the preview hidden, matching detailVisible being true.
    preview.setVisibility(View.GONE);
    // The mode must be read before applyShowTypeLayout and before the map callback chooses its
    // click listener; the intent must carry extras.
    this.showType = getIntent().getExtras().getInt("key_show_type");
    if (this.showType == 0) {
      // The record id is read only in mode 0.
      this.selectedRecordId = getIntent().getExtras().getInt("recordid_key");
    }
    applyShowTypeLayout();
    try {
      fragment.getMapAsync(new OnMapReadyCallback() {
        public void onMapReady(GoogleMap googlemap) {
          HistoryMapActivity.this.googleMap = googlemap;
          // Only mode 0 reacts to marker taps; mode 1 passes null.
          HistoryMapActivity.this.googleMap.setOnMarkerClickListener(HistoryMapActivity.this.showType == 0 ? new GoogleMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
              // The snippet is parsed back into a record id; an id that matches no record leaves
              // the panel unchanged.
              int clickedRecordId = Integer.parseInt(marker.getSnippet());
              Iterator iterator = HistoryMapActivity.this.records.iterator();
              while (true) {
                if (!iterator.hasNext()) {
                  break;
                }
                MeasureRecord item = (MeasureRecord) iterator.next();
                if (item.getId() == clickedRecordId) {
                  HistoryMapActivity.this.showRecordDetails(item);
                  break;
                }
              }
              // Returning false lets the map run its default tap handling, centring on the marker
              // and opening its window, after the panel is filled.
              return false;
            }
          } : null);
          // The map is set up and populated on every creation, since a recreated activity gets a new
          // map. Only the camera is left alone after recreation: the map fragment restores it.
          HistoryMapActivity.this.configureMapUi();
          HistoryMapActivity.this.updateButtons();
          HistoryMapActivity.this.clearMarkers();
          // Runs after clearMarkers so it works on the new markers; the camera listener runs it
          // again after the move below.
          HistoryMapActivity.this.updateMarkerVisibility();
          if (savedInstanceState == null) {
            // Zoom 15.5 is above the threshold of 9, so all markers are visible once the camera is
            // there.
            HistoryMapActivity.this.googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(HistoryMapActivity.this.getInitialLatLng()).zoom(15.5f).build()));
          }
        }
      });
    } catch (Exception ex) {
      // A failure to request the map is only logged; the activity stays open without a map.
      Log.e(getClass().getName(), ex.toString());
    }
    // The GPS show flag from the caller also hides the ad frame.
    if (getIntent().getExtras().getBoolean("key_gps_show_flag")) {
      hideAdView(this);
    }
  }

  protected void onDestroy() {
    // Drops the references to this activity's markers.
    this.markers.clear();
    super.onDestroy();
  }

  protected void onPause() {
    super.onPause();
  }

  protected void onResume() {
    super.onResume();
  }

  /**
   * Hides the ad frame in the given activity rather than in this one.
   */
  public void hideAdView(HistoryMapActivity activity) {
    activity.findViewById(R.id.wifi_ad_frame).setVisibility(View.GONE);
  }
}
