/*
 * Full-screen pager that shows a set of stored images chosen by the caller. The caller builds an
 * ActivityIntent carrying blob id strings. onCreate parses those ids into UUIDs and loads the
 * matching blobs through the DAO. It then wraps each blob's unique name in a PresentationStep. The
 * pager adapter turns each step into an ImageFragment on demand, passing the file name through
 * fragment arguments.
 */
package cz.solmetro.amber.ui.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.Application;
import cz.solmetro.amber.R;
import cz.solmetro.amber.common.IntentEx;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.filters.BlobFilter;
import cz.solmetro.amber.ui.base.FragmentActivityBase;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GalleryActivity extends FragmentActivityBase
{
    private List<PresentationStep> steps;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_activity);

        // The steps list has to be filled before the adapter is built, because the adapter keeps
        // this same list and reads its size for the page count.
        this.initSteps();

        final ViewPager viewPager = this.findViewById(R.id.pager);
        viewPager.setAdapter(new PresentationSlideShowAdapter(getSupportFragmentManager(), steps));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        try
        {
            // Any exception raised while dispatching a touch is printed and swallowed, and the
            // event is then reported as consumed by returning true.
            return super.dispatchTouchEvent(ev);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return true;

    }

    private void initSteps()
    {
        steps = new ArrayList<>();
        List<UUID> ids = new ArrayList<>();

        String[] strings = new ActivityIntent(getIntent()).blobIds();

        for (String string : strings)
        {
            // A malformed id string makes UUID.fromString throw, which aborts onCreate.
            ids.add(UUID.fromString(string));
        }

        BlobFilter filter = new BlobFilter();
        filter.ids = ids;

        // The number of pages equals the number of blobs the filter returns, not the number of ids
        // passed in, so ids with no stored blob produce no page.
        List<Blob> blobs = Application.getInstance().getDao(Blob.class).getByFilter(filter);

        try
        {
            for (Blob blob : blobs)
            {
                steps.add(new PresentationStep(blob.getUniqueName()));
            }
        }
        catch (final Exception ex)
        {
            LogMessage.logException(ex);
            // The failure is logged first and then rethrown unchecked, so activity creation stops.
            throw new RuntimeException(ex);
        }
    }

    public static class PresentationStep
    {
        public final String filename;

        public PresentationStep(String filename) {
            this.filename = filename;
        }
    }

    public static class PresentationSlideShowAdapter extends FragmentStatePagerAdapter
    {
        private final List<PresentationStep> steps;

        public PresentationSlideShowAdapter(FragmentManager fragmentManager, List<PresentationStep> steps) {
            // With this behaviour only the visible page's fragment reaches the resumed state. The
            // state adapter also drops fragments that move off screen, which lets their bitmaps be
            // recycled.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.steps = steps;
        }

        @Override
        public int getCount()
        {
            return this.steps.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            Bundle arguments = new Bundle();
            PresentationStep step = this.steps.get(position);
            // The key is shared with ImageFragment, which reads the file name back from these
            // arguments in onCreateView.
            arguments.putString(ImageFragment.ArgImageFilename, step.filename);

            Fragment fragment = new ImageFragment();
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    public final static class ActivityIntent implements IntentEx
    {
        /**
         * Extra key qualified with the full class path so it does not clash with other extras in
         * the same Intent.
         */
        private static final String BLOB_IDS = "cz.solmetro.amber.ui.gallery.GalleryActivity.ActivityIntent.BlobIds";

        private final Intent intent;

        /**
         * Used by callers to build the launch intent, which targets GalleryActivity and carries
         * the ids.
         */
        public ActivityIntent(Context context, String[] blobIds)
        {
            this(new Intent(context, GalleryActivity.class));
            this.intent.putExtra(BLOB_IDS, blobIds);
        }

        /**
         * Used by the activity to read extras from the intent it was started with.
         */
        public ActivityIntent(Intent intent)
        {
            this.intent = intent;
        }

        public String[] blobIds()
        {
            return this.intent.getStringArrayExtra(BLOB_IDS);
        }

        @Override
        public Intent asIntent()
        {
            return this.intent;
        }
    }

}
