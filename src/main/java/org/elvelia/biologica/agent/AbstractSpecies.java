package org.elvelia.biologica.agent;

import org.elvelia.biologica.engine.Species;

public abstract class AbstractSpecies extends Species
{
	public AbstractSpecies(String name, double mutationChance)
	{
		super(name, mutationChance);
	}

	public abstract Agent createAgent();

	// Each row is a property and its value.
	public abstract Agent createAgent(Object[][] properties);
}
