/*
 * Shows a printing job's description, printer status, copy count and preview, runs the job on a
 * background AsyncTask, then shows its result or progress. The task and the job live in a retained
 * fragment, so they survive activity recreation on configuration changes. onCreate either builds
 * that fragment from the intent extra or reuses it, then sets up the printer and the controls.
 * Printing starts in onPrintRequired, which registers a local progress receiver and hands
 * PrintingTaskParams to the fragment; the task's onPostExecute calls back onPrintFinished on
 * whichever activity is attached. Every way out goes through onFinishRequired, which refuses while
 * the task runs and lets the job veto or take over the finish.
 */
package cz.solmetro.amber.printing.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.printing.R;
import cz.solmetro.amber.printing.config.DeviceConfig;
import cz.solmetro.amber.printing.job.IPrintingJob;
import cz.solmetro.amber.printing.job.Settings;
import cz.solmetro.amber.printing.printer.IPrinter;
import cz.solmetro.amber.printing.printer.PrinterInitStatus;
import cz.solmetro.amber.printing.result.IPrintingResult;
import cz.solmetro.amber.printing.template.IPrintTemplate;
import cz.solmetro.amber.ui.InformationDialog;
import cz.solmetro.amber.ui.NumberPicker;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.utils.LogUtils;
import cz.solmetro.amber.utils.TextUtils;
import cz.solmetro.amber.widget.LoadingLayout;

