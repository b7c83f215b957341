/*
 * Describes one run of grid slices by start slice, slice count, port and attenuation. A null or
 * empty id marks a gap, and the id "last" marks the sentinel. Entries sort by start slice, while
 * equals and hashCode use only start and count, ignoring id, port and attenuation.
 */
package device.mibevex.filter;

public class GridEntry implements Comparable<GridEntry>
{
	public int startSlice;
	public int sliceCount;
	public float attenuation;
	public int port;
	public String id;

	protected GridEntry()
	{
	}

	public GridEntry(String id, int startSlice, int sliceCount, int port, float attn)
	{
		this.startSlice = startSlice;
		this.sliceCount = sliceCount;
		this.attenuation = attn;
		this.port = port;
		this.id = id;
	}

	public GridEntry(GridEntry ge)
	{
		this.startSlice = ge.startSlice;
		this.sliceCount = ge.sliceCount;
		this.attenuation = ge.attenuation;
		this.port = ge.port;
		this.id = ge.id;
	}


	@Override
	public int compareTo(GridEntry tge)
	{
		if (tge.startSlice > this.startSlice)
			return -1;
		else if (tge.startSlice < this.startSlice)
			return 1;
		else
			return 0;
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof GridEntry)
		{
			GridEntry tge = (GridEntry) obj;
			if (tge.startSlice == this.startSlice && tge.sliceCount == this.sliceCount)
				return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		return 31 * startSlice + sliceCount;
	}

	public boolean isOverlapWith(GridEntry ge2)
	{
		// Ranges are inclusive and overlap when either one's end lies inside the other. Slices 5–8
		// and 8–10 overlap at 8; slices 5–8 and 9–10 do not.
		int left = startSlice;
		int right = startSlice + sliceCount - 1;
		int left1 = ge2.startSlice;
		int right1 = ge2.startSlice + ge2.sliceCount - 1;

		if ((left <= left1 && left1 <= right) || (left <= right1 && right1 <= right))
		{
			;
		}
		else if ((left1 <= left && left <= right1) || (left1 <= right && right <= right1))
		{
			;
		}
		else
		{
			return false;
		}
		return true;
	}

	public int getEndSlice()
	{
		// The end slice is inclusive, so start 5 with count 4 ends at slice 8.
		return startSlice + sliceCount - 1;
	}

	public boolean isGap()
	{
		return id == null || id.length() == 0 ? true : false;
	}

	public boolean isLastEntry()
	{
		return id != null && id.equals("last");
	}

}
