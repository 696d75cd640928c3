/*
 * Opens the populations program in four setups through PopulationsTest's constructor and checks
 * what its window does: the painted sunlight, adding, running, pausing and resetting organisms,
 * the grid size of each setup, and organisms that wander or clone. open finds the new frame, its
 * EnvironmentView and, by reflection, the environment that the view draws; tearDown disposes the
 * frame after each test.
 */
package org.elvelia.biologica.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.elvelia.biologica.agent.Agent;
import org.elvelia.biologica.engine.Organism;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.environment.EnvironmentUnit;
import org.elvelia.biologica.environment.Terrain;
import org.elvelia.biologica.ui.EnvironmentView;
import org.junit.After;
import org.junit.Test;

/**
 * The populations program's four setups, driven through their windows.
 */
public class PopulationsProgramTest
{
	private JFrame frame;
	private EnvironmentView view;
	private Environment env;

	private void open(int test) throws Exception
	{
		frame = Gui.open(() -> new PopulationsTest(test));
		view = Gui.find(frame, EnvironmentView.class, v -> true);
		env = Gui.environmentOf(view);
	}

	@After
	public void tearDown()
	{
		Gui.onEdt(frame::dispose);
	}

	private static Map<Agent, Point> locations(List<Agent> agents)
	{
		// Each point is copied, so the snapshot stays fixed even if the agent's own point changes
		// later.
		Map<Agent, Point> locations = new HashMap<Agent, Point>();
		for (Agent agent : agents)
			locations.put(agent, new Point(agent.getLocation()));
		return locations;
	}

	private static int age(Agent agent)
	{
		return ((Organism) agent).getAge();
	}

	private Map<Agent, Integer> ages()
	{
		Map<Agent, Integer> ages = new HashMap<Agent, Integer>();
		for (Agent agent : env.getAllAgents())
			ages.put(agent, age(agent));
		return ages;
	}

	// An organism that has lived three steps or more.
	private Agent oldest()
	{
		// Returns the first organism in list order that has reached age 3, or null while none has.
		for (Agent agent : env.getAllAgents())
		{
			if (age(agent) >= 3)
				return agent;
		}
		return null;
	}

	@Test
	public void theSunlightWindowAddsRunsAndResets() throws Exception
	{
		open(PopulationsTest.ORGANISM_AND_PROPERTIES_TEST);
		BufferedImage grid = Gui.paint(view);
		// The top row paints in full yellow and the bottom row almost black, which matches
		// sunlight falling off row by row.
		assertEquals(new Color(255, 255, 0).getRGB(), grid.getRGB(1, 1));
		assertEquals(new Color(12, 12, 0).getRGB(), grid.getRGB(1, grid.getHeight() - 2));

		Gui.click(Gui.button(frame, "Add Pea"));
		Map<Agent, Point> placed = locations(env.getAllAgents());
		assertEquals(10, placed.size());

		Gui.click(Gui.button(frame, "Run"));
		Gui.waitFor(() -> oldest() != null, 5000);
		Gui.click(Gui.button(frame, "Pause"));
		// The first sleep lets a step that is in progress end; ages that stay the same across the
		// second sleep show that the run has stopped.
		Gui.sleep(500);
		Map<Agent, Integer> ages = ages();
		Gui.sleep(400);
		assertEquals(ages, ages());

		for (Agent agent : env.getAllAgents())
		{
			Organism org = (Organism) agent;
			// Agents that were not in the snapshot are skipped; the peas placed before Run must
			// not have moved.
			if (placed.containsKey(org))
				assertEquals(placed.get(org), org.getLocation());
			// Health scales by the sunlight of the row: only the top row keeps it whole.
			if (env.getEnvironmentUnitFor(org).getProperty("sunlight").equals(1.0f))
				assertEquals(1.0, org.getHealth(), 0);
			else
				assertTrue(org.getHealth() < 1.0);
		}
		EnvironmentUnit eaten = env.getEnvironmentUnitFor(oldest());
		// The oldest organism has eaten from the unit it stands on, so that unit's food is below
		// the full 1000.
		assertTrue(eaten.getPropertyValueAsInteger(Terrain.PROP_FOOD) < 1000);

		Gui.click(Gui.button(frame, "Reset"));
		// Reset empties the agents, refills the eaten unit to 1000 and leaves a button labelled
		// Run in place of Pause.
		assertTrue(env.getAllAgents().isEmpty());
		assertEquals(1000, eaten.getPropertyValueAsInteger(Terrain.PROP_FOOD));
		assertTrue(Gui.button(frame, "Run") != null);
	}

	@Test
	public void theBasicTestWandersFortyOrganisms() throws Exception
	{
		open(PopulationsTest.BASIC_ORGANISM_TEST);
		// The basic setup builds seven columns and forty organisms, which move without Run being
		// pressed, so the test pauses the view itself.
		assertEquals(7, env.getColumns());
		Map<Agent, Point> placed = locations(env.getAllAgents());
		assertEquals(40, placed.size());
		Gui.waitFor(() -> !placed.equals(locations(env.getAllAgents())), 3000);
		view.pause();
	}

	@Test
	public void theControllingTestAddsFishAndRunsTheView() throws Exception
	{
		open(PopulationsTest.BASIC_ORGANISM_CONTROLLING_TEST);
		// The controlling setup builds fifteen rows, and Add Fish adds ten organisms of the Fish
		// species.
		assertEquals(15, env.getRows());
		Gui.click(Gui.button(frame, "Add Fish"));
		assertEquals(10, env.getAllAgents().size());
		Agent fish = env.getAllAgents().get(0);
		assertEquals("Fish", fish.getSpecies().getName());

		Gui.click(Gui.button(frame, "Run"));
		Gui.waitFor(() -> age(fish) >= 2, 3000);
		Gui.click(Gui.button(frame, "Pause"));
		Gui.sleep(300);
		int age = age(fish);
		Gui.sleep(500);
		assertEquals(age, age(fish));
	}

	@Test
	public void theCloningTestClonesOrganismsThatStayPut() throws Exception
	{
		open(PopulationsTest.ORGANISM_CLONING_TEST);
		// The cloning setup builds thirty rows, and its organisms never move while clones are
		// added after them in the list.
		assertEquals(30, env.getRows());
		// Its thread is already running: the first three are the ones it placed.
		Map<Agent, Point> placed = locations(env.getAllAgents().subList(0, 3));
		Gui.waitFor(() -> env.getAllAgents().size() > 3, 15000);
		for (Agent agent : placed.keySet())
			assertEquals(placed.get(agent), agent.getLocation());
		// Its thread never stops: leave it nothing to clone.
		env.removeAllAgents();
	}
}
