/*
 * Base for agents that age: it keeps the world, environment, location, species and an age counter,
 * and takes its named properties from PropertiesHolderImpl. Subclasses supply step() and the
 * reproduction methods of Agent.
 */
package org.elvelia.biologica.agent;

import java.awt.Point;
import java.util.Random;

import org.elvelia.biologica.engine.PropertiesHolderImpl;
import org.elvelia.biologica.engine.Species;
import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.Environment;

public abstract class AbstractLivingAgent extends PropertiesHolderImpl implements LivingAgent
{
	protected World world;
	protected Environment environment;
	/**
	 * Null until set, in which case Environment.addAgent picks a random point;
	 * Environment.ensureValidLocation edits this Point in place, so any holder of the same Point
	 * sees the change.
	 */
	protected Point location;
	protected Random rand = new Random();
	private int age;
	private Species species;

	public AbstractLivingAgent(World world)
	{
		this.world = world;
	}

	public int getAge()
	{
		return age;
	}

	public void setAge(int age)
	{
		this.age = age;
	}

	public void incrementAge()
	{
		age++;
	}

	public Species getSpecies()
	{
		return species;
	}

	public void setSpecies(Species species)
	{
		this.species = species;
	}

	public Environment getEnvironment()
	{
		return environment;
	}

	public void setEnvironment(Environment environment)
	{
		this.environment = environment;
	}

	public Point getLocation()
	{
		return location;
	}

	public void setLocation(Point location)
	{
		this.location = location;
	}
}
