/*
 * Keeps channel entries on a slice grid, where slice s starts at fStartFrequency + (s−1)·0.0125
 * THz, and fills uncovered slice ranges with gap entries whose id is null. Adding or replacing an
 * entry first rejects overlap with any non-gap entry, then drops the gaps, sorts by start slice
 * and reinserts gaps. This keeps the list sorted and contiguous from slice 1. The try methods run
 * the same overlap check without changing the list. Ids run from "1" to "256", and a sentinel with
 * id "last" sits past the usable slices.
 */
package device.mibevex.filter;

import java.util.ArrayList;
import java.util.Collections;

import javax.xml.bind.annotation.XmlElement;

public class GridConfig
{
	@XmlElement(name = "GridEntry")
	protected ArrayList<GridEntry> fEntryList = new ArrayList<GridEntry>();
	@XmlElement(name = "StartFrequency")
	protected float fStartFrequency;

	public ArrayList<GridEntry> getGridEntries()
	{
		return fEntryList;
	}

	public GridEntry getEntryAt(int index)
	{
		return fEntryList.get(index);
	}

	// for XML
	private GridConfig()
	{

	}

	public GridConfig(int maxSlice)
	{
		// The sentinel starts at maxSlice+1 and spans 100 slices, so channels must end by maxSlice
		// to pass the overlap check. With maxSlice 384, resetGaps inserts a gap covering slices 1
		// to 384.
		fEntryList.add(new GridEntry("last", maxSlice + 1, 100, 0, 0));
		resetGaps();
	}

	public GridConfig(GridConfig gconfig)
	{
		// clone the gridconfig to it
		this.fStartFrequency = gconfig.fStartFrequency;
		// Each entry is copied, so editing the new config leaves the source entries unchanged.
		for (GridEntry ge : gconfig.getGridEntries())
		{
			this.fEntryList.add(new GridEntry(ge));
		}
	}


	public void resetGaps()
	{
		deleteAllGaps();
		insertGaps();
	}

	protected void deleteAllGaps()
	{
		ArrayList<GridEntry> al = new ArrayList<GridEntry>();

		for (GridEntry ge : fEntryList)
		{
			if (ge.isGap())
			{
				al.add(ge);
			}
		}
		fEntryList.removeAll(al);
	}

	/**
	 * Assumes the list is sorted. A gap is added between the previous end + 1 and this start − 1,
	 * and before the first entry when it does not start at slice 1. Entries at 5–8 and 12–15 yield
	 * gaps 1–4 and 9–11.
	 */
	protected void insertGaps()
	{
		ArrayList<GridEntry> newList = new ArrayList<GridEntry>();
		GridEntry pge = null;
		for (GridEntry ge : fEntryList)
		{
			if (pge != null)
			{
				// Adjacent entries, such as one ending at 8 and the next starting at 9, get no
				// gap.
				if (pge.getEndSlice() + 1 < ge.startSlice)
				{
					GridEntry insert = new GridEntry(null, pge.getEndSlice() + 1, ge.startSlice - pge.getEndSlice() - 1, 0, 0);
					newList.add(insert);
				}
			}
			else
			{
				if (ge.startSlice != 1)
				{
					GridEntry insert = new GridEntry(null, 1, ge.startSlice - 1, 0, 0);
					newList.add(insert);
				}
			}
			newList.add(ge);
			pge = ge;
		}
		fEntryList = newList;
	}

	public boolean addGridEntry(GridEntry ge)
	{
		boolean bAdded = true;
		for (GridEntry pge : fEntryList)
		{
			if (pge.isGap() == false)
			{
				if (pge.isOverlapWith(ge))
				{
					bAdded = false;
					break;
				}
			}
		}
		if (bAdded)
		{
			deleteAllGaps();
			fEntryList.add(ge);
			Collections.sort(fEntryList);
			insertGaps();
			return true;
		}
		return false;
	}

	public boolean tryAddGridEntry(GridEntry ge)
	{
		boolean bAdded = true;
		for (GridEntry pge : fEntryList)
		{
			if (pge.isGap() == false)
			{
				if (pge.isOverlapWith(ge))
				{
					bAdded = false;
					break;
				}
			}
		}
		return bAdded;
	}

	public boolean replaceGridEntry(GridEntry raw, GridEntry replacement)
	{
		boolean bAdded = true;
		for (GridEntry pge : fEntryList)
		{
			if (pge.isGap() == false)
			{
				// raw is skipped by identity, so an entry can be replaced by a shifted version of
				// itself.
				if (pge == raw)
					continue;
				if (pge.isOverlapWith(replacement))
				{
					bAdded = false;
					break;
				}
			}
		}
		if (bAdded)
		{
			// replace one with another
			fEntryList.remove(raw);
			fEntryList.add(replacement);
			deleteAllGaps();
			Collections.sort(fEntryList);
			insertGaps();
			return true;
		}
		return false;

	}

	public boolean tryReplaceGridEntry(GridEntry raw, GridEntry replacement)
	{
		boolean bAdded = true;
		for (GridEntry pge : fEntryList)
		{
			if (pge.isGap() == false)
			{
				if (pge == raw)
					continue;
				if (pge.isOverlapWith(replacement))
				{
					bAdded = false;
					break;
				}
			}
		}
		return bAdded;
	}


	public GridEntry getEntryFromID(String id)
	{
		for (GridEntry ge : fEntryList)
		{
			if (!ge.isGap() && ge.id.equals(id))
			{
				return ge;
			}
		}
		return null;
	}

	public boolean deleteEntry(String id)
	{
		GridEntry ge = null;
		for (GridEntry pge : fEntryList)
		{
			if (!pge.isGap() && pge.id.equals(id))
			{
				ge = pge;
				break;
			}
		}
		if (ge != null)
		{
			// Gaps are not rebuilt here, so the freed slices have no gap entry until resetGaps
			// runs.
			fEntryList.remove(ge);
			return true;
		}
		else
			return false;
	}

	public float getChannelStartFrequency(GridEntry ge)
	{
		// For example, with start 191.3, slice 5 begins at 191.35, and slices 5 to 8 stop at
		// 8·0.0125 + 191.3 = 191.4.
		return ((ge.startSlice - 1) * 0.0125F) + fStartFrequency;
	}

	public float getChannelStopFrequency(GridEntry ge)
	{
		return (ge.getEndSlice()) * 0.0125F + fStartFrequency;
	}

	public float getStartFrequency()
	{
		return fStartFrequency;
	}

	public float getChannelFrequencySpan(GridEntry ge)
	{
		return ge.sliceCount * 0.0125F;
	}

	/**
	 * Returns -1 when all 256 ids are taken.
	 */
	public int getLowestUnusedID()
	{
		int retVal = -1;
		for (int i = 1; i <= 256; i++)
		{
			if (getEntryFromID("" + i) == null)
			{
				retVal = i;
				break;
			}
		}
		return retVal;
	}

	public ArrayList<String> getAllUnusedIds()
	{
		ArrayList<String> al = new ArrayList<String>(256);
		for (int i = 1; i <= 256; i++)
			al.add(i + "");
		for (GridEntry ge : fEntryList)
		{
			{
				// Ids outside "1"–"256", such as "last", are not in the list, so remove leaves it
				// unchanged.
				if (ge.id != null)
					al.remove(ge.id);
			}

		}
		return al;

	}

	public boolean isEmpty()
	{
		int numChannels = 0;
		for (GridEntry ge : fEntryList)
		{
			// Gaps and the sentinel are not counted as channels.
			if (ge.isGap() || ge.isLastEntry())
				continue;
			else
				numChannels++;
		}

		return numChannels == 0;
	}

}
