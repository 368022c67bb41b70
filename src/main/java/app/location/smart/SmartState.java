/*
 * States of the position manager with integer codes saved under the state key. fromInt returns
 * null for unknown codes, and toInt maps null to -1. Only OFF leaves every provider detached.
 */
package app.location.smart;

public enum SmartState
{
	OFF(0),                  // no resolver
	WAIT_SOURCE(1),
	GPS(2),
	GPS_FIXED(3),
	GPS_SEARCH_ACTIVE(4),
	GPS_SEARCH_PASSIVE(5),
	NETWORK(6),              // active network
	PASSIVE(7);              // using only passive provider

	// data
	public final int mValue;

	// creation
	SmartState(final int value)
	{
		this.mValue = value;
	}

	public static SmartState fromInt(int value)
	{
		for (SmartState item : values())
		{
			if (item.mValue == value)
			{
				return item;
			}
		}
		return null;
	}

	public static int toInt(SmartState item)
	{
		if (item != null)
		{
			return item.mValue;
		}
		return -1;
	}
}
