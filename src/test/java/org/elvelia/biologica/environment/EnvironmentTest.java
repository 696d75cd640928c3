/*
 * Checks a 20 by 10 grid of environment units against world points: which unit a point falls in,
 * where barriers are, how locations wrap or clamp, which units neighbour each other, where a
 * placed agent lands, how an organism moves and eats, and what removal and reset undo. Each test
 * works on the fresh environment in the field.
 */
package org.elvelia.biologica.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;

import org.elvelia.biologica.agent.BasicAgent;
import org.elvelia.biologica.engine.Organism;
import org.elvelia.biologica.engine.World;
import org.junit.Test;

public class EnvironmentTest
{
	/**
	 * The assertions below show that each unit spans ten world pixels, so the world runs from 0 to
	 * 199 across and from 0 to 99 down.
	 */
	private Environment env = new Environment(new World(), "Test", 20, 10);

	private Organism organismAt(int x, int y)
	{
		Organism org = new Organism();
		org.setLocation(new Point(x, y));
		env.addOrganism(org);
		return org;
	}

	@Test
	public void worldPointsMapToUnitsAndBarriersLieOutside()
	{
		assertEquals(1, env.getEnvironmentUnitAt(new Point(15, 5)).getXLoc());
		assertSame(env.getEnvironmentUnit(19, 9), env.getEnvironmentUnitAt(new Point(199, 99)));
		assertTrue(env.isInBarrier(new Point(-1, 5)));
		assertTrue(env.isInBarrier(new Point(200, 5)));
		env.setEnvironmentUnit(null, 3, 3);
		// A null unit is also a barrier: point (35, 35) lies in unit (3, 3).
		assertTrue(env.isInBarrier(new Point(35, 35)));
	}

	@Test
	public void locationsWrapEastWestAndWrapOrClampNorthSouth()
	{
		// x of -5 wraps to 195, and y of 105 wraps to 5, because north-south wrapping is on until
		// it is switched off below.
		Organism org = organismAt(-5, 105);
		assertEquals(new Point(195, 5), org.getLocation());
		env.setWrapNorthSouth(false);
		// With north-south wrapping off, x of 205 still wraps to 5, but y of -7 clamps to 0 and y
		// of 130 clamps to 99.
		org.setLocation(new Point(205, -7));
		env.ensureValidLocation(org);
		assertEquals(new Point(5, 0), org.getLocation());
		org.setLocation(new Point(5, 130));
		env.ensureValidLocation(org);
		assertEquals(new Point(5, 99), org.getLocation());
	}

	@Test
	public void neighboursAreTheUnitsAroundWithinTheGrid()
	{
		// Neighbours do not wrap: a corner unit has 3, a unit on the bottom row has 5 and an inner
		// unit has 8.
		assertEquals(3, env.getNeighbors(env.getEnvironmentUnit(0, 0)).size());
		assertEquals(5, env.getNeighbors(env.getEnvironmentUnit(5, 9)).size());
		assertEquals(8, env.getNeighbors(env.getEnvironmentUnit(5, 5)).size());
	}

	@Test
	public void aRandomPlaceAvoidsBarriersWhenAsked()
	{
		// Every unit except (7, 2) becomes a barrier, so a placement that avoids barriers can only
		// land there.
		for (int i = 0; i < 20; i++)
		{
			for (int j = 0; j < 10; j++)
			{
				if (i != 7 || j != 2)
					env.setEnvironmentUnit(null, i, j);
			}
		}
		BasicAgent agent = new BasicAgent();
		env.addAgent(agent, true);
		assertSame(env.getEnvironmentUnit(7, 2), env.getEnvironmentUnitFor(agent));
	}

	@Test
	public void anOrganismStepsAlongItsDirectionAndEats()
	{
		Organism org = organismAt(55, 55);
		// A direction of pi/2 moves along +x: one step at the default speed takes (55, 55) to (65,
		// 55), in unit (6, 5), whose food falls from 1000 by the repast of 3.
		org.setDirection(Math.PI / 2);
		org.setRepast(3);
		org.step();
		assertEquals(new Point(65, 55), org.getLocation());
		assertEquals(997, env.getEnvironmentUnit(6, 5).getProperty(Terrain.PROP_FOOD));
		assertEquals(1, org.getAge());
		// A direction of 0 moves along -y: at speed 20, y goes from 55 to 35.
		org.setDirection(0);
		org.setSpeed(20);
		org.step();
		assertEquals(new Point(65, 35), org.getLocation());
	}

	@Test
	public void removingDeletesAndResetRefillsTheUnits()
	{
		Organism org = organismAt(5, 5);
		env.addNewOrganism(0, null);
		assertNotSame(org, env.getAllAgents().get(0));
		EnvironmentUnit unit = env.getEnvironmentUnitFor(org);
		unit.setProperty(Terrain.PROP_FOOD, 3);
		unit.setProperty(Terrain.PROP_WATER, 0.5f);
		env.removeAgent(org);
		assertTrue(org.isDeleted());
		assertFalse(env.getAllAgents().contains(org));
		// Reset sets food back to 1000 and water back to 0, even on a unit whose agent has been
		// removed.
		env.reset();
		assertEquals(1000, unit.getProperty(Terrain.PROP_FOOD));
		assertEquals(0f, unit.getProperty(Terrain.PROP_WATER));
		env.removeAllAgents();
		assertTrue(env.getAllAgents().isEmpty());
		assertNull(env.getNearestAgent(new Point(5, 5)));
	}
}