public class PrintingActivity extends FragmentActivityBase implements IPrintingActivity, View.OnClickListener,
        LoaderManager.LoaderCallbacks<IPrintingResult>, IPrintingListener {

    /**
     * Key under which the serialized job travels in the launch intent; onCreate throws on first
     * creation when it is absent.
     */
    public static final String EXTRA_PRINTING_JOB = "cz.solmetro.amber.printing.PrintingActivity.PrintingJob";
    /**
     * Action of the local broadcasts that carry progress text; the receiver for it is registered
     * only while this activity prints.
     */
    public static final String ACTION_PRINT_PROGRESS = "cz.solmetro.amber.printing.PrintingActivity.PrintProgress";
    public static final String EXTRA_PROGRESS_TEXT = "cz.solmetro.amber.printing.PrintingActivity.ProgressText";

    @IView
    Button btnPrint;
    @IView
    Button btnCancel;
    @IView
    Button btnApply;
    @IView
    TextView lblDescription;
    @IView
    TextView lblPrinterStatus;
    @IView
    ViewGroup pnlNumberOfCopies;
    @IView
    LoadingLayout pnlPrinting;
    @IView
    ViewGroup pnlPrintingButtons;
    @IView
    ViewGroup pnlFinishButtons;
    @IView
    NumberPicker txtNumberOfCopies;
    @IView
    ListView listPrintingProgress;

    /**
     * Id of the single loader that builds the print preview.
     */
    private static final int PREVIEW_LOADER = 0;

    /**
     * Tag by which getRetainedFragment finds the fragment holding the task, the job and the
     * pending finish delay.
     */
    private static final String RETAINED_FRAGMENT_TAG = "RetainedFragment";

    private IPrinter _printer;
    /**
     * Set on every onCreate from the printer's onActivityCreate result, so a recreated activity
     * re-checks the printer.
     */
    private PrinterInitStatus _initStatus;
    private IPrintingJob _printingJob;
    private ProgressReceiver _progressReceiver;
    /**
     * Holds at most one pending delayed finish, because every new schedule and every explicit
     * finish request first clears it.
     */
    private final Handler _delayedFinishActivityHandler = new Handler();

    /**
     * Back-button finishes go through super.onBackPressed(), while the two buttons call finish().
     */
    public enum KindOfFinish {
        CANCEL_BUTTON,
        APPLY_BUTTON,
        ANDROID_BACK_BUTTON
    }

    /**
     * Builds the launch intent; the job must be set, because the activity reads it from
     * EXTRA_PRINTING_JOB.
     */
    public static class IntentBuilder {

        private Context _context;
        private IPrintingJob _job;

        public IntentBuilder setContext(final Context value) {
            this._context = value;
            return this;
        }

        public IntentBuilder setPrintingJob(final IPrintingJob value) {
            this._job = value;
            return this;
        }

        public Intent build() {
            final Intent result = new Intent(_context, PrintingActivity.class);
            result.putExtra(PrintingActivity.EXTRA_PRINTING_JOB, _job);
            return result;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keep screen on while this activity is open.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Retrieve fragment for handling async task and configuration changes
        RetainedFragment fragment = this.getRetainedFragment();
        // No fragment means a first start, so the job comes from the intent. An existing fragment
        // means recreation, and the job comes from it.
        if (fragment == null) {
            this.checkIntentExtras();
            this.resolveFieldsFromIntent();
            // The returned reference is used because commit() applies the transaction later, so
            // findFragmentByTag may not see the fragment yet.
            fragment = this.initializeLayout();
        } else {
            this.resolveFieldsFromRetainedFragment();
        }
        // Runs on every creation, including rotation, and pairs with onActivityDestroy in
        // onDestroy.
        this.initializePrinter();
        this.updateTitle();
        this.updateNumberOfCopiesControl();
        // A task kept by the fragment may still be running after recreation, and then the controls
        // start in the printing state.
        this.updateControls(fragment.getPrintingTaskStatus() == Status.RUNNING);

        btnPrint.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnApply.setOnClickListener(this);

        // On a fresh start, an auto-run job with a ready printer prints at once and skips the
        // preview. Otherwise the preview loads. On recreation initLoader reconnects to the
        // existing loader.
        if (savedInstanceState == null) {
            if (_printingJob.autoRun() && _initStatus.isPrinterInitialized()) {
                pnlPrinting.setProgressText(R.string.initialization);
                this.onPrintRequired(fragment);
            } else {
                final int progressText = Settings.showPrintPreview.getProgressTextResId();
                pnlPrinting.setProgressText(progressText);
                getSupportLoaderManager().initLoader(PREVIEW_LOADER, null, this);
            }
        } else {
            getSupportLoaderManager().initLoader(PREVIEW_LOADER, null, this);
            // A delayed finish that the destroyed activity had pending is scheduled again.
            if (fragment._finishDelay != null) {
                // The delay restarts in full. For example, 3000 ms scheduled and a rotation after
                // 2000 ms means the finish comes 3000 ms after recreation.
                this.finishActivityDelayed(fragment._finishDelay);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending delayed finish must not run on a destroyed activity.
        _delayedFinishActivityHandler.removeCallbacksAndMessages(null);
        this.unregisterProgressReceiver();
        if (_printer != null) {
            _printer.onActivityDestroy();
        }
    }

    // == IPrintingActivity ==
    @Override
    public Context getContext() {
        return this;
    }

    // == LoaderCallbacks ==

    @Override
    public Loader<IPrintingResult> onCreateLoader(final int id, final Bundle args) {
        this.log("onCreateLoader");
        IPrintTemplate template = null;
        if (Settings.showPrintPreview == Settings.PREVIEW_DISPLAY.BY_JOB) {
            template = _printingJob.getPreviewTemplate(this);
        }
        return new PrintPreviewLoader(this, template);
    }

    @Override
    public void onLoadFinished(final Loader<IPrintingResult> loader, final IPrintingResult result) {
        this.log("onLoadFinished");
        final RetainedFragment fragment = this.getRetainedFragment();
        if (fragment != null) {
            if (fragment.getPrintingTaskStatus() == Status.PENDING) {
                final View view = result.getResultView(this);
                pnlPrinting.setCustomView(view);
                pnlPrinting.showCustomView();
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<IPrintingResult> loader) {
        // Do nothing
    }

    @Override
    public void onBackPressed() {
        // Back uses the same path as the buttons, so it is ignored while printing.
        this.onFinishRequired(KindOfFinish.ANDROID_BACK_BUTTON);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.printing_activity;
    }

    @Override
    public void onClick(final View view) {
        // Clicks that isFastClick flags are dropped, so a quick double tap cannot start a second
        // task.
        if (this.isFastClick()) {
            return;
        }

        if (view.equals(btnPrint)) {
            final RetainedFragment fragment = this.getRetainedFragment();
            this.onPrintRequired(fragment);
        } else if (view.equals(btnCancel)) {
            this.onFinishRequired(KindOfFinish.CANCEL_BUTTON);
        } else if (view.equals(btnApply)) {
            this.onFinishRequired(KindOfFinish.APPLY_BUTTON);
        }
    }

    @Override
    public void showConfirmationDialog(final Dialog dialog) {
        dialog.show();
    }

    // == IPrintingListener ==
    @Override
    public void onPrintFinished() {
        this.log("onPrintFinished");
        _printer.onAfterPrinting();
        this.unregisterProgressReceiver();
        this.updateControls(false);
        _printingJob.onPrintFinished(this);
    }

    /**
     * With a plain result the broadcast text goes to the spinner panel. With an advanced result
     * the text is ignored, and the list is rebuilt from the job's current segments.
     */
    void updateProgress(final String progressText) {
        if (_printingJob.getAdvancedPrintResult() == null) {
            pnlPrinting.setProgressText(progressText);
        } else {
            this.updateProgressList();
        }
    }

    private void checkIntentExtras() {
        if (!this.getIntent().hasExtra(EXTRA_PRINTING_JOB)) {
            throw new IllegalArgumentException("Intent must contain EXTRA_PRINTING_JOB");
        }
    }

    private void resolveFieldsFromIntent() {
        _printingJob = (IPrintingJob) this.getIntent().getSerializableExtra(EXTRA_PRINTING_JOB);
    }

    /**
     * A fragment present but not initialized is one rebuilt without its fields; the job is read
     * from the intent again and stored back in it.
     */
    private void resolveFieldsFromRetainedFragment() {
        final RetainedFragment fragment = this.getRetainedFragment();
        if (fragment.isInitialized()) {
            _printingJob = fragment.getPrintingJob();
        } else {
            this.resolveFieldsFromIntent();
            fragment.initData(_printingJob);
        }
    }

    /**
     * Adds the UI-less retained fragment and seeds it with the job before it is returned to
     * onCreate.
     */
    private RetainedFragment initializeLayout() {
        final RetainedFragment fragment = RetainedFragment.newInstance();
        this.getSupportFragmentManager().beginTransaction().add(fragment, RETAINED_FRAGMENT_TAG).commit();
        fragment.initData(_printingJob);
        return fragment;
    }

    private void initializePrinter() {
        // The printer comes from the device configuration; the application object must be a Chest
        // for this cast.
        final DeviceConfig deviceConfig = new DeviceConfig(this.getContext(), (Chest) this.getApplication());
        _printer = deviceConfig.value();
        final boolean printerInitialized = _printer.onActivityCreate();
        _initStatus = (printerInitialized) ? PrinterInitStatus.OK : PrinterInitStatus.FAIL;
    }

    private void updateTitle() {
        this.setTitle(_printingJob.getActivityTitle(this));
    }

    private void updateNumberOfCopiesControl() {
        // The picker is limited to 1–10 copies and starts at the job's default count.
        txtNumberOfCopies.setRange(1, 10, false);
        txtNumberOfCopies.setCurrentValue(_printingJob.getDefaultNumberOfCopies());
    }

    /**
     * Three flags drive the visibility of the buttons. printAllowed needs a printer, the job's
     * permission and an initialized printer. With printAllowed true and nothing in progress, the
     * print/cancel buttons show. With printAllowed false, only the finish buttons show. While
     * printing, neither set shows, so the user can press nothing.
     */
    private void updateControls(final boolean printingInProgress) {
        _initStatus.updateControl(lblPrinterStatus);
        if (TextUtils.isEmpty(_printingJob.getDescription(this))) {
            lblDescription.setVisibility(View.GONE);
        } else {
            lblDescription.setVisibility(View.VISIBLE);
            lblDescription.setText(_printingJob.getDescription(this));
        }

        boolean printAllowed = _printer != null && _printingJob.isPrintAllowed();
        printAllowed = printAllowed && _initStatus.isPrinterInitialized();

        boolean controlVisible = _printingJob.isNumberOfCopiesVisible() && printAllowed;
        // The copies panel shows only when the job wants it, printing is allowed and no task is
        // running.
        controlVisible = controlVisible && !printingInProgress;
        pnlNumberOfCopies.setVisibility((controlVisible) ? View.VISIBLE : View.GONE);
        txtNumberOfCopies.setEnabled(_initStatus.isPrinterInitialized() && _printingJob.isNumberOfCopiesEditable());

        btnPrint.setText(_printingJob.getButtonText(this));
        btnCancel.setText(_printingJob.getCancelButtonText(this));
        pnlPrintingButtons.setVisibility((printAllowed && !printingInProgress) ? View.VISIBLE : View.GONE);
        pnlFinishButtons.setVisibility((!printAllowed && !printingInProgress) ? View.VISIBLE : View.GONE);

        // A job without an advanced result uses the single spinner panel; otherwise the progress
        // list replaces it.
        if (_printingJob.getAdvancedPrintResult() == null) {
            listPrintingProgress.setVisibility(View.GONE);
            pnlPrinting.setVisibility(View.VISIBLE);
            if (printingInProgress) {
                pnlPrinting.setProgressText(R.string.print_in_progress);
                pnlPrinting.showProgress();
            } else {
                // When idle, a print result, if any, replaces the panel content. A result with no
                // view shows the red "no result" text. A null result leaves whatever the panel
                // held, such as the preview.
                View view = null;
                final IPrintingResult printingResult = _printingJob.getPrintResult(PrintingActivity.this);
                if (printingResult != null) {
                    view = printingResult.getResultView(PrintingActivity.this);
                    if (view == null) {
                        view = this.getViewForUnknownResult();
                    }
                    pnlPrinting.setCustomView(view);
                    pnlPrinting.showCustomView();
                }
            }
        } else {
            this.updateProgressList();
        }
    }

    private void updateProgressList() {
        pnlPrinting.setVisibility(View.GONE);
        listPrintingProgress.setVisibility(View.VISIBLE);
        // The adapter is created once and then only gets new items on each progress update.
        ProgressSegmentAdapter adapter = (ProgressSegmentAdapter) listPrintingProgress.getAdapter();
        if (adapter == null) {
            adapter = new ProgressSegmentAdapter(getContext());
            listPrintingProgress.setAdapter(adapter);
        }
        adapter.setItems(_printingJob.getAdvancedPrintResult());
    }

    /**
     * The copy count comes from the picker only when the picker is visible; otherwise the job
     * default is used.
     */
    private void onPrintRequired(final RetainedFragment fragment) {
        Integer numberOfCopies = _printingJob.getDefaultNumberOfCopies();
        if (_printingJob.isNumberOfCopiesVisible()) {
            numberOfCopies = txtNumberOfCopies.getCurrentValue();
            // A null or zero count shows an error dialog and returns before any state changes, so
            // no task starts.
            if (numberOfCopies == null || numberOfCopies < 1) {
                this.showInfoDialog(R.string.print, R.string.specified_number_of_copies_format_error);
                return;
            }
        }
        // The controls switch to the printing state before the task starts, and the receiver is
        // registered before the task starts too, so no early broadcast is missed.
        this.updateControls(true);

        _progressReceiver = new ProgressReceiver(this);
        _progressReceiver.register();

        final PrintingTaskParams params = new PrintingTaskParams();
        params.printer = _printer;
        params.job = _printingJob;
        params.numberOfCopies = numberOfCopies;
        fragment.executePrintingTask(params);
    }

    /**
     * Requests are ignored while the task is RUNNING. Otherwise any pending delayed finish is
     * dropped and its stored delay cleared, so it cannot fire again after recreation.
     */
    private void onFinishRequired(final KindOfFinish kindOfFinish) {
        final RetainedFragment fragment = this.getRetainedFragment();
        if (fragment.getPrintingTaskStatus() == Status.RUNNING) {
            return;
        }

        _delayedFinishActivityHandler.removeCallbacksAndMessages(null);
        fragment._finishDelay = null;
        // The job decides first. True finishes, false keeps the activity open, and null falls
        // through to the default below.
        final Boolean finishStatus = _printingJob.beforeActivityFinish(this);
        if (finishStatus != null) {
            if (finishStatus) {
                if (kindOfFinish == KindOfFinish.ANDROID_BACK_BUTTON) {
                    super.onBackPressed();
                } else {
                    this.finish();
                }
            }
            return;
        }

        final boolean printRequired = _printingJob.isPrintRequired();
        // A job that still requires printing handles the cancel itself through onCancelPrint, and
        // nothing closes here.
        if (printRequired) {
            _printingJob.onCancelPrint(this);
        } else {
            if (kindOfFinish == KindOfFinish.ANDROID_BACK_BUTTON) {
                super.onBackPressed();
            } else {
                this.finish();
            }
        }
    }

    /**
     * Returns null until the first fragment transaction has been applied.
     */
    private RetainedFragment getRetainedFragment() {
        return (RetainedFragment) this.getSupportFragmentManager().findFragmentByTag(RETAINED_FRAGMENT_TAG);
    }

    private View getViewForUnknownResult() {
        final String message = this.getString(R.string.no_result_error);
        return this.getErrorView(message);
    }

    /**
     * Scrollable red text, used when a print result has no view of its own.
     */
    private View getErrorView(final String message) {
        final TextView view = new TextView(PrintingActivity.this);
        view.setMovementMethod(new ScrollingMovementMethod());
        view.setText(message);
        view.setTextColor(Color.RED);
        return view;
    }

    private void showInfoDialog(final int dialogTitle, final int messageTextResId) {
        final String messageText = this.getString(messageTextResId);
        this.showInfoDialog(dialogTitle, messageText);
    }

    private void showInfoDialog(final int dialogTitle, final String messageText) {
        final String okTitle = getString(android.R.string.ok);
        InformationDialog.newInstance(null, this.getString(dialogTitle), messageText, okTitle).show(
                this.getSupportFragmentManager(), "InfoDialog");
    }

    /**
     * The null check lets both onPrintFinished and onDestroy call this without unregistering
     * twice.
     */
    private void unregisterProgressReceiver() {
        if (_progressReceiver != null) {
            _progressReceiver.unregister();
            _progressReceiver = null;
        }
    }

    @Override
    public void finishActivity() {
        this.finish();
    }

    /**
     * The delay is stored in the fragment so that onCreate can reschedule it after recreation.
     * When it fires, it goes through onFinishRequired as an apply, so the job's finish hooks still
     * run and a running task still blocks it.
     */
    @Override
    public void finishActivityDelayed(final int delayInMillis) {
        _delayedFinishActivityHandler.removeCallbacksAndMessages(null);
        getRetainedFragment()._finishDelay = delayInMillis;
        _delayedFinishActivityHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                onFinishRequired(KindOfFinish.APPLY_BUTTON);
            }
        }, delayInMillis);
    }

    /**
     * Kept across configuration changes through setRetainInstance. It owns the job, the running
     * task and the pending finish delay, and forwards task completion to whichever activity is
     * currently attached.
     */
    public static class RetainedFragment extends FragmentBase {

        private IPrintingJob _printingJob;
        private IPrintingListener _printingListener;
        private PrintingTask _printingTask;
        private boolean _initialized;
        /**
         * Null means no delayed finish is pending; the activity reads and writes it directly.
         */
        private Integer _finishDelay;

        public static RetainedFragment newInstance() {
            return new RetainedFragment();
        }

        public boolean isInitialized() {
            return _initialized;
        }

        public IPrintingJob getPrintingJob() {
            return _printingJob;
        }

        @Override
        public void onAttach(final Context activity) {
            super.onAttach(activity);
            // The host activity must implement IPrintingListener, or this cast throws.
            _printingListener = (IPrintingListener) activity;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setRetainInstance(true);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Cleared so the finished task does not reach a destroyed activity; the next activity
            // sets it again in onAttach.
            _printingListener = null;
        }

        public Status getPrintingTaskStatus() {
            // No task yet also counts as PENDING, which is why onLoadFinished shows the preview
            // before the first print.
            if (_printingTask == null) {
                return Status.PENDING;
            }
            return _printingTask.getStatus();
        }

        public void initData(final IPrintingJob printingJob) {
            _printingJob = printingJob;
            _initialized = true;
        }

        public void executePrintingTask(final PrintingTaskParams params) {
            // Each print gets a new task, since an AsyncTask can be executed only once.
            _printingTask = new PrintingTask();
            _printingTask.execute(params);
        }

        public class PrintingTask extends AsyncTask<PrintingTaskParams, Void, Void> {

            @Override
            protected Void doInBackground(final PrintingTaskParams... paramsArray) {
                final PrintingTaskParams params = paramsArray[0];
                final int numberOfCopies = params.numberOfCopies;
                final IPrinter printer = params.printer;
                final IPrintingJob job = params.job;
                // The finally block runs the printer's finish hooks even when the job throws.
                // onPrintingFinished(true) runs on this thread, then onPrintingFinished(false)
                // runs on its own thread.
                try {
                    printer.onPrintingStart();
                    job.runOnBackground(printer, numberOfCopies);
                } finally {
                    printer.onPrintingFinished(true);
                    this.callOnPrintingFinished(printer);
                }

                return null;
            }

            @Override
            protected void onPostExecute(final Void result) {
                super.onPostExecute(result);
                _printingListener.onPrintFinished();
            }

            private void callOnPrintingFinished(final IPrinter printer) {
                try {
                    final OnPrintingFinishedCaller caller = new OnPrintingFinishedCaller(printer);
                    new Thread(caller).start();
                } catch (final Exception ex) {
                    // Do nothing
                }
            }
        }

        /**
         * Calls onPrintingFinished(false) on a separate thread and swallows its exceptions, so
         * that second call cannot disturb the task.
         */
        private static class OnPrintingFinishedCaller implements Runnable {

            private final IPrinter _printer;

            public OnPrintingFinishedCaller(final IPrinter printer) {
                super();
                this._printer = printer;
            }

            @Override
            public void run() {
                try {
                    _printer.onPrintingFinished(false);
                } catch (final Exception ex) {
                    // Do nothing
                }
            }
        }
    }

    /**
     * Receives local progress broadcasts and moves each update onto the activity's UI thread. It
     * holds the activity directly, which is why it is unregistered in onPrintFinished and
     * onDestroy.
     */
    private static class ProgressReceiver extends BroadcastReceiver {

        private final PrintingActivity _parentActivity;

        public ProgressReceiver(final PrintingActivity parentActivity) {
            super();
            this._parentActivity = parentActivity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            this.log("onReceive");
            _parentActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A broadcast without the text extra updates the panel with an empty string.
                    String progressText = "";
                    if (intent.hasExtra(EXTRA_PROGRESS_TEXT)) {
                        progressText = intent.getStringExtra(EXTRA_PROGRESS_TEXT);
                    }

                    _parentActivity.updateProgress(progressText);
                }
            });
        }

        public void register() {
            this.log("register");
            final IntentFilter filter = new IntentFilter(ACTION_PRINT_PROGRESS);
            this.getBroadcastManager().registerReceiver(this, filter);
        }

        public void unregister() {
            this.log("unregister");
            this.getBroadcastManager().unregisterReceiver(this);
        }

        private LocalBroadcastManager getBroadcastManager() {
            return LocalBroadcastManager.getInstance(_parentActivity);
        }

        protected void log(final String message) {
            LogUtils.logClassLifecycle(this, message);
        }
    }
}
