package org.elvelia.biologica.engine;

import java.awt.Image;

import javax.swing.ImageIcon;

import org.elvelia.biologica.agent.BasicAgent;

/**
 * The older name of an agent: a BasicAgent that moves along its direction and eats as it steps.
 */
public class Organism extends BasicAgent
{
	// Radians, 0 pointing up.
	private double direction = rand.nextDouble() * 2 * Math.PI;
	private Image image;

	public Organism()
	{
	}

	/**
	 * A newborn child of parent, placed near it. Only the parent is used.
	 */
	public Organism(Organism parent, String name, int generation, boolean mutate, boolean mate)
	{
		super(parent.world);
		parent.initializeChild(this);
		PropertiesHolderImpl.setPropertiesForAgent(parent.clone(), this);
		setNewbornProperties();
		image = parent.image;
	}

	public void setSpeed(float speed)
	{
		setProperty(PROPERTY_SPEED, speed);
	}

	public void setRepast(int repast)
	{
		setProperty(PROPERTY_RESOURCE_CONSUMPTION_RATE, repast);
	}

	public int getAgeOfMate()
	{
		return getPropertyValueAsInteger(PROPERTY_AGE_OF_MATURITY);
	}

	public void setHealth(double health)
	{
		setProperty(PROPERTY_HEALTH, health);
	}

	public double getHealth()
	{
		return ((Number) getProperty(PROPERTY_HEALTH)).doubleValue();
	}

	public void setDirection(double direction)
	{
		this.direction = direction;
	}

	public int getXloc()
	{
		return location.x;
	}

	public int getYloc()
	{
		return location.y;
	}

	// The environment lets go of an agent that it removes.
	public boolean isDeleted()
	{
		return environment == null;
	}

	public void setOrganismImageForEnvironment(String resource)
	{
		image = new ImageIcon(getClass().getResource(resource)).getImage();
	}

	public Image getOrganismImageForEnvironment()
	{
		return image;
	}

	public void step()
	{
		double speed = getPropertyValueAsFloat(PROPERTY_SPEED);
		location.translate((int) Math.round(speed * Math.sin(direction)), (int) Math.round(-speed * Math.cos(direction)));
		environment.ensureValidLocation(this);
		consumeResources();
		super.step();
	}
}
