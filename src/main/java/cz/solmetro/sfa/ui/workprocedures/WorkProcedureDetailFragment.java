/*
 * Shows one work procedure presentation: its name, the hierarchy name of its type, its comment,
 * and a list of its attachments that starts a presentation viewer when clicked. The presentation
 * id arrives in the argument bundle that newInstance fills, and onCreate reads it back. Each later
 * read reloads the entity from its DAO by that id instead of keeping it. onFindViews creates the
 * adapter and click handler before updateControls fills the views, because updateList hands its
 * items to that adapter.
 */
package cz.solmetro.sfa.ui.workprocedures;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.ui.customer.CustomerPhotosAdapter;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WorkProcedureDetailFragment extends FragmentBase {
    private UUID _presentationId;
    private CustomerPhotosAdapter _adapter;

    @IView
    TextView txtName;
    @IView
    TextView txtType;
    @IView
    TextView txtComment;
    @IView
    ListView attachments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required, so a fragment built without arguments fails here when it is
        // created.
        if (getArguments() == null) {
            throw new IllegalArgumentException();
        }

        // When the key is absent, _presentationId keeps its current value, which is null for a
        // fresh instance.
        if (getArguments().containsKey("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id")) {
            _presentationId = (UUID) getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id");
        }
    }

    @Override
    protected void onFindViews(View root) {
        super.onFindViews(root);

        _adapter = new CustomerPhotosAdapter(getActivity(), false);
        attachments.setAdapter(_adapter);
        attachments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter maps the clicked row back to the id of its attachment blob, and the
                // presentation viewer is started with that id.
                UUID blobId = _adapter.getItemUid(position);
                PresentationActivity.startPresentation(getActivity(), blobId, 1);
            }
        });

        updateControls();
    }

    private void updateControls() {
        Presentation presentation = getPresentation();
        // If the presentation does not load, the text views and the attachment list are left as
        // they are.
        if (presentation == null)
            return;

        txtName.setText(presentation.getName());
        txtType.setText(presentation.getType().getHierarchyName());
        txtComment.setText(presentation.getComment());

        updateList();
    }

    private void updateList() {
        List<CustomerPhotosAdapter.Item> items = new ArrayList<>();
        try {
            Presentation presentation = getPresentation();

            // Items without a content blob are skipped, so the list can be shorter than
            // getItems(). For example, three items where one has no blob show two rows.
            for (PresentationItem att : presentation.getItems()) {
                Blob content = att.getContentBlob();
                if (content != null) {
                    items.add(new CustomerPhotosAdapter.Item(CustomerPhotosAdapter.ItemType.ATTACHMENT, content));
                }
            }
        } catch (SQLException e) {
            // A database error while reading the items is only logged, and the adapter still
            // receives whatever was collected before the error, possibly nothing.
            e.printStackTrace();
        }

        _adapter.setItems(items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.work_procedure_detail;
    }

    public static WorkProcedureDetailFragment newInstance(UUID presentationId) {
        WorkProcedureDetailFragment result = new WorkProcedureDetailFragment();
        // The id is set directly as well as through the arguments. After the system recreates the
        // fragment, only the bundle copy survives, and onCreate restores the field from it.
        result._presentationId = presentationId;
        // onCreate requires the item id in the arguments
        Bundle arguments = new Bundle();
        arguments.putSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id", presentationId);
        result.setArguments(arguments);
        return result;
    }

    private Presentation getPresentation() {
        // Loads fresh from the DAO on every call, so updateControls and updateList each fetch the
        // entity separately.
        return getDao(Presentation.class).load(_presentationId);
    }
}
