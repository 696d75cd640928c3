/*
 * Sets one fixed property to one fixed value on a holder; a null value removes the property, as
 * PropertiesHolderImpl.setProperty does.
 */
package org.elvelia.biologica.rules;

import org.elvelia.biologica.engine.PropertiesHolderImpl;

public class RuleConsequence
{
	private String property;
	private Object value;

	public RuleConsequence(String property, Object value)
	{
		this.property = property;
		this.value = value;
	}

	public void performConsequence(PropertiesHolderImpl holder)
	{
		holder.setProperty(property, value);
	}
}
