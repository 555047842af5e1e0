/*
 * Builds the documents tab of a business case: a list of attached files with display, send and
 * delete actions, plus an add control that opens a system file picker. The selected row position
 * and the `BusinessCaseEditDocumentsContent` live in the bag as `BagItem`s. A progress control
 * loads the content and reloads it when a watchdog announces changes. One watchdog listens for
 * local broadcasts of `Blob` saves, and another reacts to changes of the selected position. Delete
 * and add are hidden unless `IsBusinessCaseEditable` returns true for the case.
 */
package cz.solmetro.sfa.ui.businesscase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Function;
import cz.solmetro.amber.Procedure;
import cz.solmetro.amber.Value;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.entities.Blob;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.io.BlobArticle;
import cz.solmetro.amber.iterable.IterableOf;
import cz.solmetro.amber.ui.base.Bag;
import cz.solmetro.amber.ui.base.BagItem;
import cz.solmetro.amber.ui.base.ControlState;
import cz.solmetro.amber.ui.base.controls.Watchdog;
import cz.solmetro.amber.ui.base.controls.common.ControlWrap;
import cz.solmetro.amber.ui.base.controls.common.DataListControl2;
import cz.solmetro.amber.ui.base.controls.common.ProgressControl;
import cz.solmetro.amber.ui.base.controls.common.WatchdogControl;
import cz.solmetro.amber.ui.base.controls.list.DangerousListItemAction;
import cz.solmetro.amber.ui.base.controls.list.DefaultActionBarPreparedListItemControl;
import cz.solmetro.amber.ui.base.controls.list.DetailsListItemControl;
import cz.solmetro.amber.ui.base.controls.list.InfoTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.MainTextListItemControl;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemAction;
import cz.solmetro.amber.ui.base.controls.list.StandardListItemControl;
import cz.solmetro.amber.ui.base.controls.text.DateString;
import cz.solmetro.amber.ui.base.dialog.Confirmation;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.common.SfaPreferences;
import cz.solmetro.sfa.entities.BusinessCase;
import cz.solmetro.sfa.ui.CheckedShareBlobs;
import cz.solmetro.sfa.ui.dialogs.CustomerContactSelectDialog;
import cz.solmetro.sfa.ui.presentation.PresentationActivity;
import cz.solmetro.sfa.ui.products.SkuPreviewListItemControl;

import java.util.Collections;
import java.util.Date;
import java.util.UUID;

public class BusinessCaseEditDocumentsControl extends ControlWrap {
	
	/**
	 * Creates the two bag items: the selected position under the key
	 * "BusinessCaseEditActivitiesControl.Selected", defaulting to -1 for no selection, and the
	 * documents content built for `businessCaseId`.
	 */
	public BusinessCaseEditDocumentsControl(
			final Value<FragmentActivity> activity,
			final Value<Fragment> fragment,
			final Value<Bag> bag,
			final Value<UUID> businessCaseId,
			final Watchdog watchdog) {

		this(
			activity,
			fragment,
			bag,
			businessCaseId,
			watchdog,
			new BagItem<>(
				bag,
				() -> "BusinessCaseEditActivitiesControl.Selected",
				Integer.class,
				() -> -1
			),
			new BagItem<>(
				bag,
				() -> "BusinessCaseEditDocumentsContent",
				BusinessCaseEditDocumentsContent.class,
				() -> new BusinessCaseEditDocumentsContent(businessCaseId)
			)
		);
	}

	/**
	 * Java lets nothing run before `super(...)`, so the public constructor creates the bag items
	 * through `this(...)`. A static builder then composes the control tree from them.
	 */
	private BusinessCaseEditDocumentsControl(
		final Value<FragmentActivity> activity,
		final Value<Fragment> fragment,
		final Value<Bag> bag,
		final Value<UUID> businessCaseId,
		final Watchdog watchdog,
		final BagItem<Integer> selectedPosition,
		final BagItem<BusinessCaseEditDocumentsContent> contentBag) {
		
		super(
			buildControl(activity, fragment, bag, businessCaseId, watchdog, selectedPosition, contentBag)
		);
	}
	
