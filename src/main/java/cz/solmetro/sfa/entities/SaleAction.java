/*
 * Defines a menu action on a sale. Each subclass supplies a menu item id, a title, an icon and a
 * show-as-action value. It decides from the sale and the current activity whether the action is
 * offered, and it responds through the listener when chosen.
 */
package cz.solmetro.sfa.entities;

import cz.solmetro.amber.utils.StrRes;

import java.util.ArrayList;
import java.util.List;

public abstract class SaleAction
	{
	public static List<SaleAction> values = new ArrayList<SaleAction>();
	
	/**
	 * Scans values in order and returns the first action whose menu item id matches. With
	 * duplicate ids the earliest added wins, and an id that matches nothing gives null.
	 */
	public static SaleAction findById(int menuItemId)
		{
		for(SaleAction action : values)
			{
			if (action.getMenuItemId() == menuItemId)
				{
				return action;
				}
			}
		
		return null;
		}
	
	private final int _menuItemId;
	private final StrRes _title;
	private final int _iconResId;
	private final int _showAsAction;
	
	protected SaleAction(int menuItemId, StrRes title, int iconResId, int showAsAction)
		{
		_menuItemId = menuItemId;
		_title = title;
		_iconResId = iconResId;
		_showAsAction = showAsAction;
		}
	
	public int getMenuItemId()
		{
		return _menuItemId;
		}
	
	public StrRes getTitle()
		{
		return _title;
		}
	
	public int getIconResId()
		{
		return _iconResId;
		}
	
	public int getShowAsAction()
		{
		return _showAsAction;
		}
	
	public abstract boolean isAvailable(Sale sale, ActivitySfa currentSfa);
	
	public abstract void onAction(Sale sale, ISaleActionListener saleActionListener);
	}
