/*
 * Page fragment that reads a file name from its arguments and decodes that blob's stream into a
 * bitmap. It shows the bitmap in a zoomable PhotoView. The bitmap is kept in a field so
 * onDestroyView can recycle it when the page's view is torn down.
 */
package cz.solmetro.amber.ui.gallery;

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

public class ImageFragment extends FragmentBase {
    private Bitmap bmp;

    public ImageFragment() {
        super();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final Bundle arguments = this.getArguments();
        final String filename = arguments.getString(ArgImageFilename);

        final PhotoView photoView = new PhotoView(this.getContext());
        try
        {
            bmp = BitmapFactory.decodeStream(new BlobArticle(this::requireContext, filename).get());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
            ScreenUtils.showToast(this.getActivity(), "OutOfMemoryError - Failed to load image data");
        }

        photoView.setImageBitmap(bmp);
        return photoView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycling frees the pixel memory straight away. Setting the field to null stops a second
        // recycle if the view is recreated and destroyed again.
        if (bmp != null)
        {
            bmp.recycle();
            bmp = null;
        }
    }

    /**
     * Argument key under which the pager adapter passes the blob file name.
     */
    static final String ArgImageFilename = "cz.solmetro.amber.dashboard.ui.ImageFragment.Path";
}
