/*
 * A ground type shared by units: a mutable colour for drawing and a properties holder whose food
 * full, 1000, sets each unit's food when the unit takes this terrain.
 */
package org.elvelia.biologica.environment;

import java.awt.Color;

import org.elvelia.biologica.engine.PropertiesHolderImpl;
import org.elvelia.biologica.engine.World;

public class Terrain
{
	public static final String PROP_FOOD = "food";
	public static final String PROP_FOOD_FULL = "food full";
	public static final String PROP_WATER = "water";
	public static final String TERRAIN_SAND = "sand";

	private Color color;
	private PropertiesHolderImpl properties = new PropertiesHolderImpl();

	public Terrain(World world, String name, Color color)
	{
		this.color = color;
		properties.setProperty(PROP_FOOD_FULL, 1000);
	}

	public PropertiesHolderImpl getProperties()
	{
		return properties;
	}

	public Color getColor()
	{
		return color;
	}

	/**
	 * EnvironmentView reads the colour on every paint, so a change shows on each unit using this
	 * terrain at the next repaint.
	 */
	public void setColor(Color color)
	{
		this.color = color;
	}
}
