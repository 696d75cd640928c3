/*
 * The contract every agent meets: named properties, a species, the environment holding it and its
 * location there, and ways to produce offspring through a child, by asexual reproduction or as a
 * clone.
 */
package org.elvelia.biologica.agent;

import java.awt.Point;

import org.elvelia.biologica.engine.Species;
import org.elvelia.biologica.environment.Environment;

public interface Agent
{
	public Object getProperty(String property);

	public Object getProperty(String property, Object defaultValue);

	public void setProperty(String property, Object value);

	public Species getSpecies();

	public void setSpecies(Species species);

	public Environment getEnvironment();

	public void setEnvironment(Environment environment);

	public Point getLocation();

	public void setLocation(Point location);

	public Agent createChild();

	public void initializeChild(Agent agent);

	public Agent reproduceAsexually();

	public Agent cloneSelf();

	public Agent cloneSelf(AgentTrait presetTrait);
}
