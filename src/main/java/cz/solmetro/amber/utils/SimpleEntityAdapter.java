package cz.solmetro.amber.utils;

import android.content.Context;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.List;
import java.util.UUID;

/**
 * this class provides two features. Override adapter and get id of selected
 * item. Use getItemUid() to get UUID of item on selected index
 * 
 */
public class SimpleEntityAdapter<T extends SfaEntity> extends SimpleObjectAdapter<T> {
	
	public SimpleEntityAdapter(Context context, int standardTextViewId,
			int customTextViewId, int standardDropDownTextViewId,
			List<T> list) {
		super(context, standardTextViewId, customTextViewId, standardDropDownTextViewId, list);
	}

	/**
	 * Returns null for a null item at that position, so getPosition can match a null id.
	 */
	public UUID getItemUid(int position){
		if(super.getItem(position) == null){
			return null;
		}
		return super.getItem(position).getId();
	}
	
	/**
	 * Linear scan; a null id matches the first item that is null. Returns -1 when nothing matches.
	 */
	public int getPosition(UUID id){
		for(int i = 0; i < getCount(); i++){
			UUID uid = getItemUid(i);
			if((id == null && uid == null) || (id != null && id.equals(uid))){
				return i;
			}
		}
		return -1;		
	}
	
	@Override
    public long getItemId(int position) { 
        return position;
    }	
}
