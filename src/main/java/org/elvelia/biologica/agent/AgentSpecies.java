/*
 * A species whose agents are BasicAgents tied to one world, with a list of inheritable traits and
 * one image that is returned for every agent, both on the map and in info views.
 */
package org.elvelia.biologica.agent;

import java.awt.Image;
import java.util.ArrayList;

import org.elvelia.biologica.engine.World;

public class AgentSpecies extends AbstractSpecies
{
	private World world;
	private String individualName;
	private Image image;
	private ArrayList<AgentTrait> traits;

	public AgentSpecies(World world, String name, String individualName, Image image, double mutationChance, ArrayList<AgentTrait> traits)
	{
		super(name, mutationChance);
		this.world = world;
		this.individualName = individualName;
		this.image = image;
		this.traits = traits;
	}

	public Agent createAgent()
	{
		BasicAgent agent = new BasicAgent(world);
		agent.setSpecies(this);
		return agent;
	}

	public Agent createAgent(Object[][] properties)
	{
		Agent agent = createAgent();
		for (Object[] property : properties)
		{
			// Rows are applied in order as name then value; a row with fewer than two entries
			// throws ArrayIndexOutOfBoundsException, and a first entry that is not a String throws
			// ClassCastException.
			agent.setProperty((String) property[0], property[1]);
		}
		return agent;
	}

	public ArrayList<AgentTrait> getTraits()
	{
		return traits;
	}

	public Image getEnvironmentImageForAgent(Agent agent)
	{
		return image;
	}

	public Image getInfoImageForAgent(Agent agent)
	{
		return image;
	}

	public String getIndividualName()
	{
		return individualName;
	}
}
