/*
 * Runs a setup screen with a map and a set of form panels. The map's camera centre becomes the
 * profile's correction position, and reverse geocoding turns it into an address label. The panel
 * shown depends on the profile's networkType. Selections are read from and written to the one
 * NetworkProfile returned by getSettings, and option trees come from the AppSettings config. For
 * Wi-Fi kinds "2" and "3", spinner and search callbacks start XmlFileLoader fetches through
 * BackgroundTask subclasses, whose onPostExecute methods refill the provider spinner or the popup
 * picker. The done button saves through saveSelections, but only when isFormValid passes.
 */
package com.lanvivel.speedtest;

import app.history.XmlFileLoader;
import app.history.BackgroundTask;
import app.history.MeasureState;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.serverlist.ui.PickerListAdapter;
import app.ui.binding.PickerBinding;

import permission.PermissionCallback;
import permission.PermissionRequester;

/**
 * Acts as its own click listener only for the done button. setupMap registers it, and onClick
 * checks the view id before doing anything.
 */
public class PrepareFragmentActivity extends FragmentActivity implements View.OnClickListener{

    /**
     * Holds the Wi-Fi kind code that decides which carrier panel is built. It starts from the
     * profile in onCreate and changes when the cellset spinner picks a different item. The code
     * compares it only against the literals "2" and "3".
     */
    private String selectedKind = "";
    /**
     * The six form panels, form0 to form5. showPanel sets their visibility and records the chosen
     * one in currentForm.
     */
    private View form0;
    private View form1;
    private View form2;
    private View form3;
    private View form4;
    private View form5;
    /**
     * Stays null until showModePanel runs in onCreate. After that, every spinner and row lookup
     * goes through this panel's findViewById, which searches only inside this panel, so views with
     * the same id in other panels are not reached.
     */
    private View currentForm;
    /**
     * Assigned in onMapReady. The listeners that use it are registered in setupMap, which runs
     * only after the map is ready.
     */
    private GoogleMap map;
    /**
     * Holds cid codes joined by commas, for example "10,20". fetchCidDataAndStart sets it. The
     * line spinner callback seeds it from the profile when it is empty. saveSelections stores it
     * only when it contains the chosen carrier's code.
     */
    private String cid_str = "";
    /**
     * popup, pickerBinding and pickerAdapter are rebuilt each time showLinePopup runs.
     * LineTypeTask.onPostExecute writes into whichever picker is current at that moment.
     */
    private PopupWindow popup;
    private PickerBinding pickerBinding;
    private PickerListAdapter pickerAdapter;
    private boolean pending = false;
    
    /**
     * Sets the map gestures and wires up the done, location and resize controls. Rotation and zoom
     * gestures are on, while drag panning and the built-in zoom and location buttons are off.
     */
    private void setupMap(boolean firstStart){
        UiSettings uiSettings = map.getUiSettings();
        
        uiSettings.setCompassEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setMapToolbarEnabled(true);
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.setMyLocationEnabled(false);

        // The listener is registered before the initial moveCamera below. That first camera move
        // therefore already writes the correction position and refreshes the address label.
        map.setOnCameraChangeListener(cameraChangeListener);

        ImageButton doneButton = (ImageButton)findViewById(R.id.done);
        
        doneButton.setOnClickListener(this);

        ImageView locationButton = (ImageView)findViewById(R.id.location_button);
        
        locationButton.setOnClickListener(locationClickListener);
        // ImageView.setAlpha(int) uses a 0–255 scale, so 210 is about 82% opaque.
        locationButton.setAlpha(210);

        ImageView expandButton = (ImageView)findViewById(R.id.resize_button0);
        expandButton.setOnClickListener(resizeClickListener);

        ImageView collapseButton = (ImageView)findViewById(R.id.resize_button1);
        collapseButton.setOnClickListener(resizeClickListener);
        
        // The starting point is the Wi-Fi position, then the current position, then the fixed
        // coordinate, in that order of precedence. After recreation the saved camera stays.
        NetworkProfile prof = getSettings();
        // The code's precedence is as follows. A non-null correction position replaces the GPS
        // position, and the fixed coordinate is used only when both are null. For example, with
        // GPS set and no correction the camera goes to the GPS point, and with both set it goes to
        // the correction point.
        LatLng pos = prof.getGpsLatLng();
        if(prof.getCorrectionLatLng() != null){
            pos = prof.getCorrectionLatLng();
        }
        if(pos == null){
            pos = new LatLng(35.681858, 139.766046);
        }
        // The camera moves only on a first start, at zoom 15.5. That move fires
        // cameraChangeListener, which writes pos back as the correction position.
        if(firstStart){
            moveCamera(pos, 15.5f);
        }
    }
    
    /**
     * Reverse-geocodes the correction position, asking for up to 3 results, and writes the admin
     * area and locality into address_text. The loop overwrites both values for each address and
     * stops at the first address that has both. Values that are found are stored as the correction
     * prefecture and city. Otherwise the profile's stored correction location is shown if it has
     * one, and if not, both stored values are cleared. Nothing happens while the correction
     * position is null.
     */
    public void updateAddressText(){
        NetworkProfile prof = getSettings();
        LatLng pos = prof.getCorrectionLatLng();
        if(pos != null){
            Geocoder geocoder = new Geocoder(PrepareFragmentActivity.this);
            try{
                // This runs inside each camera change callback. An IOException goes to the catch
                // block and leaves the label and the profile unchanged.
                List<Address> addresses = geocoder.getFromLocation(pos.latitude, pos.longitude, 3);
                Iterator<Address> iterator = addresses.iterator();
                String adminArea = "";
                String locality = "";
                String address_str = "";
                while(iterator.hasNext()){
                    Address address = iterator.next();
                    if(address.getAdminArea() != null){ 
                        adminArea = address.getAdminArea();
                    }
                    else{
                        adminArea = "";
                    }
                    if(address.getLocality() != null){
                        // When a sub-admin area exists, it goes in front of the locality with a
                        // space. For example, sub-admin "X" and locality "Y" give "X Y".
                        if(address.getSubAdminArea() != null){
                            locality = address.getSubAdminArea()+" "+address.getLocality();
                        }
                        else{
                            locality = address.getLocality();
                        }
                    }
                    else{
                        locality = "";
                    }
                    // Example: the first address has only an admin area and the second has both,
                    // so the loop ends on the second. If no address has both, the last address's
                    // values remain, and the check below still fails.
                    if(!adminArea.equals("") && !locality.equals("")){
                        break;
                    }
                }
                TextView addressText = (TextView)findViewById(R.id.address_text);
                if(!adminArea.equals("") && !locality.equals("")){
                    prof.setCorrectionPrefecture(adminArea);
                    prof.setCorrectionCity(locality);
                    address_str = adminArea;
                }
                else{
                    // This fallback keeps showing the stored prefecture and city when no complete
                    // address came back.
                    if(prof.hasCorrectionLocation()){
                        adminArea = prof.getCorrectionPrefecture();
                        locality = prof.getCorrectionCity();
                        address_str = adminArea;
                    }
                    else{
                        prof.setCorrectionPrefecture("");
                        prof.setCorrectionCity("");
                        // Here adminArea itself is left as the geocoder gave it, but it is not
                        // shown, because address_str stays "".
                        locality = "";
                    }
                }
                // address_str holds the admin area only in the two success branches, and the label
                // joins it directly to the locality with no separator. For example, "A" and "X Y"
                // give "AX Y". In the clearing branch both parts are empty, so the label becomes
                // empty.
                addressText.setText(address_str+locality);
            }
            catch(IOException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a CameraPosition with only target and zoom set. Bearing and tilt are left at the
     * builder's defaults, not copied from the current camera. The target LatLng is rebuilt from
     * the given coordinates.
     */
    private void moveCamera(LatLng new_pos, float zoom){
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(new_pos.latitude, new_pos.longitude)).zoom(zoom).build()));
    }
    
