/*
 * Implements one step of an activity realization as a fragment: it shows the activity's
 * description, editable or read-only, and lists the activity's attachments, which can be opened,
 * added from a system file picker, or deactivated after confirmation. The host must implement
 * IRealizationActivity; onAttach stores it, and every later callback reads the shared ActivitySfa
 * through it. The adapter is created in onViewCreated, so it exists before onResume calls
 * updateList. Adding and deleting both persist through the app DAO and then refresh the list. save
 * copies the editable text back into the activity and persists it.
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

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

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
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.OrgUnitSettings;
import cz.solmetro.sfa.entities.ScenarioStep;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ActivityCommentStep extends FragmentBase implements IRealizationStep, ConfirmationDialogFragment.Listener {
    /**
     * Set only in onAttach; the view callbacks dereference it without a null check, so they depend
     * on the fragment being attached first.
     */
    private IRealizationActivity _realizationActivity;
    /**
     * May be null, in which case getTitle falls back to the default comment-step title string.
     */
    private ScenarioStep _step;

    private EditText txtCommentEditable;
    private TextView txtComment;
    private ListView listView;
    private TextView emptyView;
    private ActivityDocumentAdapter _adapter;
    private FloatingActionButton fab;

    /**
     * Matched in onActivityResult to recognise the file picker's result.
     */
    private static final int FILE_SELECT_CODE = 0; //request code for OnActivityResult

    /**
     * The step is stored only in a field, not in the arguments bundle.
     */
    public static final ActivityCommentStep newInstance(ScenarioStep step) {
        ActivityCommentStep fragment = new ActivityCommentStep();

        fragment.setStep(step);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface fails here with a message naming the
        // required interface.
        try {
            _realizationActivity = (IRealizationActivity) context;
        } catch (final ClassCastException e) {
            throw new ClassCastException(Utils.getMustImplementMessage(context, IRealizationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for the 'delete
        // all' item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.activity_comment_step_fragment, container, false);

        // Two separate flags are used: getIsReadOnly picks which comment view is shown, while
        // isReadOnlyRealization controls the add button and the delete menu item.
        boolean isReadOnly = _realizationActivity.getIsReadOnly();

        // Get a reference to the EditText field for entering the activity
        // description.
        txtCommentEditable = (EditText) root.findViewById(R.id.txtCommentEditable);
        txtComment = (TextView) root.findViewById(R.id.txtComment);

        // Set up the list view of blobs
        listView = (ListView) root.findViewById(R.id.listView);
        emptyView = (TextView) root.findViewById(R.id.emptyView);

        fab = (FloatingActionButton) root.findViewById(R.id.fab);
        // The add button is looked up defensively; if the layout has none, attachments can only be
        // viewed.
        if (fab != null) {
            if (_realizationActivity.getActivitySfa().isReadOnlyRealization()) {
                fab.setVisibility(View.GONE);
            } else {
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addDocument();
                    }
                });
            }
        }

        if (!isReadOnly) {
            // Editable comment
            txtCommentEditable.setVisibility(View.VISIBLE);
            txtCommentEditable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the field toggles the soft keyboard and then gives the field focus.
                    InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

                    if (keyboard != null) {
                        // 2nd argument is HIDE_IMPLICIT_ONLY.
                        keyboard.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

                        txtCommentEditable.requestFocus();
                    }
                }
            });

            txtComment.setVisibility(View.GONE);
        } else {
            // Read-only comment
            txtCommentEditable.setVisibility(View.GONE);
            txtComment.setVisibility(View.VISIBLE);
            // Lets a long read-only description scroll inside its TextView.
            txtComment.setMovementMethod(new ScrollingMovementMethod());
        }

        // The empty view is shown automatically whenever the adapter has no items.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Blob blob = _adapter.getItem(position);
                // Opens the tapped attachment by its blob id.
                PresentationActivity.startPresentation(getActivity(), blob.getId(), 1);
            }
        });

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Setup and assign the array adapter to the list view
        _adapter = new ActivityDocumentAdapter(view.getContext());

        listView.setAdapter(_adapter);

        // Both views get the same text, so in read-only mode the hidden editable field still holds
        // the description and save writes it back unchanged.
        txtCommentEditable.setText(_realizationActivity.getActivitySfa().getDescription());
        txtComment.setText(_realizationActivity.getActivitySfa().getDescription());
    }

    @Override
    public void onResume() {
        super.onResume();

        updateList();
    }

    @Override
    public void onPause() {
        super.onPause();

        //hide keyboard on pause
        InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (keyboard != null) {
            // Uses the editable field's window token to dismiss any keyboard left open by the
            // comment field.
            keyboard.hideSoftInputFromWindow(txtCommentEditable.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add a 'delete all' icon to the menu.
        super.onCreateOptionsMenu(menu, inflater);

        // The id given here is what onPrepareOptionsMenu looks up and onOptionsItemSelected
        // compares against.
        MenuItem item = menu.add(0, R.id.menu_item_delete_all, 0, R.string.delete_documents);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(R.drawable.ic_delete_forever_black_24dp);
        // The icon is wrapped first so that the white tint can be applied to it.
        Drawable icon = DrawableCompat.wrap(item.getIcon());
        DrawableCompat.setTint(icon, ContextCompat.getColor(getContext(), R.color.white));
        menu.findItem(R.id.menu_item_delete_all).setIcon(icon);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hide the 'delete all' icon if the realization is read-only.
        super.onPrepareOptionsMenu(menu);

        MenuItem deleteAllMenuItem = menu.findItem(R.id.menu_item_delete_all);
        // Re-evaluated each time the menu is prepared, so it follows the current read-only state.
        deleteAllMenuItem.setVisible(!_realizationActivity.getActivitySfa().isReadOnlyRealization());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle the 'delete all' option
        if (item.getItemId() == R.id.menu_item_delete_all) {
            deleteDocuments();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void updateList() {
        // Replaces the whole list with the activity's current attachments; called on resume, after
        // an import and after deletions.
        _adapter.setItems(_realizationActivity.getActivitySfa()
                .getAttachments());
    }

    @Override
    public String getTitle(Context context) {
        if (_step != null) {
            return _step.getName();
        } else {
            return context.getString(R.string.activity_comment_step_title);
        }
    }

    @Override
    public Integer getIcon() {
        return R.drawable.ic_message;
    }

    /**
     * The argument is not used; the description is read from the editable field and saved through
     * the host stored in onAttach.
     */
    public void save(IRealizationActivity realizationActivity) {
        if (_realizationActivity != null) {
            _realizationActivity.getActivitySfa().setDescription(txtCommentEditable.getText().toString());
            SfaApp.getInstance().getDao(ActivitySfa.class).save(_realizationActivity.getActivitySfa());
        }
    }

    /**
     * This step can always be shown and always left.
     */
    public boolean canDisplay() {
        return true;
    }

    public boolean canLeave() {
        return true;
    }

    /**
     * Returns no validation results for this step.
     */
    public ResultCollection realizationFinishValidation(ActivitySfa activitySfa) {
        return null;
    }

    private void setStep(ScenarioStep step) {
        _step = step;
    }

    public Fragment createFragment() {
        return this;
    }

    /**
     * Never blocks later steps, is never reported as empty, and reports no mandatory-task count.
     */
    @Override
    public boolean preventNextSteps(ActivitySfa activitySfa) {
        return false;
    }

    @Override
    public boolean isEmpty(ActivitySfa activitySfa) throws Exception {
        return false;
    }

    @Override
    public Integer getNumberOfMandatoryTask(ActivitySfa activitySfa) {
        return null;
    }

    private void addDocument() {
        // GET_CONTENT with the OPENABLE category asks for a URI that can be opened as a stream,
        // which onActivityResult relies on. The start folder comes from preferences.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        Uri startFolder = Uri.parse(SfaPreferences.getDefaultFolderForFilePicker());
        intent.setDataAndType(startFolder, "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // Wrapped in a chooser; if no app can handle it, a toast is shown instead.
            startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_file)),
                    FILE_SELECT_CODE);
        } catch (ActivityNotFoundException e) {
            ScreenUtils.showToast(getActivity(), R.string.no_file_manager_error);
        }
    }

    private void deleteDocuments() {
        // With nothing checked (null or empty) only a toast appears; otherwise the confirmation
        // dialog reports the checked count through a plural string. Its answer arrives in
        // onPositiveClick or onNegativeClick because this fragment is passed as the listener.
        List<Integer> checkedPositions = _adapter.getCheckedPositions();

        if (checkedPositions != null && checkedPositions.size() > 0) {
            ConfirmationDialogFragment.newDeleteRecordDialogInstance(this, null, null,
                    getResources().getQuantityString(R.plurals.selected_records, checkedPositions.size(), checkedPositions.size()),
                    getString(R.string.delete_documents_confirmation))
                    .show(getFragmentManager(), "delete_documents");
        } else {
            ScreenUtils.showToast(getActivity(), getString(R.string.no_selected_documents));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code skips the import and goes straight to super.
        if (requestCode == FILE_SELECT_CODE && resultCode == Activity.RESULT_OK) {
            try {
                // The user picked a file using the Intent and the filepicker returned the content URI of the chosen file.
                Uri selectedImageUri = data.getData();
                // Queries the picked URI for its display name and MIME type.
                Cursor returnCursor = getActivity().getContentResolver().query(selectedImageUri, null, null, null, null, null);

                if (returnCursor != null) {
                    try {
                        if (returnCursor.moveToFirst()) {
                            int nameIndex = returnCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                            String fileName = returnCursor.getString(nameIndex);
                            // The regex splits only at the last dot that is followed by at least
                            // one non-dot character, so "report.v2.pdf" gives ["report.v2",
                            // "pdf"]. A name with no dot, or one ending in a dot, yields a single
                            // element, and the unique name is then built without an extension.
                            String[] splitFileName = fileName.split("\\.(?=[^\\.]+$)");
                            // Any exception during the import ends in the catch below, which logs
                            // it and shows an error toast.
                            int contentTypeIndex = returnCursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
                            String contentType = returnCursor.getString(contentTypeIndex);

                            // The new blob is tied to the activity being realized, so it appears
                            // in its attachments list.
                            Blob blob = new Blob(_realizationActivity.getActivitySfa());
                            blob.setType(SfaApp.getInstance().getDao(BlobType.class).load(CatalogContainer.BlobTypes.ACTIVITY_ATTACHMENT));
                            // The id is assigned before the unique name because it is embedded in
                            // it. For example, report.v2.pdf becomes report.v2_, then the UUID,
                            // then .pdf.
                            blob.setId(UUID.randomUUID());
                            blob.setUniqueName(splitFileName[0] + "_" + blob.getId().toString()
                                    + (splitFileName.length > 1 ? "." + splitFileName[1] : ""));
                            blob.setOriginalName(fileName);
                            blob.setState(EntityState.Active);
                            blob.setDateCreated(new Date());
                            // Marked New so it is treated as not yet synchronized.
                            blob.setSyncState(Blob.SyncState.New);
                            blob.setDescription("");
                            blob.setContentType(contentType);

                            // The blob record is saved first; the file content is then written
                            // under the blob's unique name, with compression taken from the
                            // settings for the activity's area.
                            SfaApp.getInstance().getDao(Blob.class).save(blob);

                            ProbablyNewBlobArticle article = new ProbablyNewBlobArticle(
                                    this::requireContext,
                                    blob.getUniqueName(),
                                    contentType,
                                    OrgUnitSettings.getPhotoCompression(_realizationActivity.getActivitySfa().getAreaId()));

                            // The stream is opened from the same URI the user picked.
                            article.save(getActivity().getContentResolver().openInputStream(selectedImageUri));

                            updateList();
                        }
                    } finally {
                        // Runs whether the import succeeds or throws, so the cursor is always
                        // released.
                        returnCursor.close();
                    }
                }
            } catch (Exception ex) {
                LogMessage.logException(ex);

                ScreenUtils.showToast(getActivity(), R.string.file_load_error);
            }
        }

        // Called for every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPositiveClick(ConfirmationDialogFragment dialogFragment, UUID id, Integer type) {
        // The checked positions are read again when the user confirms, not taken from when the
        // dialog opened.
        List<Integer> checkedPositions = _adapter.getCheckedPositions();

        if (checkedPositions.size() == 0) {
            return;
        }

        for (Integer position : checkedPositions) {
            Blob blob = _adapter.getItem(position);
            // Deletion is soft: the record is set Inactive and saved, then its stored file is
            // removed. A failure to remove the file is logged, and the loop moves on to the next
            // position.
            blob.setState(EntityState.Inactive);
            SfaApp.getInstance().getDao(Blob.class).save(blob);

            try {
                // The lambda simply hands the article the blob captured for this iteration.
                BlobArticle blobArticle = new BlobArticle(
                        this::requireContext,
                        () -> {
                            return blob;
                        });

                blobArticle.delete();
            } catch (Exception ex) {
                LogMessage.logException(ex);
            }
        }

        // Refreshed once after every checked item has been processed.
        updateList();
    }

    /**
     * Declining leaves the attachments and the current selection unchanged.
     */
    @Override
    public void onNegativeClick(ConfirmationDialogFragment dialogFragment, UUID id, Integer type) {
    }
}
