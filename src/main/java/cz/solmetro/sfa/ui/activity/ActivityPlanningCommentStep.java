/*
 * Shows and edits the planning description of the host's activity and manages the documents
 * attached to it, as one step of a realization flow. The host activity must implement
 * IRealizationActivity, and every read of the activity goes through the ActivitySfa it returns.
 * The description can be edited only while the activity is PLANNED; otherwise it is shown
 * read-only, and save copies the editable field back and persists the activity. Documents are
 * added through a system file chooser, which creates a Blob record and stores its content, and
 * they are removed after a confirmation dialog by marking the checked blobs inactive and deleting
 * their content. updateList reloads the text and the list on every resume and after each document
 * change.
 */
package cz.solmetro.sfa.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.BlobType;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.io.ProbablyNewBlobArticle;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ResultCollection;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.utils.Utils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.ActivitySfa;
import cz.solmetro.sfa.entities.ActivityState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActivityPlanningCommentStep extends FragmentBase
        implements IRealizationStep, ConfirmationDialogFragment.Listener {

    /**
     * Request code for the file chooser; onActivityResult acts only on results carrying this code
     * and leaves the rest to the superclass.
     */
    private static final int FILE_SELECT_CODE = 0;

    /**
     * Set in onAttach and dereferenced by the view setup, menu, save and list code, so none of
     * them may run before the fragment is attached.
     */
    private IRealizationActivity _realizationActivity;
    /**
     * Used only by getTitle. It is set by newInstance and is not stored in the fragment arguments,
     * so a fragment recreated by the framework has null here and falls back to the string resource
     * title.
     */
    private ScenarioStep _step;

    private EditText txtCommentEditable;
    private TextView txtComment;
    private ListView listView;
    private TextView emptyView;
    private FloatingActionButton fab;

    /**
     * Created in onViewCreated; updateList, the item click handler and the delete handlers all
     * rely on it being set by then.
     */
    private ActivityDocumentAdapter _adapter;

    public static final ActivityPlanningCommentStep newInstance(ScenarioStep step) {
        final ActivityPlanningCommentStep activityRealizationStep = new ActivityPlanningCommentStep();
        activityRealizationStep.setStep(step);
        return activityRealizationStep;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement the interface fails here with a message naming the
            // required interface instead of failing later on first use.
            _realizationActivity = (IRealizationActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the framework would not call onCreateOptionsMenu, and the delete-documents
        // action would never appear.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_comment_step_fragment, container, false);

        txtCommentEditable = v.findViewById(R.id.txtCommentEditable);
        txtComment = v.findViewById(R.id.txtComment);
        listView = v.findViewById(R.id.listView);
        emptyView = v.findViewById(R.id.emptyView);
        fab = v.findViewById(R.id.fab);

        // In a read-only realization the button is hidden and gets no listener, so documents
        // cannot be added; deletion is hidden separately in onPrepareOptionsMenu.
        if (fab != null) {
            if (_realizationActivity.getActivitySfa().isReadOnlyRealization()) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addDocument();
                    }
                });
            }
        }

        /* Get input field ready for edits */
        if (ActivityState.PLANNED.equals(_realizationActivity.getActivitySfa().getState())) {
            // Only a PLANNED activity gets the editable field, and tapping it toggles the soft
            // keyboard and moves focus into it. In every other state the plain text view is shown
            // with scrolling so that long descriptions remain readable.
            txtCommentEditable.setVisibility(View.VISIBLE);
            txtCommentEditable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
                        txtCommentEditable.requestFocus();
                    }
                }
            });
            txtComment.setVisibility(View.GONE);
        } else {
            txtCommentEditable.setVisibility(View.GONE);
            txtComment.setVisibility(View.VISIBLE);
            txtComment.setMovementMethod(new ScrollingMovementMethod());
        }

        // The empty view is shown automatically whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a document opens it in PresentationActivity by the id of the blob at the
                // tapped position.
                Blob blob = _adapter.getItem(position);
                PresentationActivity.startPresentation(getActivity(), blob.getId(), 1);
            }
        });

        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter starts empty and is filled in onResume, which runs after this method.
        _adapter = new ActivityDocumentAdapter(view.getContext());
        listView.setAdapter(_adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on each resume picks up attachment changes made elsewhere, and it also
        // replaces the editable field's text with the stored description.
        updateList();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the keyboard so that it does not stay open over the next screen.
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(txtCommentEditable.getWindowToken(), 0);
    }

    @Override
    public void save(IRealizationActivity realizationActivity) {
        // Uses the attached host rather than the parameter. In a read-only state the hidden
        // editable field still holds the stored description set by updateList, so saving writes
        // back an unchanged value.
        if (_realizationActivity != null) {
            _realizationActivity.getActivitySfa().setPlanningDescription(txtCommentEditable.getText().toString());
            SfaApp.getInstance().getDao(ActivitySfa.class).save(_realizationActivity.getActivitySfa());
        }
    }

    @Override
    public boolean canLeave() {
        return true;
    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
        return false;
    }

    @Override
    public Fragment createFragment() {
        return this;
    }

    @Nullable
    @Override
    public String getTitle(Context context) {
        // A scenario step's own name takes precedence over the generic comment-step title.
        if (_step != null) {
            return _step.getName();
        }

        return context.getString(R.string.activity_comment_step_title);
    }

    @Nullable
    @Override
    public Integer getIcon() {
        return R.drawable.ic_message;
    }

    @Nullable
    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        return null;
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        return false;
    }

    @Override
    public ResultCollection realizationFinishValidation(ActivitySfa sfa) {
        return null;
    }

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


        // The item is added in code, and its id links this method to onPrepareOptionsMenu and
        // onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, R.id.menu_item_delete_all, 0, R.string.delete_documents);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_delete_forever_black_24dp);

        // The icon is wrapped and then tinted white, and the tinted copy is set back on the item.
        Drawable wrappedDrawable = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getContext(), R.color.white));
        menu.findItem(R.id.menu_item_delete_all).setIcon(wrappedDrawable);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The delete action is offered only when the realization is not read-only.
        menu.findItem(R.id.menu_item_delete_all).setVisible(!_realizationActivity.getActivitySfa().isReadOnlyRealization());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_delete_all) {
            deleteDocuments();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void updateList() {
        /* View value */
        txtCommentEditable.setText(_realizationActivity.getActivitySfa().getPlanningDescription());
        txtComment.setText(_realizationActivity.getActivitySfa().getPlanningDescription());

        // The adapter shows the attachments the activity returns at the moment of each refresh.
        _adapter.setItems(_realizationActivity.getActivitySfa().getAttachments());
    }

    private void addDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        // The folder stored in preferences is passed as the initial data URI of the picker.
        Uri uri = Uri.parse(SfaPreferences.getDefaultFolderForFilePicker());
        intent.setDataAndType(uri, "*/*");

        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_file)),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            // Shown when no app can handle the chooser intent.
            ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
        }
    }

    private void deleteDocuments() {
        // Deletion works on the adapter's checked rows. A null or empty selection shows a toast
        // instead of the dialog.
        List<Integer> checkedPositions = _adapter.getCheckedPositions();
        if (checkedPositions != null && checkedPositions.size() > 0) {
            final ConfirmationDialogFragment dialog =
                    ConfirmationDialogFragment.newDeleteRecordDialogInstance(
                            this,
                            null,
                            null,
                            getResources().getQuantityString(R.plurals.selected_records, checkedPositions.size(), checkedPositions.size()),
                            getString(R.string.delete_documents_confirmation));

            // The fragment is passed to the dialog as its listener, so confirming calls
            // onPositiveClick.
            dialog.show(getFragmentManager(), "delete_documents");
        } else {
            ScreenUtils.showToast(getActivity(), getString(R.string.no_selected_documents));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any failure inside, including a missing data URI or cursor column, is caught below,
        // logged and reported with a toast.
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Uri uri = data.getData();
                // Queries the picked URI for its metadata so that the display name and MIME type
                // columns can be read.
                Cursor returnCursor = getActivity().getContentResolver().query(uri, null, null, null, null, null);

                if (returnCursor != null) {
                    try {
                        // An empty cursor creates no blob, and the cursor is still closed in the
                        // finally block.
                        if (returnCursor.moveToFirst()) {
                            final String fileName = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                            // Splits at the last dot only, so for "a.b.pdf" the parts are "a.b"
                            // and "pdf". A name with no dot gives a single part, and the unique
                            // name is then built without an extension.
                            final String[] nameFragments = fileName.split("\\.(?=[^\\.]+$)");
                            // The MIME type is stored as the blob's content type and is also
                            // passed to the article that writes the content.
                            String type = returnCursor.getString(returnCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));

                            // The blob is created from the host's activity, typed as an activity
                            // attachment, and marked Active and New for sync.
                            Blob blob = new Blob(_realizationActivity.getActivitySfa());
                            blob.setType(SfaApp.getInstance().getDao(BlobType.class).load(CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT));
                            // The id is assigned before the unique name because the name embeds
                            // it: for "report.pdf" and id U the name becomes "report_U.pdf", while
                            // "notes" with no dot gives "notes_U".
                            blob.setId(UUID.randomUUID());
                            blob.setUniqueName(nameFragments[0] + "_" + blob.getId().toString() + (nameFragments.length > 1 ? "." + nameFragments[1] : ""));
                            blob.setOriginalName(fileName);
                            blob.setState(EntityState.Active);
                            blob.setDateCreated(new Date());
                            blob.setSyncState(Blob.SyncState.New);
                            blob.setDescription("");
                            blob.setContentType(type);

                            /* Save blob references. */
                            SfaApp.getInstance().getDao(Blob.class).save(blob);

                            // The content is stored under the blob's unique name, with the photo
                            // compression configured for the activity's area. Context is passed
                            // lazily through requireContext.
                            final ProbablyNewBlobArticle blobArticle = new ProbablyNewBlobArticle(
                                    () -> requireContext(),
                                    blob.getUniqueName(),
                                    type,
                                    OrgUnitSettings.getPhotoCompression(_realizationActivity.getActivitySfa().getAreaId()));

                            // The picked file is streamed into storage only after the Blob record
                            // is saved, and the list is then refreshed to show the new attachment.
                            blobArticle.save(getActivity().getContentResolver().openInputStream(uri));
                            updateList();
                        }
                    } finally {
                        // The cursor is closed whether or not a blob was created or an exception
                        // was thrown.
                        returnCursor.close();
                    }
                }
            } catch (Exception e) {
                LogMessage.logException(e);
                ScreenUtils.showToast(getActivity(), R.string.file_load_error);
            }
        }

        // The superclass is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialog, UUID referenceId, Integer selectedOption) {
        // The checked positions are read again at confirmation time; an empty selection does
        // nothing.
        List<Integer> selectedList = _adapter.getCheckedPositions();
        if (selectedList.size() == 0) {
            return;
        }

        for (Integer position : selectedList) {
            Blob blob = _adapter.getItem(position);

            // Removal is a soft delete: the record is saved as Inactive, then its stored content
            // is deleted. A failure while deleting the content is only logged, and the loop
            // continues with the next position.
            blob.setState(EntityState.Inactive);
            SfaApp.getInstance().getDao(Blob.class).save(blob);

            try {
                final BlobArticle blobArticle = new BlobArticle(() -> requireContext(), (Value<Blob>) () -> blob);
                blobArticle.delete();
            } catch (Exception e) {
                LogMessage.logException(e);
            }
        }

        // A single refresh after the loop reloads the attachment list once all checked blobs have
        // been handled.
        updateList();
    }

    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialog, UUID referenceId, Integer selectedOption) {
    }
}
