/*
 * Holds question results as an ordered list and keeps their parent/child tree consistent. A result
 * is a child of another when its question's parent question equals the other result's question.
 * isMathToParent decides whether a child applies to its parent's answer. checkAllChilds walks the
 * list, pulls matching children from a source collection in after their parent one level deeper,
 * and removes with all descendants those that no longer match. The list order therefore carries
 * the tree: each parent is followed by its descendants.
 */
package cz.solmetro.sfa.entities.base;

import cz.solmetro.amber.entities.EntityCollection;
import cz.solmetro.amber.entities.EntityState;
import cz.solmetro.sfa.SfaApp;
import cz.solmetro.sfa.entities.Question;
import cz.solmetro.sfa.entities.QuestionResult;
import cz.solmetro.sfa.entities.QuestionResultCollection;
import cz.solmetro.sfa.filters.QuestionResultFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class QuestionResultCollectionBase extends EntityCollection<QuestionResult>
{
	public QuestionResultCollectionBase()
	{
		super();
	}

	/**
	 * Loads its items through the application's QuestionResult DAO using the given filter; the
	 * no-argument constructor starts empty.
	 */
	public QuestionResultCollectionBase(QuestionResultFilter filter)
	{
		super(((SfaApp) SfaApp.getInstance()).getDao(QuestionResult.class), filter);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// PUBLIC methods
	// -----------------------------------------------------------------------------------------------------------------

	public QuestionResultCollection getAllChildren()
	{
		// Keeps every result whose question has any parent question, in list order, regardless of
		// which parent it is.
		QuestionResultCollection chlds = new QuestionResultCollection();
		for (QuestionResult answerResult : this)
			if (answerResult.getQuestion().getParentQuestion() != null)
				chlds.add(answerResult);
		return chlds;
	}

	/**
	 * Linear scan returning the first result for the question id, or null when none matches;
	 * getQuestionUid must not return null or the equals call throws.
	 */
	public QuestionResult getByQuestionId(UUID questionId)
	{
		for (QuestionResult answerResult : this)
			if (answerResult.getQuestionUid().equals(questionId))
				return answerResult;
		return null;
	}

	/**
	 * hasMatch selects the filter: null keeps all direct children of parent, true keeps those
	 * isMathToParent accepts, false those it rejects. A null parent yields an empty collection.
	 */
	public QuestionResultCollection getChildrenOf(QuestionResult parent, Boolean hasMatch)
	{
		QuestionResultCollection chlds = new QuestionResultCollection();
		if (parent == null)
			return chlds;

		for (QuestionResult ans : this)
		{
			// Top-level results are skipped before comparing, so getParentQuestion() is never
			// dereferenced when it is null.
			if (ans.getQuestion().getParentQuestion() == null)
				continue;

			if (ans.getQuestion().getParentQuestion().equals(parent.getQuestion()))
			{
				// && binds tighter than ||, so this reads as null, or (true and matching), or
				// (false and not matching).
				if (hasMatch == null
						|| hasMatch == true
						&& ans.isMathToParent(parent)
						|| hasMatch == false && !ans.isMathToParent(parent))
					chlds.add(ans);
			}
		}
		return chlds;
	}

	/**
	 * Unlike getChildrenOf, this tests every result in the list, not only the children of parent.
	 */
	public QuestionResultCollection getWithMatch(QuestionResult parent)
	{
		QuestionResultCollection ans = new QuestionResultCollection();

		for (QuestionResult ar : this)
			if (ar.isMathToParent(parent))
				ans.add(ar);

		return ans;
	}

	public QuestionResultCollection getWithNoMatch(QuestionResult parent)
	{
		QuestionResultCollection ans = new QuestionResultCollection();

		for (QuestionResult ar : this)
			if (!ar.isMathToParent(parent))
				ans.add(ar);

		return ans;
	}

	/**
	 * Resets the value and marks the result Inactive before dropping it from the list, then
	 * recurses over its direct children still in this list, so a whole subtree is cleared depth
	 * first. The children lookup compares against toRemove's question, so it still works after
	 * toRemove itself is gone.
	 */
	public void removeWithChildren(QuestionResult toRemove)
	{
		toRemove.resetValue();
		toRemove.setState(EntityState.Inactive);
		remove(toRemove);
		
		QuestionResultCollection toRemoveChlds = getChildrenOf(toRemove, null);
		for (QuestionResult ans : toRemoveChlds)
			removeWithChildren(ans);
	}

	/**
	 * Orders ascending by the question's position compared as a double; sortByPosition and
	 * checkChilds use it to keep siblings in question order.
	 */
	public final static Comparator<QuestionResult> positionComparator = new Comparator<QuestionResult>()
	{
		@Override
		public int compare(QuestionResult answer1, QuestionResult answer2)
		{
			return Double.compare(answer1.getQuestion().getPosition(), answer2.getQuestion().getPosition());
		}
	};

	public void sortByPosition()
	{
		Collections.sort(this, positionComparator);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// DYNAMIC CHILD methods
	// -----------------------------------------------------------------------------------------------------------------

	public void checkAllChilds(QuestionResultCollection toCheck)
	{
		// children inserted by checkChilds are visited by later iterations as well
		for (int i = 0; this.size() > i; i++)
			checkChilds(i, toCheck);
	}

	/**
	 * Syncs the children of the result at pos: it first drops children that stopped matching, then
	 * inserts matching ones from toCheck that are missing, each at level parent+1. Returns how
	 * many matching children toCheck holds, present or inserted. Example: parent at 0 with level
	 * 0, child A already at 1 and A's child at 2 with level 2; the loop skips pos to 2, so a
	 * missing child B is inserted at 3.
	 */
	public int checkChilds(int pos, QuestionResultCollection toCheck)
	{
		QuestionResult parent = this.get(pos);

		// remove children that no longer match the parent
		checkActualChildren(parent);

		int counter = 0;
		// Children come from toCheck, not from this list, so results not yet listed can be added;
		// sorting makes the insertions follow question position order.
		QuestionResultCollection childs = toCheck.getChildrenOf(parent, true);
		childs.sortByPosition();
		for (QuestionResult child : childs)
		{
			counter++;
			// pos advances for every child, present or not, and past the descendants of a present
			// one, so a child inserted at position 3 lands after a sibling already at position 2
			// and that sibling's own children.
			pos++;

			if (!contains(child))
			{
				child.setState(EntityState.Active);
				child.setLevel(parent.getLevel() + 1);
				add(pos, child);
			}
			else
				while (pos + 1 < size() && get(pos + 1).getLevel() > child.getLevel())
					pos++;
		}

		return counter;
	}

	/**
	 * Removes, with their descendants, every child of parent in this list that isMathToParent
	 * rejects; getChildrenOf builds a separate collection, so the removals do not disturb this
	 * loop.
	 */
	public void checkActualChildren(QuestionResult parent)
	{
		for (QuestionResult child : this.getChildrenOf(parent, false))
		{
			removeWithChildren(child);
		}
	}
}
