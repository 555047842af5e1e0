/*
 * Builds the flat row list for the customer photos screen on a loader worker thread. Five groups
 * come in fixed order: customer photos, attachments, documents, presentations and activity photos.
 * Each group is preceded by a HEADER row whose text is a string resource, and the header is added
 * only when the group is non-empty. The three blob groups are queried by filter restricted to the
 * Active state, while documents and presentations come from the Customer entity.
 */
package cz.solmetro.sfa.ui.customer;

import android.content.Context;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.ResultLoaderBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.Customer;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.filters.ActivityPhotoFilter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class CustomerPhotosLoader extends ResultLoaderBase<List<CustomerPhotosAdapter.Item>> {
    /**
     * Fixed at construction; the fragment passes the id it resolved in onCreate.
     */
    private final UUID customerId;

    public CustomerPhotosLoader(Context context, UUID customerId) {
        super(context);
        // Blob is the only class passed here; Customer and Presentation are not.
        setObservedClasses(Blob.class);
        this.customerId = customerId;
    }

    /* Runs on a worker thread */
    @Override
    protected List<CustomerPhotosAdapter.Item> loadInBackgroundSafe() throws SQLException {
        List<CustomerPhotosAdapter.Item> items = new ArrayList<CustomerPhotosAdapter.Item>();
        // The loaded customer is used only for documents and presentations; the blob queries use
        // the id directly.
        Customer cust = SfaApp.getInstance().getDao(Customer.class).load(customerId);
        List<Blob> photos = getPhotos();
        // Example: 2 photos and no attachments yield header, photo, photo, with no attachments
        // header.
        if(photos.size() > 0) {
            //photos header
            CustomerPhotosAdapter.Item headerItem = new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.HEADER, getContext().getString(R.string.photos));
            items.add(headerItem);
        }
        for (Blob p : photos) {
            items.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.PHOTO, p));
        }
        List<Blob> atachments = getAtachments();
        if (atachments.size() > 0) {
            //attachments header
            CustomerPhotosAdapter.Item headerItem = new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.HEADER, getContext().getString(R.string.custom_documents));
            items.add(headerItem);
        }
        for (Blob p : atachments) {
            items.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.ATTACHMENT, p));
        }
        // Documents get today's date as first argument, while presentations below get null for
        // both arguments.
        List<Presentation> documents = cust.getDocuments(SfaDate.getToday(), null);
        if(documents.size() > 0) {
            //documents header
            CustomerPhotosAdapter.Item headerItem = new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.HEADER, getContext().getString(R.string.documents));
            items.add(headerItem);
        }
        for (Presentation p : documents) {
            items.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.DOCUMENTS, p));
        }
        List<Presentation> presentations = cust.getPresentations(null, null);
        if(presentations.size() > 0) {
            //presentation header
            CustomerPhotosAdapter.Item headerItem = new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.HEADER, getContext().getString(R.string.presentations));
            items.add(headerItem);
        }
        for (Presentation p : presentations) {
            //presentation
            items.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.PRESENTATION, p));
        }
        List<Blob> activityPhotos = getActivityPhotos();
        if (activityPhotos.size() > 0) {
            //activity photos  header
            CustomerPhotosAdapter.Item headerItem = new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.HEADER, getContext().getString(R.string.photos_from_activities));
            items.add(headerItem);
        }
        for (Blob p : activityPhotos) {
            items.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.ACTIVITY_PHOTO, p));
        }
        return items;
    }

    private List<Blob> getPhotos() {
        BlobFilter bf = new BlobFilter();
        // Photos and attachments differ only in type id; the attachment type is the one the
        // fragment sets on imported files.
        bf.typeId = CatalogContainer.BlobTypes.CUSTOMER_BLOB_TYPE;
        bf.parentId = customerId;
        bf.state = EntityState.Active;
        return getDao(Blob.class).getByFilter(bf);
    }

    public List<Blob> getAtachments() {
        BlobFilter bf = new BlobFilter();
        bf.typeId = CatalogContainer.BlobTypes.CUSTOMER_ATTACHMENT_TYPE;
        bf.parentId = customerId;
        bf.state = EntityState.Active;
        return getDao(Blob.class).getByFilter(bf);
    }

    public List<Blob> getActivityPhotos() {
        ActivityPhotoFilter bf = new ActivityPhotoFilter();
        bf.typeId = CatalogContainer.BlobTypes.ACTIVITY_PHOTO_TYPE;
        // Activity photos are matched by customerUid rather than parentId.
        bf.customerUid = customerId;
        bf.state = EntityState.Active;
        return getDao(Blob.class).getByFilter(bf);
    }
}
