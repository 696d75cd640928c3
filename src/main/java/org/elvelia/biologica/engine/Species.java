/*
 * Base of every species: a name and a mutation chance, both fixed when it is built.
 */
package org.elvelia.biologica.engine;

public abstract class Species
{
	private String name;
	private double mutationChance;

	public Species(String name, double mutationChance)
	{
		this.name = name;
		this.mutationChance = mutationChance;
	}

	public String getName()
	{
		return name;
	}

	public double getMutationChance()
	{
		return mutationChance;
	}
}
