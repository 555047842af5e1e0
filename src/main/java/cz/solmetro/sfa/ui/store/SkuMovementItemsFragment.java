/*
 * Shows the item list of one SkuMovement, whose UUID arrives in the fragment arguments.
 * onViewCreated creates the adapter and fills it and both titles once. The adapter is attached in
 * onResume, detached in onPause and dropped in onDestroy. The title and subtitle texts switch to
 * their next-time variants when the movement type is FOR_NEXT_TIME.
 */
package cz.solmetro.sfa.ui.store;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cz.solmetro.amber.ui.GroupLayout;
import cz.solmetro.amber.ui.base.IView;
import cz.solmetro.amber.ui.base.ListFragmentBase;
import cz.solmetro.sfa.R;
import cz.solmetro.sfa.entities.SkuMovement;
import cz.solmetro.sfa.entities.SkuMovementType;

import java.util.UUID;

public class SkuMovementItemsFragment extends ListFragmentBase
{	
	public static SkuMovementItemsFragment newInstance()
	{
		return new SkuMovementItemsFragment();
	}
	@IView private TextView lblTitle;
	@IView private GroupLayout lblSubTitle;
	private SkuMovementItemListAdapter _adapter;
	private boolean forNextTime;
	
	@Override
	protected int getLayoutResId()
	{
		return R.layout.sku_movement_items_fragment;
	}
		
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		_adapter = new SkuMovementItemListAdapter(getActivity());
		updateControls();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The list holds the adapter only while the fragment is resumed, since onPause sets it
		// back to null.
		setListAdapter(_adapter);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		setListAdapter(null);
	}
	
	@Override 
	public void onDestroy()
	{
		super.onDestroy();
		_adapter = null;
	}
	
	private void updateControls()
	{
		// The arguments must carry a UUID under this key, and the movement is loaded from the DAO
		// on every view creation.
		SkuMovement mov = getDao(SkuMovement.class).load((UUID)getArguments().getSerializable("cz.solmetro.sfa.ui.DetailFragmentProvider.item_id"));
		forNextTime = mov.getType().equals(SkuMovementType.FOR_NEXT_TIME);
		lblTitle.setText(forNextTime ? R.string.sku_movement_next_time_detail : R.string.sku_movement_detail);
		lblSubTitle.setLabel(getString(forNextTime ? R.string.sku_movement_next_time_itmes : R.string.sku_movement_items));
		_adapter.setItems(mov.getItems());
	}
}
