/*
 * One grid cell with its own properties: water starts at 0 and, when a terrain is given, food at
 * that terrain's full amount; column and row give its place in the grid.
 */
package org.elvelia.biologica.environment;

import org.elvelia.biologica.engine.PropertiesHolderImpl;

public class EnvironmentUnit extends PropertiesHolderImpl
{
	// The value of a type-0 change event when winter comes.
	public static final String WINTER = "winter";

	private Terrain terrain;
	int column;
	int row;

	public EnvironmentUnit(Environment environment, Terrain terrain, int column, int row)
	{
		this.column = column;
		this.row = row;
		setProperty(Terrain.PROP_WATER, 0f);
		if (terrain != null)
			setTerrain(terrain);
	}

	public void setTerrain(Terrain terrain)
	{
		// Each call refills food from the terrain's food full, which is how Environment.reset
		// restores it.
		this.terrain = terrain;
		setProperty(Terrain.PROP_FOOD, terrain.getProperties().getProperty(Terrain.PROP_FOOD_FULL));
	}

	public Terrain getTerrain()
	{
		return terrain;
	}

	public int getXLoc()
	{
		return column;
	}
}
