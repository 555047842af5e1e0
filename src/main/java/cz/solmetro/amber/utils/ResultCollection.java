package cz.solmetro.amber.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Result collection.
 */
public class ResultCollection implements Iterable<Result> {

	/**
	 * Holds results in insertion order; index-based inserts shift later entries.
	 */
	private List<Result> _list;

	/**
	 * Class constructor.
	 */
	public ResultCollection() {
		_list = new ArrayList<Result>();
	}

	/**
	 * A null or empty varargs array yields an empty collection; null elements are skipped.
	 */
	public ResultCollection(Result... results) {
		_list = new ArrayList<Result>();

		if(results != null && results.length != 0){
			for(Result result : results)
				add(result);
		}
	}

	/**
	 * Add result.
	 * 
	 * @param result
	 */
	public void add(Result result) {
		// Null results are silently dropped so iteration never meets a null entry.
		if (result == null)
			return;
		_list.add(result);
	}
	
	/**
	 * Add result.
	 * 
	 * @param resultType
	 * @param description
	 */
	public void add(Result.ResultType resultType, String description) {
		add(new Result(resultType, description));
	}
	
	/**
	 * Insert result.
	 * 
	 * @param index
	 * @param resultType
	 * @param description
	 */
	public void add(int index, Result.ResultType resultType, String description) {
		// Index must be within 0..size, otherwise the list throws IndexOutOfBoundsException.
		_list.add(index, new Result(resultType, description));
	}

	/**
	 * Adds result collection.
	 * @param rc
	 */
	public void add(ResultCollection rc) {
		if (rc == null)
			return;
		// Copies entries one by one through add, so entries keep the order they had in the source
		// collection.
		for(Result result : rc)
			add(result);
	}

	/**
	 * Add success result.
	 * 
	 * @param description
	 */
	public void addSuccess(String description) {
		// Unlike add(Result), these helpers append directly to the list.
		_list.add(new Result(Result.ResultType.SUCCESS, description));
	}

	/**
	 * Add warning result.
	 * 
	 * @param description
	 */
	public void addWarning(String description) {
		_list.add(new Result(Result.ResultType.WARNING, description));
	}

	/**
	 * Add error result.
	 * 
	 * @param description
	 */
	public void addError(String description) {
		_list.add(new Result(Result.ResultType.ERROR, description));
	}

	/**
	 * Insert success result.
	 * 
	 * @param index
	 * @param description
	 */
	public void addSuccess(int index, String description) {
		_list.add(index, new Result(Result.ResultType.SUCCESS, description));
	}

	/**
	 * Insert warning result.
	 * 
	 * @param index
	 * @param description
	 */
	public void addWarning(int index, String description) {
		_list.add(index, new Result(Result.ResultType.WARNING, description));
	}

	/**
	 * Insert error result.
	 * 
	 * @param index
	 * @param description
	 */
	public void addError(int index, String description) {
		_list.add(index, new Result(Result.ResultType.ERROR, description));
	}

	/**
	 * Returns success status of operation. Every collection item reports
	 * success.
	 * 
	 * @return
	 */
	public boolean isSuccess() {
		// An empty collection counts as success.
		if (_list == null || _list.size() == 0)
			return true;
		// Stops at the first item that does not report success.
		for (Result result : _list)
			if (!result.isSuccess())
				return false;
		return true;
	}

	@Override
	public Iterator<Result> iterator() {
		return _list.iterator();
	}

	/**
	 * Returns description of all items in collection.
	 * 
	 * @param separator
	 * @return
	 */
	public String getDescriptions(String separator) {
		// Empty collection gives an empty string rather than null.
		if (_list == null || _list.size() == 0)
			return "";
		StringBuilder sb = new StringBuilder();
		// The separator is placed only between descriptions, as handled by
		// TextUtils.addWithSeparator.
		for (Result r : _list)
			TextUtils.addWithSeparator(sb, r.getDescription(), separator);
		return sb.toString();
	}

	/**
	 * Returns description of all items in collection.
	 * 
	 * @return
	 */
	public String getDescriptions() {
		return getDescriptions("\n");
	}

	/**
	 * Returns all items in collection.
	 * 
	 * @return
	 */
	public List<Result> getResults() {
		// Returns the live internal list, so changes made by the caller alter this collection.
		return _list;
	}

	/**
	 * Returns all items with specified resultType.
	 * 
	 * @param resultType
	 * @return
	 */
	public List<Result> getResults(Result.ResultType resultType) {
		// Returns null, not an empty list, both when the collection is empty and when nothing
		// matches; callers must check for null.
		if (_list == null || _list.size() == 0)
			return null;

		List<Result> list = new ArrayList<Result>();
		for (Result r : _list)
			if (r.getType().equals(resultType)) {
				list.add(r);
			}

		if (list.size() == 0) {
			return null;
		}
		return list;
	}
	
	/**
	 * Returns all items with error status.
	 * 
	 * @return
	 */
	public List<Result> getResultsWithError(){
		// Same null-for-nothing contract as getResults(ResultType): null when empty or when every
		// item succeeds.
		if(_list == null || _list.size() == 0){
			return null;
		}
		
		List<Result> list = new ArrayList<Result>();
		for(Result result : _list){
			if(!result.isSuccess()){
				list.add(result);
			}
		}
		
		if(list.size() == 0){
			return null;
		}
		return list;
	}
}
