/*
 * Lists a SKU's presentations, documents, photos and attachments in one checkable
 * ProductPhotoAdapter, where the user can open an item or share the checked ones. The SKU comes
 * from the item id argument and is loaded from the DAO for both the title and the list. Checking
 * items toggles the send button. Pressing it gathers the Blob files behind the checked rows and
 * hands them to CheckedShareBlobs. The button field is set in onCreateView, before
 * onActivityCreated and the check listener use it.
 */
package cz.solmetro.sfa.ui.products;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.Sku;
import cz.solmetro.sfa.ui.CheckedShareBlobs;
import cz.solmetro.sfa.ui.ProductPhotoAdapter;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProductsPhotosFragment extends ListFragmentBase implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private UUID itemId;
    private ImageButton btnSendEmail;

    /**
     * Creates an empty argument bundle, so the caller must put the item id into it before the
     * fragment is created, or itemId stays null.
     */
    public static ProductsPhotosFragment newInstance() {
        Bundle args = new Bundle();
        ProductsPhotosFragment fragment = new ProductsPhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the method returns early and itemId stays null.
        if (args == null) {
            return;
        }

        if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            itemId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.products_photos_list_fragment, container, false);

        TextView title = view.findViewById(R.id.products_photos_title);
        title.setText(getSku().getName());

        btnSendEmail = view.findViewById(R.id.btnSendEmail);
        btnSendEmail.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Sku sku = getSku();

        List<Presentation> presentations = sku.getPresentations();

        List<Presentation> documents = sku.getDocuments();

        List<Blob> photos = sku.getPhotos();
        List<Blob> atachments = sku.getAtachments();

        ProductPhotoAdapter adapter = new ProductPhotoAdapter(getActivity(), presentations, documents, photos, atachments, true);
        // The fragment listens for check changes so the send button follows the selection.
        adapter.setOnCheckedChangeListener(this);
        setListAdapter(adapter);
        getListView().setDivider(null);

        updateSendButtonControl();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position) {
        super.onListItemClick(l, v, position);

        // The row's view type is used as an ordinal into ItemType, so the adapter's view types
        // must match the enum's order.
        ProductPhotoAdapter.ItemType type = ProductPhotoAdapter.ItemType.values()[getListAdapter().getItemViewType(position)];
        switch (type) {
            case PRESENTATION:
            case DOCUMENT: {
                // Presentations and documents open by their uid with the default call; attachments
                // and blobs pass an extra argument of 1.
                UUID presentationId = ((ProductPhotoAdapter)getListAdapter()).getItemUid(position);
                PresentationActivity.startPresentation(getActivity(), presentationId);
            } break;
            case ATTACHMENT:
            case BLOB: {
               UUID presentationId = ((ProductPhotoAdapter)getListAdapter()).getItemUid(position);
               PresentationActivity.startPresentation(getActivity(), presentationId, 1);
            } break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnSendEmail.getId()) {
            // The share starts with an empty recipient list.
            sendEmail(new ArrayList<>());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        updateSendButtonControl();
    }

    private void updateSendButtonControl() {
        ProductPhotoAdapter adapter = (ProductPhotoAdapter) getListView().getAdapter();
        // INVISIBLE rather than GONE keeps the button's space in the layout while nothing is
        // checked.
        btnSendEmail.setVisibility(adapter.getCheckedPositions().size() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void sendEmail(List<String> selectedRecipients) {
        ProductPhotoAdapter adapter = (ProductPhotoAdapter) getListView().getAdapter();
        List<Integer> checked = adapter.getCheckedPositions();

        List<Blob> attachments = new ArrayList<>();
        if (checked != null && checked.size() > 0) {
            try {
                // Each checked position is resolved by its view type. Blob and attachment rows add
                // their own Blob; presentation and document rows add the content blob of every
                // item in the presentation, so one checked presentation with three items adds
                // three files. An SQLException while reading items is printed and ends the loop,
                // and whatever was gathered up to then is still shared.
                for (Integer id : checked) {
                    int type = adapter.getItemViewType(id);
                    if (type == ProductPhotoAdapter.ItemType.BLOB.ordinal()) {
                        Blob p = (Blob) adapter.getItem(id);
                        attachments.add(p);
                    } else if (type == ProductPhotoAdapter.ItemType.PRESENTATION.ordinal() || type == ProductPhotoAdapter.ItemType.DOCUMENT.ordinal()) {
                        Presentation p = (Presentation)adapter.getItem(id);

                        for(PresentationItem pi: p.getItems()) {
                            attachments.add(pi.getContentBlob());
                        }
                    } else if (type == ProductPhotoAdapter.ItemType.ATTACHMENT.ordinal()) {
                        Blob doc = (Blob) adapter.getItem(id);
                        attachments.add(doc);
                    }
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }

        // The activity is passed as a supplier instead of a direct reference.
        CheckedShareBlobs cb = new CheckedShareBlobs(this::getActivity, selectedRecipients, attachments);
        cb.execute(null);
    }

    private Sku getSku() {
        return getDao(Sku.class).load(itemId);
    }
}
