/*
 * An immutable change notice holding an int type and a value, one made per listener by
 * Environment.notifyListeners.
 */
package org.elvelia.biologica.environment;

public class EnvironmentChangeEvent
{
	private int type;
	private Object value;

	public EnvironmentChangeEvent(int type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	public int getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}
}
