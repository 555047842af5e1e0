/*
 * Shows one presentation slide as a zoomable image: the file named by the step's unique name is
 * read through BlobArticle, decoded into a bitmap and set on a PhotoView. The name comes from
 * setStep when the pager creates the fragment, or from the saved state after recreation, and the
 * bitmap is recycled when the view is destroyed.
 */
package cz.solmetro.sfa.ui.presentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;

import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;

public class ImageFragment extends FragmentBase  {
    private String filename;

    private Bitmap bmp;
    /**
     * Set only by setStep; a fragment recreated by the system has no step and relies on the saved
     * "filename".
     */
    private PresentationActivity.PresentationStep step;

    public ImageFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(step != null){
            filename =  step.uniqueName;
        } else if(savedInstanceState!= null && savedInstanceState.containsKey("filename")){
            filename = savedInstanceState.getString("filename");
        }

        PhotoView photoView = (PhotoView)inflater.inflate(R.layout.image_fragment, container, false);
        try {
            BlobArticle articlePhoto = new BlobArticle(this::requireContext, filename);
            // If reading or decoding fails, bmp keeps its earlier value, normally null, and the
            // view shows no image.
            bmp = BitmapFactory.decodeStream(articlePhoto.get());

        } catch (Exception e){
            e.printStackTrace();
        } catch (OutOfMemoryError oome){
            oome.printStackTrace();
            ScreenUtils.showToast(this.getActivity(), "OutOfMemoryError - Failed to load image data");
        }
        photoView.setImageBitmap(bmp);
        return photoView;
    }

    public void setStep(PresentationActivity.PresentationStep step){
        this.step = step;

        try {
            // filename is set here as well as in onCreateView, so onSaveInstanceState can store it
            // even if no view was created.
            filename = step.uniqueName;
        } catch (Exception e){
            throw new RuntimeException(e);
        }
    }



    public void onDestroyView() {
        super.onDestroyView();
        if(bmp != null){
            // The bitmap is recycled when the view goes away and the field cleared so it is not
            // used or recycled twice; onCreateView decodes a fresh one.
            bmp.recycle();
            bmp = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets onCreateView find the file again after recreation, when step is null.
        outState.putString("filename", filename);
    }
}
