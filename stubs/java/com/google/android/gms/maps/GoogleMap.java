// Stand-in for Google Maps' GoogleMap (Google Play services maps cannot run here): keeps the camera (target,
// zoom within min/max) and the markers, and shows each visible marker as a clickable image (tagged with its
// Marker) and the shown info window in the map fragment's plain view, placed by Web Mercator projection.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    /**
     * These are fixed bounds in this stub, whereas the real map reports a maximum that varies with
     * map type and camera location.
     */
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final Map<Marker, BitmapDescriptor> icons = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0.0d, 0.0d), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private int nextMarkerId;
    private OnCameraChangeListener cameraChangeListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private FrameLayout view;

    GoogleMap() {
    }

    void attach(FrameLayout view) {
        this.view = view;
        if (view != null) {
            view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
                if (r - l != or - ol || b - t != ob - ot) {
                    v.post(this::render);
                }
            });
            render();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.change.apply(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        render();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(camera);
        }
    }

    /** The stand-in has no animation: the camera lands at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, this::onMarkerChanged);
        markers.add(marker);
        icons.put(marker, options.getIcon());
        render();
        return marker;
    }

    public void clear() {
        markers.clear();
        icons.clear();
        render();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The type is only stored; this stub draws no base map, while the real map renders tiles for
     * the chosen type.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    /**
     * The flag is only stored; this stub shows no location dot and has no permission check,
     * whereas the real map throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Only one info window is open at a time, as on a real map. */
    private void onMarkerChanged(Marker changed) {
        if (changed.isInfoWindowShown()) {
            for (Marker marker : markers) {
                if (marker != changed && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
        render();
    }

    /** A tap on a marker: the listener first; unless it consumes the tap, the info window opens and the camera centres on it. */
    private void onMarkerTapped(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(), camera.zoom)));
    }

    private View infoWindowFor(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (window == null && (marker.getTitle() != null || marker.getSnippet() != null)) {
            LinearLayout box = new LinearLayout(view.getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(view.getContext());
            title.setText(marker.getTitle());
            TextView snippet = new TextView(view.getContext());
            snippet.setText(marker.getSnippet());
            box.addView(title);
            box.addView(snippet);
            window = box;
        }
        if (window != null && window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        return window;
    }

    private double[] project(LatLng position) {
        double world = 256.0d * Math.pow(2.0d, camera.zoom);
        double sin = Math.sin(Math.toRadians(position.latitude));
        sin = Math.max(-0.9999d, Math.min(0.9999d, sin));
        return new double[] {(position.longitude + 180.0d) / 360.0d * world,
                (0.5d - Math.log((1.0d + sin) / (1.0d - sin)) / (4.0d * Math.PI)) * world};
    }

    private void render() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        double[] centre = project(camera.target);
        for (Marker marker : markers) {
            if (!marker.isVisible()) {
                continue;
            }
            double[] point = project(marker.getPosition());
            float x = (float) (view.getWidth() / 2.0d + point[0] - centre[0]);
            float y = (float) (view.getHeight() / 2.0d + point[1] - centre[1]);
            ImageView icon = new ImageView(view.getContext());
            BitmapDescriptor descriptor = icons.get(marker);
            if (descriptor != null) {
                icon.setImageResource(descriptor.getResourceId());
            }
            icon.setTag(marker);
            icon.setContentDescription(marker.getTitle());
            // The icon's top-left corner sits on the projected point, whereas the real map anchors
            // a marker at its bottom centre by default.
            icon.setX(x);
            icon.setY(y);
            icon.setOnClickListener(v -> onMarkerTapped(marker));
            view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (marker.isInfoWindowShown()) {
                View window = infoWindowFor(marker);
                if (window != null) {
                    // The info window takes the marker's corner here, whereas the real map places
                    // it above the marker.
                    window.setX(x);
                    window.setY(y);
                    window.setOnClickListener(v -> {
                        if (infoWindowClickListener != null) {
                            infoWindowClickListener.onInfoWindowClick(marker);
                        }
                    });
                    view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }
    }
}
