/*
 * Builds the personal-store overview as a section of two parts. The first lists ongoing SKU
 * movements targeting the current user's store, and each row opens a dialog to accept or reject
 * that movement. The second is a dashboard control whose query is the SQL built from the loaded
 * section's SkuStoreItemFilter. Both parts register local broadcast receivers for SkuMovement
 * saves: the first rebuilds its list, the second announces a refresh. onPause unregisters both
 * receivers and onResume registers them again.
 */
package cz.solmetro.sfa.ui.store;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cz.solmetro.amber.Value;
import cz.solmetro.amber.android.text.ResourceText;
import cz.solmetro.amber.common.SfaException;
import cz.solmetro.amber.dao.UnitOfWork;
import cz.solmetro.amber.dao.queryclauses.OrmLiteSelectBuilder;
import cz.solmetro.amber.dashboard.ui.DashboardControl;
import cz.solmetro.amber.entities.LogMessage;
import cz.solmetro.amber.entities.User;
import cz.solmetro.amber.ui.base.FragmentBase;
import cz.solmetro.amber.ui.base.controls.Control;
import cz.solmetro.amber.utils.ScreenUtils;
import cz.solmetro.amber.value.Cached;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementState;
import cz.solmetro.sfa.entities.SkuStore;
import cz.solmetro.sfa.entities.SkuStoreItem;
import cz.solmetro.sfa.filters.SkuMovementFilter;
import cz.solmetro.sfa.filters.SkuStoreItemFilter;
import cz.solmetro.sfa.ui.IMasterContainer;
import cz.solmetro.sfa.ui.IOverview;
import cz.solmetro.sfa.ui.SectionOverviewControl;
import cz.solmetro.sfa.ui.TitledControl;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PersonalStoreOverviewFragment extends FragmentBase implements IOverview
{
	private BroadcastReceiver receiver1; //DASHBOARD
	private BroadcastReceiver receiver2; //MOVEMENT

	@Override
	protected Control control() throws Exception
	{ 
		// Inside control(), the dashboard part takes the bag, a fixed UUID, a callback that
		// registers receiver1, and a supplier of the prepared select statement. The statement is
		// built from the filter of the section currently loaded in the hosting IMasterContainer.
		return new SectionOverviewControl(this::getContext, new Control[]{
				new TitledControl(this::getContext, new ResourceText(this::getContext, R.string.store_overview_movements), new Control()
				{
					// Built once on first access and then reused. A LinearLayout with id 1 holds
					// the movement rows, and a TextView with id 2 holds the empty message; update
					// finds both by these ids and switches which one is visible.
					private final Value<View> view = new Cached<>(new Value<View>()
					{
						@Override
						public View value() throws Exception
						{
							LinearLayout layout = new LinearLayout(getContext());
							layout.setId(1);
							layout.setOrientation(LinearLayout.VERTICAL);
							
							TextView textView = new TextView(getContext());
							textView.setId(2);
							textView.setText(R.string.no_data_to_display);
							textView.setPadding(ScreenUtils.dpToPixels(getContext(), 8), 0, ScreenUtils.dpToPixels(getContext(), 8), 0);
							textView.setGravity(Gravity.CENTER_HORIZONTAL);
							
							FrameLayout frameLayout = new FrameLayout(getContext());
							frameLayout.addView(layout);
							frameLayout.addView(textView);
							
							return frameLayout;						
						}
					});

					@Override
					public void init() throws Exception
					{
						// Runs update on every SkuMovement save broadcast. Exceptions are logged
						// instead of escaping onReceive.
						receiver2 = new BroadcastReceiver()
						{
							@Override
							public void onReceive(Context context, Intent intent)
							{
								try
								{
									update();
								} catch (Exception e)
								{
									LogMessage.logException(e);
								}
							}
						};

						LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver2, UnitOfWork.createSaveIntentFilter(SkuMovement.class));
					}
					
					@Override
					public View view() throws Exception
					{
						return view.value();
					}
					
					@Override
					public void update() throws Exception
					{
						List<SkuMovement> dataSource = new ArrayList<SkuMovement>();
						// With no store for the user, dataSource stays empty and only the empty
						// message is shown.
						SkuStore userStore = SkuStore.getUserStore(User.getCurrentId());
						if(userStore != null)
						{
							SkuMovementFilter filter = new SkuMovementFilter();
							filter.State = SkuMovementState.ONGOING;
							filter.TargetStoreId = userStore.getId();
							dataSource = SfaApp.getInstance().getDao(SkuMovement.class).getByFilter(filter);
						}

						ViewGroup tableContent = (ViewGroup)view.value().findViewById(1);
						
						// Clears the rows from the previous update so that repeated saves do not
						// duplicate them.
						tableContent.removeAllViews();
						
						if(dataSource.size() == 0)
						{
							view.value().findViewById(1).setVisibility(View.GONE);
							view.value().findViewById(2).setVisibility(View.VISIBLE);
						}
						else
						{
							view.value().findViewById(1).setVisibility(View.VISIBLE);
							view.value().findViewById(2).setVisibility(View.GONE);
						}
						
						for(SkuMovement skuMovement: dataSource)
						{
							// The parent is passed only for layout parameters; the row is attached
							// explicitly further down, at full width.
							View item = getLayoutInflater().inflate(R.layout.sku_movement_list_item, (ViewGroup)view.value().findViewById(1), false);
							
							((TextView)item.findViewById(R.id.reason)).setText(skuMovement.getReason().getName());
							((TextView)item.findViewById(R.id.amounts)).setText(skuMovement.getItemsFullDescription());
							((TextView)item.findViewById(R.id.description)).setText(skuMovement.getDescription());
	
							// The movement is kept as the view's tag, so the click handler reads
							// it from the clicked view.
							item.setTag(skuMovement);
							item.setOnClickListener(new View.OnClickListener()
							{
								public void onClick(View v)
								{
									final SkuMovement skuMovement = (SkuMovement) v.getTag();
									
									AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
									builder.setTitle(R.string.sku_movement_confirmation);
									
									SkuMovementDetailView view = new SkuMovementDetailView(getActivity(), skuMovement);
									builder.setView(view);
	
									builder.setNeutralButton(R.string.cancel, null);
									builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											try
											{
												// Finishes the movement with the current time.
												// Errors are only printed, and the section is
												// filtered again in either case.
												skuMovement.finishAndProceedMovement(new java.util.Date());
											} catch (SfaException e)
											{
												e.printStackTrace();
											} catch (SQLException e)
											{
												e.printStackTrace();
											}

											// Assumes the host activity implements
											// IMasterContainer; any other host makes this cast
											// throw.
											IMasterContainer parent = (IMasterContainer) getActivity();
											parent.filter(parent.getLoadedSection().getFilter());
										}
									});
	
									builder.setNegativeButton(R.string.reject, new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											// Rejection asks a second yes/no question. Only "yes"
											// calls reject, and "no" just closes the dialog.
											new AlertDialog.Builder(getActivity()).setTitle(R.string.sku_movement_confirmation).setMessage(R.string.reject_material_confirmation).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
													try
													{
														skuMovement.reject(new java.util.Date());
													} catch (SfaException e)
													{
														e.printStackTrace();
													} catch (SQLException e)
													{
														e.printStackTrace();
													}

													IMasterContainer parent = (IMasterContainer) getActivity();
													parent.filter(parent.getLoadedSection().getFilter());
												}
											}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
											{
												@Override
												public void onClick(DialogInterface dialog, int which)
												{
												}
											}).show();
										}
									});
										
	
									builder.create().show();
								}
							});
	
							tableContent.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						}
					}
	
					@Override
					public void clear() throws Exception
					{
					
					}
				}), 
				new DashboardControl(this::getContext,
						() -> PersonalStoreOverviewFragment.this.bag(),
                        UUID.fromString("48ae2e43-b90d-40a5-98e0-5c556eef26dc"),
						target ->
						{
                            // Registered for the same SkuMovement save broadcast as receiver2.
                            // Each save makes the dashboard target announce a refresh, and any
                            // exception is logged.
                            receiver1 = new BroadcastReceiver()
                            {
                                @Override
                                public void onReceive(Context context, Intent intent)
                                {
                                    try
                                    {
                                        target.announce();
                                    } catch (Exception e)
                                    {
                                        LogMessage.logException(e);
                                    }
                                }
                            };

                            LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver1, UnitOfWork.createSaveIntentFilter(SkuMovement.class));
						},
                        () ->
                                new OrmLiteSelectBuilder<SkuStoreItem>(this.<SkuStoreItem>getDao(SkuStoreItem.class).getDbDao())
                                        .getSelect(((SkuStoreItemFilter)((IMasterContainer) getActivity()).getLoadedSection().getFilter()).getFilter()).prepareStatementString()
                )
			}
		);
	}

	@Override
	public void onPause()
	{
		super.onPause();

        // Both receivers are registered again in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver1);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver2);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getContext());
		// The receivers exist only after their controls have initialised, hence the null checks.
		// Unregistering first keeps a receiver from being registered twice, since init already
		// registered it.
		if (receiver1 != null)
		{
			manager.unregisterReceiver(receiver1);
			manager.registerReceiver(receiver1, UnitOfWork.createSaveIntentFilter(SkuMovement.class));
		}
		if (receiver2 != null)
		{
			manager.unregisterReceiver(receiver2);
			manager.registerReceiver(receiver2, UnitOfWork.createSaveIntentFilter(SkuMovement.class));
		}
	}

	/**
	 * Ignored: the dashboard query reads the loaded section's filter whenever the statement is
	 * requested.
	 */
	@Override
	public void setFilter(Object filter){ }

	@Override
	public Fragment getFragment()
	{
		return this;
	}
}
