/*
 * Pairs a condition with a consequence: runRule tests a property holder and sets one property on
 * it only when the condition holds.
 */
package org.elvelia.biologica.rules;

import org.elvelia.biologica.engine.PropertiesHolderImpl;

public class Rule
{
	private RuleCondition condition;
	private RuleConsequence consequence;

	public Rule(RuleCondition condition, RuleConsequence consequence)
	{
		this.condition = condition;
		this.consequence = consequence;
	}

	// Performs the consequence where the condition holds.
	public void runRule(PropertiesHolderImpl holder)
	{
		if (condition.isTrueFor(holder))
			consequence.performConsequence(holder);
	}
}
