/*
 * Builds an EnvironmentHolder on a 20 by 20 environment with every toolbar button, shows it in a
 * frame and drives it as a user would. Toolbar buttons are found by the class of their action, and
 * world points are converted to view points before mouse events go to the glass panel that
 * receives them. The tests then check the environment, the agents and the screen for running and
 * pausing, reset, the info balloon, carrying, zoom, surveys, the watering tools, rain, add-agent
 * buttons and winter. setUp builds the holder on the event thread; tearDown stops it and disposes
 * the frame.
 */
package org.elvelia.biologica.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.elvelia.biologica.agent.AgentSpecies;
import org.elvelia.biologica.agent.AgentTrait;
import org.elvelia.biologica.agent.BasicAgent;
import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.environment.EnvironmentUnit;
import org.elvelia.biologica.environment.Terrain;
import org.elvelia.biologica.swing.OverlayedImageIcon;
import org.elvelia.biologica.test.Gui;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The environment panel with every tool, driven through its toolbar and its glass panel.
 */
public class EnvironmentHolderTest
{
	// The colour of the pea placeholder image.
	private static final int PEA = 0xFF40A040;

	private World world = new World();
	private Environment env = new Environment(world, "Test", 20, 20);
	private AgentTrait leaves = new AgentTrait("leaves", "small", "small", "big");
	private AgentSpecies pea;
	private EnvironmentHolder holder;
	private EnvironmentToolBar toolbar;
	private EnvironmentView view;
	private Component glass;
	private JFrame frame = new JFrame();

	@Before
	public void setUp()
	{
		ArrayList<AgentTrait> traits = new ArrayList<AgentTrait>();
		traits.add(leaves);
		// The pea image; PEA is the colour it shows on screen while an agent is carried.
		Image image = new ImageIcon(World.class.getResource("/org/elvelia/biologica/worlds/pea.png")).getImage();
		pea = new AgentSpecies(world, "Pea", "Pea plant", image, 0, traits);
		Gui.onEdt(() -> {
			holder = new EnvironmentHolder(env, null);
			// The view starts at 400 by 400, and zooming out never shrinks it below that size.
			holder.setEnvironmentSize(400, 400);
			toolbar = holder.getToolbar();
			toolbar.setButtons(EnvironmentToolBar.getAllButtons());
			frame.add(holder);
			frame.pack();
			frame.setVisible(true);
		});
		view = holder.getEnvironmentView();
		// The mouse tools listen on the glass panel over the view, which is found by its class's
		// simple name.
		glass = Gui.find(holder, JPanel.class, p -> p.getClass().getSimpleName().equals("GlassPanel"));
	}

	@After
	public void tearDown()
	{
		holder.stop();
		Gui.onEdt(frame::dispose);
	}

	private BasicAgent plant(Point p)
	{
		BasicAgent agent = (BasicAgent) pea.createAgent();
		agent.setLocation(p);
		// Immortal, so the plants survive any stepping that a test starts.
		agent.setProperty(BasicAgent.PROPERTY_IS_IMMORTAL, true);
		env.addAgent(agent);
		return agent;
	}

	private BasicAgent plant(int x, int y)
	{
		return plant(new Point(x, y));
	}

	// Uses the toolbar button that holds an action of this class.
	private void tool(Class<?> action)
	{
		// Clicks the first button whose action is an instance of the class. The run button
		// toggles, so two clicks start a run and then pause it.
		Gui.click(Gui.find(toolbar, JButton.class, b -> action.isInstance(b.getAction())));
	}

	// A mouse event on the glass panel at a point of the world.
	private void mouse(int id, int x, int y)
	{
		// Gui.mouse dispatches through invokeAndWait, so it returns only after the tool's handler
		// has finished.
		Gui.mouse(glass, id, view.transformWorldToView(new Point(x, y)));
	}

