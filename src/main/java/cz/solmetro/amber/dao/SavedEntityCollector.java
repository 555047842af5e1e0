/*
 * Sends save broadcasts for saved entities, either one at a time or batched in a single static
 * unit of work. The unit is held from the outermost transactionBegin to its matching
 * transactionEnd. The unit and the nesting counter are shared by all threads, and registered sync
 * threads are kept out.
 */
package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.SfaEntity;

import java.util.ArrayList;
import java.util.List;

public class SavedEntityCollector
{
	private static int _nesting = 0;
	private static UnitOfWork _unit;
	
	private static List<Long> _syncThreads = new ArrayList<Long>();
	
	public static synchronized void add(SfaEntity en)
	{
		if (!isAllowed())
			return;
		
		if (!en.isSaveBroadcastAllowed())
			return;
		
		if (_unit == null)
		{
			UnitOfWork unit = new UnitOfWork();
			unit.add(en);
			unit.sendSaveBroadcast();
		}
		else
		{
			_unit.add(en);
		}
	}
	
	public static synchronized void transactionBegin()
	{
		if (_unit == null)
		{
			if (isAllowed())
			{
				_unit = new UnitOfWork();
			}
		}

		_nesting++;
	}
	
	public static synchronized void transactionEnd()
	{
		_nesting--;

		// Only the outermost end sends the batch and clears it.
		if (_nesting == 0)
		{
			if (_unit != null)
			{
				_unit.sendSaveBroadcast();
				_unit = null;
			}
		}
	}
	
	public static synchronized void addSyncThread()
	{
		long id = Thread.currentThread().getId();
		// Removing first keeps one entry per thread id.
		_syncThreads.remove(id);
		_syncThreads.add(id);
	}
	
	public static synchronized void removeSyncThread()
	{
		long id = Thread.currentThread().getId();
		_syncThreads.remove(id);
	}
	
	private static boolean isAllowed()
	{
		long id = Thread.currentThread().getId();
		return !_syncThreads.contains(id);
	}
}
