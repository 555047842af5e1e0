/*
 * Shows a stored photo, identified by a blob UUID, as a borderless dialog that closes when tapped.
 * onCreateDialog reads the id from the arguments, opens the blob through BlobArticle, and decodes
 * the stream into a Bitmap for the ImageView. If loading fails, the dialog still opens with no
 * image. Tapping the picture or touching outside the dialog closes it.
 */
package cz.solmetro.sfa.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.base.DialogFragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

import java.io.InputStream;
import java.util.UUID;

public class PhotoViewDialogFragment extends DialogFragmentBase {

    /**
     * Public argument key that holds the UUID of the blob to display.
     */
    public static final String EXTRAS_BLOB_ID = "cz.solmetro.sfa.ui.dialogs.PhotoViewDialogFragment.Blob";

    /**
     * The target fragment is stored but not checked against any interface, since this dialog
     * reports nothing back.
     */
    public static PhotoViewDialogFragment newInstance(Fragment targetFragment, UUID id){

        Bundle args = new Bundle();
        args.putSerializable(EXTRAS_BLOB_ID, id);

        PhotoViewDialogFragment fragment = new PhotoViewDialogFragment();
        fragment.setArguments(args);
        fragment.setTargetFragment(targetFragment, 0);
        return fragment;
    }

    private ImageView imgPhoto;
    private UUID _blobId;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The id must be read before the blob is opened further down.
        _blobId = (UUID) getArguments().getSerializable(EXTRAS_BLOB_ID);
        View v = createView();
        findViews(v);

        // Tapping the picture itself closes the dialog.
        imgPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Stays null if opening or decoding fails, so setImageBitmap then shows no picture.
        Bitmap bitmap = null;

        try {
            BlobArticle blob = new BlobArticle(this::requireContext, _blobId);
            InputStream stream = blob.get();
            bitmap = BitmapFactory.decodeStream(stream);

        } catch(Exception e){
            e.printStackTrace();
        } catch(OutOfMemoryError e){
            e.printStackTrace();
            ScreenUtils.showToast(getActivity(), "OutOfMemoryError - Failed to load image data");
        }

        imgPhoto.setImageBitmap(bitmap);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        Dialog dialog = builder.create();
        // Touching outside the dialog also closes it.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    private View createView(){
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.simple_photo_view_fragment, null);
    }

    private void findViews(View view){
        imgPhoto = view.findViewById(R.id.imgPhoto);
    }
}
