/*
 * Identifies the provider a fix came from, using integer codes. fromInt returns null for an
 * unknown code such as -1, and toInt maps null to -1.
 */
package app.location.smart;

public enum LocationSource
{
	NETWORK(0),
	GPS(1);

	// data
	public final int value;

	// creation
	LocationSource(final int value)
	{
		this.value = value;
	}

	public static LocationSource fromInt(int value)
	{
		for (LocationSource item : values())
		{
			if (item.value == value)
			{
				return item;
			}
		}
		return null;
	}

	public static int toInt(LocationSource item)
	{
		if (item != null)
		{
			return item.value;
		}
		return -1;
	}
}
