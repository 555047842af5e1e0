/*
 * Shows the results of one activity questionnaire as an indented list and lets the user answer
 * them. The activity reads the questionnaire id and read-only flag from its intent and hosts a
 * QuestionListFragment, which loads two result collections through a loader, shows the first and
 * keeps the second as children. Tapping a row opens an editor dialog chosen by question type, and
 * every dialog callback ends in updateQuestionResultValue, which saves the result, lets the shown
 * collection react to it, recalculates the questionnaire's completion state in a transaction and
 * refreshes the list. Photo answers go through PhotoActivity or PhotoGridActivity, with PhotoType
 * choosing the blob slot, type and subtype. Each row is composed of nested list item controls,
 * including the indent, shutter and answer controls declared here.
 */
package cz.solmetro.sfa.ui.questionnaire;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import cz.solmetro.amber.Chest;
import cz.solmetro.amber.Function;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.DbAdapter;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.SfaDate;
import cz.solmetro.amber.entities.SfaDecimal;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.DatePickerFragment;
import cz.solmetro.amber.ui.base.FragmentActivityBase;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.amber.ui.base.ListItemControl;
import cz.solmetro.amber.ui.base.controls.adapter.EnhancedListAdapter;
import cz.solmetro.amber.ui.base.controls.adapter.SimpleAdapter;
import cz.solmetro.amber.ui.base.controls.common.ControlId;
import cz.solmetro.amber.ui.base.controls.list.BlobPreviewAsMarkListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.EntityStateListItemControl;
import cz.solmetro.amber.ui.base.controls.list.GalleryListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ListItemControlWrap;
import cz.solmetro.amber.ui.base.controls.list.LongTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MarkedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.ResponsiveListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.list.TextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.VisibilitableListItemControl;
import cz.solmetro.amber.utils.ObjectIdentification;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.ActivityQuestionnaire;
import cz.solmetro.sfa.entities.ActivityQuestionnaireCompletionState;
import cz.solmetro.sfa.entities.CatalogContainer;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.QuestionResultCollection;
import cz.solmetro.sfa.entities.QuestionType;
import cz.solmetro.sfa.entities.base.QuestionResultBase;
import cz.solmetro.sfa.ui.dialogs.ConfirmationDialogFragment;
import cz.solmetro.sfa.ui.dialogs.NumberDecimalPickerFragment;
import cz.solmetro.sfa.ui.dialogs.NumberPickerFragment;
import cz.solmetro.sfa.ui.dialogs.SimpleTextFragment;
import cz.solmetro.sfa.ui.dialogs.YesNoSelectionDialog;
import cz.solmetro.sfa.ui.photo.PhotoActivity;
import cz.solmetro.sfa.ui.photogrid.PhotoGridActivity;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class QuestionListActivity extends FragmentActivityBase implements ConfirmationDialogFragment.Listener {
	/**
	 * Intent extra carrying the UUID of the activity questionnaire to show; it is read as a
	 * Serializable in onCreate.
	 */
	public static final String EXTRA_ACTIVITY_QUESTIONNAIRE_ID = "cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.ActivityQuestionnaireId";
	/**
	 * Intent extra for the read-only flag; the fragment's arguments reuse this key when it is
	 * passed on.
	 */
	public static final String EXTRA_READ_ONLY= "cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.ReadOnly";

	private boolean _readOnly;
	private UUID _activityQuestionnaireId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_list_view);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);
	    ActionBar ab = getSupportActionBar();
	    ab.setDisplayHomeAsUpEnabled(true);
		
		// The id is kept rather than the entity, and getActivityQuestionnaire reloads the entity
		// from the DAO on each use.
		_activityQuestionnaireId = (UUID)getIntent().getSerializableExtra(EXTRA_ACTIVITY_QUESTIONNAIRE_ID);
		_readOnly = getIntent().getBooleanExtra(EXTRA_READ_ONLY, false);
		// On recreation the fragment manager restores the list fragment itself, so adding it again
		// here would put a second fragment into the panel.
		if (savedInstanceState == null) {
			initialize();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The title is set on each resume from a freshly loaded questionnaire.
		setTitle(getActivityQuestionnaire().getQuestionnaire().getName());
	}

	/**
	 * In edit mode, leaving is confirmed only when there is at least one result, at least one is
	 * answered and the questionnaire is not COMPLETED. For example 5 results with 2 answered and
	 * state not COMPLETED show the dialog, while 5 results with 0 answered go straight back.
	 */
	@Override
	public void onBackPressed() {
		if (_readOnly) {
			super.onBackPressed();
		} else {
			ActivityQuestionnaire actQuest = getActivityQuestionnaire();
			int answerCount = 0;
			for (QuestionResult question : actQuest.getResults()) {
				if (question.isAnswered()) answerCount++;
			}
			if (actQuest.getResults().size() > 0 && answerCount > 0 && actQuest.getCompletionState() != ActivityQuestionnaireCompletionState.COMPLETED) {

				ConfirmationDialogFragment diag = ConfirmationDialogFragment.newInstance(
						null, null, null, getActivityQuestionnaire().getQuestionnaire().getName(),
						getString(R.string.questionnaire_cancel_question), getString(R.string.yes), getString(R.string.no));
				// The answer arrives in onPositiveClick or onNegativeClick of this activity; only
				// the positive one closes the screen.
				diag.show(getSupportFragmentManager(), "confirmationDialog");
			} else
				super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.question_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem showPhotoMenuItem = menu.findItem(R.id.menu_item_show_photo);
		// The photo item is hidden unless the questionnaire has a photo, which
		// onOptionsItemSelected relies on when it reads the photo id.
		showPhotoMenuItem.setVisible(getActivityQuestionnaire().getQuestionnaire().getPhoto() != null);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_item_show_photo) {
			PresentationActivity.startPresentation(this, getActivityQuestionnaire().getQuestionnaire().getPhoto().getId(), 1);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPositiveClick(ConfirmationDialogFragment dialog, UUID senderId, Integer senderPosition) {
		finish();
	}

	@Override
	public void onNegativeClick(ConfirmationDialogFragment dialog, UUID senderId, Integer senderPosition) {
		
	}
	
	/**
	 * Loads the questionnaire by the id from the intent; each call goes to the DAO again.
	 */
	private ActivityQuestionnaire getActivityQuestionnaire() {
		return SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(_activityQuestionnaireId);
	}
	
	/**
	 * Puts a fresh list fragment into the pnlList panel with a fade, passing no target fragment
	 * and the non-standalone layout choice.
	 */
	private void initialize() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.pnlList, QuestionListFragment.newInstance(null, _readOnly, _activityQuestionnaireId));
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}

	/**
	 * List of question results with one editor per question type; it implements the listener of
	 * each dialog it opens, and each listener identifies the edited row by its list position.
	 */
	public static class QuestionListFragment extends ListFragmentBase implements YesNoSelectionDialog.Listener, SimpleTextFragment.Listener,
			NumberDecimalPickerFragment.Listener, NumberPickerFragment.Listener, QuestionResultMultiSelectDialog.Listener,
			QuestionResultSingleSelectDialog.Listener, LoaderManager.LoaderCallbacks<QuestionResultCollection[]>, DatePickerDialog.OnDateSetListener {

		public static final String EXTRA_IS_STANDALONE = "cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.QuestionListFragment.IsStandalone";
		public static final String EXTRA_ACTIVITY_QUESTIONNAIRE_ID = "cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.QuestionListFragment.ActivityQuestionnaireId";
		
		/**
		 * Request code used for startActivityForResult towards PhotoActivity and matched again in
		 * onActivityResult.
		 */
		public static final int EXTRA_TAKE_PHOTO = 0;
		private static final String PHOTO_DIALOG_ID = "cz.solmetro.sfa.ui.questionnaire.QuestionListFragment.PhotoDialogId";
		
		/**
		 * Read-only flag from the arguments; it blocks editing in onListItemClick and makes
		 * createPhoto always open the gallery.
		 */
		private boolean _readOnly;
		private UUID _activityQuestionnaireId;
		/**
		 * Time of the last accepted click in elapsed real time, used for the 1000 ms click
		 * lockout.
		 */
		private long _lastClickTime = 0;
		/**
		 * First loaded collection, the one bound to the adapter and told about each changed
		 * answer.
		 */
		private QuestionResultCollection _shownResults;
		/**
		 * Second loaded collection, not displayed itself but passed to the shown collection
		 * whenever an answer changes.
		 */
		private QuestionResultCollection _children;

		/**
		 * Shortcut that creates a non-standalone fragment, so getLayoutResId keeps the default
		 * layout.
		 */
		public static QuestionListFragment newInstance(Fragment targetFragment, boolean readOnly,
				UUID activityQuestionnaireId) {
			return QuestionListFragment.newInstance(targetFragment, readOnly, activityQuestionnaireId, false);
		}

		public static QuestionListFragment newInstance(Fragment targetFragment, boolean readOnly,	UUID activityQuestionnaireId, boolean isStandalone) {
			Bundle arguments = new Bundle();
			arguments.putBoolean(QuestionListActivity.EXTRA_READ_ONLY, readOnly);
			arguments.putSerializable(EXTRA_ACTIVITY_QUESTIONNAIRE_ID, activityQuestionnaireId);
			arguments.putBoolean(EXTRA_IS_STANDALONE, isStandalone);
			
			QuestionListFragment fragment = new QuestionListFragment();
			fragment.setArguments(arguments);
			// The target fragment may be null, as it is when the activity creates the list.
			fragment.setTargetFragment(targetFragment, 0);
			return fragment;
		}
		
		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Arguments are the only source of the flag and id, so a fragment built without
			// newInstance has neither.
			_readOnly = getArguments().getBoolean(QuestionListActivity.EXTRA_READ_ONLY, false);
			_activityQuestionnaireId = (UUID)getArguments().getSerializable(EXTRA_ACTIVITY_QUESTIONNAIRE_ID);
			if (savedInstanceState != null) {
				// Restores the row position of an open date dialog, because onDateSet receives no
				// position of its own.
				tempPos = savedInstanceState.getInt(STATE_TEMP_POS, 0);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			getListView().setDrawSelectorOnTop(true);
			// Each row nests controls from outside in: indentation by level, colour state with an
			// entity icon, then question text and description with an optional question photo
			// mark, and beside them the answer and the shutter button.
			setListAdapter(new SimpleAdapter<>(

					new StandardListItemControl<>(
							this::requireContext,
							
							new IndentedListItemControl<>(
									this::requireContext,

									new EntityStateListItemControl<>(
											
											new DetailsListItemControl(
													
													new BlobPreviewAsMarkListItemControl<QuestionResult>(() -> Objects.requireNonNull(this.getActivity()),
															
															new DetailsListItemControl<>(
																	new MainTextListItemControl<QuestionResult>(result -> result.getQuestion().getQuestionText()),
																	new LongTextListItemControl<QuestionResult>(result -> result.getQuestion().getDescription())
															),
															
															result -> result.getQuestion().hasPhoto() ? result.getQuestion().getPhoto().getId() : null
														
													),

													new MarkedListItemControl(
																											
															new QuestionResultAnswerListItemControl(this::requireContext),
															
															new VisibilitableListItemControl<>(
																		
																	new ResponsiveListItemControl<>(

																			new ShutterListItemControl(),
																			
																			question -> {
																				// The shutter opens photos of type PHOTO only for
																				// answered questions; otherwise the user is told to
																				// answer first.
																				if (question.isAnswered()) {
																					createPhoto(question, PhotoType.PHOTO);
																				} else {
																					ScreenUtils.showToast(getContext(), getString(R.string.firts_answer_the_question));
																				}
																			}, 
																			() -> Objects.requireNonNull(this.getActivity())),
																		
																	question -> question.getQuestion().getCanAttachPhoto() && 
																				!question.getQuestionType().equals(QuestionType.PHOTO))
													)
											),

											((Chest) this.getActivity().getApplication()).take(
													QuestionResultEntityIcon.class,
													new QuestionResultEntityIcon.Default(),
													(Value<Context>) this::getContext
											),

											entity -> ContextCompat.getColor(requireContext(), 
															entity.isAnswered() ? R.color.green02 : entity.getQuestion().isRequired() ? R.color.red01 : R.color.blue01)
									),

									QuestionResultBase::getLevel
							)
					)
			));
			
			// Loader id 0 with no arguments; its result arrives in onLoadFinished.
			getLoaderManager().initLoader(0, null, this);
		}

		@Override
		protected int getLayoutResId() {
			// The alternative layout is used only when both the large-layout resource flag and the
			// standalone argument are true.
			return this.getResources().getBoolean(R.bool.large_layout) && getArguments().getBoolean(EXTRA_IS_STANDALONE)
					? R.layout.question_list_fragment2 : super.getLayoutResId();
		}

		@Override
		public Loader<QuestionResultCollection[]> onCreateLoader(int id, Bundle args) {
			return new QuestionListLoader(getActivity(), _activityQuestionnaireId);
		}

		@Override
		public void onLoadFinished(Loader<QuestionResultCollection[]> loader, QuestionResultCollection[] data) {
			// The loader result is expected to hold the shown results at index 0 and the children
			// at index 1.
			_shownResults = data[0];
			_children = data[1];
			((EnhancedListAdapter) getListAdapter()).setItems(_shownResults);
		}

		@Override
		public void onLoaderReset(Loader<QuestionResultCollection[]> loader) {
		}

		@Override
		public void onListItemClick(ListView l, View v, int position) {
			super.onListItemClick(l, v, position);
			// Clicks within 1000 ms of the last accepted click are ignored, which keeps one tap
			// from opening two dialogs.
			if (SystemClock.elapsedRealtime() - _lastClickTime < 1000) {
				return;
			}
			
			QuestionResult questionResult = (QuestionResult)getListAdapter().getItem(position);
			// confirmation questions are not subject to the click delay
			if (questionResult.getQuestionType() != QuestionType.CONFIRMATION) {
				_lastClickTime = SystemClock.elapsedRealtime();
			}
			
				
			questionResult.save();
			
			// In read-only mode only photo answers with a blob react: they open the photo grid
			// when the result has photos, or else present the single blob value.
			if (_readOnly && questionResult.getQuestionType() == QuestionType.PHOTO && questionResult.hasBlobValue()) {
				if (questionResult.hasPhoto()) {
					ActivityQuestionnaire actQuest = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(_activityQuestionnaireId);

					Intent intent = new Intent(getActivity(), PhotoGridActivity.class);
					intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityId", questionResult.getId().toString());
					intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityServerType", questionResult.getServerType());
					intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ReadOnly", _readOnly);
					intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ActivityId", actQuest.getActivityUid().toString());
					intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobTypeId", PhotoType.BLOB_VALUE.getBlobType().toString());
					intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobSubTypeId", PhotoType.BLOB_VALUE.getBlobSubType().toString());
					intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.CanBeSubTypeChanged", PhotoType.BLOB_VALUE.canBeSubTypeChanged());
					intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.Title", questionResult.getQuestion().getQuestionText());

					startActivity(intent);
				} else
					PresentationActivity.startPresentation(getActivity(), questionResult.getBlobValue().getId(), 1);
			}
			
			// Everything below edits the answer, so read-only mode stops here.
			if (_readOnly) return;
			
			// Each editor passes the row position back through its listener, and the listener
			// hands it to updateQuestionResultValue.
			switch (questionResult.getQuestionType()) {
				case DECIMAL_NUMBER:
					NumberDecimalPickerFragment.newInstance(
							this, 
							null, 
							position,
							questionResult.getQuestion().getQuestionText(),  
							null, 
							questionResult.getDecimalValue(), 
							questionResult.getQuestion().getMinValue(), 
							questionResult.getQuestion().getMaxValue()
					).show(getFragmentManager(), "NumberDialog");
					break;
				case INTEGER_NUMBER:
					// Integer questions reuse the decimal value and limits, cut to int by
					// intValue, while nulls stay null so an empty answer or an open range is kept.
					NumberPickerFragment.newInstance(
							this, 
							null, 
							position,
							questionResult.getQuestion().getQuestionText(), 
							null,
							questionResult.getDecimalValue() == null ? null : questionResult.getDecimalValue().intValue(),
							questionResult.getQuestion().getMinValue() == null ? null : questionResult.getQuestion().getMinValue().intValue(),
							questionResult.getQuestion().getMaxValue() == null ? null : questionResult.getQuestion().getMaxValue().intValue()
					).show(getFragmentManager(), "NumberDialog");
					break;
				case MORE_OPTIONS:
					QuestionResultMultiSelectDialog.newInstance(this, position, questionResult)
							.show(getFragmentManager(), "MultiOptionDialog");
					break;
				case ONE_OPTION:
					QuestionResultSingleSelectDialog.newInstance(this, position, questionResult)
							.show(getFragmentManager(), "SingleOptionDialog");
					break;
				case TEXT:
					SimpleTextFragment.newInstance(this,
							new ObjectIdentification.Builder().byPosition(position),
							questionResult.getQuestion().getQuestionText(), null, true, true,
							questionResult.getStringValue()
					).show(getFragmentManager(), "TextDialog");
					break;
				case YES_NO:
					YesNoSelectionDialog.newInstance(this, questionResult.getQuestion().getQuestionText(), position)
							.show(getFragmentManager(), "YesNoDialog");
					break;
				case PHOTO:
					// The list click of a photo question works on the blob value slot, unlike the
					// shutter button, which uses the PHOTO slot.
					createPhoto(questionResult, PhotoType.BLOB_VALUE);
					break;
				case DATE:
					// The position is remembered in the field because the date callback carries
					// none; it is also saved in the instance state.
					tempPos = position;

					final Calendar c = Calendar.getInstance();
					// The picker starts on the stored date, or on today when the question has no
					// date yet.
					c.setTime((questionResult.getDatetimeValue() == null ? new SfaDate(new Date()) : questionResult.getDatetimeValue()).toDate());

					DatePickerFragment fragment = DatePickerFragment.newInstance(this, getString(R.string.select_date), c);
					fragment.show(getFragmentManager(), "DatePickerDialog");
					break;
				case CONFIRMATION:
					// Confirmation toggles with no dialog: it sends true when there is no stored
					// decimal value and false when there is one.
					updateQuestionResultValue(position, questionResult.getDecimalValue() == null);
					break;
			}
		}
		
		@Override
		public void OnYesSelected(YesNoSelectionDialog dialog, int position) {
			updateQuestionResultValue(position, true);
		}

		@Override
		public void OnNoSelected(YesNoSelectionDialog dialog, int position) {
			updateQuestionResultValue(position, false);
		}

		@Override
		public void onPositiveClick(NumberDecimalPickerFragment dialog, UUID senderId, Integer senderPosition, SfaDecimal value) {
			updateQuestionResultValue(senderPosition, value);
		}

		@Override
		public void onNegativeClick(NumberDecimalPickerFragment dialog, UUID senderId, Integer senderPosition) {

		}
		
		@Override
		public void onPositiveClick(UUID senderId, Integer senderPosition, Integer value) {
			updateQuestionResultValue(senderPosition, value);
		}

		@Override
		public void onNegativeClick(UUID senderId, Integer senderPosition) {

		}

		@Override
		public void onPositiveClick(QuestionResultMultiSelectDialog dialog, int position, List<String> selectedItems) {
			updateQuestionResultValue(position, selectedItems.toArray(new String[selectedItems.size()]));
		}

		@Override
		public void onItemClick(QuestionResultSingleSelectDialog dialog, Integer senderPosition, String selectedItem) {
			updateQuestionResultValue(senderPosition, selectedItem);
		}
		
		@Override
		public void onPositiveClick(SimpleTextFragment dialog, ObjectIdentification id, String value) {
			updateQuestionResultValue(id.getPosition(), value);
		}

		@Override
		public void onNegativeClick(SimpleTextFragment dialog, ObjectIdentification id) {

		}

		/**
		 * Opens the photo grid when the screen is read-only or the result already has photos,
		 * passing the blob type and subtype of the given PhotoType; otherwise it goes on to take a
		 * new photo.
		 */
		private void createPhoto(QuestionResult questionResult, PhotoType photoType) { 
			if (_readOnly || questionResult.hasPhoto()) { 
				ActivityQuestionnaire actQuest = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(_activityQuestionnaireId);

				Intent intent = new Intent(getActivity(), PhotoGridActivity.class);
				intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityId", questionResult.getId().toString());
				intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.EntityServerType", questionResult.getServerType());
				intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ReadOnly", _readOnly);
				intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.ActivityId", actQuest.getActivityUid().toString());
				intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobTypeId", photoType.getBlobType().toString());
				intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.BlobSubTypeId", photoType.getBlobSubType().toString());
				intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.CanBeSubTypeChanged", photoType.canBeSubTypeChanged());
				intent.putExtra("cz.solmetro.sfa.ui.photogrid.PhotoGridActivity.Title", questionResult.getQuestion().getQuestionText());

				startActivity(intent);
			} else 
				startPhotoActivity(questionResult, photoType);
		}
		
		/**
		 * Common end of every editor: sets and saves the value, lets the shown collection check
		 * the child results for this position, recalculates the completion state and redraws the
		 * list.
		 */
		private void updateQuestionResultValue(int position, Object value) {
			// The position indexes the adapter, whose items are the shown results set in
			// onLoadFinished.
			QuestionResult questionResult = (QuestionResult) getListAdapter().getItem(position);
			questionResult.setValue(value);
			questionResult.save();
			_shownResults.checkChilds(position, _children);

			updateActivityQuestionnaire();
			
			((EnhancedListAdapter) getListAdapter()).notifyDataSetChanged();
		}
		
		/**
		 * Reloads the questionnaire and updates its completion state inside one database
		 * transaction, so the state reflects the answer just saved.
		 */
		private void updateActivityQuestionnaire() {
			try {
				DbAdapter.getInstance().getDb().doTransaction(
						() -> {
							ActivityQuestionnaire actQuest = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(_activityQuestionnaireId);
							actQuest.updateCompletionState();
							return null;
						}
				);
			} catch (SQLException exc) {
				LogMessage.logException(exc);
				throw new android.database.SQLException();
			}
		}

		
		private void startPhotoActivity(QuestionResult questionResult, PhotoType photoType) {
			// The result is saved first so PhotoActivity can refer to a stored result by the id
			// placed in the ObjectIdentification.
			questionResult.save();
			ObjectIdentification id = new ObjectIdentification.Builder()
					.setTag(questionResult.getServerType())
					.setId(questionResult.getId())
					.create();
			Blob photo = photoType.getPhoto(questionResult);
			String phototTitle = questionResult.getQuestion().getQuestionText();
			ActivityQuestionnaire actQuest = SfaApp.getInstance().getDao(ActivityQuestionnaire.class).load(_activityQuestionnaireId);
			// Photo creation from a file is offered only if the current user holds that permission
			// for the area of the questionnaire's activity.
			boolean canBeImportExportChanged = User.getCurrent().hasPermission(CatalogContainer.Permission.PHOTO_CREATE_FROM_FILE, actQuest.getActivity().getAreaId());
			// A missing maximum resolution or image quality is passed as -1.
			int maxResolution =	questionResult.getQuestion().getPhotoMaxResolution() == null?
								-1
								:
								questionResult.getQuestion().getPhotoMaxResolution();
			int imageQuality =	questionResult.getQuestion().getImageQuality() == null?
								-1
								:
								questionResult.getQuestion().getImageQuality();
			// With no existing photo in this slot PhotoActivity gets the blob type, subtype,
			// customer and size limits to create one; with an existing photo it gets that blob to
			// open.
			Intent intent =	photo == null ?
							PhotoActivity.createIntent(getContext(), 
								id, 
								photoType.getBlobType(), 
								phototTitle,
								photoType.getBlobSubType(), 
								photoType.canBeSubTypeChanged(), 
								canBeImportExportChanged, 
								actQuest.getActivity().getCustomer(),
								maxResolution,
								imageQuality)
							:
							PhotoActivity.createIntent(getContext(), 
								id, 
								photo, 
								phototTitle, 
								photoType.canBeSubTypeChanged(), 
								canBeImportExportChanged);
			startActivityForResult(intent, EXTRA_TAKE_PHOTO);
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			
			switch (requestCode) {
				case EXTRA_TAKE_PHOTO:
					if (resultCode == Activity.RESULT_OK) {
						// PhotoActivity returns the same identification it was given, and its id
						// is used to reload the result from the DAO.
						ObjectIdentification id = data.getParcelableExtra("cz.solmetro.sfa.ui.photo.PhotoActivity.ObjectIdentification");
						QuestionResult questionResult = getDao(QuestionResult.class).load(id.getId());
						// Only photo questions take their first photo as the answer value; for
						// other types the photos stay attached without changing the answer.
						if (questionResult.hasPhoto() && questionResult.getQuestionType() == QuestionType.PHOTO) {
							questionResult.setValue(questionResult.getPhoto());
							questionResult.save();
						}
						updateActivityQuestionnaire();
					}
					((EnhancedListAdapter)getListAdapter()).notifyDataSetChanged();
					break;
			}
		}

		private static final String STATE_TEMP_POS = "cz.solmetro.sfa.ui.questionnaire.QuestionListActivity.QuestionListFragment.TempPos";

		/**
		 * Row position of the pending date dialog, set when it opens and read by onDateSet.
		 */
		private int tempPos;

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt(STATE_TEMP_POS, tempPos);
		}

		@Override
		public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
			// The picker's month is passed to SfaDate as delivered, without adding one.
			updateQuestionResultValue(tempPos, new SfaDate(year, monthOfYear, dayOfMonth));
		}

	}
	
	/**
	 * Answer area of a row: formatted text for answered non-photo questions, a gallery of the
	 * stored photo ids for answered photo questions, and neither for unanswered ones.
	 */
	public final static class QuestionResultAnswerListItemControl extends ListItemControlWrap<QuestionResult>{

		public QuestionResultAnswerListItemControl(Value<Context> context) {
			super(
					new DetailsListItemControl<>(
							
							// answer has a text presentation
							new VisibilitableListItemControl<QuestionResult>(
									
									new TextListItemControl<>(
											
											// text has an origin representation of an entity,
											entity -> entity.getQuestionType().format(context.value(), entity), 
											 

											// with a view defined separately.
											() -> R.layout.question_result_text_list_item_control
									),

									// the text is visible if an answer exists and a question type differs from photo.
									entity -> entity.isAnswered() && entity.getQuestionType() != QuestionType.PHOTO
							),

							new VisibilitableListItemControl<QuestionResult>(
									
									// answer has a gallery presentation,
									new GalleryListItemControl<>(
											
											// where ids of photos are stored in an entity.
											QuestionResultBase::getPhotoIds
									),

									// the gallery is visible if an answer exists and a question type is photo.
									entity -> entity.isAnswered() && entity.getQuestionType() == QuestionType.PHOTO
							)
					)
			);
		}

	}

	/**
	 * Round shutter button of a row; update tints it green02 when the result has photos and blue01
	 * when it has none.
	 */
	public final static class ShutterListItemControl implements ListItemControl<QuestionResult> {

		/**
		 * Id given to the image in view and used in update to find it again inside the row.
		 */
		private final Value<Integer> id = new ControlId();

		@Override
		public View view(ViewGroup parent) throws Exception {
			View view = new ImageView(parent.getContext());
			ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								ScreenUtils.dpToPixels(parent.getContext(), 48),
								ScreenUtils.dpToPixels(parent.getContext(), 48));
			view.setLayoutParams(layoutParams);
			// The id set here is the one update looks up, so both must come from the same
			// ControlId.
			view.setId(this.id.value());
			((ImageView)view).setImageResource(R.drawable.ic_shutter);
			return view;
		}

		@Override
		public void update(View view, QuestionResult entity, int position) throws Exception {
			((ImageView)view.findViewById(id.value())).setColorFilter(
					ContextCompat.getColor(view.getContext(), entity.hasPhoto() ? R.color.green02 : R.color.blue01));
		}
	}

	/**
	 * Wraps another control in a FrameLayout and indents it from the left by the level that the
	 * given function reads from the entity.
	 */
	public static final class IndentedListItemControl<ENTITY> implements ListItemControl<ENTITY> {

		private final Value<Context> context;

		private final ListItemControl<ENTITY> origin;

		private final Function<ENTITY, Integer> level;

		private final Value<Integer> id;

		public IndentedListItemControl(Value<Context> context, ListItemControl<ENTITY> origin, Function<ENTITY, Integer> level) {
			this.context = context;
			this.origin = origin;
			this.level = level;
			this.id = new ControlId();
		}
		
		
		@Override
		public View view(ViewGroup parent) throws Exception {
			ViewGroup layout = new FrameLayout(parent.getContext());
			// The frame carries this control's id, and update finds it by that id to pass it to
			// the wrapped control and pad it.
			layout.setId(this.id.value());
			layout.addView(
					origin.view(parent),
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			return layout;
		}

		@Override
		public void update(View view, ENTITY entity, int position) throws Exception {
			View child = view.findViewById(id.value());
			origin.update(child, entity, position);
			// The level is capped at 5 steps of 28 dp: level 2 gives 56 dp, and level 7 is held at
			// 5, giving 140 dp.
			child.setPadding(Math.min(level.apply(entity), 5) * ScreenUtils.dpToPixels(context.value(), 28), 0, 0, 0);
		}
	}
	
	/**
	 * Names the two places a question result keeps photos: BLOB_VALUE is the single blob answer
	 * and PHOTO the attached photo list; each gives the blob type and subtype used to create and
	 * show them.
	 */
	public static enum PhotoType {
		BLOB_VALUE(0) {
			@Override
			public Blob getPhoto(QuestionResult questionResult) {
				return questionResult.getBlobValue();
			}

			@Override
			public void setPhoto(QuestionResult questionResult, Blob photo) {
				questionResult.setBlobValue(photo == null ? null : photo.getId());
			}

			@Override
			public UUID getBlobType() {
				return CatalogContainer.BlobTypes.QUESTION_RESULT_PHOTO_TYPE;
			}

			@Override
			public UUID getBlobSubType() {
				return CatalogContainer.BlobSubTypes.QUESTION_RESULT_SUB_TYPE;
			}

			@Override
			public boolean canBeSubTypeChanged() {
				return true;
			}
		},
		PHOTO(1) {
			@Override
			public Blob getPhoto(QuestionResult questionResult) {
				// The first attached photo stands for the slot, or null when there is none.
				return questionResult.hasPhoto() ? questionResult.getPhotos().get(0) : null;
			}

			@Override
			public void setPhoto(QuestionResult questionResult, Blob photo) {
				// forbidden
			}
			@Override
			public UUID getBlobType() {
				return CatalogContainer.BlobTypes.QUESTION_RESULT_PHOTO_TYPE;
			}

			@Override
			public UUID getBlobSubType() {
				return CatalogContainer.BlobSubTypes.QUESTION_RESULT_PHOTO_SUB_TYPE;
			}

			@Override
			public boolean canBeSubTypeChanged() {
				return true;
			}
		};
		
		public abstract Blob getPhoto(QuestionResult questionResult);
		public abstract void setPhoto(QuestionResult questionResult, Blob photo);
		public abstract UUID getBlobType();
		public abstract UUID getBlobSubType();
		public abstract boolean canBeSubTypeChanged();
		/**
		 * Number given to each constant, 0 for BLOB_VALUE and 1 for PHOTO, and returned by getId.
		 */
		private int _id;
		
		PhotoType(int id) {
			this._id = id;
		}
		
		public int getId() {
			return _id;
		}
	}
}
