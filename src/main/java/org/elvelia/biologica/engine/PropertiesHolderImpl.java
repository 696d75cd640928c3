/*
 * Holds values in a HashMap and reads them back raw, with a default, or converted through Number
 * or Boolean; clone and setPropertiesForAgent copy them to another holder or to an agent.
 */
package org.elvelia.biologica.engine;

import java.util.HashMap;

import org.elvelia.biologica.agent.Agent;

/**
 * Named properties, as held by agents and environment units. A null value is stored as absent.
 */
public class PropertiesHolderImpl
{
	private HashMap<String, Object> properties = new HashMap<String, Object>();

	public void setProperty(String property, Object value)
	{
		if (value == null)
			properties.remove(property);
		else
			properties.put(property, value);
	}

	public Object getProperty(String property)
	{
		return properties.get(property);
	}

	public Object getProperty(String property, Object defaultValue)
	{
		Object value = properties.get(property);
		return (value == null) ? defaultValue : value;
	}

	// An absent property reads as 0, 0 or false.
	public int getPropertyValueAsInteger(String property)
	{
		// A stored Integer 7 reads as 7 here and as 7.0f from the float reader; a value that is
		// not a Number throws ClassCastException.
		return ((Number) getProperty(property, 0)).intValue();
	}

	public float getPropertyValueAsFloat(String property)
	{
		return ((Number) getProperty(property, 0)).floatValue();
	}

	public boolean getPropertyValueAsBoolean(String property)
	{
		return ((Boolean) getProperty(property, Boolean.FALSE)).booleanValue();
	}

	public HashMap<String, Object> getProperties()
	{
		return properties;
	}

	/**
	 * A shallow copy: a new map with the same keys and the same value objects.
	 */
	public PropertiesHolderImpl clone()
	{
		PropertiesHolderImpl copy = new PropertiesHolderImpl();
		copy.properties.putAll(properties);
		return copy;
	}

	public static void setPropertiesForAgent(PropertiesHolderImpl properties, Agent agent)
	{
		// Every key has a non-null value, since setProperty never stores null, so each property
		// reaches the agent.
		for (String property : properties.getProperties().keySet())
		{
			agent.setProperty(property, properties.getProperty(property));
		}
	}
}
