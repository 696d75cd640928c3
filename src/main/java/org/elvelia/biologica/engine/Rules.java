package org.elvelia.biologica.engine;

/**
 * The constants of the default survival calculation (BasicAgent.getSurvivalChances).
 */
public class Rules
{
	public static final double AGE_EXPONENT = 2;
	public static final double HUNGER_EXPONENT = 2;
	public static final double HEALTH_EXPONENT = 1;
	public static final double HEALTH_LIMIT = 1;
}