	// The same, for a tool that opens a modal dialog.
	private void mouseLater(int id, Point p)
	{
		// A modal dialog would block invokeAndWait until it closed, so the event is queued
		// instead, with no modifiers, and the test thread then reads and closes the dialog.
		SwingUtilities.invokeLater(() -> glass.dispatchEvent(new MouseEvent(glass, id, 0, 0, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
	}

	private int screenPixel(Point p)
	{
		return Gui.screenPixel(glass, p);
	}

	private float water(int column, int row)
	{
		return env.getEnvironmentUnit(column, row).getPropertyValueAsFloat(Terrain.PROP_WATER);
	}

	private static JLabel showingLabel(String text)
	{
		for (Window window : Window.getWindows())
		{
			// Only labels that are showing count, so the labels of a closed balloon do not match.
			JLabel label = Gui.find(window, JLabel.class, l -> text.equals(l.getText()) && l.isShowing());
			if (label != null)
				return label;
		}
		return null;
	}

	@Test
	public void runStartsAndPausesAtTheSliderPace()
	{
		List<Integer> events = new ArrayList<Integer>();
		// Records the type of every change event that the environment fires.
		env.addChangeListener(e -> events.add(e.getType()));
		BasicAgent agent = plant(50, 50);
		JSlider speed = Gui.find(holder, JSlider.class, s -> s.getMaximum() == 6);
		EnvironmentToolBar.RunAction run = (EnvironmentToolBar.RunAction) Gui.find(toolbar, JButton.class,
				b -> b.getAction() instanceof EnvironmentToolBar.RunAction).getAction();
		Gui.onEdt(() -> speed.setValue(6));
		// At the fastest pace, set by the slider whose maximum is 6, ten steps must take less than
		// two seconds.
		tool(EnvironmentToolBar.RunAction.class);
		assertTrue(toolbar.isRunning && !run.isPaused());
		Gui.waitFor(() -> agent.getAge() >= 10, 2000);
		tool(EnvironmentToolBar.RunAction.class);
		assertTrue(!toolbar.isRunning && run.isPaused());
		// Starting fired an event of type 1 and pausing fired one of type 2, with no other events.
		assertEquals(Arrays.asList(1, 2), events);

		// The sleep lets a step that is in progress finish before the age is read.
		Gui.sleep(100);
		int age = agent.getAge();
		Gui.onEdt(() -> speed.setValue(0));
		// At pace 0, a second of running gives exactly one step.
		tool(EnvironmentToolBar.RunAction.class);
		Gui.sleep(1000);
		tool(EnvironmentToolBar.RunAction.class);
		assertEquals(age + 1, agent.getAge());
	}

	@Test
	public void resetClearsTheEnvironmentAndEnablesTheAddButtons()
	{
		plant(50, 50);
		EnvironmentUnit unit = env.getEnvironmentUnit(5, 5);
		unit.setProperty(Terrain.PROP_WATER, 0.5f);
		unit.setProperty(Terrain.PROP_FOOD, 3);
		// A single press places a pea, and after that press the button is disabled.
		Gui.onEdt(() -> toolbar.addAddAgentButton(pea, null, 1, 1, true, "Add a pea", "x1", null));
		JButton add = toolbar.getAddAgentsButtons().get(0);
		Gui.click(add);
		mouse(MouseEvent.MOUSE_PRESSED, 20, 20);
		assertFalse(add.isEnabled());
		// runAction starts a run, so that the checks after it can show reset stopping the run.
		holder.runAction();

		tool(EnvironmentToolBar.ResetAction.class);
		assertTrue(env.getAllAgents().isEmpty());
		// Reset drains the water, refills the food, re-enables the add buttons and stops the run.
		assertEquals(0f, water(5, 5), 0);
		assertEquals(1000, unit.getProperty(Terrain.PROP_FOOD));
		assertTrue(add.isEnabled());
		assertFalse(toolbar.isRunning);
	}

	@Test
	public void theInfoCursorShowsTheNearAgentInABalloon()
	{
		BasicAgent agent = plant(100, 100);
		agent.setAge(30);
		agent.setProperty("leaves", "big");
		// At age 30 the balloon shows Adult, and it lists the leaves trait with its value.
		holder.setTraitsToShow(new Object[] {leaves});
		tool(EnvironmentToolBar.CursorAction.class);
		// The press at (150, 150) is about 71 pixels from the plant and opens no balloon; the
		// press at (105, 100) is 5 pixels away and opens one.
		mouse(MouseEvent.MOUSE_PRESSED, 150, 150);
		assertNull(showingLabel("Pea plant"));

		mouse(MouseEvent.MOUSE_PRESSED, 105, 100);
		JLabel title = showingLabel("Pea plant");
		assertNotNull(title);
		assertNotNull(showingLabel("Age: Adult"));
		assertNotNull(showingLabel("Leaves: big"));
		// The button two parents up from the title closes the balloon.
		Gui.click(Gui.find(title.getParent().getParent(), JButton.class, b -> true));
		assertNull(showingLabel("Pea plant"));
	}

	@Test
	public void carryPicksAnAgentUpAndDropsItWhereReleased()
	{
		BasicAgent agent = plant(100, 100);
		tool(EnvironmentToolBar.CarryAction.class);
		// Picking an agent up takes it out of the environment until it is dropped.
		mouse(MouseEvent.MOUSE_PRESSED, 100, 100);
		assertFalse(env.getAllAgents().contains(agent));

		mouse(MouseEvent.MOUSE_DRAGGED, 40, 160);
		Point pointer = view.transformWorldToView(new Point(40, 160));
		// Two pixels right of and below the pointer, the screen shows the carried pea image while
		// it is dragged.
		Point under = new Point(pointer.x + 2, pointer.y + 2);
		Gui.waitFor(() -> screenPixel(under) == PEA, 2000);
		mouse(MouseEvent.MOUSE_RELEASED, 40, 160);
		assertTrue(env.getAllAgents().contains(agent));
		// The agent is put back at the world point under the pointer, and the test then expects it
		// to age.
		assertEquals(view.transformViewToWorld(pointer), agent.getLocation());
		Gui.waitFor(() -> agent.getAge() > 0, 2000);

		// A press and release where no agent is near carries nothing.
		mouse(MouseEvent.MOUSE_PRESSED, 150, 40);
		mouse(MouseEvent.MOUSE_RELEASED, 150, 40);
		assertEquals(view.transformViewToWorld(pointer), agent.getLocation());
		assertEquals(1, env.getAllAgents().size());
	}

	@Test
	public void zoomChangesTheViewSizeButNotBelowTheEnvironmentSize()
	{
		Vector<Boolean> onEdt = new Vector<Boolean>();
		// Records, for each preferred-size change, whether it happened on the event thread; the
		// last check requires every one to have done so.
		view.addPropertyChangeListener("preferredSize", e -> onEdt.add(SwingUtilities.isEventDispatchThread()));
		tool(EnvironmentToolBar.ZoomInAction.class);
		mouse(MouseEvent.MOUSE_CLICKED, 50, 50);
		// One zoom-in click takes the 400 pixel view to 596 wide. Zooming out brings it back to
		// 400, and a second zoom-out leaves it there.
		Gui.waitFor(() -> view.getPreferredSize().width == 596, 2000);
		tool(EnvironmentToolBar.ZoomOutAction.class);
		mouse(MouseEvent.MOUSE_CLICKED, 50, 50);
		Gui.waitFor(() -> view.getPreferredSize().width == 400, 2000);
		mouse(MouseEvent.MOUSE_CLICKED, 50, 50);
		Gui.sleep(300);
		assertEquals(400, view.getPreferredSize().height);

		JScrollPane scroll = Gui.find(holder, JScrollPane.class, s -> true);
		// A wheel rotation of -1 on the scroll pane zooms in, here to a width of 498.
		Gui.onEdt(() -> scroll.dispatchEvent(new MouseWheelEvent(scroll, MouseEvent.MOUSE_WHEEL, 0, 0, 50, 50, 0, false,
				MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		Gui.waitFor(() -> view.getPreferredSize().width == 498, 2000);
		assertFalse(onEdt.contains(false));
	}

	@Test
	public void surveysCountTheOrganismsInTheRectangle()
	{
		plant(20, 20);
		plant(40, 40);
		plant(150, 150);
		tool(EnvironmentToolBar.SurveyToolAction.class);
		mouse(MouseEvent.MOUSE_PRESSED, 10, 10);
		mouse(MouseEvent.MOUSE_DRAGGED, 50, 50);
		// The rectangle from (10, 10) to (50, 50) contains the plants at (20, 20) and (40, 40) but
		// not the one at (150, 150).
		mouseLater(MouseEvent.MOUSE_RELEASED, view.transformWorldToView(new Point(50, 50)));
		assertEquals("You selected 2 organisms!", Gui.closeDialog(3000));

		// The fixed square starts at most 60 pixels above and left of the pointer.
		Point p = view.transformWorldToView(new Point(160, 40));
		// A plant 30 view pixels right of and below the click lies inside the fixed square; one 70
		// pixels up and to the left lies outside it, so only one is counted.
		plant(view.transformViewToWorld(new Point(p.x + 30, p.y + 30)));
		plant(view.transformViewToWorld(new Point(p.x - 70, p.y - 70)));
		tool(EnvironmentToolBar.FixedSurveyAction.class);
		mouseLater(MouseEvent.MOUSE_CLICKED, p);
		assertEquals("You selected 1 organisms!", Gui.closeDialog(3000));
	}

	@Test
	public void theWateringCanWatersAUnitAndItsNeighbours()
	{
		env.getEnvironmentUnit(6, 5).setProperty(Terrain.PROP_WATER, 0.5f);
		tool(EnvironmentToolBar.WateringCanAction.class);
		// Point (55, 55) is in unit (5, 5), which gets 0.1 while each neighbour gets 0.05 on top
		// of what it holds, so (6, 5) goes from 0.5 to 0.55. Unit (7, 5), two columns away, stays
		// dry, and a second press adds another 0.1.
		mouse(MouseEvent.MOUSE_PRESSED, 55, 55);
		assertEquals(0.1f, water(5, 5), 0);
		assertEquals(0.05f, water(4, 6), 0);
		assertEquals(0.55f, water(6, 5), 1e-6);
		assertEquals(0f, water(7, 5), 0);
		mouse(MouseEvent.MOUSE_PRESSED, 55, 55);
		assertEquals(0.2f, water(5, 5), 1e-6);
	}

	@Test
	public void theManualWatererPoursWhatWasHeldIn()
	{
		JButton pour = Gui.button(toolbar, "Pour");
		JButton can = Gui.find(pour.getParent(), JButton.class, b -> b.getIcon() instanceof OverlayedImageIcon);
		OverlayedImageIcon icon = (OverlayedImageIcon) can.getIcon();
		env.getEnvironmentUnit(0, 0).setProperty(Terrain.PROP_WATER, 0.3f);
		// Pouring from an empty can changes nothing.
		Gui.click(pour);
		assertEquals(0.3f, water(0, 0), 0);

		// Holding the press for 600 ms fills the can, and the fill shows as the icon's overlay
		// percent.
		Gui.mouse(can, MouseEvent.MOUSE_PRESSED, new Point(5, 5));
		Gui.sleep(600);
		Gui.mouse(can, MouseEvent.MOUSE_RELEASED, new Point(5, 5));
		Gui.sleep(100);
		float fill = icon.getOverlayPercent();
		assertTrue(fill > 0.05f);
		Gui.click(pour);
		// Pouring gives the far corner water equal to the fill divided by FILL_LINE, and then
		// empties the can.
		assertEquals(fill / EnvironmentToolBar.FILL_LINE, water(19, 19), 1e-6);
		assertEquals(0f, icon.getOverlayPercent(), 0);
	}

	@Test
	public void theAutoWatererPoursTheTypedCupsAndRefills()
	{
		JTextField cups = Gui.find(toolbar, JTextField.class, f -> true);
		JSlider slider = Gui.find(toolbar, JSlider.class, s -> s.getMaximum() == 100);
		JButton can = Gui.find(cups.getParent().getParent(), JButton.class, b -> b.getIcon() instanceof OverlayedImageIcon);
		OverlayedImageIcon icon = (OverlayedImageIcon) can.getIcon();
		// Typing x and then 3 leaves only the digit in the field.
		for (char c : "x3".toCharArray())
			Gui.onEdt(() -> cups.dispatchEvent(new KeyEvent(cups, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)));
		assertEquals("3", cups.getText());
		assertEquals(60, slider.getValue());

		// The lower part of the can shows the filled image.
		BufferedImage painted = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		icon.paintIcon(null, painted.getGraphics(), 0, 0);
		// The bottom of the painted icon is clearly blue, while the top stays near grey, with red
		// and blue within 10 of each other.
		Color bottom = new Color(painted.getRGB(5, painted.getHeight() - 2));
		Color top = new Color(painted.getRGB(5, 1));
		assertTrue(bottom.getBlue() > bottom.getRed() + 50);
		assertEquals(top.getRed(), top.getBlue(), 10);

		// A click on the can pours the slider's 60 as 0.6 of water, after which the can refills to
		// 0.6 of FILL_LINE.
		Gui.click(can);
		assertEquals(0.6f, water(0, 0), 1e-6);
		Gui.waitFor(() -> icon.getOverlayPercent() >= 0.6f * EnvironmentToolBar.FILL_LINE, 3000);
	}

	@Test
	public void rainWatersEverything()
	{
		tool(EnvironmentToolBar.RainAction.class);
		assertEquals(1f, water(0, 0), 0);
		assertEquals(1f, water(19, 19), 0);
	}

	@Test
	public void addAgentButtonsAddUpToTheirLimitAndNeverInABarrier()
	{
		Vector<AgentTrait> traits = new Vector<AgentTrait>(Arrays.asList(leaves));
		// Given the traits vector, new peas take the trait's first value, small. A limit of two
		// stops the third press from placing a pea, and the button is disabled.
		Gui.onEdt(() -> toolbar.addAddAgentButton(pea, traits, 1, 2, true, "Add peas", "x2", null));
		JButton add = toolbar.getAddAgentsButtons().get(0);
		assertNotNull(add.getIcon());
		Gui.click(add);
		mouse(MouseEvent.MOUSE_PRESSED, 30, 30);
		mouse(MouseEvent.MOUSE_PRESSED, 60, 60);
		mouse(MouseEvent.MOUSE_PRESSED, 90, 90);
		assertEquals(2, env.getAllAgents().size());
		assertEquals("small", env.getAllAgents().get(0).getProperty("leaves"));
		assertFalse(add.isEnabled());

		holder.reset();
		assertTrue(add.isEnabled());
		// The null unit at (0, 0) is a barrier, so a press at (5, 5) places nothing.
		env.setEnvironmentUnit(null, 0, 0);
		Gui.click(add);
		mouse(MouseEvent.MOUSE_PRESSED, 5, 5);
		assertTrue(env.getAllAgents().isEmpty());

		// This button adds its five peas on the click itself, with no press on the view.
		Gui.onEdt(() -> toolbar.addAddAgentButton(pea, null, 5, 0, false, "Add five peas", "x5", null));
		Gui.click(toolbar.getAddAgentsButtons().get(1));
		assertEquals(5, env.getAllAgents().size());
	}

	@Test
	public void winterTilesTheSnowOverTheView()
	{
		Point p = new Point(10, 10);
		int sand = env.getEnvironmentUnit(0, 0).getTerrain().getColor().getRGB();
		// Before winter, the screen shows the terrain colour of unit (0, 0).
		Gui.waitFor(() -> screenPixel(p) == sand, 2000);
		holder.setShowWinterImage(true);
		// With the winter image on, a WINTER notice covers the view with snow, and any other
		// notice, here spring, removes it.
		env.notifyListeners(0, EnvironmentUnit.WINTER);
		Gui.waitFor(() -> screenPixel(p) != sand, 2000);
		env.notifyListeners(0, "spring");
		Gui.waitFor(() -> screenPixel(p) == sand, 2000);
	}
}
