/*
 * A single planned location drawn on a map, as a marker, a trace point or a bounds point. Its
 * coordinates are read from callables each time they are needed. When they are null or zero, the
 * first area of the current user that has a position is used instead. addMarker stores the created
 * marker, and selectMarker and marker() depend on it having run first.
 */
package cz.solmetro.sfa.entities;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.solmetro.amber.collection.ListOf;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.entities.SfaDecimal;

import java.util.List;
import java.util.concurrent.Callable;

public final class PlannedLocationOfDay
{
    /**
     * The coordinate callables are called again on every method call, so a change in the source is
     * seen by the next call.
     */
    private final Callable<SfaDecimal> latitude;
    private final Callable<SfaDecimal> longitude;
    private final String markerTitle;
    private final int markerIcon;
    /**
     * Set only by addMarker, and only when a position was found; it stays null otherwise.
     */
    private Marker marker;

    public PlannedLocationOfDay(Callable<SfaDecimal> lat, Callable<SfaDecimal> lon, String markerTitle, int markerIcon)
    {
        this.latitude = lat;
        this.longitude = lon;
        this.markerTitle = markerTitle;
        this.markerIcon = markerIcon;
    }

    /**
     * Only null triggers the fallback here, to latitude 50 and longitude 14 at zoom 10; a stored 0
     * is used as is, unlike the other methods.
     */
    public CameraPosition defaultPosition() throws Exception
    {
        SfaDecimal latitude = this.latitude.call();
        SfaDecimal longitude = this.longitude.call();
        return new CameraPosition.Builder()
                .target(new LatLng(
                        latitude == null ? 50d : latitude.doubleValue(),
                        longitude == null ? 14d : longitude.doubleValue()))
                .zoom(10f)
                .build();
    }

    public void addMarker(GoogleMap map) throws Exception
    {
        SfaDecimal latitude = this.latitude.call();
        SfaDecimal longitude = this.longitude.call();

        LatLng ll = null;
        // A zero in either coordinate counts as missing, so a point at 0 latitude or 0 longitude
        // is replaced by the area position.
        if (latitude == null || latitude.doubleValue() == 0 || longitude == null || longitude.doubleValue() == 0)
        {
            // Only the first area is considered; if it has no position, no later area is tried and
            // no marker is drawn.
            List<OrgUnit> areas = new ListOf<OrgUnit>(new AreasForCurrentUser());
            if (areas.size() > 0)
            {
                OrgUnit ou = areas.get(0);
                if (ou.hasPosition())
                    ll = new LatLng(ou.getLatitude(), ou.getLongitude());
            }
        }
        else
        {
            ll = new LatLng(latitude.doubleValue(), longitude.doubleValue());
        }

        // With no usable position the map is left unchanged and any earlier marker reference is
        // kept.
        if (ll != null){
            MarkerOptions opt = new MarkerOptions();
            opt.position(ll);
            opt.title(markerTitle);
            // The snippet is set to an empty string and the icon is taken from the drawable
            // resource given to the constructor.
            opt.snippet("");
            opt.icon(BitmapDescriptorFactory.fromResource(this.markerIcon));
            
            marker = map.addMarker(opt);
        }
    }
    
    /**
     * Uses the same resolution as addMarker, but appends the point to the caller's list instead of
     * drawing it.
     */
    public void addTracePoint(List<LatLng> points) throws Exception{
        SfaDecimal latitude = this.latitude.call();
        SfaDecimal longitude = this.longitude.call();

        LatLng ll = null;
        if (latitude == null || latitude.doubleValue() == 0 || longitude == null || longitude.doubleValue() == 0)
        {
            List<OrgUnit> areas = new ListOf<OrgUnit>(new AreasForCurrentUser());
            if (areas.size() > 0)
            {
                OrgUnit ou = areas.get(0);
                if (ou.hasPosition())
                    ll = new LatLng(ou.getLatitude(), ou.getLongitude());
            }
        }
        else
        {
            ll = new LatLng(latitude.doubleValue(), longitude.doubleValue());
        }
        
        if (ll != null){
            points.add(ll);
        }
    }

    /**
     * Returns how many points were added, 1 or 0, so a caller can check that a bounds builder got
     * at least one point before building it.
     */
    public int includeBounds(LatLngBounds.Builder bounds) throws Exception
    {
        SfaDecimal latitude = this.latitude.call();
        SfaDecimal longitude = this.longitude.call();
        if (latitude != null && latitude.doubleValue() != 0 && longitude != null && longitude.doubleValue() != 0)
        {
            bounds.include(new LatLng(latitude.doubleValue(), longitude.doubleValue()));
            return 1;
        }
        List<OrgUnit> areas = new ListOf<OrgUnit>(new AreasForCurrentUser());
        if (areas.size() > 0)
        {
            OrgUnit ou = areas.get(0);
            if (ou.hasPosition())
            {
                bounds.include(new LatLng(ou.getLatitude(), ou.getLongitude()));
                return 1;
            }
        }
        return 0;
    }
    
    /**
     * Does nothing until addMarker has created a marker; otherwise it pans the camera to the
     * marker and opens its info window.
     */
    public void selectMarker(GoogleMap map)
    {
        if(marker != null)
        {
            LatLng pos = marker.getPosition();
            map.animateCamera(CameraUpdateFactory.newLatLng(pos));
            marker.showInfoWindow();
        }
    }
    
    public Marker marker()
    {
        return marker;
    }
}
