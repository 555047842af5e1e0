/*
 * Lets the user pick a map point and returns it to the caller as an activity result. The launch
 * intent carries a title and, optionally, a previous position, which onFindViews reads before
 * requesting the map. Once onMapReady stores the map, setUpMapIfNeeded wires the camera, the
 * listeners and one shared info window, and draws the previous position in red. A tap near the
 * device's last fix drops an "acquired location" marker at that fix; a tap elsewhere drops a
 * manual marker. The selected marker is drawn green, and its info window button returns its
 * coordinates.
 */
package cz.solmetro.amber.ui.selectlocation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.solmetro.amber.R;
import cz.solmetro.amber.entities.LocationSourceType;
import cz.solmetro.amber.ui.OnInfoWindowElemTouchListener;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;

public class LocationSelectorActivity extends FragmentActivityBase implements
        OnMapReadyCallback {

    /**
     * These keys serve both the launch intent and the result intent; latitude and longitude are
     * read back by the static getters.
     */
    public static final String EXTRA_LATITUDE = "cz.solmetro.amber.LocationSelectorActivity.latitude";
    public static final String EXTRA_LONGITUDE = "cz.solmetro.amber.LocationSelectorActivity.longitude";
    public static final String EXTRA_DESCRIPTION = "cz.solmetro.amber.LocationSelectorActivity.description";
    public static final String EXTRA_TYPE = "cz.solmetro.amber.LocationSelectorActivity.type";
    public static final String EXTRA_ACCURACY = "cz.solmetro.amber.LocationSelectorActivity.accuracy";

    private GoogleMap _map;

    /**
     * Previous position passed in by the caller, or null when the intent had no coordinates.
     */
    private LatLng _oldSourcePosition = null;

    private ViewGroup infoWindow;
    private TextView infoTitle;
    private TextView infoSnippet;
    private ImageButton infoButton;
    private OnInfoWindowElemTouchListener infoButtonListener;

    MapWrapperLayout _mapWrapperLayout;

    /**
     * Manual and location markers are created on taps, and _currentMarker shows the previous
     * position. _selectedMarker refers to whichever of them is drawn green.
     */
    MarkerInfo _manualMarker;
    MarkerInfo _locationMarker;
    MarkerInfo _currentMarker;
    MarkerInfo _selectedMarker;
    /**
     * Last fix from the my-location listener; it stays null until the first fix, and while null
     * every tap makes a manual marker.
     */
    private Location _currentLocation = null;

    /**
     * Set once the camera has been centered, either on the previous position or on the first fix,
     * so later fixes do not move the camera.
     */
    private boolean _initialLocationDisplayed = false;


    /**
     * Launches with request code 0, so the result reaches the fragment's onActivityResult.
     * Longitude comes before latitude in this parameter list.
     */
    public static void startLocationSelector(Fragment fragment,
                                             String sourceDescription, Double longitude, Double latitude) {
        fragment.startActivityForResult(
                createStartIntent(fragment.getActivity(), sourceDescription,
                        longitude, latitude), 0);
    }

    /**
     * Returns a boxed Double so that an absent extra (null) can be told apart from a real 0.0
     * coordinate.
     */
    public static Double getLatitude(Intent intent) {
        if (intent.hasExtra(EXTRA_LATITUDE)) {
            return intent.getDoubleExtra(EXTRA_LATITUDE, 0);
        }
        return null;

    }

    public static Double getLongitude(Intent intent) {
        if (intent.hasExtra(EXTRA_LONGITUDE)) {
            return intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
        }
        return null;
    }

    /**
     * onMarkerConfirmed writes MarkerType names. "LOCATION" maps to GPS, while "MANUAL" and any
     * other string except "SEARCH" fall to MANUAL. An absent extra gives UNKNOWN.
     */
    public static LocationSourceType getLocationSource(Intent intent) {
        if (intent.hasExtra(EXTRA_TYPE)) {
            String loType = intent.getStringExtra(EXTRA_TYPE);

            if (loType.equals("SEARCH")) {
                return LocationSourceType.GEOCODING;
            } else if (loType.equals("LOCATION")) {
                return LocationSourceType.GPS;
            } else {
                return LocationSourceType.MANUAL;
            }
        }
        return LocationSourceType.UNKNOWN;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.location_selector_activity;
    }

    @Override
    protected void onFindViews() {
        super.onFindViews();

        _mapWrapperLayout = (MapWrapperLayout) this.findViewById(R.id.map_wrap);

        Intent intent = getIntent();

        // The caller's description becomes the screen title.
        setTitle(intent.getStringExtra(EXTRA_DESCRIPTION));

        // Only longitude is checked, because createStartIntent writes both coordinates or neither.
        if (intent.hasExtra(EXTRA_LONGITUDE)) {
            double lng = intent.getDoubleExtra(EXTRA_LONGITUDE, 0);
            double lat = intent.getDoubleExtra(EXTRA_LATITUDE, 0);
            _oldSourcePosition = new LatLng(lat, lng);
        }
        // On this first call _map is still null, so this only starts the asynchronous map request.
        setUpMapIfNeeded();
    }

    /**
     * Does nothing until the map is ready and a previous position was passed in.
     */
    private void showOldSourcePosition() {
        if (_map == null) {
            return;
        }
        if (_oldSourcePosition == null) {
            return;
        }

        _currentMarker = new MarkerInfo();
        _currentMarker.type = MarkerInfo.MarkerType.ORIGINAL;
        _currentMarker.description = "";
        _currentMarker.accuracy = 0;

        MarkerOptions mo = new MarkerOptions();
        mo.position(_oldSourcePosition);
        mo.draggable(false);
        mo.title(getString(R.string.current_location));
        // The empty snippet hides the info window button, so this marker can be inspected but
        // never confirmed.
        mo.snippet("");
        mo.icon(BitmapDescriptorFactory
                .defaultMarker(BitmapDescriptorFactory.HUE_RED));

        _currentMarker.marker = _map.addMarker(mo);
    }

    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the
        // map.
        if (_map == null) {
            // Request the map from the MapFragment; onMapReady calls back here.
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);

        } else {
            // Without location permission the my-location layer stays off, no fixes arrive, and
            // every tap falls through to a manual marker.
            if (PermissionUtils.checkLocatonPermission(this)) {
                _map.setMyLocationEnabled(true);
            }

            // Zoom 15 centers on the previous position. When there is none, the flag stays false
            // so that handleLocationChange centers on the first fix.
            if (this._oldSourcePosition != null) {
                _map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        this._oldSourcePosition, 15));
                _initialLocationDisplayed = true;
            } else {
                _initialLocationDisplayed = false;
            }
            _map.setOnMyLocationChangeListener(location -> handleLocationChange(location));

            _map.setOnMapClickListener(position -> showOrMoveManualMarker(position));

            // Returning true consumes the click, so the map's default reaction is skipped;
            // handleMarkerClick opens the info window itself.
            _map.setOnMarkerClickListener(marker -> {
                handleMarkerClick(marker);
                return true;
            });

            // MapWrapperLayout initialization
            // 39 - default marker height
            // 20 - offset between the default InfoWindow bottom edge and
            // it's content bottom edge
            _mapWrapperLayout.init(_map, ScreenUtils.dpToPixels(this, 39 + 20));
            // We want to reuse the info window for all the markers,
            // so let's create only one class member instance
            this.infoWindow = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.map_info_window_core, _mapWrapperLayout, false);
            this.infoTitle = (TextView) infoWindow.findViewById(R.id.title);
            this.infoSnippet = (TextView) infoWindow.findViewById(R.id.snippet);
            this.infoButton = (ImageButton) infoWindow
                    .findViewById(R.id.button);

            // Setting custom OnTouchListener which deals with the pressed
            // state
            // so it shows up
            this.infoButtonListener = new OnInfoWindowElemTouchListener(
                    infoButton, this.getDrawable(R.drawable.btn_default_normal),
                    this.getDrawable(R.drawable.btn_default_pressed)) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    onMarkerConfirmed(marker);
                }
            };
            this.infoButton.setOnTouchListener(this.infoButtonListener);

            // Because getInfoWindow returns null, the map keeps its default frame and uses
            // getInfoContents for the inside. That one inflated view is refilled for each marker.
            _map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Setting up the infoWindow with current's marker info
                    infoTitle.setText(marker.getTitle());
                    infoSnippet.setText(marker.getSnippet());
                    infoButtonListener.setMarker(marker);

                    // The button shows only for a non-empty snippet. Manual and location markers
                    // always have one, and the previous-position marker has "".
                    infoButton
                            .setVisibility(marker.getSnippet() != null
                                    && marker.getSnippet().length() != 0 ? View.VISIBLE
                                    : View.GONE);

                    // We must call this to set the current marker and
                    // infoWindow references
                    // to the MapWrapperLayout
                    _mapWrapperLayout.setMarkerWithInfoWindow(marker,
                            infoWindow);
                    return infoWindow;
                }
            });

            showOldSourcePosition();

        }
    }

    /**
     * Only manual or location markers produce data. For any other marker the activity finishes
     * without setResult, and the caller receives RESULT_CANCELED with no data.
     */
    protected void onMarkerConfirmed(Marker marker) {
        MarkerInfo mi = null;
        if (_manualMarker != null && marker.equals(_manualMarker.marker)) {
            mi = _manualMarker;
        } else if (_locationMarker != null
                && marker.equals(_locationMarker.marker)) {
            mi = _locationMarker;
        }

        if (mi != null) {
            Intent data = new Intent();

            data.putExtra(EXTRA_LATITUDE, mi.marker.getPosition().latitude);
            data.putExtra(EXTRA_LONGITUDE, mi.marker.getPosition().longitude);
            // The enum name, such as "MANUAL" or "LOCATION", is what getLocationSource later
            // parses.
            data.putExtra(EXTRA_TYPE, mi.type.name());
            data.putExtra(EXTRA_ACCURACY, mi.accuracy);

            setResult(RESULT_OK, data);
        }

        this.finish();
    }

    /**
     * Every fix updates _currentLocation, but only the first one moves the camera, and only when
     * there was no previous position.
     */
    protected void handleLocationChange(Location location) {
        _currentLocation = location;
        if (!_initialLocationDisplayed) {
            _map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    location.getLatitude(), location.getLongitude()), 15));
            _initialLocationDisplayed = true;
        }
     }

    protected void handleMarkerClick(Marker marker) {
        MarkerInfo mi = null;
        if (_manualMarker != null && marker.equals(_manualMarker.marker)) {
            mi = _manualMarker;
        } else if (_locationMarker != null
                && marker.equals(_locationMarker.marker)) {
            mi = _locationMarker;
        } else if (_currentMarker != null
                && marker.equals(_currentMarker.marker)) {
            mi = _currentMarker;
            // Selecting the previous-position marker discards any manual marker.
            hideManualMarker();
        }

        if (mi != null) {
            selectMarker(mi);
            mi.marker.showInfoWindow();
        }
    }

    /**
     * Each tap leaves at most one of the manual and location markers: the first branch hides the
     * manual marker, and the second removes the location marker.
     */
    protected void showOrMoveManualMarker(LatLng position) {

        // A true result also means _currentLocation is non-null, so the null checks below always
        // take the fix's values.
        if (this.checkCurrentLocationRange(position)) {
            hideManualMarker();
            LatLng fix = new LatLng(_currentLocation.getLatitude(), _currentLocation.getLongitude());

            if (_locationMarker == null) {

                _locationMarker = new MarkerInfo();
                _locationMarker.type = MarkerInfo.MarkerType.LOCATION;
                _locationMarker.description = "";

                // Accuracy and snippet are set only when the marker is created; a later snap only
                // moves it, and the old accuracy stays. For example, an accuracy of 12.5 gives the
                // snippet "+/- 12.5 m".
                _locationMarker.accuracy = _currentLocation != null ? _currentLocation.getAccuracy() : 0;

                String accuracyString = _currentLocation == null ? "?" : "+/- " + _currentLocation.getAccuracy() + " m";

                MarkerOptions mo = new MarkerOptions();
                mo.position(fix);
                mo.draggable(false);
                mo.title(getString(R.string.acquired_location));
                mo.snippet(accuracyString);
                mo.icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

                _locationMarker.marker = _map.addMarker(mo);
            } else {
                _locationMarker.marker.setPosition(fix);
            }
            selectMarker(_locationMarker);
            _locationMarker.marker.showInfoWindow();
        } else {
            if (_locationMarker != null) {
                _locationMarker.marker.remove();
                _locationMarker = null;
            }
            if (_manualMarker == null) {

                _manualMarker = new MarkerInfo();
                _manualMarker.type = MarkerInfo.MarkerType.MANUAL;
                _manualMarker.description = "";
                _manualMarker.accuracy = 0;

                MarkerOptions mo = new MarkerOptions();
                mo.position(position);
                mo.draggable(false);
                mo.title(getString(R.string.manual_location));
                mo.snippet(getString(R.string.manual_location_snippet));
                mo.icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

                _manualMarker.marker = _map.addMarker(mo);
            } else {
                _manualMarker.marker.setPosition(position);
            }
            selectMarker(_manualMarker);
            _manualMarker.marker.showInfoWindow();
        }
    }

    /**
     * Measures in screen space: the larger of the x and y pixel gaps, converted to dp, must be
     * under 24. This forms a square about 48 dp wide around the fix. For example, gaps of 30 px
     * and 50 px on a screen where pxToDp halves values give 25 dp, so the tap makes a manual
     * marker.
     */
    private boolean checkCurrentLocationRange(LatLng position) {

        if (_currentLocation == null) {
            return false;
        }

        int precision = 24;
        Projection p = _map.getProjection();

        Point pos = p.toScreenLocation(position);

        Point cur = p.toScreenLocation(new LatLng(_currentLocation.getLatitude(), _currentLocation.getLongitude()));

        int dX = Math.abs(pos.x - cur.x);
        int dY = Math.abs(pos.y - cur.y);

        if (ScreenUtils.pxToDp(Math.max(dX, dY), this) < precision) {
            return true;
        }
        return false;
    }

    /**
     * Clears the selection when it was the manual marker, so that selectMarker never tries to
     * remove it a second time.
     */
    protected void hideManualMarker() {
        if (_manualMarker != null) {
            _manualMarker.marker.remove();
            if (_selectedMarker != null
                    && _selectedMarker.type == MarkerInfo.MarkerType.MANUAL) {
                _selectedMarker = null;
            }
            _manualMarker = null;
        }
    }

    /**
     * A marker is recolored by removing it and adding a copy with the same position, title,
     * snippet and draggable flag but a new hue. The copy replaces the Marker held in the
     * MarkerInfo.
     */
    private void selectMarker(MarkerInfo marker) {
        if (_selectedMarker != null) {

            // DO not reselect
            if (_selectedMarker.equals(marker)) {
                return;
            }

            // A previously selected manual or location marker is deleted outright and its field
            // nulled, rather than recolored. Clicking the previous-position marker therefore drops
            // a selected location marker too.
            _selectedMarker.marker.remove();
            if (_selectedMarker.type == MarkerInfo.MarkerType.MANUAL) {
                _manualMarker = null;
            } else if (_selectedMarker.type == MarkerInfo.MarkerType.LOCATION) {
                _locationMarker = null;
            } else {
                // Any other type, here the previous-position marker, is redrawn red when it is
                // ORIGINAL and azure otherwise.
                MarkerOptions mo = new MarkerOptions();
                mo.position(_selectedMarker.marker.getPosition());
                mo.draggable(_selectedMarker.marker.isDraggable());
                mo.title(_selectedMarker.marker.getTitle());
                mo.snippet(_selectedMarker.marker.getSnippet());
                mo.icon(BitmapDescriptorFactory
                        .defaultMarker((_selectedMarker.type == MarkerInfo.MarkerType.ORIGINAL ? BitmapDescriptorFactory.HUE_RED
                                : BitmapDescriptorFactory.HUE_AZURE)));

                _selectedMarker.marker = _map.addMarker(mo);

            }
        }

        _selectedMarker = marker;

        if (_selectedMarker != null) {
            marker.marker.remove();
            MarkerOptions mo = new MarkerOptions();
            mo.position(marker.marker.getPosition());
            mo.draggable(marker.marker.isDraggable());
            mo.title(marker.marker.getTitle());
            mo.snippet(marker.marker.getSnippet());
            mo.icon(BitmapDescriptorFactory
                    .defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

            _selectedMarker.marker = _map.addMarker(mo);
        }
    }

    /**
     * Coordinates are added only when both are non-null, which is what onFindViews relies on.
     */
    private static Intent createStartIntent(Activity caller,
                                            String location, Double longitude, Double latitude) {
        Intent intent = new Intent(caller, LocationSelectorActivity.class);
        intent.putExtra(EXTRA_DESCRIPTION, location);
        if (longitude != null && latitude != null) {
            intent.putExtra(EXTRA_LATITUDE, latitude);
            intent.putExtra(EXTRA_LONGITUDE, longitude);
        }
        return intent;
    }

    /**
     * With _map now set, setUpMapIfNeeded takes its configuration branch instead of requesting the
     * map again.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        _map = map;
        setUpMapIfNeeded();

    }
}
