package org.elvelia.biologica.agent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/**
 * A property that an agent inherits, with the values it may take when it mutates.
 */
public class AgentTrait
{
	public String property;
	private Object defaultValue;
	private Object[] values;
	private Random rand = new Random();

	public AgentTrait(String property, Object defaultValue, Object... values)
	{
		this.property = property;
		this.defaultValue = defaultValue;
		this.values = values;
	}

	public String getProperty()
	{
		return property;
	}

	public Object getDefaultValue()
	{
		return defaultValue;
	}

	/**
	 * One of the other values the trait may take, or the current value where there is no other.
	 */
	public Object mutatedValue(Object current)
	{
		ArrayList<Object> others = new ArrayList<Object>(Arrays.asList(values));
		others.remove(current);
		if (others.isEmpty())
			return current;
		return others.get(rand.nextInt(others.size()));
	}

	public String toString()
	{
		return property;
	}
}
