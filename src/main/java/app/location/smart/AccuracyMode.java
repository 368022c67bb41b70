/*
 * Accuracy modes with fixed integer codes, which are kept in preferences. fromInt returns null for
 * an unknown code, and toInt returns -1 for null.
 */
package app.location.smart;

public enum AccuracyMode
{
	HIGH_ACCURACY(0),
	BALANCED(1),
	LOW_POWER(2),
	PASSIVE(3);

	// data
	public final int mValue;

	// creation
	AccuracyMode(final int value)
	{
		this.mValue = value;
	}

	public static AccuracyMode fromInt(int value)
	{
		for (AccuracyMode item : values())
		{
			if (item.mValue == value)
			{
				return item;
			}
		}
		return null;
	}

	public static int toInt(AccuracyMode item)
	{
		if (item != null)
		{
			return item.mValue;
		}
		return -1;
	}
}
