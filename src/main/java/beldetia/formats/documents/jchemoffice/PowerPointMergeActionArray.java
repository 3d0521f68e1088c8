/*
 * Keeps an ordered list of merge actions in which each new block's template start continues from
 * the previous block's template end, wrapping around the section count. The section count can be
 * set only while it is still zero and not merging, and clear resets it so a new count can be set.
 * While merging is on, no blocks are added and the section count does not change.
 */
package beldetia.formats.documents.jchemoffice;

import java.util.ArrayList;

class PowerPointMergeActionArray extends ArrayList<PowerPointMergeAction> 
{
	private static final long serialVersionUID = 1L;
	
	private int _sectionCount = 0;
	public int getSectionCount () throws Exception{
		if (_sectionCount  == 0)
			throw new Exception ("Section count has not been set!");
		return _sectionCount ;
	}
	public void  setSectionCount(int count)
	{
		if (this.isMerging())
			return;
		
		// A count of 0 leaves the value unset, so a later call can still set it; once a non-zero
		// count is held, further calls are ignored until clear.
		if (_sectionCount  == 0)
			_sectionCount = count;
	}
	
	private boolean _isMerging = false;
	public void setIsMerging(boolean merging)
	{
		_isMerging = merging;
	}
	public boolean isMerging()
	{
		return _isMerging;
	}
	
	public void clear()
	{
		super.clear();
		_sectionCount = 0;
	}
	
	/**
	 * Gives the start index for a new action, which is the last action's template end plus one,
	 * modulo the section count. For example, an end of 4 with a count of 5 gives 0. An empty list
	 * gives 0. With overwrite set, a last action whose index equals the new one is removed first,
	 * and the new block starts from the action before it. An unset count makes getSectionCount
	 * throw; the message is printed and 0 is used.
	 */
	private int handlePrevious(int index, boolean overwrite) throws Exception
	{
		if (this.size() == 0)
			return 0;
		
		int previous = this.size() - 1;
		if (overwrite && this.get(previous).getIndex() == index)//overwrite it
		{
			this.remove(previous);
			if (this.size() == 0)
				return 0;
		}

		try
		{
			return (this.get(this.size() - 1).getTemplateEndIndex() + 1) % getSectionCount();
		}
		catch (Exception ex)
		{
			System.out.println(ex.getMessage());
			return 0;
		}
	}
	
	public boolean addMergeBlock(IMoleculeData molecule, int index) throws Exception
	{
		if (this.isMerging())
			return false;
		
		return this.add(new PowerPointMergeAction(index, handlePrevious(index, false), molecule));
	}

	public boolean addMergeBlock(IMoleculeData molecule, int index, int clonableIndexCount) throws Exception
	{
		if (this.isMerging())
			return false;

		return this.add(new PowerPointMergeAction(index, handlePrevious(index, true), molecule, clonableIndexCount));
	}
}