	private static ProgressControl buildControl(
		final Value<FragmentActivity> activity,
		final Value<Fragment> fragment,
		final Value<Bag> bag,
		final Value<UUID> businessCaseId,
		final Watchdog watchdog,
		final BagItem<Integer> selectedPosition,
		final BagItem<BusinessCaseEditDocumentsContent> contentBag) {
		
		// The caller's watchdog and the broadcast watchdog are packed together for the progress
		// control. Beneath it, the add control wraps a list of `Item`s whose row view shows the
		// original file name, the creation date and a preview keyed by the blob id.
		return new ProgressControl(
			activity::value,
			bag,
			() -> "d76ac7f5-9046-429f-a2f2-82e487f985aa",
			contentBag,
			new Watchdog.Pack(
				watchdog,
				new Watchdog() {
					
					// Reloads the list whenever any Blob save is broadcast, including the soft
					// delete below and new uploads. The receiver is registered here and
					// unregistered when watched again or when the fragment, or else the activity,
					// is destroyed.
					private BroadcastReceiver receiver;
	
					// Each call replaces the listener, and any broadcast it receives calls
					// `target.announce()`.
					@Override
					public void watch(final Target target) throws Exception {
						final var manager = LocalBroadcastManager.getInstance(activity.value());
						// Unregistering the previous receiver first keeps repeated `watch` calls
						// from stacking receivers that would each announce.
						if (receiver != null) {
							manager.unregisterReceiver(receiver);
						}
						receiver = new BroadcastReceiver() { 
							@Override
							public void onReceive(Context context, Intent intent) {
								try {
									// `onReceive` cannot throw checked exceptions, so a failure
									// while announcing is logged and the broadcast is otherwise
									// ignored.
									target.announce();
								} catch (Exception e) {
									LogMessage.logException(e);
								}
							}
						};
						
						manager.registerReceiver(receiver,
								UnitOfWork.createSaveIntentFilter(Blob.class));
						// The observer captures this exact receiver, because the `receiver` field
						// may already point to a newer one by the time the lifecycle reaches
						// `ON_DESTROY`.
						final var registered = receiver;
						(fragment != null ? fragment.value() : activity.value()).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
							if (event == Lifecycle.Event.ON_DESTROY) {
								manager.unregisterReceiver(registered);
							}
						});
					}
				}
			),
			new AddNewEntityControl(
				activity,
				new WatchdogControl(
					new DataListControl2<>(
						activity::value,
						() -> contentBag.value().data(),
						selectedPosition::value,
						(Procedure<DataListControl2.SelectedItem<BusinessCaseEditDocumentsContent.Item>>) selected -> selectedPosition.put(selected.position()),
						new StandardListItemControl<>(
							new SkuPreviewListItemControl<>(
								activity::value,
								new DefaultActionBarPreparedListItemControl<>(
									new DetailsListItemControl<>(
										new MainTextListItemControl<>(
											(Function<BusinessCaseEditDocumentsContent.Item, String>) entry -> entry.originalName
										),
										new InfoTextListItemControl<>(
											new DateString<>(
												activity::value,
												(Function<BusinessCaseEditDocumentsContent.Item, Date>) entry -> entry.dateCreated
											)
										)
									)
								),
								(Function<BusinessCaseEditDocumentsContent.Item, UUID>) entry -> entry.id
							),
							(Function<Integer, Boolean>) (Integer integer) -> integer.equals(selectedPosition.value()),
							new IterableOf<>(
								new StandardListItemAction<>(
									activity,
									R.drawable.ic_information_no_circle,
									R.string.activities_display,
									(Function<BusinessCaseEditDocumentsContent.Item, ControlState>) entry -> new ControlState.Enabled(),
									(Procedure<BusinessCaseEditDocumentsContent.Item>) entry -> {
										final var blobId = entry.id;
										
										// spusti activitu v ktorej sa zobrazi dokument
										PresentationActivity.startPresentation(
											activity.value(),
											blobId,
											1);
									}
								),
								new StandardListItemAction<>(
									activity,
									R.drawable.ic_mail_into,
									R.string.send,
									(Function<BusinessCaseEditDocumentsContent.Item, ControlState>) entry -> new ControlState.Enabled(),
									(Procedure<BusinessCaseEditDocumentsContent.Item>) entry -> {
										// The blob and the business case are loaded from their
										// DAOs when the send action is tapped, not taken from the
										// list row.
										final var blobId = entry.id;
										
										final var blob = SfaApp.getInstance()
												.getDao(Blob.class)
												.load(blobId);
										
										final var businessCase = SfaApp.getInstance()
												.getDao(BusinessCase.class)
												.load(businessCaseId.value());

										// With no e-mail contacts on the customer, the single blob
										// is shared with an empty contact list. Otherwise a
										// contact picker opens first and shares the blob with the
										// chosen contacts.
										if (businessCase.getCustomer().getEmailContacts().size() == 0) {
											new CheckedShareBlobs(
												activity,
												Collections.emptyList(),
												Collections.singletonList(blob)
											).execute(null);
										} else {
											final var dialog = CustomerContactSelectDialog
												.newInstance(
													businessCase.getCustomerId(),
													customerContacts -> {
														new CheckedShareBlobs(
															activity,
															customerContacts,
															Collections.singletonList(blob)
														).execute(null);
													}
												);
											
											// The picker goes on the fragment's child manager when
											// a fragment was supplied, otherwise on the activity's
											// manager.
											dialog.show(
												fragment != null ? fragment.value().getChildFragmentManager() : activity.value().getSupportFragmentManager(),
												"contact_dialog");
										}
									}
								)
							),
							new IterableOf<>(
								new DangerousListItemAction<>(
									activity,
									R.drawable.ic_navigate_cross,
									R.string.delete,
									new ControlState.EnabledHidden<>(
										(Function<BusinessCaseEditDocumentsContent.Item, Boolean>) entry -> new IsBusinessCaseEditable().apply(businessCaseId.value())
									),
									(Procedure<BusinessCaseEditDocumentsContent.Item>) selected -> {
										
										final var blobId = selected.id;
										final var fileName = selected.originalName;
										
										// The dialog is titled with the file's original name. The
										// positive callback does the deletion, and the negative
										// one does nothing.
										Confirmation.Args args = new Confirmation.Args(
												fileName,
												activity.value().getString(R.string.delete_confirmation),
												activity.value().getString(R.string.delete_confirmation_positive),
												activity.value().getString(R.string.delete_confirmation_negative),
												v -> {
													// Deletion reloads the blob, marks it `Inactive` and
													// saves it, which drops it from the active-only list
													// query. It then calls `BlobArticle.delete()` on the
													// same blob.
													final var blob = SfaApp.getInstance()
															.getDao(Blob.class)
															.load(blobId);
													blob.setState(EntityState.Inactive);
													blob.save();
													new BlobArticle(activity, () -> blob).delete();
													
													// Resetting to -1 clears the selection, because the
													// deleted row no longer exists at its old position.
													selectedPosition.put(-1);
												},
												(v) -> {
													//empty
												});
		
										Confirmation confirmation = new Confirmation();
										confirmation.setArguments(args.asBundle());
										// Unlike the contact picker, this confirmation always uses
										// the activity's fragment manager, even when a fragment
										// was supplied.
										confirmation.show(activity.value().getSupportFragmentManager(), "ConfirmationDialog");
									}
								)
							),
							(Function<BusinessCaseEditDocumentsContent.Item, Drawable>) entry -> new ColorDrawable(
								ContextCompat.getColor(
									activity.value(),
									cz.solmetro.amber.R.color.white01
								)
							)
						)
					),
					target -> {
						// Any change of the selected position re-announces the list, so the
						// highlight and the action bar follow the tapped row.
						selectedPosition.observe(v -> target.announce(), false);
					}
				),
				new ControlState.EnabledHidden2(
					() -> new IsBusinessCaseEditable().apply(businessCaseId.value())
				),
				v -> {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					final var defaultFolder = SfaPreferences.getDefaultFolderForFilePicker();
					intent.setDataAndType(Uri.parse(defaultFolder), "*/*");
					intent.addCategory(Intent.CATEGORY_OPENABLE);
					intent.putExtra("BusinessCaseId", businessCaseId.value());
					
					try {
						// The chooser result, with request code 44, comes back to the fragment's
						// `onActivityResult` when a fragment exists, otherwise to the activity's.
						if (fragment != null) {
							fragment.value().startActivityForResult(Intent.createChooser(
									intent, activity.value().getString(R.string.select_file)), 44);
						} else {
							activity.value().startActivityForResult(Intent.createChooser(
									intent, activity.value().getString(R.string.select_file)), 44);
						}
					} catch (android.content.ActivityNotFoundException ex) {
						// When no app can handle the chooser intent, a toast reports it instead of
						// letting the exception escape.
						ScreenUtils.showToast(activity.value(),
								R.string.no_file_manager_error);
					}						
				}
			)
		);
	}
}
