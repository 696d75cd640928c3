/*
 * Names the property that holds a plant's chance of flowering.
 */
package org.elvelia.biologica.agent;

public class FloweringPlant extends BasicAgent
{
	public final static String PROPERTY_CHANCE_OF_FLOWERING = "chance of flowering";
}
