package org.elvelia.biologica.rules;

import org.elvelia.biologica.agent.Agent;
import org.elvelia.biologica.engine.PropertiesHolderImpl;

/**
 * A test of one property against an equal value and inclusive bounds, or a constant answer.
 */
public class RuleCondition
{
	private boolean always;
	private String property;
	private Object equals;
	private Float minValue;
	private Float maxValue;

	public RuleCondition(boolean always)
	{
		this.always = always;
	}

	public RuleCondition(String property)
	{
		this.property = property;
	}

	public void setEquals(Object equals)
	{
		this.equals = equals;
	}

	public void setMinValue(float minValue)
	{
		this.minValue = minValue;
	}

	public void setMaxValue(float maxValue)
	{
		this.maxValue = maxValue;
	}

	/**
	 * An agent that lacks the property is judged by the environment unit under it.
	 */
	public boolean isTrueFor(PropertiesHolderImpl holder)
	{
		if (property == null)
			return always;
		Object value = holder.getProperty(property);
		if (value == null && holder instanceof Agent)
		{
			Agent agent = (Agent) holder;
			value = agent.getEnvironment().getEnvironmentUnitFor(agent).getProperty(property);
		}
		if (value == null || (equals != null && !equals.equals(value)))
			return false;
		if (minValue == null && maxValue == null)
			return true;
		float number = ((Number) value).floatValue();
		return (minValue == null || number >= minValue) && (maxValue == null || number <= maxValue);
	}
}
