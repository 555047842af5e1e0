/*
 * Shows the header of a secondary placement: its name, origin, validity dates, category, size,
 * location, comment, creator, photos, attachments and the active SKUs assigned to it. The
 * placement, customer, activity and display mode are all read from parent providers through
 * getParent. onActivityCreated wires the listeners and picks the SKU row layout, and onResume
 * fills the labels and rebuilds the SKU rows. When the placement's isPernament() is true, tapping
 * a validity date opens a date picker whose result is written back, saved and redisplayed. A
 * floating button opens the placement instance for the current activity, creating and saving it
 * first when none exists.
 */
package cz.solmetro.sfa.ui.secondaryplacement;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateAsBarListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoRowListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.Money;
import cz.solmetro.amber.ui.text.EmptyIfNull;
import cz.solmetro.amber.utils.TabletUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.CollectAttributeSetting;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.SecondaryPlacement;
import cz.solmetro.sfa.entities.SecondaryPlacementInstance;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSku;
import cz.solmetro.sfa.entities.SecondaryPlacementInstanceSkuCollection;
import cz.solmetro.sfa.entities.SecondaryPlacementSku;
import cz.solmetro.sfa.entities.SecondaryPlacementSkuCollection;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.entities.base.SkuBase;
import cz.solmetro.sfa.filters.SecondaryPlacementSkuFilter;
import cz.solmetro.sfa.ui.DetailActivity;
import cz.solmetro.sfa.ui.PhotoGridAdapter;
import cz.solmetro.sfa.ui.businessrequest.BusinessRequestDocumentAdapter;
import cz.solmetro.sfa.ui.listeners.IActivityProvider;
import cz.solmetro.sfa.ui.listeners.ICustomerProvider;
import cz.solmetro.sfa.ui.listeners.ISecondaryPlacementProvider;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;
import cz.solmetro.sfa.ui.products.ProductDetailDialog;
import cz.solmetro.sfa.ui.products.ProductNameListItemControl;
import cz.solmetro.sfa.ui.products.ProductsDetailFragmentProvider;
import cz.solmetro.sfa.ui.products.SkuListItemLayout;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself is the listener for both validity date dialogs and tells them apart by the
 * tag set on each dialog's DatePicker.
 */
public class SecondaryPlacementHeaderFragment extends FragmentBase implements DatePickerDialog.OnDateSetListener {	
    /**
     * Tag values put on the DatePicker when a dialog is opened; onDateSet compares the picker's
     * tag against them with equals to choose which date to change.
     */
    private static final String VALID_FROM = "SecondaryPlacementHeaderFragment.ValidFrom";
    private static final String VALID_TO = "SecondaryPlacementHeaderFragment.ValidTo";
    @IView private TextView lblName;
    @IView private TextView lblOrigin;
    @IView private TextView lblValidFrom;
    @IView private TextView lblValidTo;
    @IView private TextView lblCategory;
    @IView private TextView lblSize;
    @IView private TextView lblLocation;

    @IView private TextView lblComment;
    @IView private ViewGroup pnlComment;

    @IView private TextView lblCreatedBy;
    @IView private TextView lblCreatedDate;
    @IView private View pnlCategory;
    @IView private View pnlSize;
    @IView private View pnlLocation;

    /**
     * The instance grid shows photos gathered from all instances of this placement for the current
     * customer, while the main grid shows the placement's own photos.
     */
    @IView private GridView gridInstancePhotos;
    @IView private TextView emptyInstancePhotos;
    @IView private ViewGroup pnlInstancePhotos;
    @IView private ViewGroup pnlItems;

    @IView private GridView gridMainPhotos;
    @IView private TextView emptyMainPhotos;
    @IView private ViewGroup pnlMainPhotos;

    @IView private View pnlValidFrom;
    @IView private View pnlValidTo;

    @IView private ViewGroup pnlAttachments;
    @IView private ViewGroup pnlAttachmentSection;

