/*
 * Shows a customer's location on a Google map, with buttons to navigate there or to pick a new
 * location. onCreate takes the customer id from a hosting ICustomerProvider activity or from the
 * item_id argument. Each use reloads the Customer from the DAO, so saved changes show up. The map
 * is a child SupportMapFragment tagged "map" whose camera starts on the customer's coordinates;
 * setUpMapIfNeeded requests it asynchronously and onMapReady stores it and adds a marker. onResume
 * replaces the map fragment every time, and a location returned by LocationSelectorActivity is
 * saved in onActivityResult.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.selectlocation.LocationSelectorActivity;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;

import java.util.Locale;
import java.util.UUID;

public class CustomerMapFragment extends FragmentBase implements View.OnClickListener, OnMapReadyCallback {

    public static final String ARG_CUSTOMER = "customer_object";
    /**
     * Stays null when the fragment has no arguments, or when neither the activity nor the
     * arguments supply an id.
     */
    private UUID _customerId;
    private GoogleMap _map;
    private ImageButton btnEditLocation;
    private ImageButton btnNavigate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the id is not read at all, even if the activity is an
        // ICustomerProvider.
        if (getArguments() == null) {
            return;
        }

        FragmentActivity activity = getActivity();
		 // An activity that provides a customer takes precedence over the item_id argument.
		 if(activity instanceof ICustomerProvider){
			ICustomerProvider cp = (ICustomerProvider) activity;
			_customerId = cp.getCustomer().getId();
        }else if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
			_customerId =  ((UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_map_fragment, container, false);

        btnNavigate = (ImageButton) rootView.findViewById(R.id.btnNavigate);
        btnEditLocation = (ImageButton) rootView.findViewById(R.id.btnEditLocation);

		Customer customer = getCustomer();
		// Navigation is disabled when the customer has no coordinates; nothing here enables it
		// again.
		if(customer.hasLocation()){
		    btnNavigate.setOnClickListener(this);
        } else{
            btnNavigate.setEnabled(false);
        }

        // Only editable customers get a click handler; with null, a tap does nothing.
        btnEditLocation.setOnClickListener(getCustomer().isEditable() ? this : null);
        ((TextView) rootView.findViewById(R.id.lblTitle)).setText(customer.getName());

        if (customer.hasLocation()) {
            // Camera centred on the customer at zoom 15 with a 30 degree tilt.
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(customer.getLatitude().doubleValue(), customer.getLongitude().doubleValue()));
            builder.zoom(15f);
            builder.tilt(30f);

            GoogleMapOptions mapOptions = new GoogleMapOptions();
            mapOptions.camera(builder.build());
            SupportMapFragment mapFragment = SupportMapFragment.newInstance(mapOptions);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // The "map" tag is how setUpMapIfNeeded and updateMap find this child fragment again.
            fragmentTransaction.replace(R.id.map, mapFragment, "map").commit();

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // setUpMapIfNeeded runs first, then updateMap swaps in a new map fragment and requests its
        // map.
        setUpMapIfNeeded();
        updateMap();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Runs after the view exists, so the map fragment committed in onCreateView can be looked
        // up if its transaction has already run.
        setUpMapIfNeeded();
    }

    private void setUpMapIfNeeded() {
    	Customer customer = getCustomer();
		if (null == customer) {
			return;
		}

    	if(customer.hasLocation()){
    	    //null until the map has been obtained
	        if (_map == null) {
	            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("map");
	            // If the fragment is not found yet, nothing is requested here; updateMap later
	            // runs pending transactions before calling back into this method.
	            if(mapFragment != null) mapFragment.getMapAsync(this);

	        }
    	}
    }

    @Override
    public void onClick(View v) {
    	Customer customer = getCustomer();

        if (v.getId() == btnEditLocation.getId()) {
            // Passes longitude before latitude, using null for missing values, with this fragment
            // as the caller so the result arrives in onActivityResult.
            LocationSelectorActivity.startLocationSelector(this, getString(R.string.customer_location) + " " + customer.getName(),
                    customer.getLongitude() == null ? null : customer.getLongitude().doubleValue(),
                       customer.getLatitude() == null ? null : customer.getLatitude().doubleValue());
        } else if (v.getId() == btnNavigate.getId() && customer.hasLocation()) {

            // Locale.ENGLISH keeps a dot as the decimal separator. For example, 50.0875 and
            // 14.4213 give "google.navigation:q=50.087500, 14.421300".
            Uri gmmIntentUri = Uri.parse(String.format(Locale.ENGLISH, "google.navigation:q=%.6f, %.6f",
            		customer.getLatitude().bigDecimalValue(), customer.getLongitude().bigDecimalValue()));

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
            // If no app handles the intent, startActivity throws; the button is then disabled and
            // a toast is shown.
            try {
                startActivity(mapIntent);
            } catch (Exception e) {
                btnNavigate.setEnabled(false);
                ScreenUtils.showToast(getActivity(), R.string.no_navigation_app_found);
            }
        }
    }

    private void updateMap() {
        Customer customer = getCustomer();
        if (null == customer) {
            return;
        }

        if (customer.hasLocation()) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(customer.getLatitude().doubleValue(), customer.getLongitude().doubleValue()));
            builder.zoom(15f);
            builder.tilt(30f);

            GoogleMapOptions mapOptions = new GoogleMapOptions();
            mapOptions.camera(builder.build());

            SupportMapFragment mapFragment = SupportMapFragment.newInstance(mapOptions);
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.map, mapFragment, "map").commit();

            // Runs the replace now so findFragmentByTag in setUpMapIfNeeded finds the new
            // fragment.
            getChildFragmentManager().executePendingTransactions();

            // The old GoogleMap belongs to the replaced fragment, so it is cleared to make
            // setUpMapIfNeeded request the new one.
            _map = null;
            setUpMapIfNeeded();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

        Customer customer = null;
    	// Any non-null result is taken as a picked location; requestCode and resultCode are not
    	// checked.
    	if(data != null){
            customer = getCustomer();
            customer.setLatitude(new SfaDecimal(LocationSelectorActivity.getLatitude(data).toString()));
            customer.setLongitude(new SfaDecimal(LocationSelectorActivity.getLongitude(data).toString()));
            customer.setLocationSource(LocationSelectorActivity.getLocationSource(data));

            // The saved customer is reloaded on the following onResume, which rebuilds the map at
            // the new position.
            SfaApp.getInstance().getDao(Customer.class).save(customer);
    	}
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        _map = googleMap;

        // A marker is placed at the customer's coordinates; the map is only requested when the
        // customer has a location.
        if (null != _map) {

            Customer customer = getCustomer();
            _map.addMarker(new MarkerOptions().position(
                    new LatLng(customer.getLatitude().doubleValue(), customer.getLongitude().doubleValue())));
        }

    }

    private Customer getCustomer(){
		// Loads a fresh entity on every call, using whatever the DAO returns for _customerId.
		return getDao(Customer.class).load(_customerId);
	}
}
