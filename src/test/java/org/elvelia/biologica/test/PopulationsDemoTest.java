/*
 * Runs each numbered demo of PopulationsTest on one 20 by 20 environment and checks from outside
 * what it does to the organisms and units: health against sunlight and water, pausing and
 * resuming, water spreading and colouring the terrain, cloning with mutation, the images a watered
 * plant shows, and the day counter and dialog of the multi-day demo. Demos step asynchronously, so
 * each check polls with Gui.waitFor, and tearDown pauses the demo so it stops stepping once the
 * test ends.
 */
package org.elvelia.biologica.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;

import org.elvelia.biologica.agent.Agent;
import org.elvelia.biologica.agent.BasicAgent;
import org.elvelia.biologica.engine.Organism;
import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.environment.EnvironmentUnit;
import org.elvelia.biologica.ui.EnvironmentHolder;
import org.elvelia.biologica.ui.EnvironmentToolBar;
import org.junit.After;
import org.junit.Test;

/**
 * PopulationsTest.runDemo, each demo on an environment that holds the properties it reads.
 */
public class PopulationsDemoTest
{
	// PopulationsTest's demo numbers.
	private static final int SUN = 0, WATER = 1, WATER_AND_SUN = 2, MANUAL_WATER = 3, SUN_AND_MUTATIONS = 4,
			SINGLE_PLANT_WATERING = 5, SINGLE_PLANT_WATERING_MULTI = 6;

	private PopulationsTest demos = new PopulationsTest(-1);
	private Environment env = new Environment(new World(), "Demo", 20, 20);

	@After
	public void tearDown()
	{
		demos.pauseDemo();
	}

	// Every unit gets this sunlight; the organism stays put at (x, y) and never dies.
	private Organism plant(float sunlight, int x, int y)
	{
		// Each call rewrites the sunlight of all 400 units, so the value from the last call
		// applies to every plant.
		for (int i = 0; i < 20; i++)
		{
			for (int j = 0; j < 20; j++)
				env.getEnvironmentUnit(i, j).setProperty("sunlight", sunlight);
		}
		Organism org = new Organism();
		// Speed 0 keeps the organism on its unit, so water set on that unit stays under it.
		org.setSpeed(0);
		org.setLocation(new Point(x, y));
		org.setProperty(BasicAgent.PROPERTY_IS_IMMORTAL, true);
		env.addOrganism(org);
		return org;
	}

	private static Image image(String resource)
	{
		return new ImageIcon(Organism.class.getResource(resource)).getImage();
	}

	@Test
	public void theSunDemoScalesHealthAndPausesAndGoesOn()
	{
		Organism org = plant(0f, 5, 5);
		demos.runDemo(env, SUN);
		// With no sunlight, the demo lowers health; that drop is the first sign that it is
		// stepping.
		Gui.waitFor(() -> org.getHealth() < 0.9, 3000);
		demos.pauseDemo();
		// The first sleep lets a step already under way finish before the age is read; the second
		// shows that no further steps follow.
		Gui.sleep(400);
		int age = org.getAge();
		Gui.sleep(400);
		assertEquals(age, org.getAge());
		demos.runDemo(env, SUN);
		Gui.waitFor(() -> org.getAge() > age, 3000);
	}

	@Test
	public void theWaterDemoKeepsHealthWholeAtTheComfortLevel()
	{
		Organism dry = plant(0f, 5, 5);
		Organism comfortable = plant(0f, 55, 55);
		// Water of 0.6 on this plant's own unit keeps its health at exactly 1.0, while the plant
		// with no water declines.
		env.getEnvironmentUnitFor(comfortable).setProperty("water", 0.6f);
		demos.runDemo(env, WATER);
		Gui.waitFor(() -> dry.getHealth() < 0.9, 3000);
		assertEquals(1.0, comfortable.getHealth(), 1e-6);
	}

	@Test
	public void theWaterAndSunDemoReadsTheUnitsWater()
	{
		// Full sunlight but no water: the falling health shows that this demo reads water as well.
		Organism org = plant(1f, 5, 5);
		demos.runDemo(env, WATER_AND_SUN);
		Gui.waitFor(() -> org.getHealth() < 0.95, 3000);
	}

