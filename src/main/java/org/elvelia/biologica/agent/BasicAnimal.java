/*
 * Names the property that holds an animal's current behaviour.
 */
package org.elvelia.biologica.agent;

public class BasicAnimal extends BasicAgent
{
	public final static String PROPERTY_CURRENT_BEHAVIOR = "current behavior";
}
