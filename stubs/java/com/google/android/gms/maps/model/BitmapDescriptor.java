// Stand-in for Google Maps' BitmapDescriptor (Google Play services maps cannot run here): a marker image by resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable the stand-in map shows for a marker. */
    public int getResourceId() {
        return resourceId;
    }
}