    /**
     * Every caller gets the profile held by the application. All methods and listeners here
     * therefore read and change one shared NetworkProfile.
     */
    private final NetworkProfile getSettings(){
        return ((SpeedTestApplication)getApplication()).getSettings();
    }
    /**
     * Each camera change stores the new target as the correction position and then geocodes it
     * again. The correction position therefore tracks the last camera target once the map has
     * moved.
     */
    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener(){
            @Override
            public void onCameraChange(CameraPosition position){
                getSettings().setCorrectionLatLng(position.target);
                updateAddressText();
            }
    };
    /**
     * Each loader field is assigned just before its task is created. The tasks read the field when
     * they run instead of keeping their own reference. providerListLoader is the one slot shared
     * by CarrierListTask and LineTypeTask.
     */
    private XmlFileLoader providerFormLoader;
    private ProviderListTask providerListTask;
    private XmlFileLoader carrierLoader;
    private XmlFileLoader providerListLoader;
    private CidListTask cidListTask;
    private LineTypeTask lineTypeTask;
    private CarrierListTask carrierListTask;
    /**
     * Re-centres the map on the GPS position and keeps the current zoom. With no GPS position, the
     * click does nothing. The move goes through cameraChangeListener, so the GPS point becomes the
     * correction position.
     */
    private View.OnClickListener locationClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            NetworkProfile prof = getSettings();
            LatLng pos = prof.getGpsLatLng();
            if(prof.getGpsLatLng() != null){
                float zoom = map.getCameraPosition().zoom;
                moveCamera(pos,zoom);
            }
        }
    };
    /**
     * Switches between the split layout and a map-only layout. The new height comes from the
     * frame's current height: expanding doubles it and collapsing halves it, so 600 px becomes
     * 1200 and then 600 again. The two buttons therefore have to alternate, and only one of
     * resize_button0 and resize_button1 is visible at a time.
     */
    private View.OnClickListener resizeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            ScrollView sv = (ScrollView)findViewById(R.id.forms_scroller);
            ImageButton nextButton = (ImageButton)findViewById(R.id.done);
            RelativeLayout mapFrame = (RelativeLayout)findViewById(R.id.map_frame);
            int width = mapFrame.getWidth();
            int height = mapFrame.getHeight();

            if(mapExpanded){
                sv.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                // The new LinearLayout.LayoutParams fix the width at the frame's measured pixel
                // width instead of keeping any match-parent rule.
                mapFrame.setLayoutParams(new LinearLayout.LayoutParams(width,height/2));
                findViewById(R.id.resize_button0).setVisibility(View.VISIBLE);
                findViewById(R.id.resize_button1).setVisibility(View.GONE);
                mapExpanded = false;
            }
            else{
                sv.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                mapFrame.setLayoutParams(new LinearLayout.LayoutParams(width,height*2));
                findViewById(R.id.resize_button0).setVisibility(View.GONE);
                findViewById(R.id.resize_button1).setVisibility(View.VISIBLE);
                mapExpanded = true;
            }
        }
    };
    /**
     * false matches the starting layout, in which onCreate hides resize_button1 and leaves
     * resize_button0 visible.
     */
    private boolean mapExpanded = false;

    /**
     * Each task field holds only the latest task of its kind, and a null field means that kind
     * never started.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // A fetch still running ends without touching the views of this screen.
        if(providerListTask != null) providerListTask.cancel(true);
        if(cidListTask != null) cidListTask.cancel(true);
        if(lineTypeTask != null) lineTypeTask.cancel(true);
        if(carrierListTask != null) carrierListTask.cancel(true);
    }
    /**
     * The order of steps matters. requestWindowFeature must come before setContentView, the form
     * views must be looked up before showModePanel, and showModePanel must run before anything
     * reads currentForm. The map arrives later through getMapAsync, so setupMap runs after the
     * panels exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.extended_forms);
        selectedKind = getSettings().getWifiKind();
        form0 = findViewById(R.id.form_0);
        form1 = findViewById(R.id.form_1);
        form2 = findViewById(R.id.form_2);
        form3 = findViewById(R.id.form_3);
        form4 = findViewById(R.id.form_4);
        form5 = findViewById(R.id.form_5);
        SupportMapFragment fragment = (SupportMapFragment)(getSupportFragmentManager().findFragmentById(R.id.map_view));
        // If the map fragment is missing, the exception from getMapAsync is caught and logged, and
        // the forms still work without a map.
        try{
            fragment.getMapAsync(new OnMapReadyCallback(){
                @Override
                public void onMapReady(GoogleMap googleMap){
                    map = googleMap;
                    // The listeners are set on every start; the camera is placed only on a first
                    // start. After recreation, the saved camera state is left as it is.
                    setupMap(savedInstanceState == null);
                }
            });
        }
        catch(Exception e){
            Log.e(getClass().getName(), e.toString()); 
        }
        // The result is ignored here. saveSelections calls consumeChanged again and skips saving
        // when it returns true.
        getSettings().consumeChanged(this);
        showModePanel();
        // The screen starts in the split layout, so only the expand button shows, which matches
        // mapExpanded being false.
        findViewById(R.id.resize_button1).setVisibility(View.GONE);
        PermissionRequester.request(this, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if(granted){
                    onLocationGranted();
                }
                else{
                    onLocationDenied();
                }
            }
        });
    }
    /**
     * When there is no correction position yet, the measurement position, city and prefecture are
     * copied in as the correction values. Once a correction position exists, onResume leaves all
     * three alone.
     */
    @Override
    public void onResume(){
        super.onResume();
        NetworkProfile prof = getSettings();
        if(prof.getCorrectionLatLng() == null){
            prof.setCorrectionLatLng(prof.getMeasureLatLng());
            prof.setCorrectionCity(prof.getCity());
            prof.setCorrectionPrefecture(prof.getPrefecture());
        }
    }
    /**
     * Picks the panel from the public networkType field. 4 builds panel 2 with an option spinner,
     * 3 only calls showPanel(1), 2 builds the carrier panels, and any other value shows panel 0.
     */
    private void showModePanel(){
        NetworkProfile prof = getSettings();
        AppSettings settings = ((SpeedTestApplication)getApplication()).getConfig();
        switch(prof.networkType){
            case 4:
                showSubMode(prof, settings);
                break;
            case 3:
                showPanel(1);
                break;
            case 2:
                showCarrierMode(prof, settings);
                break;
            default:
                showDefaultMode(prof, settings);
                break;
        }
    }
    /**
     * Panel 0 gets no adapters here. updateSpinnerSelections then only touches the spinners that
     * exist inside it.
     */
    private void showDefaultMode(NetworkProfile prof, AppSettings settings){
        showPanel(0);
        updateSpinnerSelections();
    }
    /**
     * Modes 2 to 5 and the default each make their own form visible and set the rest to GONE. In
     * every case currentForm is set to the form for that mode, and unlisted modes such as 0 use
     * form0.
     */
    private void showPanel(int mode){
        switch(mode){
            case 1:
                form0.setVisibility(View.GONE);
                form1.setVisibility(View.GONE);
                form2.setVisibility(View.GONE);
                form3.setVisibility(View.GONE);
                form4.setVisibility(View.GONE);
                form5.setVisibility(View.GONE);
                currentForm = form1;
                break;
            case 2:
                form0.setVisibility(View.GONE);
                form1.setVisibility(View.GONE);
                form2.setVisibility(View.VISIBLE);
                form3.setVisibility(View.GONE);
                form4.setVisibility(View.GONE);
                form5.setVisibility(View.GONE);
                currentForm = form2;
                break;
            case 3:
                form0.setVisibility(View.GONE);
                form1.setVisibility(View.GONE);
                form2.setVisibility(View.GONE);
                form3.setVisibility(View.VISIBLE);
                form4.setVisibility(View.GONE);
                form5.setVisibility(View.GONE);
                currentForm = form3;
                break;
            case 4:
                form0.setVisibility(View.GONE);
                form1.setVisibility(View.GONE);
                form2.setVisibility(View.GONE);
                form3.setVisibility(View.GONE);
                form4.setVisibility(View.VISIBLE);
                form5.setVisibility(View.GONE);
                currentForm = form4;
                break;
            case 5:
                form0.setVisibility(View.GONE);
                form1.setVisibility(View.GONE);
                form2.setVisibility(View.GONE);
                form3.setVisibility(View.GONE);
                form4.setVisibility(View.GONE);
                form5.setVisibility(View.VISIBLE);
                currentForm = form5;
                break;
            default:
                form0.setVisibility(View.VISIBLE);
                form1.setVisibility(View.GONE);
                form2.setVisibility(View.GONE);
                form3.setVisibility(View.GONE);
                form4.setVisibility(View.GONE);
                form5.setVisibility(View.GONE);
                currentForm = form0;
                break;
        }
    }
    /**
     * Used for networkType 4. Panel 2 gets an option spinner over settings.options, and then the
     * stored selections are applied.
     */
    private void showSubMode(NetworkProfile prof, AppSettings settings){
        showPanel(2);
        Spinner spinner = (Spinner)currentForm.findViewById(R.id.option_value);
        final AppSettings.NamedItemAdapter adapter = new AppSettings.NamedItemAdapter(this, R.layout.simple_spinner_item, settings.options);
        spinner.setAdapter(adapter);
        spinner.getLayoutParams().width = spinner.getWidth();
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        // Touching turns on the adapter's placeholder mode and refreshes it. Returning false
        // leaves the touch unconsumed, so the spinner still opens its own dropdown.
        spinner.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    adapter.setShowPlaceholder(true);
                    adapter.notifyDataSetChanged();
                    return false;
                }
            });
        updateSpinnerSelections();
    }

    /**
     * Walks the config tree from the profile's network code through the given Wi-Fi kind to every
     * line type's carriers. It returns the carriers whose text equals cid.text, keeping only the
     * first carrier for each code. A null or empty cid text, or any missing level, gives an empty
     * list. Example: carriers (a,"X"), (a,"X") and (b,"X") in two line types give [a, b] for text
     * "X".
     */
    private List findCompatibleLines(String cellset, AppSettings.NamedItem cid){
        if(cid == null || TextUtils.isEmpty(cid.text)){
            return new ArrayList<>();
        }
        NetworkProfile prof = getSettings();
        AppSettings settings = ((SpeedTestApplication)getApplication()).getConfig();
        AppSettings.MobileLineKind mobileLineKind = (AppSettings.MobileLineKind)AppSettings.NamedItem.findByName(settings.mobileLineKinds, prof.getNetworkCode());
        if(mobileLineKind == null){
            return new ArrayList<>();
        }
        List wifiKindList = mobileLineKind.wifiKinds;
        if(wifiKindList == null){
            return new ArrayList<>();
        }
        AppSettings.WifiKind wifiKind = (AppSettings.WifiKind)AppSettings.NamedItem.findByName(wifiKindList, cellset);
        if(wifiKind == null){
            return new ArrayList<>();
        }
        List<AppSettings.NamedItem> result = new ArrayList<>();
        List lineTypes = wifiKind.lineTypes;
        for(AppSettings.LineType lineType : (List<AppSettings.LineType>)lineTypes){
            List carriers = lineType.carriers;
            for(AppSettings.NamedItem carrier : (List<AppSettings.NamedItem>)carriers){
                // Carriers with an empty code are skipped, so a prompt entry never reaches the
                // result.
                if(TextUtils.isEmpty(carrier.name)){
                    continue;
                }
                if(!cid.text.equals(carrier.text)){
                    continue;
                }
                // Codes are compared against everything kept so far, so the first carrier seen
                // with a given code is the one kept.
                boolean duplicated = false;
                for(AppSettings.NamedItem existing : result){
                    if(carrier.name.equals(existing.name)){
                        duplicated = true;
                        break;
                    }
                }
                if(!duplicated){
                    result.add(carrier);
                }
            }
        }
        return result;
    }

    /**
     * Searches every network kind, Wi-Fi kind and line type, not only the profile's. It returns
     * the first line type whose carriers include an item with cid's code, or null. isFormValid
     * uses it to require the group's text as well.
     */
    private AppSettings.LineType findGroupOfCid(AppSettings.NamedItem cid){
        SpeedTestApplication app = (SpeedTestApplication)getApplication();
        AppSettings settings = app.getConfig();
        List mobileLineKinds = settings.mobileLineKinds;
        for(AppSettings.MobileLineKind mobileLineKind : (List<AppSettings.MobileLineKind>)mobileLineKinds){
            List cellsets = mobileLineKind.wifiKinds;
            for(AppSettings.WifiKind wifiKind : (List<AppSettings.WifiKind>)cellsets){
                List groups = wifiKind.lineTypes;
                for(AppSettings.LineType lineType : (List<AppSettings.LineType>)groups){
                    List<AppSettings.NamedItem> cidList = lineType.carriers;
                    for(AppSettings.NamedItem cid2 : cidList){
                        if(cid2.name.equals(cid.name)){
                            return lineType;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * This works like findGroupOfCid but matches against line kind items, so it finds the line type
     * that owns a line kind code.
     */
    private AppSettings.LineType findGroupOfLine(AppSettings.NamedItem line){
        // Like findGroupOfCid, this compares codes case-sensitively, and the first match in tree
        // order wins. So a code listed under two line types maps to the earlier one.
        // saveSelections and the provider spinner callback use the result.
        SpeedTestApplication app = (SpeedTestApplication)getApplication();
        AppSettings settings = app.getConfig();
        List mobileLineKinds = settings.mobileLineKinds;
        for(AppSettings.MobileLineKind mobileLineKind : (List<AppSettings.MobileLineKind>)mobileLineKinds){
            List cellsets = mobileLineKind.wifiKinds;
            for(AppSettings.WifiKind wifiKind : (List<AppSettings.WifiKind>)cellsets){
                List groups = wifiKind.lineTypes;
                for(AppSettings.LineType lineType : (List<AppSettings.LineType>)groups){
                    List<AppSettings.LineKind> lineKinds = lineType.lineKinds;
                    for(AppSettings.NamedItem lineKind : lineKinds){
                        if(lineKind.name.equals(line.name)){
                            return lineType;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void fetchCidsForLine(List lines, AppSettings.NamedItem line){
        SpeedTestApplication app = (SpeedTestApplication)getApplication();
        final AppSettings settings = app.getConfig();
        
        // The list is fetched from the server only while no carriers are cached. Once carriers
        // are present, the lines come from the cache through populateLinesFor.
        if(settings.carriers.isEmpty()){
            // query string of the form cid[]=a&cid[]=b
            StringBuilder sb = new StringBuilder();
            // Builds the query string. A separator goes after every code except the last, so
            // ["10","20"] gives cid[]=10&cid[]=20 and a single code gives no ampersand.
            for(int i = 0; i < lines.size(); ++i){
                // The codes are appended as they are, while fetchLinesFor passes its search word
                // through Uri.encode.
                sb.append("cid[]=").append((String)lines.get(i));
                if(i < lines.size()-1){
                    sb.append("&");
                }
            }
            final String cids = sb.toString();
            // The loader is handed settings.carriers as its list and providerListCached as its
            // cache flag. CarrierListTask reaches it only through the providerListLoader field, so
            // the field is assigned before execute.
            providerListLoader = new XmlFileLoader(settings,
                app.getServerUrl()+app.getString(R.string.src_provider_list),
                app.getFileStreamPath(app.getString(R.string.name_provider_list)), new CarrierListParser(), settings.carriers){
                @Override
                protected boolean isEnabled(){
                    return settings.providerListCached;
                }
                @Override
                protected String buildUrl(){
                    return String.format(urlTemplate, cids);
                }
                @Override
                protected void setEnabled(boolean cached){
                    settings.providerListCached = cached;
                }
            };
            // When the task finishes, onPostExecute flattens the line kinds of all carriers into
            // the provider spinner through onProviderListLoaded.
            carrierListTask = new CarrierListTask(cids);
            carrierListTask.execute(new String[]{""});
        }
        else{
            populateLinesFor(line);
        }
    }
    /**
     * Stores the codes joined with commas in cid_str, builds the same cid[] query as
     * fetchCidsForLine, and starts LineTypeTask, whose result fills the popup picker. For example,
     * ["10","20"] gives cid_str "10,20". It is called from populateLinesFor when no carriers are
     * cached, and from CidListTask after a search.
     */
    private void fetchCidDataAndStart(List cids){
        cid_str = String.join( "," , cids);
         StringBuilder sb = new StringBuilder();
         for(int i = 0; i < cids.size(); ++i){
             sb.append("cid[]=").append((String)cids.get(i));
             if(i < cids.size() - 1){
                 sb.append("&");
             }
         }
         final String cidsStr = sb.toString();
         SpeedTestApplication app = (SpeedTestApplication)getApplication();
         final AppSettings settings = app.getConfig();
         // The loader setup is the same as in fetchCidsForLine and is written to the same
         // providerListLoader field.
         providerListLoader = new XmlFileLoader(settings,
             app.getServerUrl()+app.getString(R.string.src_provider_list),
             app.getFileStreamPath(app.getString(R.string.name_provider_list)), new CarrierListParser(), settings.carriers){
             @Override
             protected boolean isEnabled(){
                 return settings.providerListCached;
             }
             @Override
             protected String buildUrl(){
                 return String.format(urlTemplate, cidsStr);
             }
             @Override
             protected void setEnabled(boolean cached){
                 settings.providerListCached = cached;
             }
         };
         lineTypeTask = new LineTypeTask(cidsStr);
         lineTypeTask.execute(new String[]{""});
     }
    /**
     * cid must be non-null. An empty cid skips the network, clears lineCandidates and rebuilds the
     * provider spinner from that empty list. Otherwise the provider-form loader is given
     * settings.mobileLineKinds, and ProviderListTask later builds the spinner from
     * settings.lineCandidates.
     */
    private void fetchProviderLines(String cid, String lineTypeCode){
        SpeedTestApplication app = (SpeedTestApplication)getApplication();
        if(cid.equalsIgnoreCase("")){
            AppSettings settings = app.getConfig();
            settings.lineCandidates.clear();
            setupProviderSpinner(settings.lineCandidates);
        }
        else{
            AppSettings settings = app.getConfig();
            providerFormLoader = new XmlFileLoader(settings,
                app.getServerUrl()+app.getString(R.string.src_provider_form),
                app.getFileStreamPath(app.getString(R.string.name_provider_form)), new LineKindParser(), settings.mobileLineKinds){
                @Override
                protected boolean isEnabled(){
                    return settings.providerFormCached;
                }
                @Override
                protected String buildUrl(){
                    // This template takes two arguments: the cid and the line type code.
                    return String.format(urlTemplate, cid, lineTypeCode);
                }
                @Override
                protected void setEnabled(boolean cached){
                    settings.providerFormCached = cached;
                }
            };
            // lineTypeCode becomes the task's query, and onPostExecute compares it with "12".
            providerListTask = new ProviderListTask(lineTypeCode);
            providerListTask.execute(new String[]{""});
        }
    }
    
    /**
     * Starts the search fetch for the picker. The typed word is URL-encoded, so a space is sent as
     * %20. The carrier loader is given settings.carriers with carrierListCached as its flag.
     * CidListTask then passes the code of every carrier in that list on to fetchCidDataAndStart.
     */
    private void fetchLinesFor(String cid){
        SpeedTestApplication app = (SpeedTestApplication)getApplication();
        final AppSettings settings = app.getConfig();
        carrierLoader = new XmlFileLoader(settings,
            app.getServerUrl()+app.getString(R.string.src_provider_form_3),
            app.getFileStreamPath(app.getString(R.string.name_provider_form_2)), new CarrierParser(), settings.carriers){
            @Override
            protected boolean isEnabled(){
                return settings.carrierListCached;
            }
            @Override
            protected String buildUrl(){
                return String.format(urlTemplate, Uri.encode(cid));
            }
            @Override
            protected void setEnabled(boolean cached){
                settings.carrierListCached = cached;
            }
        };
        cidListTask = new CidListTask(cid);
        cidListTask.execute(new String[]{""});
    }
    private void onLocationGranted(){
    }
    private void onLocationDenied(){
    }
    /**
     * Builds the networkType 2 panel. It picks the panel from the Wi-Fi kind and fills the cellset
     * spinner from the network kind's wifiKinds. For kinds "2" and "3" it also fills the line
     * type, provider, line and option spinners. When a different cellset is picked, its listener
     * calls this method again, which recreates every adapter and listener on the newly chosen
     * panel.
     */
    private void showCarrierMode(NetworkProfile prof, AppSettings settings){
        // updateWifiSpot reports whether it changed the profile, and only then is selectedKind
        // reloaded. A kind picked in the cellset spinner therefore survives the recursive call
        // unless the locator updates again.
        boolean updated = WifiLocator.updateWifiSpot(getApplicationContext(), prof, settings);
        int formCode;
        if(updated){
            selectedKind = prof.getWifiKind();
        }
        // Panel choice from Wi-Fi kind: "2" selects panel 4, "3" selects panel 5, and anything else
        // selects panel 3. The profile's Wi-Fi kind is reread only when WifiLocator reports an
        // update.
        formCode = "2".equals(selectedKind) ? 4 : ("3".equals(selectedKind) ? 5 : 3);
        showPanel(formCode);
        // The network kind is looked up by the profile's network code. When it is absent,
        // selectedWifiKind stays null and the cellset spinner gets no adapter.
        AppSettings.MobileLineKind mobileLineKind = (AppSettings.MobileLineKind)AppSettings.NamedItem.findByName(settings.mobileLineKinds, prof.getNetworkCode());
        AppSettings.WifiKind selectedWifiKind = null;
        if(mobileLineKind != null){
            selectedWifiKind = (AppSettings.WifiKind)AppSettings.NamedItem.findByName(mobileLineKind.wifiKinds, selectedKind);
            if(!mobileLineKind.wifiKinds.isEmpty()){
                Spinner spinner = (Spinner)currentForm.findViewById(R.id.cellset_value);
                // This adapter uses the two-argument constructor, unlike the other spinners here,
                // and its dropdown uses the platform's simple_spinner_dropdown_item layout.
                final AppSettings.NamedItemAdapter adapterCellset = new AppSettings.NamedItemAdapter(this, mobileLineKind.wifiKinds);
                spinner.setAdapter(adapterCellset);
                adapterCellset.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event){
                        updateNextButton();
                        adapterCellset.setShowPlaceholder(true);
                        adapterCellset.notifyDataSetChanged();
                        return false;
                    }
                });
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView parent, View view, int position, long id){
                        updateNextButton();
                        Spinner cellset_spinner = (Spinner)parent;
                        if(cellset_spinner != null){
                            AppSettings.NamedItem cellset = (AppSettings.NamedItem)cellset_spinner.getSelectedItem();
                            // Picking a different cellset rebuilds the whole carrier panel for
                            // that kind. Picking the same code returns immediately, which stops
                            // the setSelection call below from triggering an endless rebuild.
                            if(!cellset.name.equals(selectedKind)){
                                selectedKind = cellset.name;
                                showCarrierMode(prof, settings);
                            }
                            else{
                                return;
                            }
                        }
                        else{
                            return;
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView parent){
                    }
                });
                // The saved kind is selected only if it exists in the adapter. If it is absent,
                // the spinner keeps its default first item.
                int cellsetIndex = adapterCellset.indexOfName(selectedKind);
                if(cellsetIndex >= 0){
                    spinner.setSelection(cellsetIndex);
                    adapterCellset.notifyDataSetChanged();
                }
            }
        }
        // The line type, provider, line and option spinners are set up only for kinds "3" and "2".
        // Other kinds show just the cellset spinner.
        if("3".equals(selectedKind) || "2".equals(selectedKind)){
            // When the kind is missing from the tree, the line type spinner gets no new adapter
            // here, but the provider, line and option spinners below are still set up.
            if(selectedWifiKind != null){
                Spinner lineTypeSpinner = (Spinner)currentForm.findViewById(R.id.isp_type_value);
                // The selection listener casts each selected item to LineType, so every item in
                // lineTypes must be a LineType.
                final AppSettings.NamedItemAdapter adapterLineType = new AppSettings.NamedItemAdapter(
                    this, R.layout.checked_text_prompt, selectedWifiKind.lineTypes);
                lineTypeSpinner.setAdapter(adapterLineType);
                adapterLineType.setDropDownViewResource(R.layout.checked_wrapped_text_item);
                lineTypeSpinner.getLayoutParams().width = lineTypeSpinner.getWidth();
                lineTypeSpinner.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event){
                        updateNextButton();
                        adapterLineType.setShowPlaceholder(true);
                        adapterLineType.notifyDataSetChanged();
                        return false;
                    }
                });
                lineTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AdapterView parent, View view, int position, long id){
                        updateNextButton();
                        AppSettings.NamedItem lineType = (AppSettings.NamedItem)((Spinner)parent).getSelectedItem();
                        // applyGroupSelection refills the provider and line spinners from this
                        // group. Picking a line type therefore resets those choices unless it
                        // matches the profile's stored line type.
                        AppSettings.LineType groupOfLines = (AppSettings.LineType)lineType;
                        applyGroupSelection(groupOfLines);
                        DebugLog.log(lineType.name+", "+lineType.text);
                    }
                    @Override
                    public void onNothingSelected(AdapterView parent){
                    }
                });
            }
            Spinner provider = (Spinner)currentForm.findViewById(R.id.provider_value);
            // The adapter starts with null items and a prompt text. Items arrive later through
            // applyGroupSelection's setItems, or through setupProviderSpinner and
            // onProviderListLoaded, which both replace the adapter.
            final AppSettings.NamedItemAdapter adapterProvider = new AppSettings.NamedItemAdapter(this, R.layout.checked_text_prompt, null);
            provider.setAdapter(adapterProvider);
            adapterProvider.setEmptyText(R.string.provider_prompt);
            adapterProvider.setDropDownViewResource(R.layout.checked_wrapped_text_item);
            provider.getLayoutParams().width = provider.getWidth();
            provider.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    updateNextButton();
                    adapterProvider.setShowPlaceholder(true);
                    adapterProvider.notifyDataSetChanged();
                    return false;
                }
            });

            Spinner line = (Spinner)currentForm.findViewById(R.id.line_value);
            final AppSettings.NamedItemAdapter adapterLine = new AppSettings.NamedItemAdapter(this, R.layout.checked_text_prompt, null);
            line.setAdapter(adapterLine);
            adapterLine.setEmptyText(R.string.provider_prompt);
            adapterLine.setDropDownViewResource(R.layout.checked_wrapped_text_item);
            line.getLayoutParams().width = line.getWidth();
            // This listener returns true, so the spinner's own dropdown never opens. On ACTION_UP
            // the searchable popup from showLinePopup appears instead, and other touch actions
            // only refresh the placeholder and the button state.
            line.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    updateNextButton();
                    adapterLine.setShowPlaceholder(true);
                    adapterLine.notifyDataSetChanged();
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        showLinePopup(v);
                    }
                    return true;
                }
            });
            // For kind "2", it resolves cid codes in order: cid_str, then the profile's stored
            // carriers, then the compatible lines for the selected carrier. It then fetches or
            // fills the provider list. For other kinds, only line type codes "3" and "12" fetch
            // provider lines for the selected carrier's code, and any other code returns.
            line.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id){
                    updateNextButton();
                    AppSettings.NamedItem selectedCarrier = (AppSettings.NamedItem)((Spinner)parent).getSelectedItem();
                    if("2".equals(selectedKind)){
                        if(cid_str.equals("")){
                            cid_str = prof.getCarriers();
                            if(cid_str.equals("")){
                                List list = findCompatibleLines(selectedKind, selectedCarrier);
                                for(AppSettings.NamedItem kind : (List<AppSettings.NamedItem>)list){
                                    // Each pass overwrites cid_str, so compatible codes [a, b]
                                    // leave "b", not a joined list.
                                    cid_str = kind.name;
                                }
                            }
                        }
                        // With cid_str "a,b" the list is [a, b]. With an empty cid_str the list is
                        // [""], which becomes "cid[]=" when no carriers are cached.
                        List list = Arrays.asList(cid_str.split(","));
                        if(!list.isEmpty()){
                            fetchCidsForLine(list, selectedCarrier);
                        }
                        else{
                            populateLinesFor(selectedCarrier);
                        }
                    }
                    else{
                        DebugLog.log("Carrier: "+selectedCarrier.name+", "+selectedCarrier.text);
                        // The line type code is read from the isp_type_value spinner on the
                        // current panel at the moment a carrier is selected.
                        String lineTypeCode = getSelectedLine().name;
                        if(lineTypeCode.equals("3") || lineTypeCode.equals("12"))
                            fetchProviderLines(selectedCarrier.name, lineTypeCode);
                        else
                            return;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView parent){
                }
            });
            Spinner option = (Spinner)currentForm.findViewById(R.id.option_value);
            // This spinner shares settings.options with showSubMode. applyGroupSelection may hide
            // its row, and isFormValid then leaves it out.
            final AppSettings.NamedItemAdapter adapterOption = new AppSettings.NamedItemAdapter(this, R.layout.checked_text_prompt, settings.options);
            option.setAdapter(adapterOption);
            option.getLayoutParams().width = option.getWidth();
            adapterOption.setDropDownViewResource(R.layout.checked_wrapped_text_item);
            option.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View v, MotionEvent event){
                    updateNextButton();
                    adapterOption.setShowPlaceholder(true);
                    adapterOption.notifyDataSetChanged();
                    return false;
                }
            });
            option.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id){
                    updateNextButton();
                }
                @Override
                public void onNothingSelected(AdapterView parent){
                }
            });
            // Applies the profile's stored line type group only after all adapters exist, because
            // applyGroupSelection reads the provider and line spinners' adapters.
            updateGroupsFor(selectedKind);
        }
        updateSpinnerSelections();
    }

    /**
     * Fills the provider spinner with the group's lineKinds and the line spinner with its
     * carriers. The profile's stored codes are restored only when the group equals the profile's
     * line type; otherwise index 0 is selected. It also sets the row visibility that isFormValid
     * later reads to decide which fields are required. A null group does nothing.
     */
    private void applyGroupSelection(AppSettings.LineType groupOfLines){
        NetworkProfile prof = getSettings();
        if(groupOfLines != null){
            TableRow lineRow = (TableRow)currentForm.findViewById(R.id.line_group);
            // Only for kind "3" does the line_group row follow whether the group has any line
            // kinds. For other kinds that row is left as it was.
            if("3".equals(selectedKind)){
                if(groupOfLines.lineKinds.isEmpty()){
                    lineRow.setVisibility(View.GONE);
                }
                else{
                    lineRow.setVisibility(View.VISIBLE);
                }
            }
            // Example: with profile line type "5", group "5" restores the stored provider and
            // carrier, while group "7" resets both spinners to their first item.
            boolean sameGroup = groupOfLines.name.equals(prof.getLineType());
            Spinner providerSpinner = (Spinner)currentForm.findViewById(R.id.provider_value);
            if(providerSpinner != null){
                AppSettings.NamedItemAdapter adapterProvider = (AppSettings.NamedItemAdapter)providerSpinner.getAdapter();
                // The provider adapter gets a new ArrayList copy of lineKinds, while setItems
                // below is given the group's carriers list itself.
                adapterProvider.setItems(new ArrayList<AppSettings.NamedItem>(groupOfLines.lineKinds));
                if(sameGroup){
                    int index = adapterProvider.indexOfName(prof.getLineKind());
                    if(index >= 0){
                        providerSpinner.setSelection(index);
                        adapterProvider.notifyDataSetChanged();
                    }
                    else{
                        providerSpinner.setSelection(0);
                    }
                }
                else{
                    providerSpinner.setSelection(0);
                }
            }
            TableRow lineBackbone = (TableRow)currentForm.findViewById(R.id.isp_type);
            TableRow optionRow = (TableRow)currentForm.findViewById(R.id.option);
            // For Wi-Fi kind "3", row visibility follows the group's contents: the line and option
            // rows are hidden when the group has no line items. The two named groups then hide the
            // option row, and the second of them also hides the line row.
            if("3".equals(selectedKind)){
                if(groupOfLines.carriers.isEmpty()){
                    lineBackbone.setVisibility(View.GONE);
                    optionRow.setVisibility(View.GONE);
                }
                else{
                    lineBackbone.setVisibility(View.VISIBLE);
                    optionRow.setVisibility(View.VISIBLE);
                }
                if(groupOfLines.text.equals("モバイルルータ") || groupOfLines.text.equals("その他／不明")){
                    optionRow.setVisibility(View.GONE);
                    if(groupOfLines.text.equals("その他／不明")){
                        lineBackbone.setVisibility(View.GONE);
                    }
                }
                else{
                    optionRow.setVisibility(View.VISIBLE);
                }
            }else if(groupOfLines.name.equals("6") || groupOfLines.text.equalsIgnoreCase("CATV")){
                optionRow.setVisibility(View.GONE);
            }else{
                optionRow.setVisibility(View.VISIBLE);
            }
            Spinner lineSpinner = (Spinner)currentForm.findViewById(R.id.line_value);
            Spinner optionSpinner = (Spinner)currentForm.findViewById(R.id.option_value);
            if(lineSpinner != null){
                AppSettings.NamedItemAdapter adapterLine = (AppSettings.NamedItemAdapter)lineSpinner.getAdapter();
                adapterLine.setItems(groupOfLines.carriers);
                if(sameGroup){
                    int index = adapterLine.indexOfName(prof.getCarrier());
                    if(index >= 0){
                        lineSpinner.setSelection(index);
                        adapterLine.notifyDataSetChanged();
                        // Returning here skips resetting the option spinner, so a restored carrier
                        // keeps the option chosen earlier.
                        return;
                    }
                }
                // Reached when the group differs or the stored carrier is not in it. Both the line
                // and option spinners go back to index 0.
                lineSpinner.setSelection(0, true);
                optionSpinner.setSelection(0, true);
            }
        }
    }
    /**
     * Finds the stored line type group under the given kind. A missing network kind or Wi-Fi kind
     * stops early, and a missing group reaches applyGroupSelection as null, which does nothing.
     */
    private void updateGroupsFor(String cellset){
        NetworkProfile prof = getSettings();
        AppSettings.MobileLineKind mobileLineKind = (AppSettings.MobileLineKind)AppSettings.NamedItem.findByName(
            ((SpeedTestApplication)getApplication()).getConfig().mobileLineKinds, prof.getNetworkCode());
        if(mobileLineKind == null){
            return;
        }
        List wifiKinds = mobileLineKind.wifiKinds;
        if(wifiKinds != null){
            AppSettings.WifiKind wifiKind = (AppSettings.WifiKind)AppSettings.NamedItem.findByName(wifiKinds, cellset);
            if(wifiKind != null){
                applyGroupSelection((AppSettings.LineType)AppSettings.NamedItem.findByName(wifiKind.lineTypes, prof.getLineType()));
            }
        }
    }
    /**
     * Replaces the provider spinner's adapter with one built on a copy of the loaded line kinds.
     * It selects the entry whose code equals the stored line kind, or index 0. For example, stored
     * code "b" in [prompt, a, b] selects index 2. Its listener only updates the done button.
     */
    private void onProviderListLoaded(List lineKinds){
        Spinner spinner = (Spinner)currentForm.findViewById(R.id.provider_value);
        List items = new ArrayList<>(lineKinds);
        final AppSettings.NamedItemAdapter adapter = new AppSettings.NamedItemAdapter(this, R.layout.checked_text_prompt, items);
        spinner.setAdapter(adapter);
        adapter.setEmptyText(R.string.provider_prompt);
        adapter.setDropDownViewResource(R.layout.checked_wrapped_text_item);
        spinner.getLayoutParams().width = spinner.getWidth();
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id){
                    updateNextButton();
                }
                @Override
                public void onNothingSelected(AdapterView parent){
                    updateNextButton();
                }
        });
        String providerCode = getSettings().getLineKind();
        int selection = -1;
        for(int i = 0; i < items.size(); ++i){
            AppSettings.NamedItem item = (AppSettings.NamedItem)items.get(i);
            // Null items are skipped, and the first match in list order wins.
            if(item != null && item.name.equals(providerCode)){
                selection = i;
                break;
            }
        }
        if(selection >= 0){
            spinner.setSelection(selection);
        }
        else{
            spinner.setSelection(0);
        }
        updateNextButton();
    }
    /**
     * Opens a focusable popup anchored under the line spinner, half the display height tall,
     * holding a list and a search field. For kinds other than "2" it filters the spinner's current
     * items locally as the user types. For kind "2" it starts empty, and the search action fetches
     * carriers.
     */
    private void showLinePopup(View anchor){
        pickerBinding = PickerBinding.inflate(getLayoutInflater());

        // Example: a 2400 px display gives a 1200 px popup, while the width is MATCH_PARENT.
        int height = getDisplayHeight() / 2;
                
        popup = new PopupWindow(pickerBinding.getRoot(), FrameLayout.LayoutParams.MATCH_PARENT, height, true);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        Spinner lineSpinner = (Spinner)currentForm.findViewById(R.id.line_value);
        if(!"2".equals(selectedKind)){
            AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter)lineSpinner.getAdapter();
            // The picker starts with the same items, in the same order, as the spinner. That is
            // why scrolling to the spinner's selected position below lands on the same entry.
            pickerAdapter = new PickerListAdapter(this, adapter.getItems());
            pickerAdapter.setListener(new PickerListAdapter.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AppSettings.NamedItem item, int position){
                        popup.dismiss();
                        String value = item.name;
                        // This is a reference comparison with the literal, not an equals check.
                        // Only an empty-code item that shares the same interned string takes this
                        // branch. Other items go through indexOfName, which can return -1 if the
                        // code is missing from the adapter.
                        if(value == ""){
                            lineSpinner.setSelection(0);
                        }
                        else{
                            int index = adapter.indexOfName(value);
                            lineSpinner.setSelection(index);
                        }
                    }
             });
            pickerBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            pickerBinding.recyclerView.setAdapter(pickerAdapter);
            pickerBinding.recyclerView.scrollToPosition(lineSpinner.getSelectedItemPosition());

            popup.showAsDropDown(lineSpinner, 0, 0);

            // This list is captured once when the popup opens, and every keystroke filters the
            // same list.
            final List items = adapter.getItems();
            
            pickerBinding.searchField.addTextChangedListener(new TextWatcher(){
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after){
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count){
                        // Filtering is a case-insensitive substring match on display text after
                        // the keyword is trimmed, so " tel " matches "Hotel" and "TELCO". Typing
                        // only spaces trims to an empty keyword, which matches every item.
                        if(s.toString().isEmpty()){
                            pickerAdapter.replaceItems(items);
                        }
                        else{
                            String keyword = s.toString().trim();
                            List filteredItems = new ArrayList<>();
                            for(AppSettings.NamedItem item : (List<AppSettings.NamedItem>)items){
                                if(item.text.toLowerCase().contains(keyword.toLowerCase())){
                                    filteredItems.add(item);
                                }
                            }
                            pickerAdapter.replaceItems(filteredItems);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s){
                    }
             });
        }
        else{
            AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter)lineSpinner.getAdapter();
            List fallbackItems = new ArrayList<>();
            // Kind "2" starts with an empty picker. Items appear only when
            // LineTypeTask.onPostExecute calls replaceItems.
            pickerAdapter = new PickerListAdapter(this, fallbackItems);
            pickerAdapter.setListener(new PickerListAdapter.OnItemSelectedListener(){
                    @Override
                    public void onItemSelected(AppSettings.NamedItem item, int position){
                        popup.dismiss();
                        // The picker's current items replace the spinner's items first, so the
                        // picker position is also the right spinner index. The chosen entry's line
                        // kinds are then loaded through populateLinesFor.
                        adapter.setItems(pickerAdapter.getItems());
                        adapter.notifyDataSetChanged();
                        // The selection change can also fire the line spinner's listener from
                        // showCarrierMode, which for kind "2" runs fetchCidsForLine as well.
                        lineSpinner.setSelection(position, true);
                        AppSettings.NamedItem selected = (AppSettings.NamedItem)lineSpinner.getSelectedItem();
                        populateLinesFor(selected);
                    }
             });
            pickerBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            pickerBinding.recyclerView.setAdapter(pickerAdapter);
            pickerBinding.recyclerView.scrollToPosition(lineSpinner.getSelectedItemPosition());

            popup.showAsDropDown(lineSpinner, 0, 0);

            final List list = adapter.getItems();

            pickerBinding.searchField.setOnEditorActionListener(new TextView.OnEditorActionListener(){
                    @Override
                    public boolean onEditorAction(TextView view, int action, KeyEvent event){
                        // Only the search action is handled here. Returning false for other
                        // actions leaves them to the default handling.
                        if(action == EditorInfo.IME_ACTION_SEARCH){
                            String word = view.getText().toString().trim();
                            if(word.isEmpty()){
                                // An empty search restores the list captured when the popup
                                // opened, in both the picker and the spinner.
                                pickerAdapter.replaceItems(list);
                                adapter.setItems(list);
                            }
                            else{
                                // The progress indicator stays visible until
                                // LineTypeTask.onPostExecute hides it at the end of the chain
                                // fetchLinesFor → CidListTask → fetchCidDataAndStart →
                                // LineTypeTask.
                                pickerBinding.progress.setVisibility(View.VISIBLE);
                                fetchLinesFor(word);
                            }
                            return true;
                        }
                        return false;
                    }
             });
        }
    }
    /**
     * Replaces the provider spinner's adapter with one over list and selects the stored line kind,
     * or index 0 if it is absent (-1 is clamped to 0). Its listener finds the chosen line kind's
     * group anywhere in the tree and sets the option row from it.
     */
    private void setupProviderSpinner(final List list){
        NetworkProfile prof = getSettings();
        Spinner spinner = (Spinner)currentForm.findViewById(R.id.provider_value);
        final AppSettings.NamedItemAdapter adapter = new AppSettings.NamedItemAdapter(this, R.layout.checked_text_prompt, list);
        spinner.setAdapter(adapter);
        adapter.setEmptyText(R.string.provider_prompt);
        adapter.setDropDownViewResource(R.layout.checked_wrapped_text_item);
        spinner.getLayoutParams().width = spinner.getWidth();
        // 200 is in pixels, not density-independent units, so the row's physical height changes
        // with screen density.
        spinner.getLayoutParams().height = 200;
        int index = adapter.indexOfName(prof.getLineKind());
        spinner.setSelection(index < 0 ? 0 : index);
        spinner.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                adapter.setShowPlaceholder(true);
                adapter.notifyDataSetChanged();
                return false;
            }
        });
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id){
                AppSettings.NamedItem selected = (AppSettings.NamedItem)((Spinner)parent).getSelectedItem();
                AppSettings.NamedItem group = findGroupOfLine(selected);
                TableRow optionRow = (TableRow)currentForm.findViewById(R.id.option);
                // This uses the same test as applyGroupSelection's branch for kinds other than
                // "3", but keyed on the group found for the chosen line kind. When no group is
                // found, the row is shown.
                optionRow.setVisibility(group != null && (group.name.equals("6") || group.text.equalsIgnoreCase("CATV")) ? View.GONE : View.VISIBLE);
                updateNextButton();
            }
            @Override
            public void onNothingSelected(AdapterView parent){
                updateNextButton();
            }
            });
    }
    /**
     * This loads the provider form off the UI thread. The loader must be assigned before execute,
     * because doInBackground reads the field directly. If cancelled, onPostExecute is skipped.
     */
    private class ProviderListTask extends BackgroundTask<String, Integer, Long>{
        boolean loaded = false;
        boolean succeeded = true;
        String query;
        @Override
        protected Long doInBackground(String... params){
            publishProgress(new Integer[]{1});
            
            // The cancel check sits between download and load, so a task cancelled during download
            // does not go on to load.
            loaded = providerFormLoader.download();
            if(isCancelled()){
                return null;
            }
            succeeded = providerFormLoader.load(loaded);
            
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values){
        }
        @Override
        protected void onPostExecute(Long rc){
             // Puts an empty prompt at index 0 of the shared lineCandidates list when that list is
             // empty or does not start with an empty-code item. Examples: [a, b] becomes [prompt,
             // a, b], and [] becomes [prompt]. When the list already starts with one and the query
             // is "12", a new list of the selected line type's lineKinds is used instead, without
             // a prompt.
             List list = ((SpeedTestApplication)getApplication()).getConfig().lineCandidates;
             AppSettings.NamedItem prompt;
             if(list.size() > 0){
                 if(((AppSettings.NamedItem)list.get(0)).name.equals("")){
                     if(query.equalsIgnoreCase("12")){
                         list = new ArrayList();
                         list.addAll(((AppSettings.LineType)getSelectedLine()).lineKinds);
                     }
                 }
                 else{
                     prompt = new AppSettings.NamedItem();
                     list.add(0, prompt);
                 }
             }
             else{
                 prompt = new AppSettings.NamedItem();
                 list.add(0, prompt);
             }
             setupProviderSpinner(list);
        }
        ProviderListTask(String query){
            this.query = query;
        }
    }
    /**
     * Returns the first cached carrier whose childrenA contains a line kind with the same code,
     * ignoring case. For example, line kind "ab" matches a child "AB".
     */
    private AppSettings.NamedItem findCarrierForLineKind(AppSettings.NamedItem lineKind){
        SpeedTestApplication app = (SpeedTestApplication)getApplication();
        AppSettings settings = app.getConfig();
        List carriers = settings.carriers;
        for(AppSettings.NamedItem carrier : (List<AppSettings.NamedItem>)carriers){
            List lineKinds = carrier.childrenA;
            for(AppSettings.LineKind kind : (List<AppSettings.LineKind>)lineKinds){
                if(kind.name.equalsIgnoreCase(lineKind.name)){
                    return carrier;
                }
            }
        }
        // This is the fallback when no cached carrier lists this line kind. The selected line
        // item itself is returned, and any exception from the lookup yields a blank item instead
        // of null.
        try{
            Spinner spinner = (Spinner)currentForm.findViewById(R.id.line_value);
            return (AppSettings.NamedItem)spinner.getSelectedItem();
        }
        catch(Exception e){
            return new AppSettings.NamedItem();
        }
    }
 /**
  * Returns the default display's height in pixels as reported by getMetrics.
  */
 private int getDisplayHeight(){
         DisplayMetrics displayMetrics = new DisplayMetrics();
         getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
         return displayMetrics.heightPixels;
    }
    /**
     * Never returns null: an empty spinner yields a new NamedItem.
     */
    private AppSettings.NamedItem getSelectedLine(){
        Spinner spinner = (Spinner)currentForm.findViewById(R.id.isp_type_value);
        AppSettings.NamedItem result = (AppSettings.NamedItem)spinner.getSelectedItem();
        return result == null ? new AppSettings.NamedItem() : result;
    }
    /**
     * Builds the provider list for a carrier from the cached carriers whose text matches cid's
     * text, ignoring case. When nothing is cached, it starts a fetch of the compatible codes
     * instead. Example with a cache: X(text "T", kinds [a, b]) and Y(text "t", kinds [c]) with cid
     * text "T" give [prompt, a, b, c].
     */
    private void populateLinesFor(AppSettings.NamedItem cid){
        SpeedTestApplication app = (SpeedTestApplication)getApplication();
        AppSettings settings = app.getConfig();
        List result = new ArrayList<>();
        // The prompt is a LineKind with empty code and text. isFormValid rejects empty text, so
        // while the prompt is selected in a visible row, the form cannot be submitted.
        AppSettings.NamedItem prompt = new AppSettings.LineKind();
        prompt.name = "";
        prompt.text = "";
        if(settings.carriers.isEmpty()){
            // With no carriers cached yet, this path only starts a background fetch. The spinner
            // below is still filled from the empty result at once, and the fetched items reach the
            // picker later through LineTypeTask.onPostExecute.
            List groups = findCompatibleLines(selectedKind, cid);
            List lineKinds = new ArrayList<>();
            for(AppSettings.NamedItem kind : (List<AppSettings.NamedItem>)groups){
                lineKinds.add(kind.name);
            }
            fetchCidDataAndStart(lineKinds);
        }
        else{
            for(AppSettings.NamedItem carrier : (List<AppSettings.NamedItem>)settings.carriers){
                // Cached carriers are matched to the cid by name, case-insensitively, and the
                // line kinds of every match are combined.
                if(carrier.text.equalsIgnoreCase(cid.text)){
                    result.addAll(carrier.childrenA);
                }
            }
        }
        // The empty prompt goes in front only when the list is non-empty and does not already
        // start with an empty-code entry. This keeps the prompt to at most one, even when the
        // carriers from one name group already begin with one.
        if(!result.isEmpty() && !((AppSettings.LineKind)result.get(0)).name.equals("")){
            result.add(0, prompt);
        }
        setupProviderSpinner(new ArrayList<>(result));
    }
    /**
     * Copies the profile's stored network code, line type and provider into whichever of the three
     * spinners exist on the current panel. A spinner whose stored code is not in its adapter keeps
     * its current selection.
     */
    private void updateSpinnerSelections(){
        NetworkProfile prof = getSettings();
        Spinner spinner = (Spinner)currentForm.findViewById(R.id.carrier_value);
        if(spinner!=null){
            final AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter)spinner.getAdapter();
            int index = adapter.indexOfName(prof.getNetworkCode());
            if(index>=0){
                spinner.setSelection(index);
                adapter.notifyDataSetChanged();
            }
        }
        Spinner lineTypeSpinner = (Spinner)currentForm.findViewById(R.id.isp_type_value);
        // The line type spinner has no adapter while the tree lacks the chosen kind.
        if(lineTypeSpinner!=null && lineTypeSpinner.getAdapter()!=null){
            final AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter)lineTypeSpinner.getAdapter();
            int index = adapter.indexOfName(prof.getLineType());
            if(index>=0){
                lineTypeSpinner.setSelection(index);
                adapter.notifyDataSetChanged();
            }
            // getItemAt receives the index even when indexOfName found nothing (-1). The log line
            // that follows therefore relies on getItemAt tolerating a negative index.
            AppSettings.NamedItem lineType = adapter.getItemAt(index);
            DebugLog.log("Line Type: "+lineType.name+":, "+lineType.text);
        }
        Spinner optionSpinner = (Spinner)currentForm.findViewById(R.id.option_value);
        if(optionSpinner!=null){
            final AppSettings.NamedItemAdapter adapter = (AppSettings.NamedItemAdapter)optionSpinner.getAdapter();
            int index = adapter.indexOfName(prof.getProvider());
            if(index>=0){
                optionSpinner.setSelection(index);
                adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Writes the panel's choices into the profile and marks it PREPARED, unless consumeChanged
     * returns true, in which case nothing changes. Only networkType 4 and 2 write fields. Prefs
     * are persisted only when no Wi-Fi spot was found.
     */
    private void saveSelections(){
        NetworkProfile prof = getSettings();
        if(prof.consumeChanged(this)){
            return;
        }
        // measureState is set before the switch, so it becomes PREPARED even for network types
        // whose fields are not stored.
        prof.measureState = MeasureState.PREPARED;
    
        switch(prof.networkType){
            case 4:
                AppSettings.NamedItem option = (AppSettings.NamedItem)((Spinner)currentForm.findViewById(R.id.option_value)).getSelectedItem();
                prof.setProvider(option.name);
                prof.setProviderName(option.text);
                break;
            case 2:
                AppSettings.NamedItem cellset = (AppSettings.NamedItem)((Spinner)currentForm.findViewById(R.id.cellset_value)).getSelectedItem();
               
                if(cellset != null){
                    prof.setWifiKind(cellset.name);
                    prof.setWifiKindName(cellset.text);
                }
                else{
                    prof.setWifiKind("");
                    prof.setWifiKindName("");
                }
                // The provider, line and option are stored only for kinds "3" and "2". The line
                // type comes from its spinner only in kind "3".
                if("3".equals(prof.getWifiKind()) || "2".equals(prof.getWifiKind())){
                    
                    if("3".equals(prof.getWifiKind())){
                        AppSettings.NamedItem lineType = (AppSettings.NamedItem)((Spinner)currentForm.findViewById(R.id.isp_type_value)).getSelectedItem();
                        if(lineType != null){
                            prof.setLineType(lineType.name);
                            prof.setLineTypeName(lineType.text);
                        }
                        else{
                            prof.setLineType("");
                            prof.setLineTypeName("");
                        }
                        
                    }
                    
                    // The provider spinner holds line kinds. The selected code becomes the
                    // profile's line kind and is the key that findCarrierForLineKind searches for.
                    AppSettings.NamedItem lineKind = (AppSettings.NamedItem)((Spinner)currentForm.findViewById(R.id.provider_value)).getSelectedItem();
                    if(lineKind != null){
                        prof.setLineKind(lineKind.name);
                        prof.setLineKindName(lineKind.text);
                    }
                    else{
                        prof.setLineKind("");
                        prof.setLineKindName("");
                    }
                    
                    // The carrier comes from the cached carrier whose line kinds contain the selected
                    // line kind's code. If none matches, it falls back to whatever the line spinner
                    // currently shows.
                    AppSettings.NamedItem carrier = findCarrierForLineKind(lineKind);
                    if(carrier != null){
                        // The cid list is stored only when one of its comma-separated codes is
                        // the group code.
                        if(Arrays.asList(cid_str.split(",")).contains(carrier.name)){
                            prof.setCarriers(cid_str);
                        }
                        prof.setCarrier(carrier.name);
                        prof.setCarrierName(carrier.text);
                        // For Wi-Fi kind "2", the line type is taken from the line kind's group
                        // rather than from a spinner. If no group is found, the line code and name
                        // set just above are cleared again, while the line type keeps its earlier
                        // value.
                        if("2".equals(prof.getWifiKind())){
                            AppSettings.NamedItem lineGroup = findGroupOfLine(lineKind);
                            if(lineGroup != null){
                                prof.setLineType(lineGroup.name);
                                prof.setLineTypeName(lineGroup.text);
                            }
                            else{
                                prof.setCarrier("");
                                prof.setCarrierName("");
                            }
                        }
                    }
                    else{
                        prof.setCarrier("");
                        prof.setCarrierName("");
                    }
                    
                    AppSettings.NamedItem selectedOption = (AppSettings.NamedItem)((Spinner)currentForm.findViewById(R.id.option_value)).getSelectedItem();
                    if(selectedOption != null){ 
                        prof.setProvider(selectedOption.name);
                        prof.setProviderName(selectedOption.text);
                    }
                    else{
                        prof.setProvider("");
                        prof.setProviderName("");
                    }
                } 
                break;
           default:
            break;
        }
        // When wifiSpotFound is true, nothing is written to preferences, and the changes stay only
        // in the profile object.
        if(!prof.wifiSpotFound){
            prof.saveWifiPrefs(this, new Date());
            prof.savePrefs(this);
        }
    }
    /**
     * For networkType 2, collects the display text of the selected item in each visible row. It
     * passes only if at least one text was collected and none is empty. Every other network type
     * passes.
     */
    private boolean isFormValid(){
        NetworkProfile prof = getSettings();
        if(prof.networkType == 2){
            List<String> criteria = new ArrayList<>();
            TableRow cellsetRow = (TableRow)currentForm.findViewById(R.id.cellset);
            
            Spinner cellset = (Spinner)currentForm.findViewById(R.id.cellset_value);
            if(cellset != null && cellset.getAdapter() != null){
                // Each field counts only while its row is visible. Rows hidden by
                // applyGroupSelection are left out of the check, and so are the spinners that got
                // no list because the tree lacks the kind.
                if(cellsetRow.getVisibility() == View.VISIBLE){
                    criteria.add(((AppSettings.NamedItem)cellset.getSelectedItem()).text);
                }
            }
            if(selectedKind.equalsIgnoreCase("3")){
                TableRow optionTypeRow = (TableRow)currentForm.findViewById(R.id.option_type);
                Spinner lineTypeSpinner = (Spinner)currentForm.findViewById(R.id.isp_type_value);
                if(lineTypeSpinner != null && lineTypeSpinner.getAdapter() != null){
                    if(optionTypeRow.getVisibility() == View.VISIBLE){
                        criteria.add(((AppSettings.NamedItem)lineTypeSpinner.getSelectedItem()).text);
                    }
                }
            }

            TableRow lineGroupRow = (TableRow)currentForm.findViewById(R.id.line_group);
            Spinner providerSpinner = (Spinner)currentForm.findViewById(R.id.provider_value);
            if(providerSpinner != null){
                if(lineGroupRow.getVisibility() == View.VISIBLE){
                    criteria.add(((AppSettings.NamedItem)providerSpinner.getSelectedItem()).text);
                }
            }
            
            TableRow providerRow = (TableRow)currentForm.findViewById(R.id.isp_type);
            Spinner lineSpinner = (Spinner)currentForm.findViewById(R.id.line_value);
            if(lineSpinner != null){
                // The position check skips the line when its selected index is not below the
                // adapter's count. For example, position 5 with 3 items adds nothing.
                if(providerRow.getVisibility() == View.VISIBLE&& lineSpinner.getSelectedItemPosition()<lineSpinner.getAdapter().getCount()){
                    AppSettings.NamedItem lineKind = (AppSettings.NamedItem)lineSpinner.getSelectedItem();
                    criteria.add(lineKind.text);
                    // The group is looked up by the selected line's code. When one is found, its
                    // text must also be non-empty.
                    AppSettings.NamedItem group = findGroupOfCid(lineKind);
                    if(group != null){
                        criteria.add(group.text);
                    }
                }
            }
            
            TableRow optionRow = (TableRow)currentForm.findViewById(R.id.option);
            Spinner optionSpinner = (Spinner)currentForm.findViewById(R.id.option_value);
            if(optionSpinner != null){
                if(optionRow.getVisibility() == View.VISIBLE){
                    criteria.add(((AppSettings.NamedItem)optionSpinner.getSelectedItem()).text);
                }
            }
            // Example: criteria ["A", "", "B"] fails, and an empty criteria list fails as well.
            boolean ok = !criteria.isEmpty();
            for(int i = 0;i < criteria.size();++i){
                if(TextUtils.isEmpty(criteria.get(i))){
                    ok = false;
                }
            }
            return ok;
        }
        else{
            return true;
        }
    }
    /**
     * Called from the touch and selection listeners. onClick checks validity again, so this
     * enabled state is not the only guard on saving.
     */
    private void updateNextButton(){
        boolean enabled = isFormValid();
        ((ImageButton)findViewById(R.id.done)).setEnabled(enabled);
    }
    @Override
    public void onClick(View view){
        // finish comes after saveSelections, so the profile is updated before the screen closes.
        if(view.getId() == R.id.done && isFormValid()){
            saveSelections();
            finish();
        }
    }
    /**
     * This runs providerListLoader, which was assigned just before by fetchCidDataAndStart, and
     * then fills the picker with carriers deduplicated by name.
     */
    private class LineTypeTask extends BackgroundTask<String, Integer, Long>{
        boolean loaded = false;
        boolean succeeded = true;
        String query;
        @Override
        protected Long doInBackground(String... params){
            publishProgress(new Integer[]{1});
            
            loaded = providerListLoader.download();
            if(isCancelled()){
                return null;
            }
            succeeded = providerListLoader.load(loaded);
            
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values){
        }
        @Override
        protected void onPostExecute(Long rc){
            List carriers = ((SpeedTestApplication)getApplication()).getConfig().carriers;
            List result = new ArrayList<>();
            HashSet<String> seenSet = new HashSet<>();
            
            for(AppSettings.NamedItem cid : (List<AppSettings.NamedItem>)carriers){
                // Carriers are deduplicated by name, and the first occurrence wins. This means
                // two carriers with the same name but different codes show up only once in the
                // picker.
                if(seenSet.contains(cid.text)){
                    continue;
                }
                else{
                    seenSet.add(cid.text);
                    result.add(cid);
                }
            }
            // These null checks cover a chain started from populateLinesFor before any popup was
            // opened. When a popup exists, the latest picker receives the items.
            if(pickerAdapter != null){
                pickerAdapter.replaceItems(result);
            }
            if(pickerBinding != null){
                pickerBinding.progress.setVisibility(View.GONE);
            }
        }
        LineTypeTask(String query){
            this.query = query;
        }
    }
    /**
     * Runs carrierLoader as set up by fetchLinesFor, then passes the code of every carrier in
     * settings.carriers to fetchCidDataAndStart, which continues the chain into LineTypeTask.
     */
    private class CidListTask extends BackgroundTask<String, Integer, Long>{
        boolean loaded = false;
        boolean succeeded = true;
        String query;
        @Override
        protected Long doInBackground(String... params){
            publishProgress(new Integer[]{1});
            
            loaded = carrierLoader.download();
            if(isCancelled()){
                return null;
            }
            succeeded = carrierLoader.load(loaded);
            
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values){
        }
        @Override
        protected void onPostExecute(Long rc){
            List carriers = ((SpeedTestApplication)getApplication()).getConfig().carriers;
            List result = new ArrayList<>();
            // Example: carriers with codes 10 and 20 give ["10","20"], so cid_str becomes "10,20".
            for(AppSettings.NamedItem item : (List<AppSettings.NamedItem>)carriers){
                result.add(item.name);
            }
            fetchCidDataAndStart(result);
        }
        CidListTask(String query){
            this.query = query;
        }
    }
    /**
     * Runs providerListLoader as set up by fetchCidsForLine. It then hands onProviderListLoaded a
     * flat list of every carrier's line kinds behind one empty prompt.
     */
    private class CarrierListTask extends BackgroundTask<String, Integer, Long>{
        boolean loaded = false;
        boolean succeeded = true;
        String query;
        @Override
        protected Long doInBackground(String... params){
            publishProgress(new Integer[]{1});
            
            loaded = providerListLoader.download();
            if(isCancelled()){
                return null;
            }
            succeeded = providerListLoader.load(loaded);
            
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... values){
        }
        @Override
        protected void onPostExecute(Long rc){
            List carriers = ((SpeedTestApplication)getApplication()).getConfig().carriers;
            List result = new ArrayList<>();
            AppSettings.NamedItem prompt = new AppSettings.LineKind();
            prompt.name = "";
            prompt.text = "";
            // Exactly one prompt leads the list, and line kinds from different carriers are joined
            // without removing duplicates. For example, [a, b] and [b] give [prompt, a, b, b].
            result.add(prompt);
            for(AppSettings.NamedItem carrier : (List<AppSettings.NamedItem>)carriers){
                result.addAll(carrier.childrenA);
            }
            onProviderListLoaded(result);
        }
        CarrierListTask(String query){
            this.query = query;
        }
    }
}