    @IView private FloatingActionButton fab_check;
    @IView private View pnlFabSpace;

    /**
     * Set in onActivityCreated from the ISecondaryPlacementProvider parent. updateControls,
     * setListContents and onDateSet do nothing while it is null.
     */
    private SecondaryPlacement _secondaryPlacement;

    /**
     * Chosen in onActivityCreated from the SKU list layout setting. setListContents uses it only
     * to build row views, which are then added to pnlItems one by one.
     */
    private EnhancedListAdapter<Sku> _skuAdapter;

    /**
     * Takes no arguments, because every piece of data is read from parent providers once the
     * activity exists.
     */
    public static SecondaryPlacementHeaderFragment newInstance() {
        SecondaryPlacementHeaderFragment f = new SecondaryPlacementHeaderFragment();
        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This must run first, since every step below reads the placement.
        _secondaryPlacement = getSecondaryPlacementFromParent();

        // Only a placement where isPernament() is true gets bold, tappable validity dates; for any
        // other placement the dates are shown but cannot be changed here.
        if(_secondaryPlacement.isPernament()){
            lblValidFrom.setTypeface(Typeface.DEFAULT_BOLD);
            pnlValidFrom.setOnClickListener(v -> {

                // The dialog opens on the stored date, or on today when none is set. The month is
                // lowered by one because DatePickerDialog counts months from zero, so an SfaDate
                // in March (3) opens the picker on month 2.
                SfaDate valid_from = _secondaryPlacement.getValidFrom() == null ? SfaDate.getToday() : _secondaryPlacement.getValidFrom();
                DatePickerDialog date = new DatePickerDialog(v.getContext(), SecondaryPlacementHeaderFragment.this,
                        valid_from.getYear(), valid_from.getMonth() - 1, valid_from.getDay());
                date.setTitle(_secondaryPlacement.getName() + " - " + getString(R.string.valid_from));
                // The tag is the only thing onDateSet has to decide whether the picked date
                // becomes the start or the end of validity.
                date.getDatePicker().setTag(VALID_FROM);
                date.show();
            });


            lblValidTo.setTypeface(Typeface.DEFAULT_BOLD);
            pnlValidTo.setOnClickListener(v -> {
                SfaDate valid_to = _secondaryPlacement.getValidTo() == null ? SfaDate.getToday() : _secondaryPlacement.getValidTo();
                DatePickerDialog date = new DatePickerDialog(v.getContext(), SecondaryPlacementHeaderFragment.this,
                        valid_to.getYear(), valid_to.getMonth() - 1, valid_to.getDay());
                date.setTitle(_secondaryPlacement.getName() + " - " + getString(R.string.valid_to));
                date.getDatePicker().setTag(VALID_TO);
                date.show();
            });
        }


        // Three row layouts. NOSTATUS_NOPRICE shows the name, the code, and category with brand
        // under an action bar, with no price and no state bar. NOBRAND shows the name, the code
        // with the price per basic unit, and the category, next to a coloured state bar. Any other
        // value shows the name, the code with price, and category with brand, next to a state bar.
        // Each layout is wrapped in a preview that uses the SKU's primary photo.
        SkuListItemLayout sku_list_item_layout = OrgUnitSettings.getSkuListItemLayout();
        if(SkuListItemLayout.NOSTATUS_NOPRICE.equals(sku_list_item_layout)) {
            _skuAdapter = new SimpleAdapter<>(
                    new StandardListItemControl<>(this::requireContext,
                            new SkuPreviewListItemControl<>(this::requireContext,
                                    new DefaultActionBarPreparedListItemControl<>(
                                            new DetailsListItemControl<>(
                                                    new ProductNameListItemControl<>(SkuBase::getName),
                                                    new InfoTextListItemControl<>(SkuBase::getCode),
                                                    new InfoRowListItemControl<>(new EmptyIfNull<>(SkuBase::getCategory, (it) -> it.getCategory().getName()),
                                                            new EmptyIfNull<>(SkuBase::getBrand, (it) -> it.getBrand().getName()))
                                            )
                                    ), SkuBase::getPrimaryPhotoUid)));
        }
        else if(SkuListItemLayout.NOBRAND.equals(sku_list_item_layout)) {
            _skuAdapter = new SimpleAdapter<>(
                    new StandardListItemControl<>(this::requireContext,
                            new SkuPreviewListItemControl<>(this::requireContext,
                                    new EntityStateAsBarListItemControl<>(
                                            new DetailsListItemControl<>(
                                                    new ProductNameListItemControl<>(SkuBase::getName),
                                                    new InfoRowListItemControl<>(SkuBase::getCode, new Money<>(SkuBase::getPricePerBasicUnit)),
                                                    new InfoTextListItemControl<>(new EmptyIfNull<>(SkuBase::getCategory, (it) -> it.getCategory().getName()))
                                            ), (it) -> {
                                        // The bar colour comes from the category's colour string.
                                        // Any exception, such as one caused by a missing category
                                        // or an unparsable colour, falls back to a fixed grey.
                                        try {
                                            return Color.parseColor(it.getCategory().getColor());
                                        } catch (Exception e) {
                                            return Color.parseColor("#aaaaaa");
                                        }
                                    }
                                    ), SkuBase::getPrimaryPhotoUid)));
        }
        else {
            _skuAdapter = new SimpleAdapter<>(
                    new StandardListItemControl<>(this::requireContext,
                            new SkuPreviewListItemControl<>(this::requireContext,
                                    new EntityStateAsBarListItemControl<>(
                                            new DetailsListItemControl<>(
                                                    new ProductNameListItemControl<>(SkuBase::getName),
                                                    new InfoRowListItemControl<>(SkuBase::getCode, new Money<>(SkuBase::getPricePerBasicUnit)),
                                                    new InfoRowListItemControl<>(new EmptyIfNull<>(SkuBase::getCategory, (it) -> it.getCategory().getName()),
                                                            new EmptyIfNull<>(SkuBase::getBrand, (it) -> it.getBrand().getName()))
                                            ), (it) -> {
                                        try {
                                            return Color.parseColor(it.getCategory().getColor());
                                        } catch (Exception e) {
                                            return Color.parseColor("#aaaaaa");
                                        }
                                    }
                                    ), SkuBase::getPrimaryPhotoUid)));
        }

        // The main photo panel is hidden when the placement has no photos. The instance photo
        // panel is shown whenever collecting header photos is not DISIABLED, so it can appear with
        // only its empty text.
        pnlMainPhotos.setVisibility(_secondaryPlacement.getPhotos().size() > 0 ? View.VISIBLE : View.GONE);
        pnlInstancePhotos.setVisibility(_secondaryPlacement.getCollectHeaderPhoto() != CollectAttributeSetting.DISIABLED ? View.VISIBLE : View.GONE);

        // Tapping a photo looks up the Blob at that grid position in the current adapter and opens
        // the presentation screen for its id. The adapter is read at click time because
        // updateControls replaces it on every resume.
        gridMainPhotos.setOnItemClickListener((parent, view, position, id) -> {
            PhotoGridAdapter adapter = (PhotoGridAdapter) gridMainPhotos.getAdapter();
            Blob selectedPhotoItem = adapter.getItem(position);

            PresentationActivity.startPresentation(getActivity(), selectedPhotoItem.getId(), 1);
        });
        // While the grid's adapter has no items, the grid shows emptyMainPhotos in its place.
        gridMainPhotos.setEmptyView(emptyMainPhotos);

        gridInstancePhotos.setOnItemClickListener((parent, view, position, id) -> {
            PhotoGridAdapter adapter = (PhotoGridAdapter) gridInstancePhotos.getAdapter();
            Blob selectedPhotoItem = adapter.getItem(position);

            PresentationActivity.startPresentation(getActivity(), selectedPhotoItem.getId(), 1);
        });
        gridInstancePhotos.setEmptyView(emptyInstancePhotos);


        // Attachments are drawn as plain row views added to pnlAttachments, not as a scrolling
        // list. Existing children are removed first, so rows are not added twice if this code runs
        // again on the same views.
        List<Blob> attachments = _secondaryPlacement.getAttachments();
        pnlAttachmentSection.setVisibility(attachments.size() > 0 ? View.VISIBLE : View.GONE);
        pnlAttachments.removeAllViews();

        BusinessRequestDocumentAdapter documentAdapter = new BusinessRequestDocumentAdapter(getContext());
        documentAdapter.setItems(attachments);
        for(int i = 0; i < documentAdapter.getCount(); i++){
            View view = documentAdapter.getView(i, null, pnlAttachments);
            // The loop index is stored in the view's tag because i is not effectively final, so
            // the lambda cannot capture it. The click handler reads the tag back to find the Blob.
            view.setTag(i);
            view.setOnClickListener(v -> {
                int position = (int) v.getTag();
                Blob selectedPhotoItem = (Blob) documentAdapter.getItem(position);

                PresentationActivity.startPresentation(getActivity(), selectedPhotoItem.getId(), 1);
            });

            pnlAttachments.addView(view);
        }

        // Looks up this placement's instance in the current activity. When there is none, which is
        // always the case outside ACTIVITY mode, it creates one and saves it, then saves a SKU
        // collection built from the new instance and the placement's items. Only then does it open
        // the instance detail screen.
        fab_check.setOnClickListener((v) ->
                {

                    ActivitySfa activity = getParent(IActivityProvider.class, true).getActivitySfa();

                    SecondaryPlacementInstance spi = getCurrentSecondaryPlacementInstance();
                    if(spi == null){

                        spi = new SecondaryPlacementInstance(activity, _secondaryPlacement);
                        getDao(SecondaryPlacementInstance.class).save(spi);

                        SecondaryPlacementInstanceSkuCollection collection = new SecondaryPlacementInstanceSkuCollection(spi, _secondaryPlacement.getItems());
                        getDao(SecondaryPlacementInstanceSku.class).save(collection);
                    }
                    startActivity(new SecondaryPlacementInstanceDetailActivity.IntentBuilder()
                            .setContext(getContext())
                            .setActivitySfa(activity)
                            .setSecondaryPlacementInstance(spi)
                            .build());
                }
        );

        // The button shows only when getItemSecondaryPlacementInstanceVisibility allows it and the
        // placement is valid on the activity's realization date. The spacer panel follows the
        // button, so it is visible exactly when the button is.
        fab_check.setVisibility(
                getItemSecondaryPlacementInstanceVisibility() &&
                        _secondaryPlacement.isValid(getParent(IActivityProvider.class, true).getActivitySfa().getRealizationDate())  ? View.VISIBLE : View.GONE);
        pnlFabSpace.setVisibility(fab_check.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onResume() {
        // Labels and SKU rows are refreshed on every resume, so data changed while another screen
        // was on top, such as instance photos, is shown again.
        super.onResume();		
		
        updateControls();
        setListContents();
    }

    @Override
    protected int getLayoutResId() {
        // The layout must contain every view declared with @IView above.
        return R.layout.secondary_placement_detail;
    }

    /**
     * Reads the placement from a parent that implements ISecondaryPlacementProvider.
     */
    private SecondaryPlacement getSecondaryPlacementFromParent() {
        return getParent(ISecondaryPlacementProvider.class, true).getSecondaryPlacement();
    }

    /**
     * Called on each resume and after a date is picked. A missing validity date is shown as the
     * unlimited-date text. A missing category, size or location gives empty text and hides its
     * panel. The comment panel is hidden when the comment is empty. New photo adapters are built
     * on every call, so the grids always reflect the placement's current photos.
     */
    public void updateControls() {

        if (_secondaryPlacement != null) {
            lblName.setText(_secondaryPlacement.getName());
            lblOrigin.setText(_secondaryPlacement.getOrigin().getResourceId());


            lblValidFrom.setText(_secondaryPlacement.getValidFrom() != null ? _secondaryPlacement.getValidFrom().toStringFormatted() : getString(R.string.date_unlimited));
            lblValidTo.setText(_secondaryPlacement.getValidTo() != null ? _secondaryPlacement.getValidTo().toStringFormatted() : getString(R.string.date_unlimited));
            lblCategory.setText(_secondaryPlacement.getCategory() == null ? "" : _secondaryPlacement.getCategory().getName());
            lblSize.setText(_secondaryPlacement.getSize() == null ? "" : _secondaryPlacement.getSize().getName());
            lblLocation.setText(_secondaryPlacement.getLocation() != null ? _secondaryPlacement.getLocation().getName() : "");
            lblComment.setText(_secondaryPlacement.getComment());
            pnlComment.setVisibility(_secondaryPlacement.getComment().isEmpty() ? View.GONE : View.VISIBLE);
            // The creation time is formatted with SimpleDateFormat's default instance, so the
            // output follows the device locale.
            lblCreatedDate.setText(SimpleDateFormat.getInstance().format(_secondaryPlacement.getCreateDatetime()));
            lblCreatedBy.setText(_secondaryPlacement.getPlannedBy().getName());

            pnlCategory.setVisibility(_secondaryPlacement.getCategory() == null ? View.GONE : View.VISIBLE);
            pnlSize.setVisibility(_secondaryPlacement.getSize() == null ? View.GONE : View.VISIBLE);
            pnlLocation.setVisibility(_secondaryPlacement.getLocation() != null ? View.VISIBLE : View.GONE);

            PhotoGridAdapter photoAdapter = new PhotoGridAdapter(getActivity());
            photoAdapter.setItems(_secondaryPlacement.getPhotos());
            gridMainPhotos.setAdapter(photoAdapter);

            PhotoGridAdapter photoInstanceAdapter = new PhotoGridAdapter(getActivity());
            // The instance photos depend on the customer from the ICustomerProvider parent, so the
            // same placement can show different photos for different customers.
            photoInstanceAdapter.setItems(_secondaryPlacement.getPhotosFromAllInstances(getCustomerFromParent()));
            gridInstancePhotos.setAdapter(photoInstanceAdapter);
        }
    }

    /**
     * Collects the SKUs of every active SecondaryPlacementSku belonging to this placement, in the
     * collection's order. It then replaces the rows in pnlItems with one row view per SKU.
     */
    private void setListContents() {

        if (_secondaryPlacement != null) {
            SecondaryPlacementSkuFilter secondaryPlacementSkuFilter = new SecondaryPlacementSkuFilter();
            // The filter keeps only active links whose placement uid matches this placement.
            secondaryPlacementSkuFilter.state = EntityState.Active;
            secondaryPlacementSkuFilter.secondaryPlacementUid = _secondaryPlacement.getId();

            List<Sku> skuCollection = new ArrayList<>();
            SecondaryPlacementSkuCollection spsc = new SecondaryPlacementSkuCollection(secondaryPlacementSkuFilter);
            for(SecondaryPlacementSku sps : spsc){
                skuCollection.add(sps.getSku());
            }


            _skuAdapter.setItems(skuCollection);

            // Old rows are removed first, because this runs on every resume and would otherwise
            // add the same SKUs again.
            pnlItems.removeAllViews();
            for(int i = 0; i < _skuAdapter.getCount(); i++){
                View view = _skuAdapter.getView(i, null, pnlItems);
                // The position is kept in the tag for the same reason as with the attachment rows:
                // the loop index cannot be captured by the lambda.
                view.setTag(i);
                view.setOnClickListener(v -> {
                    int position = (int) v.getTag();
                    // On a tablet the product detail opens as a dialog over this screen. On a
                    // phone a DetailActivity is started with the SKU id under "id" and
                    // ProductsDetailFragmentProvider under "detail".
                    if (TabletUtils.isTablet(getActivity())) {
                        ProductDetailDialog detailDialog = ProductDetailDialog.newInstance(null, ((Sku) _skuAdapter.getItem(position)).getId());
                        detailDialog.show(getActivity().getSupportFragmentManager(), "detail");
                    } else {
                        Bundle b = new Bundle();
                        b.putSerializable("id", ((Sku) _skuAdapter.getItem(position)).getId());

                        b.putSerializable("detail", ProductsDetailFragmentProvider.class);

                        Intent intent = new Intent(getActivity(), DetailActivity.class);
                        intent.putExtras(b);

                        getActivity().startActivity(intent);
                    }
                });
                pnlItems.addView(view);
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based, SfaDate months start at 1
        SfaDate valid = new SfaDate(year, month + 1, day);
        if(_secondaryPlacement != null) {
            // When the tag matches neither key, no date changes, but the placement is still saved
            // and the labels refreshed.
            if(view.getTag().equals(VALID_FROM)) {
                _secondaryPlacement.setValidFrom(valid);
            }
            else if(view.getTag().equals(VALID_TO)) {
                _secondaryPlacement.setValidTo(valid);
            }

            // The placement is saved right away, so a picked date persists without any other
            // confirm step. updateControls then shows the new value.
            _secondaryPlacement.save();
            updateControls();
        }

    }

    /**
     * Reads the customer from a parent that implements ICustomerProvider. Only the instance photo
     * lookup uses it.
     */
    private Customer getCustomerFromParent() {
        return getParent(ICustomerProvider.class, true).getCustomer();
    }

    /**
     * In ACTIVITY mode this returns the first instance in the current activity whose placement
     * equals this one, or whatever first yields when nothing matches. In any other mode it returns
     * null, which makes the floating button create a new instance.
     */
    private SecondaryPlacementInstance getCurrentSecondaryPlacementInstance(){
        return getModeFromParent() == SecondaryPlacementDetailMode.ACTIVITY ?
                getParent(IActivityProvider.class, true).getActivitySfa().getSecondaryPlacementInstances()
                        .first((it) -> it.getSecondaryPlacement().equals(_secondaryPlacement)) :
                null;
    }

    /**
     * Reads the display mode from a parent that implements SecondaryPlacementDetailModeProvider.
     * The button's visibility and the instance lookup both depend on it.
     */
    private SecondaryPlacementDetailMode getModeFromParent(){
        return getParent(SecondaryPlacementDetailModeProvider.class, true).mode();
    }

    /**
     * False outside ACTIVITY mode and whenever the activity's realization is read-only. Otherwise
     * it is true when the placement can be checked in this activity, or when the chosen placement
     * allows staying visible after the check is done. For a placement where isPernament() is true
     * and the activity has a template, that flag is read from the template instead of the
     * placement.
     */
    private boolean getItemSecondaryPlacementInstanceVisibility(){
        boolean visibility = false;
        ActivitySfa activity = getParent(IActivityProvider.class, true).getActivitySfa();
        if(getModeFromParent() == SecondaryPlacementDetailMode.ACTIVITY) {

            SecondaryPlacement template = activity.getSecondaryPlacementTemplate();

            SecondaryPlacement sp = _secondaryPlacement.isPernament() && template != null ? template : _secondaryPlacement;

            visibility = activity.isReadOnlyRealization() ?
                    false :
                    _secondaryPlacement.canBeChecked(activity) || sp.getIsVisibleInActivityIfCheckDone();
        }
        return visibility;



    }
}
