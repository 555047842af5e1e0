/*
 * Full-screen viewer that turns either a Presentation or a single Blob, chosen by the "dbObject"
 * extra, into a list of PresentationStep records and pages through them in a ViewPager. initSteps
 * builds the list in onCreate, before the pager adapter is created, and
 * PresentationSlideShowAdapter picks a fragment per step: video, image, or thumbnail for
 * documents. For a single Blob whose content type yields an intent from PresentationUtils, the
 * file is handed to another app and the activity finishes instead of showing pages.
 * PresentationStep is Parcelable so its fields can be written and read in one fixed order.
 */
package cz.solmetro.sfa.ui.presentation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.utils.EqualUtils;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Presentation;
import cz.solmetro.sfa.entities.PresentationItem;
import cz.solmetro.sfa.entities.PresentationItemType;
import cz.solmetro.sfa.utils.PresentationUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PresentationActivity extends FragmentActivityBase {
    public static final String EXTRA_PRESENTATION_ID = "cz.solmetro.sfa.ui.presentation.PresentationActivity.PresentationId";

    /**
     * 0 means presentationId names a Presentation, 1 means it names a Blob; any other value leaves
     * the step list empty.
     */
    private int databaseObjectType = 0;

    private List<PresentationStep> steps;
    private UUID presentationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.presentation_activity);

        Bundle extras = getIntent().getExtras();
        // getExtras() returns null when the intent has no extras, so this activity expects to be
        // started through startPresentation.
        if (extras.containsKey(EXTRA_PRESENTATION_ID)) {
            presentationId = (UUID)extras.getSerializable(EXTRA_PRESENTATION_ID);
        }

        if (extras.containsKey("dbObject")) {
            databaseObjectType = extras.getInt("dbObject");
        }

        this.initSteps();

        // initSteps has already run, so the adapter receives the finished step list.
        ViewPager viewPager = (ViewPager)findViewById(R.id.pager);
        PresentationSlideShowAdapter pagerAdapter = new PresentationSlideShowAdapter(getSupportFragmentManager(), steps);
        viewPager.setAdapter(pagerAdapter);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)  {
        // Any exception thrown while dispatching a touch is printed and the touch is reported as
        // consumed, so it does not close the activity.
        boolean result = true;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private void initSteps() {
        steps = new ArrayList<>();

        try {
            switch (databaseObjectType) {
                case 0:
                    // Presentation mode: one step per active item that has a content blob, in item
                    // position order; other items are skipped.
                    Presentation presentation = SfaApp.getInstance().getDao(Presentation.class).load(presentationId);
                    List<PresentationItem> presentationItems = presentation.getItemsSortedByPosition();
                    for (PresentationItem item: presentationItems) {
                        if (item.getState().equals(EntityState.Active) && item.getContentBlob() != null) {
                            PresentationStep step = new PresentationStep();
                            Blob blob = item.getContentBlob();
                            step.uniqueName = blob.getUniqueName();
                            step.fileName = blob != null ? blob.getOriginalName() : "";
                            step.title = item.getComment();
                            // Both branches set orientation to -1 for every step.
                            step.orientation = -1;
                            // The type flags are derived from the item type, so at most one of
                            // them is true.
                            step.isVideo = item.getType().equals(PresentationItemType.VIDEO);
                            step.isPpt = item.getType().equals(PresentationItemType.PPT);
                            step.isPdf = item.getType().equals(PresentationItemType.PDF);
                            step.isExcel = item.getType().equals(PresentationItemType.EXCEL);
                            step.isWord = item.getType().equals(PresentationItemType.WORD);
                            step.isImage = item.getType().equals(PresentationItemType.IMAGE);

                            steps.add(step);
                        }
                    }
                    break;
                case 1:
                    Blob file = SfaApp.getInstance().getDao(Blob.class).load(presentationId);
                    // Single-file mode: the flags come from the MIME type, e.g. "application/pdf"
                    // sets only isPdf; isImage is never set here, so an unlisted type yields
                    // NOT_SET and is shown by ImageFragment.
                    PresentationStep step = new PresentationStep();
                    step.uniqueName = file.getUniqueName();
                    step.fileName = file.getOriginalName();
                    step.title = file.getDescription();
                    step.orientation = -1;
                    step.isVideo = false;
                    step.isPpt = file.getContentType().equals("application/vnd.ms-powerpoint") || file.getContentType().equals("application/vnd.openxmlformats-officedocument.presentationml.presentation");
                    step.isPdf = file.getContentType().equals("application/pdf");
                    step.isExcel = file.getContentType().equals("application/vnd.ms-excel") || file.getContentType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    step.isWord = file.getContentType().equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document") || file.getContentType().equals("application/msword");

                    Intent intent = PresentationUtils.getIntentByType(step, file);
                    // When PresentationUtils returns an intent, the file opens in another app and
                    // this activity finishes without adding a page, whether or not that app was
                    // found.
                    if(intent != null){

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            ScreenUtils.showToast(this, R.string.application_not_found_error_message);
                        }

                        this.finish();
                        break;
                    }

                    steps.add(step);
                    break;
            }
        } catch (SQLException ex) {
            // A database error is only printed, leaving steps empty or partly filled, and the
            // pager shows those pages.
            ex.printStackTrace();
        }
    }

    /**
     * Shorthand for opening a Presentation, i.e. dbObject 0.
     */
    public static void startPresentation(Context context, UUID id) {
        Intent presentation = new Intent(context, PresentationActivity.class);
        presentation.putExtra(PresentationActivity.EXTRA_PRESENTATION_ID, id);
        presentation.putExtra("dbObject", 0);
        context.startActivity(presentation);
    }

    public static void startPresentation(Context context, UUID id, int dbObject) {
        Intent presentation = new Intent(context, PresentationActivity.class);
        presentation.putExtra(PresentationActivity.EXTRA_PRESENTATION_ID, id);
        presentation.putExtra("dbObject", dbObject);
        context.startActivity(presentation);
    }

    /**
     * Creates a fresh fragment per page and hands it the step through setStep; the step list is
     * shared with the activity, not copied.
     */
    public static class PresentationSlideShowAdapter extends FragmentStatePagerAdapter {
        private List<PresentationStep> steps;

        public PresentationSlideShowAdapter(FragmentManager fm, List<PresentationStep> steps) {
            super(fm);
            this.steps = steps;
        }

        @Override
        public int getCount() {
            return steps.size();
        }

        @Override
        public Fragment getItem(int position) {
            PresentationStep step = steps.get(position);
            Fragment fragment;
            if (step.isVideo) {
                VideoFragment videoFragment = new VideoFragment();
                videoFragment.setStep(step);
                fragment = videoFragment;
            } else if (EqualUtils.areEqual(step.getPresentationItemType(), PresentationItemType.IMAGE) || EqualUtils.areEqual(step.getPresentationItemType(), PresentationItemType.NOT_SET)) {
                ImageFragment imageFragment = new ImageFragment();
                imageFragment.setStep(step);
                fragment = imageFragment;
            } else {
                ThumbnailFragment thumbnailFragment = new ThumbnailFragment();
                thumbnailFragment.setStep(step);
                fragment = thumbnailFragment;
            }

            return fragment;
        }
    }

    /**
     * Plain record for one page: the blob's unique name for loading, the original file name, a
     * title, an orientation value and one flag per content type.
     */
    public static class PresentationStep implements Parcelable {
        public String uniqueName;
        public String fileName;
        public String title;
        public int orientation;
        public boolean isVideo;
        public boolean isPpt;
        public boolean isPdf;
        public boolean isExcel;
        public boolean isWord;
        public boolean isImage;

        public PresentationStep() {
        }

        /**
         * Flags are checked in a fixed order, so if several were set, the first of video, PPT,
         * PDF, Excel, Word, image wins; with none set it returns NOT_SET.
         */
        public PresentationItemType getPresentationItemType(){
            if (isVideo) {
                return PresentationItemType.VIDEO;
            }

            if (isPpt) {
                return PresentationItemType.PPT;
            }

            if (isPdf) {
                return PresentationItemType.PDF;
            }

            if (isExcel) {
                return PresentationItemType.EXCEL;
            }

            if (isWord) {
                return PresentationItemType.WORD;
            }
            if (isImage) {
                return PresentationItemType.IMAGE;
            }

            return PresentationItemType.NOT_SET;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uniqueName);
            dest.writeString(this.fileName);
            dest.writeString(this.title);
            dest.writeInt(this.orientation);
            // Booleans are written as bytes 1 or 0 and read back as "not zero".
            dest.writeByte((byte) (this.isVideo ? 1 : 0));
            dest.writeByte((byte) (this.isPpt ? 1 : 0));
            dest.writeByte((byte) (this.isPdf ? 1 : 0));
            dest.writeByte((byte) (this.isExcel ? 1 : 0));
            dest.writeByte((byte) (this.isWord ? 1 : 0));
            dest.writeByte((byte) (this.isImage ? 1 : 0));
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them; changing one side
         * without the other mixes the values.
         */
        public PresentationStep(Parcel in) {
            this.uniqueName = in.readString();
            this.fileName = in.readString();
            this.title = in.readString();
            this.orientation = in.readInt();
            this.isVideo = in.readByte() != 0;
            this.isPpt = in.readByte() != 0;
            this.isPdf = in.readByte() != 0;
            this.isExcel = in.readByte() != 0;
            this.isWord = in.readByte() != 0;
            this.isImage = in.readByte() != 0;
        }

        public static final Creator<PresentationStep> CREATOR = new Creator<PresentationStep>() {
            @Override
            public PresentationStep createFromParcel(Parcel source) {
                return new PresentationStep(source);
            }

            @Override
            public PresentationStep[] newArray(int size) {
                return new PresentationStep[size];
            }
        };
    }
}
