/*
 * Checks BasicAgent in a 10 by 10 unit environment: ageing and removal, survival odds, eating from
 * the unit under the agent, mating, cloning, trait mutation by species chance, and
 * AgentUtils.createAgent. Agents come from AgentSpecies.createAgent and are added at a fixed
 * point, and mutation chances of 0 and 1 make trait outcomes certain.
 */
package org.elvelia.biologica.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Vector;

import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.environment.EnvironmentUnit;
import org.elvelia.biologica.environment.Terrain;
import org.elvelia.biologica.util.AgentUtils;
import org.junit.Test;

public class BasicAgentTest
{
	private World world = new World();
	/**
	 * JUnit builds a new instance for each test, so every test gets a fresh environment of 100 by
	 * 100 world units.
	 */
	private Environment env = new Environment(world, "Test", 10, 10);
	private AgentTrait leaves = new AgentTrait("leaves", "small", "small", "big");

	private AgentSpecies species(double mutationChance)
	{
		ArrayList<AgentTrait> traits = new ArrayList<AgentTrait>();
		traits.add(leaves);
		return new AgentSpecies(world, "Pea", "Pea plant", null, mutationChance, traits);
	}

	private BasicAgent agent(AgentSpecies species)
	{
		BasicAgent agent = (BasicAgent) species.createAgent();
		// The centre of the 100 by 100 world, so no wrapping moves the agent.
		agent.setLocation(new Point(50, 50));
		env.addAgent(agent);
		return agent;
	}

	private static Object deficit(Agent agent)
	{
		return agent.getProperty(BasicAgent.PROPERTY_RESOURCE_DEFICIT);
	}

	@Test
	public void stepAgesTheAgentAndRemovesItPastItsAgeLimit()
	{
		BasicAgent agent = agent(species(0));
		// After one step the age is 451 and the agent is gone from the environment.
		agent.setAge(450);
		agent.step();
		assertEquals(451, agent.getAge());
		assertFalse(env.getAllAgents().contains(agent));
	}

	@Test
	public void anImmortalAgentIsNeverRemoved()
	{
		BasicAgent agent = agent(species(0));
		agent.setProperty(BasicAgent.PROPERTY_IS_IMMORTAL, true);
		agent.setAge(1000);
		agent.step();
		assertTrue(env.getAllAgents().contains(agent));
	}

	@Test
	public void survivalComesFromAgeDeficitAndHealth()
	{
		BasicAgent agent = agent(species(0));
		agent.setAge(225);
		// Age 225 alone gives 0.75 and a deficit of 50 alone gives 0.75; with health 0.5 added,
		// the expected 0.375 is 0.75 times 0.5.
		assertEquals(0.75, agent.getSurvivalChances(), 1e-9);
		agent.setAge(0);
		agent.setProperty(BasicAgent.PROPERTY_RESOURCE_DEFICIT, 50);
		assertEquals(0.75, agent.getSurvivalChances(), 1e-9);
		agent.setProperty(BasicAgent.PROPERTY_HEALTH, 0.5f);
		assertEquals(0.375, agent.getSurvivalChances(), 1e-9);
	}

	@Test
	public void consumeResourcesEatsFromTheUnitAndCountsTheShortfall()
	{
		BasicAgent agent = agent(species(0));
		EnvironmentUnit unit = env.getEnvironmentUnitFor(agent);
		unit.setProperty(Terrain.PROP_FOOD, 8);
		// The first call eats 5 of 8, leaving 3; the next two find 3 and then 0, falling 2 and 5
		// short, so the deficit is 7, and eating in full again clears it to 0.
		agent.consumeResources();
		assertEquals(3, unit.getProperty(Terrain.PROP_FOOD));
		assertEquals(0, deficit(agent));
		agent.consumeResources();
		agent.consumeResources();
		assertEquals(0, unit.getProperty(Terrain.PROP_FOOD));
		assertEquals(7, deficit(agent));
		unit.setProperty(Terrain.PROP_FOOD, 5);
		agent.consumeResources();
		assertEquals(0, deficit(agent));
	}

	@Test
	public void mateBlendsTheParentsAndPlacesTheChildNearby()
	{
		AgentSpecies species = species(0);
		BasicAgent mother = agent(species);
		BasicAgent father = agent(species);
		mother.setProperty("height", 4);
		father.setProperty("height", 8);
		mother.setProperty("weight", 2.0);
		father.setProperty("weight", 6.0);
		Agent child = mother.mate(father);
		int height = (Integer) child.getProperty("height");
		double weight = (Double) child.getProperty("weight");
		assertTrue(height >= 4 && height <= 8);
		assertTrue(weight >= 2.0 && weight <= 6.0);
		assertNull(child.getProperty(BasicAgent.PROPERTY_IS_IMMORTAL));
		assertEquals(1.0, child.getProperty(BasicAgent.PROPERTY_HEALTH));
		assertSame(species, child.getSpecies());
		// Both parents stand at (50, 50), so this bounds how far from them the child is placed.
		assertTrue(child.getLocation().distance(mother.getLocation()) < 13);
	}

	@Test
	public void aCloneIsNewbornWithItsParentsProperties()
	{
		// Mutation chance 1, yet cloneSelf keeps leaves small, so a clone copies traits unchanged
		// while age, health and deficit start afresh.
		BasicAgent parent = agent(species(1));
		parent.setAge(100);
		parent.setProperty(BasicAgent.PROPERTY_HEALTH, 0.5f);
		parent.setProperty(BasicAgent.PROPERTY_RESOURCE_DEFICIT, 30);
		parent.setProperty("height", 7);
		parent.setProperty("leaves", "small");
		BasicAgent clone = (BasicAgent) parent.cloneSelf();
		assertEquals(0, clone.getAge());
		assertEquals(1.0, clone.getProperty(BasicAgent.PROPERTY_HEALTH));
		assertEquals(0, deficit(clone));
		assertEquals(7, clone.getProperty("height"));
		assertEquals("small", clone.getProperty("leaves"));
		assertSame(parent.getSpecies(), clone.getSpecies());
	}

	@Test
	public void traitsMutateByTheSpeciesChanceUnlessPreset()
	{
		BasicAgent always = agent(species(1));
		always.setProperty("leaves", "small");
		Agent child = always.reproduceAsexually();
		// The only other value leaves can take is big, so a mutation at chance 1 must give big.
		assertEquals("big", child.getProperty("leaves"));
		assertEquals(0, ((BasicAgent) child).getAge());
		// Passing the leaves trait as preset keeps it from mutating.
		assertEquals("small", always.cloneSelf(leaves).getProperty("leaves"));

		BasicAgent never = agent(species(0));
		never.setProperty("leaves", "big");
		assertEquals("big", never.reproduceAsexually().getProperty("leaves"));

		// Built straight from the constructor, never added to an environment, and it still
		// mutates.
		BasicAgent built = new BasicAgent(world, species(1));
		built.setProperty("leaves", "small");
		assertEquals("big", built.reproduceAsexually().getProperty("leaves"));
	}

	@Test
	public void createAgentGivesEachTraitItsDefault()
	{
		AgentSpecies species = species(0);
		Vector<AgentTrait> traits = new Vector<AgentTrait>();
		traits.add(leaves);
		Agent agent = AgentUtils.createAgent(species, traits);
		assertSame(species, agent.getSpecies());
		assertEquals("small", agent.getProperty("leaves"));
		// With no trait list the agent gets no leaves property at all.
		Agent plain = AgentUtils.createAgent(species, null);
		assertSame(species, plain.getSpecies());
		assertNull(plain.getProperty("leaves"));
	}
}