	@Test
	public void theManualWaterDemoEvaporatesAndColoursEveryUnit()
	{
		plant(1f, 5, 5);
		env.getEnvironmentUnit(0, 0).setProperty("water", 1f);
		demos.runDemo(env, MANUAL_WATER);
		EnvironmentUnit corner = env.getEnvironmentUnit(19, 19);
		// Water is set only at (0, 0), so once this holds it has spread to the far corner.
		Gui.waitFor(() -> corner.getPropertyValueAsFloat("water") > 0f, 3000);
		demos.pauseDemo();
		Gui.sleep(400);
		float water = corner.getPropertyValueAsFloat("water");
		// After the pause, the corner and the source hold the same water, so the demo evens water
		// out across the units.
		assertEquals(water, env.getEnvironmentUnit(0, 0).getPropertyValueAsFloat("water"), 0);
		// The terrain colour is (1, 0.7, 0.4) scaled by 1 minus the water; at a water level of 0.5
		// that gives (0.5, 0.35, 0.2).
		assertEquals(new Color(1 - water, 0.7f - water * 0.7f, 0.4f - water * 0.4f), corner.getTerrain().getColor());
	}

	@Test
	public void theMutationsDemoFlipsTheSunlightNeedOfClones()
	{
		for (int i = 0; i < 10; i++)
		{
			Organism org = plant(1f, 5 + 10 * i, 5);
			// At age 30 and with a mutation chance of 1, each plant can clone, and every clone
			// mutates.
			org.setAge(30);
			org.setProperty("sunlight-needed", 100);
			org.setProperty("mutation-chance", 1f);
		}
		demos.runDemo(env, SUN_AND_MUTATIONS);
		Gui.waitFor(() -> env.getAllAgents().size() > 10, 5000);
		demos.pauseDemo();
		List<Agent> agents = env.getAllAgents();
		// The originals stay first in the agent list and keep a need of 100.
		for (Agent agent : agents.subList(0, 10))
			assertEquals(100, agent.getProperty("sunlight-needed"));
		// The first clone after them has its sunlight need flipped to 0, keeps the mutation chance
		// and takes the fern image.
		Organism clone = (Organism) agents.get(10);
		assertEquals(0, clone.getProperty("sunlight-needed"));
		assertEquals(1f, clone.getProperty("mutation-chance"));
		// assertSame relies on ImageIcon getting its Image from the Toolkit cache, which hands
		// back one shared Image for each resource URL.
		assertSame(image("Fern_bushy.gif"), clone.getOrganismImageForEnvironment());
	}

	@Test
	public void theSinglePlantDemoShowsTheHydrationOnceWatered()
	{
		Organism org = plant(1f, 5, 5);
		org.setProperty("hydration", 1f);
		demos.runDemo(env, SINGLE_PLANT_WATERING);
		// Hydration alone leaves health at 1.0 while the unit holds no water.
		Gui.sleep(500);
		assertEquals(1.0, org.getHealth(), 0);
		env.getEnvironmentUnitFor(org).setProperty("water", 0.5f);
		// Once its unit has water, the plant shows the healthy image and its health rises to 10.
		// Setting hydration to 0 then brings the dry image.
		Gui.waitFor(() -> org.getOrganismImageForEnvironment() == image("plant-healthy.png"), 3000);
		assertEquals(10.0, org.getHealth(), 0);
		org.setProperty("hydration", 0f);
		Gui.waitFor(() -> org.getOrganismImageForEnvironment() == image("plant-dry.png"), 3000);
	}

	@Test
	public void theMultiDayDemoPoursCountsDaysAndMeasuresOnDayFifteen()
	{
		Organism org = plant(1f, 5, 5);
		org.setProperty("hydration", 0f);
		EnvironmentHolder holder = new EnvironmentHolder(env, null);
		// With only the automatic waterer on the toolbar, the slider whose maximum is 100 is its
		// pour amount, and the first label found is the day counter.
		holder.getToolbar().setButtons(new String[] {EnvironmentToolBar.ENVIRONMENT_WATERER_AUTO});
		JFrame frame = new JFrame();
		Gui.onEdt(() -> {
			frame.add(holder);
			frame.pack();
			frame.setVisible(true);
			// A slider value of 60 makes each pour 0.6, which is the level the corner unit is
			// expected to reach.
			Gui.find(holder, JSlider.class, s -> s.getMaximum() == 100).setValue(60);
		});
		JLabel label = Gui.find(holder.getToolbar(), JLabel.class, l -> true);
		demos.setEnvironmentHolder(holder);
		demos.runDemo(env, SINGLE_PLANT_WATERING_MULTI);

		Gui.waitFor(() -> env.getEnvironmentUnit(19, 19).getPropertyValueAsFloat("water") == 0.6f, 3000);
		Gui.waitFor(() -> "Day 2".equals(label.getText()), 3000);
		// Within 40 seconds a dialog reports the plant as too dry. After it is closed, the counter
		// goes back to Day 1.
		assertTrue(Gui.closeDialog(40000).toString().contains("too dry"));
		Gui.waitFor(() -> "Day 1".equals(label.getText()), 5000);
		Gui.onEdt(frame::dispose);
	}
}
