// Stand-in for Google Maps' Marker (Google Play services maps cannot run here): a placed marker with its
// visibility and info-window state; changes are reported to the map that shows it.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final Consumer<Marker> onChange;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(String id, MarkerOptions options, Consumer<Marker> onChange) {
        this.id = id;
        this.options = options;
        this.onChange = onChange;
    }

    public String getId() {
        return id;
    }

    /**
     * Position is fixed here; Maps' Marker also has setPosition.
     */
    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.accept(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
        onChange.accept(this);
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        onChange.accept(this);
    }
}
