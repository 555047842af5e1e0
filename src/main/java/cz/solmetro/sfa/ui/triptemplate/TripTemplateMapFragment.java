/*
 * Shows a trip template's customers as map markers on a screen titled with the template's name.
 * control nests a TitledControl and the private TripTemplateMap inside an OutfitControl, and each
 * of them finds the template from the item id in the fragment arguments. TripTemplateMap inflates
 * its layout once, attaches a SupportMapFragment, and when the map is ready adds a marker for each
 * customer with a location, fits the camera to them and installs an info window adapter. The
 * markers map ties each placed Marker to its TripTemplateItem, and both the map callback and the
 * info window controls read it.
 */
package cz.solmetro.sfa.ui.triptemplate;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.OrgUnit;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.ui.base.controls.list.DefaultListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.text.NullReplacement;
import cz.solmetro.amber.utils.PermissionUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.data.TripTemplateProxy;
import cz.solmetro.sfa.entities.ChestMapMarkerHue;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.DefaultMapMarkerHue;
import cz.solmetro.sfa.entities.MapMarkerHue;
import cz.solmetro.sfa.entities.TripTemplateItem;
import cz.solmetro.sfa.ui.MapWrapperLayout;
import cz.solmetro.sfa.ui.OutfitControl;
import cz.solmetro.sfa.ui.TitledControl;
import cz.solmetro.sfa.ui.formatters.CustomerAddressFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class TripTemplateMapFragment extends FragmentBase {

  @Override
  protected Control control() throws Exception {

    // Both lookups scan the whole template list for the first id equal to the argument id and
    // throw when none matches, so a stale id fails the title and the map alike.
    return new OutfitControl(() -> Objects.requireNonNull(getContext()), new TitledControl(() -> Objects.requireNonNull(getContext()), () -> {
      UUID id = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
      for (TripTemplateProxy template : TripTemplateProxy.getTripTemplates()) {
        if (template.GetFirstId().equals(id)) {
          return template.getName();
        }
      }
      throw new Exception("Cannot find TripTemplateProxy");
    }, new TripTemplateMap(() -> Objects.requireNonNull(getContext()), () -> getChildFragmentManager(), () -> {
      UUID id = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
      for (TripTemplateProxy template : TripTemplateProxy.getTripTemplates()) {
        if (template.GetFirstId().equals(id)) {
          return template;
        }
      }
      throw new Exception("Cannot find TripTemplateProxy");
    }, new ChestMapMarkerHue((Chest) getActivity().getApplication(), new DefaultMapMarkerHue()))));
  }

  private static class TripTemplateMap implements Control {
    /**
     * Built once in the map-ready callback and reused for every marker's info contents.
     */
    private ViewGroup infoWindow;
    private final ListItemControl<Marker> infoWindowControl;
    private Value<View> view = null;
    private final MapMarkerHue mapMarkerHue;
    /**
     * Filled in the map-ready callback; every info window lambda looks its marker up here.
     */
    private final Map<Marker, TripTemplateItem> markers;

    private TripTemplateMap(Value<Context> context, Value<FragmentManager> fragmentManager, Value<TripTemplateProxy> template, MapMarkerHue mapMarkerHue) {
      this.mapMarkerHue = mapMarkerHue;
      markers = new HashMap<>();

      // Info window content: the title is the customer name, with the tenant name in brackets when
      // is_multitenant is true; the info row is the formatted address plus the scenario name, or a
      // no-scenario text when the scenario id is null; the info text is the contact, phone label
      // and phone. The icon is the scenario's icon blob decoded to a bitmap when there is one,
      // otherwise a business-person drawable, and the colour is blue01.
      infoWindowControl = new DefaultListItemControl<>(new EntityStateListItemControl(new DetailsListItemControl(new MainTextListItemControl(marker -> markers.get(marker).getCustomer().getName()
          + (SfaApp.getInstance().getResources().getBoolean(R.bool.is_multitenant)
              ? " (" + markers.get(marker).getCustomer().getTenant().getName() + ")"
              : "")), new InfoRowListItemControl(marker -> new CustomerAddressFormatter().format(context.value(), markers.get(marker).getCustomer()), new NullReplacement<>(marker -> markers.get(marker).getActivityAssigningScenarioId(), marker -> markers.get(marker).getActivityAssigningScenario().getName(), marker -> context.value().getString(R.string.select_trip_template_scenario_no_scenario))),
          new InfoTextListItemControl(marker -> markers.get(marker).getCustomer().getContactName() + " " + context.value().getString(R.string.phone_short_label) + " " + markers.get(marker).getCustomer().getPhone())),
          marker -> markers.get(marker).getActivityAssigningScenarioId() != null && markers.get(marker).getActivityAssigningScenario().getIcon() != null
              ? new BitmapDrawable(context.value().getResources(), BitmapFactory.decodeStream(new BlobArticle(() -> Application.getInstance(), (Value<Blob>) () -> markers.get(marker).getActivityAssigningScenario().getIcon()).get()))
              : ContextCompat.getDrawable(context.value(), R.drawable.ic_businessperson),
          marker -> ContextCompat.getColor(context.value(), R.color.blue01)));

      // Cached creates the layout and the map fragment only on the first view() call; later calls
      // get the same view.
      view = new Cached<>(() -> {
        OrgUnit ou = template.value().getArea();
        // The camera starts centred on the template's area at zoom 10; a missing latitude becomes
        // 50 and a missing longitude becomes 14.
        final SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().camera(new CameraPosition.Builder().target(new LatLng(ou.getLatitude() == null ? 50 : ou.getLatitude(), ou.getLongitude() == null ? 14 : ou.getLongitude())).zoom(10).build()));

        // Runs once the map is ready; the whole body is wrapped so that any failure is logged and
        // shown as a toast rather than thrown.
        mapFragment.getMapAsync(googleMap -> {
          try {
            // The my-location layer is turned on only when location permission is granted.
            if (PermissionUtils.checkLocatonPermission(context.value())) {
              googleMap.setMyLocationEnabled(true);
            }

            List<TripTemplateItem> items = template.value().getItems();

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            int visiblePointsCount = 0;
            Customer c;
            LatLng latLng;

            for (TripTemplateItem item : items) {
              c = item.getCustomer();
              // Customers without a location get no marker and add nothing to the bounds or the
              // count.
              if (c.hasLocation()) {
                latLng = new LatLng(c.getLatitude().doubleValue(), c.getLongitude().doubleValue());
                MarkerOptions markerOptions = new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.defaultMarker(mapMarkerHue.hue(c.getId())));
                markers.put(googleMap.addMarker(markerOptions), item);
                builder.include(latLng);
                visiblePointsCount++;
              }
              // When my-location is on and a fix exists, the device position joins the bounds, so
              // the camera frames the device together with the customers.
              if (googleMap.isMyLocationEnabled()) {
                Location loc = googleMap.getMyLocation();
                if (loc != null) {
                  builder.include(new LatLng(loc.getLatitude(), loc.getLongitude()));
                  visiblePointsCount++;
                }
              }
            }

            // LatLngBounds.Builder.build throws when no point was included, so with zero points
            // the camera stays at the area start position; 50 is the edge padding in pixels.
            if (visiblePointsCount > 0) {
              googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            }

            MapWrapperLayout mapWrapperLayout = view.value().findViewById(R.id.mapwrap);
            // Hands the map to the wrapper layout together with a 59 dp value converted to pixels.
            mapWrapperLayout.init(googleMap, ScreenUtils.dpToPixels(context.value(), 59));

            try {
              // The window is 340 dp wide and wraps its height; if building it fails, the error is
              // logged and shown as a toast.
              infoWindow = new FrameLayout(context.value());
              infoWindow.addView(
                  infoWindowControl.view(infoWindow),
                  new FrameLayout.LayoutParams(ScreenUtils.dpToPixels(context.value(), 340), ViewGroup.LayoutParams.WRAP_CONTENT));
            } catch (Exception loggedEx) {
              LogMessage.logException(loggedEx);
              ScreenUtils.showToast(context.value(), R.string.unknown_error);
            }

            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
              @Override
              public View getInfoWindow(Marker marker) {
                // Returning null here keeps the map's default info window frame, and
                // getInfoContents supplies only the inner content.
                return null;
              }

              @Override
              public View getInfoContents(Marker marker) {
                try {
                  // Rebinds the single shared info window to the tapped marker, passing 0 as the
                  // list position.
                  infoWindowControl.update(infoWindow, marker, 0);

                  MapWrapperLayout mapWrapperLayout = view.value().findViewById(R.id.mapwrap);
                  mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);

                  return infoWindow;
                } catch (Exception loggedEx) {
                  LogMessage.logException(loggedEx);
                  try {
                    ScreenUtils.showToast(context.value(), R.string.unknown_error);
                  } catch (Exception ex) {
                    LogMessage.logException(loggedEx);
                  }
                  // Returning null makes the map fall back to its default info content.
                  return null;
                }
              }
            });
          } catch (Exception loggedEx) {
            try {
              LogMessage.logException(loggedEx);
              ScreenUtils.showToast(context.value(), R.string.unknown_error);
            } catch (Exception ex) {
              ;
            }
          }
        });

        // Inflated with no parent; the fragment below is added into its map container.
        final ViewGroup view = (ViewGroup) LayoutInflater.from(context.value()).inflate(R.layout.trip_template_map_view, null);

        // Adds the map fragment to the container with id map through the child fragment manager;
        // commit schedules the transaction instead of running it at once.
        fragmentManager.value().beginTransaction().add(R.id.map, mapFragment).commit();


        return view;
      });
    }

    /**
     * init, update and clear do nothing; all the work happens in the cached view supplier and the
     * map callback.
     */
    @Override
    public void init() throws Exception {

    }

    @Override
    public void update() throws Exception {

    }

    @Override
    public View view() throws Exception {
      return view.value();
    }

    @Override
    public void clear() throws Exception {

    }

  }
}
