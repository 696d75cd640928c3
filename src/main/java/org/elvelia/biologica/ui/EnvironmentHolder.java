/*
 * Wraps an environment view in a scroll pane with a transparent overlay panel stacked on top of
 * it, a tool bar on the east side and an optional speed slider on the north side, and turns mouse
 * input into tool actions. Most tools are listeners on the overlay that act only when the shared
 * mouseMode or dragMode matches, and most of them then forward the event, converted to scroll-pane
 * coordinates, so drag-panning still works underneath. The tools share lastDragPoint,
 * surveyRectangle, carriedAgent and infoWindow, and they map view points to world points through
 * the view before they query or change the environment. The overlay also paints survey outlines, a
 * carried agent's image and tiled rain or snow images. Zooming resizes the view in small steps
 * queued on the event thread.
 */
package org.elvelia.biologica.ui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.OverlayLayout;
import javax.swing.Popup;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.elvelia.biologica.agent.Agent;
import org.elvelia.biologica.agent.AgentSpecies;
import org.elvelia.biologica.agent.LivingAgent;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.environment.EnvironmentChangeEvent;
import org.elvelia.biologica.environment.EnvironmentChangeListener;
import org.elvelia.biologica.environment.EnvironmentUnit;
import org.elvelia.biologica.environment.Terrain;

/*
<p>This JComponent holds an EnvironmentView, adds in the toolbar, the in-situ
buttons, and scrolling.  It allows for various types of additional functionality (survey,
add water, etc.).  The structure is that there is a GlassPanel overlaying everything, which
is able to have drawables added to it and routes mouse events.  At any given time, the EnvironmentHolder
will be in only one MOUSE_MODE and one DRAG_MODE -- default is "normal" mode.</p>
*/

public class EnvironmentHolder extends JComponent
{

	/**
	 * Environment being shown; start, stop, reset, watering, surveys and the agent tools all read
	 * or change it directly.
	 */
	private Environment env;
	private EnvironmentView envView;
	private JScrollPane envScroll;
	/**
	 * Shared by every tool as the last mouse position; its coordinate space depends on who wrote
	 * it: the scroll pane for panning, the overlay for every other tool.
	 */
	private Point lastDragPoint;
	/**
	 * Area of the last survey in overlay coordinates, set either by a survey drag or by a
	 * fixed-survey click.
	 */
	private Rectangle surveyRectangle;
	/**
	 * Transparent panel stacked above envView; it receives the mouse events and paints the
	 * outlines and images laid over the view.
	 */
	private GlassPanel glassPanel;
	private JPanel envPanel;
	/**
	 * Chooses what a drag does; it is independent of mouseMode, so carrying an agent needs both
	 * modes set to their carry values.
	 */
	private int dragMode;
	public static int DRAG_MODE_PAN = 0;
	public static int DRAG_MODE_SURVEY_TOOL = 1;
	public static int DRAG_MODE_CARRY_AGENT = 2;
	/**
	 * Chooses what a press or click does; each overlay listener compares it with == against the
	 * MOUSE_MODE values.
	 */
	private int mouseMode;
	public static int MOUSE_MODE_NORMAL = 0;
	public static int MOUSE_MODE_FIXED_SURVEY = 1;
	public static int MOUSE_MODE_WATERING_CAN = 2;
	public static int MOUSE_MODE_INFO_TOOL = 3;
	public static int MOUSE_MODE_ADD_AGENT = 4;
	public static int MOUSE_MODE_ZOOM_IN = 5;
	public static int MOUSE_MODE_ZOOM_OUT = 6;
	public static int MOUSE_MODE_CARRY_AGENT = 7;

	private Cursor normalCursor;
	private Cursor surveyCursor;
	private Cursor wateringcanCursor;
	private Cursor wateringcanRotatedCursor;
	/**
	 * Point inside the 120 by 120 survey cursor image where the click lands; fixed surveys
	 * subtract it from the click so the counted square matches the drawn outline.
	 */
	private Point surveyHotspot;
	private EnvironmentToolBar toolbar;
	private Image rainImage;
	private Image snowImage;
	private JToolBar speedToolbar;
	private Cursor crosshairCursor;
	private Popup infoWindow;
	private Object[] traitsToShow;
	private AgentCreator agentCreator;
	/**
	 * Size given to setEnvironmentSize; zooming never shrinks the view below it, and it stays 0 if
	 * that method is never called.
	 */
	private int envViewWidth;
	private int envViewHeight;
	private boolean useSpeedSlider = true;
	private Agent carriedAgent;
	private Image carriedAgentImage;
	
	/**
	 * Cursors registered per mouse mode; created on first registration, and while it is null no
	 * registered-cursor handling happens.
	 */
	private HashMap<Integer, Cursor> cursorList;
	
	/**
	 * Resource name resolved relative to this class when the winter overlay is first needed.
	 */
	private String snowResourceFile = "snow.png";
	private boolean showWinterImage;
	
	private static final Logger logger = Logger.getLogger(EnvironmentHolder.class.getCanonicalName());
	
	public EnvironmentHolder(Environment env, Image backgroundImage)
	{
		this.env = env;
		setup(backgroundImage);
	}
	
	/**
	 * The order matters: envView must exist before createEnvPanel copies its preferred size, and
	 * createEnvPanel and the scroll pane must exist before the setup methods attach listeners to
	 * glassPanel and envScroll. useSpeedSlider is still true at this point, so the speed tool bar
	 * is always added here.
	 */
	private void setup(Image backgroundImage)
	{		
		envView = new EnvironmentView(env, backgroundImage);
		envPanel = createEnvPanel();
		envScroll = new JScrollPane(envPanel);
		lastDragPoint = new Point();
		createCursors();
		setupDragPan();
		setupSurveyTool();
		setupFixedSurvey();
		setupWateringCan();
		setupInfoTool();
		setupAddAgent();
		setupZoom();
		setupScrollZoom();
		setupCarryAgent();
		setupCursorListener();
		setDragMode(DRAG_MODE_PAN);
		setMouseMode(MOUSE_MODE_NORMAL);
		
		toolbar = new EnvironmentToolBar(this);
		speedToolbar = createSpeedToolbar();
		setLayout(new BorderLayout());
		add(envScroll);
		add(toolbar, BorderLayout.EAST);

		if (useSpeedSlider) {
			add(speedToolbar, BorderLayout.NORTH);
		}
		
		
		// the winter image is only shown when showWinterImage is set
		WinterListener winterListener = new WinterListener();
		env.addChangeListener(winterListener);
	}
	
	/**
	 * Shows a tiled snow overlay when an event of type 0 carries the WINTER value, and clears any
	 * tiled overlay for any other value of that type; events of other types are ignored.
	 */
	private class WinterListener implements EnvironmentChangeListener
	{
		public void environmentChanged(EnvironmentChangeEvent e)
		{
			if(!showWinterImage) return;
			
			if(e.getType() == 0)
			{
				if(e.getValue().equals(EnvironmentUnit.WINTER))
				{
					// The scaled snow image is loaded once and cached, so a later setSnowCoverFile
					// call does not replace an image that has already been loaded.
					if(snowImage == null)
					{
						ImageIcon snowIcon = new ImageIcon(getClass().getResource(snowResourceFile));
						snowImage = snowIcon.getImage().getScaledInstance(170, 170, Image.SCALE_SMOOTH);
					}
					
					glassPanel.tileImage(snowImage, 1.0f);
				}
				else
				{
					glassPanel.removeTileImage();
				}
			}
		}
	}
	
	public void setShowWinterImage(boolean showWinterImage)
	{
		this.showWinterImage = showWinterImage;
	}

	// This will be the width of the environmentHolder (including any scrollbar
	// etc.)
	public void setEnvironmentSize(int width, int height)
	{
		envViewWidth = width;
		envViewHeight = height;
		envView.setPreferredSize(new Dimension(width, height));
	}

	// This is the multiplier by which organisms may be drawn larger --
	// independent of
	// the zoom level or other factors being used.
	public void setOrgSizeMultiplier(float multiplier)
	{
		envView.setOrgSizeMultiplier(multiplier);
	}

	// Can be species, probabilities (etc.) -- these will be shown in the info
	// popup windows.
	public void setTraitsToShow(Object[] objects)
	{
		traitsToShow = objects;
	}

	/**
	 * Builds a slider from 0 to 6 that starts at 3 and pushes that start value to the view before
	 * the user touches it.
	 */
	private JToolBar createSpeedToolbar()
	{
		JToolBar toolbar = new JToolBar(SwingConstants.HORIZONTAL);
		final JSlider speedSlider = new JSlider(JSlider.HORIZONTAL, 0, 6, 3);
		envView.setSpeed(speedSlider.getValue());
		speedSlider.setPreferredSize(new Dimension(60, 20));
		speedSlider.addChangeListener(new ChangeListener()
		{
			// The slider fires repeatedly while it is dragged, so the speed is passed on only when
			// the value actually changes, for example from 3 to 4, and not on repeated 4s.
			int lastValue = speedSlider.getValue();

			public void stateChanged(ChangeEvent e)
			{
				int val = speedSlider.getValue();
				if (val != lastValue)
				{
					envView.setSpeed(val);
					lastValue = val;
				}
			}
		});
		toolbar.add(new JLabel("Slow"));
		toolbar.add(speedSlider);
		toolbar.add(new JLabel("Fast"));
		toolbar.add(Box.createHorizontalGlue());

		return toolbar;
	}

	public EnvironmentToolBar getToolbar()
	{
		return toolbar;
	}

	/**
	 * Builds the survey cursor as a 120 by 120 transparent tile with a 3-pixel outline, plus two
	 * watering-can cursors loaded from class resources.
	 */
	private void createCursors()
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		normalCursor = getCursor();
		BufferedImage tile = new BufferedImage(120, 120, BufferedImage.TYPE_INT_ARGB);
		Graphics2D tg = tile.createGraphics();
		tg.setStroke(new BasicStroke(3));
		tg.drawRect(1, 1, 117, 117);
		// The hotspot is the tile centre (60) unless the platform's best cursor size is smaller; a
		// best size of 32 gives 27, and a negative result is raised to 0.
		int x = Math.min(60, Toolkit.getDefaultToolkit().getBestCursorSize(120, 120).width - 5);
		if (x < 0)
			x = 0;
		int y = Math.min(60, Toolkit.getDefaultToolkit().getBestCursorSize(120, 120).height - 5);
		if (y < 0)
			y = 0;
		surveyHotspot = new Point(x, y);
		surveyCursor = getToolkit().createCustomCursor(tile, surveyHotspot, "survey");

		URL url = getClass().getResource("wateringcan.png");

		ImageIcon wateringcanCursorIcon = new ImageIcon(url);
		Point hotSpot = new Point(0, 0);
		wateringcanCursor = toolkit.createCustomCursor(wateringcanCursorIcon.getImage(), hotSpot, "wateringcan");

		url = getClass().getResource("wateringcan_rot.png");
		ImageIcon wateringcanCursorRotIcon = new ImageIcon(url);
		// Puts the rotated can's hotspot at its lower-left corner, limited by the platform's best
		// cursor height; an icon 32 high with a best height of 32 gives y = 31.
		int y2 = Math.min(wateringcanCursorRotIcon.getIconHeight() - 1, Toolkit.getDefaultToolkit().getBestCursorSize(0, wateringcanCursorRotIcon.getIconHeight()).height - 1);
		if (y2 < 0)
			y2 = 0;
		hotSpot = new Point(0, y2);
		wateringcanRotatedCursor = toolkit.createCustomCursor(wateringcanCursorRotIcon.getImage(), hotSpot, "wateringcan rotated");

		crosshairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);
	}
	
	/**
	 * Method to register a custom cursor for a certain mouse mode
	 * @param cursor Custom mouse cursor
	 * @param mouseMode Mouse mode in which the new cursor will be used
	 */
	public void registerCursor(Cursor cursor, int mouseMode)
	{
		if(cursorList == null)
		{
			cursorList = new HashMap<Integer, Cursor>();
		}
		
		cursorList.put(mouseMode, cursor);
	}
	
	private void setupCursorListener()
	{
		// When the pointer enters the overlay and cursors have been registered, it shows the
		// cursor for the current mode, or the normal cursor if that mode has none.
		glassPanel.addMouseListener(new MouseAdapter()
		{
			public void mouseEntered(MouseEvent e)
			{
				if(cursorList != null)
				{
					if(cursorList.containsKey(mouseMode))
					{
						glassPanel.setCursor(cursorList.get(mouseMode));
					}
					else
					{
						glassPanel.setCursor(normalCursor);						
					}
				}
			}
		});
	}

	/**
	 * OverlayLayout stacks the panels, and glassPanel is added first so it lies on top and gets
	 * the mouse events before envView.
	 */
	private JPanel createEnvPanel()
	{
		glassPanel = new GlassPanel();
		glassPanel.setOpaque(false);
		glassPanel.setPreferredSize(envView.getPreferredSize());
		JPanel envPanel = new JPanel();
		envPanel.setLayout(new OverlayLayout(envPanel));
		envPanel.add(glassPanel);
		envPanel.add(envView);
		return envPanel;
	}

	public void setDragMode(int dragMode)
	{
		this.dragMode = dragMode;
	}

	public void setMouseMode(int mouseMode)
	{
		this.mouseMode = mouseMode;
	}

	/**
	 * runAction and pauseAction go through the tool bar, while start and stop drive the view
	 * directly and notify the environment's listeners with codes 1 and 2.
	 */
	public void runAction()
	{
		toolbar.run();
	}

	public void pauseAction()
	{
		toolbar.pause();
	}

	public void start()
	{
		envView.run();
		env.notifyListeners(1, null);
	}

	public void stop()
	{
		envView.pause();
		env.notifyListeners(2, null);
	}

	/**
	 * Clears every agent and the step count, resets the environment and the tool bar buttons, and
	 * then pauses through the tool bar.
	 */
	public void reset()
	{
		env.removeAllAgents();
		env.setStepCount(0);
		env.reset();
		toolbar.resetAllButtons();
		pauseAction();
	}

	/**
	 * The speed tool bar was already added when the holder was built; passing false removes it,
	 * and passing true later does not add it back.
	 */
	public void setUseSpeedSlider(boolean useSpeedSlider)
	{
		this.useSpeedSlider = useSpeedSlider;
		if (!useSpeedSlider)
		{
			remove(speedToolbar);
		}
	}

	/**
	 * Wheel scrolling is turned off so the wheel zooms instead: rotating up (negative) zooms in by
	 * 100, rotating down zooms out by 100, and a zero rotation does nothing.
	 */
	private void setupScrollZoom()
	{
		envScroll.setWheelScrollingEnabled(false);
		envScroll.addMouseWheelListener(new MouseWheelListener()
		{
			public void mouseWheelMoved(MouseWheelEvent e)
			{
				if (e.getWheelRotation() < 0)
				{
					zoom(100, e.getPoint());
				}
				else if (e.getWheelRotation() > 0)
				{
					zoom(-100, e.getPoint());
				}
			}
		});
	}

	private void setupDragPan()
	{
		// These listeners sit on the scroll pane, so in pan mode they get the events that the
		// overlay listeners forward to it through dispatchMouseEvent.
		envScroll.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (dragMode == DRAG_MODE_PAN)
				{
					lastDragPoint.x = e.getX();
					lastDragPoint.y = e.getY();
				}
			}

			public void mouseEntered(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_NORMAL)
					glassPanel.setCursor(normalCursor);
			}
		});

		envScroll.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				if (dragMode == DRAG_MODE_PAN)
				{
					JViewport viewPort = envScroll.getViewport();
					Point scrollPosition = viewPort.getViewPosition();
					// The view moves against the drag: at position (100,50), a drag from (200,200)
					// to (230,190) gives dx 30 and dy -10, so the new position is (70,60).
					int dx = e.getX() - lastDragPoint.x;
					int dy = e.getY() - lastDragPoint.y;
					scrollPosition.x -= dx;
					scrollPosition.y -= dy;
					lastDragPoint.x = e.getX();
					lastDragPoint.y = e.getY();

					// Keeps the view position between 0 and the view size minus the viewport size,
					// so a pan never scrolls past the view's edges.
					if (scrollPosition.x < 0)
						scrollPosition.x = 0;
					if (scrollPosition.y < 0)
						scrollPosition.y = 0;
					if (scrollPosition.x > envView.getWidth() - viewPort.getWidth())
						scrollPosition.x = envView.getWidth() - viewPort.getWidth();
					if (scrollPosition.y > envView.getHeight() - viewPort.getHeight())
						scrollPosition.y = envView.getHeight() - viewPort.getHeight();

					viewPort.setViewPosition(scrollPosition);
					viewPort.repaint();
				}
			}
		});
	}

	private void setupSurveyTool()
	{

		// Survey drag: the press records the start corner, each drag redraws the outline, and the
		// release counts the agents inside it.
		glassPanel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (dragMode == DRAG_MODE_SURVEY_TOOL)
				{
					lastDragPoint.x = e.getX();
					lastDragPoint.y = e.getY();
				}
				dispatchMouseEvent(glassPanel, envScroll, e);
			}

			public void mouseReleased(MouseEvent e)
			{
				if (dragMode == DRAG_MODE_SURVEY_TOOL && surveyRectangle != null)
				{
					conductSurvey();
				}
				dispatchMouseEvent(glassPanel, envScroll, e);
			}

			public void mouseEntered(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_NORMAL)
					glassPanel.setCursor(normalCursor);
			}
		});

		glassPanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				if (dragMode == DRAG_MODE_SURVEY_TOOL)
				{
					// The overlay is cleared first so only the current outline shows, not one
					// outline for each drag event.
					glassPanel.clear();
					int dx = e.getX() - lastDragPoint.x;
					int dy = e.getY() - lastDragPoint.y;
					// Dragging up or left gives a negative width or height; from a press at
					// (100,100), a drag to (60,130) gives (100,100,-40,30), which
					// validateRectangle turns into (60,100,40,30).
					surveyRectangle = new Rectangle(lastDragPoint.x, lastDragPoint.y, dx, dy);
					validateRectangle(surveyRectangle);
					glassPanel.addShape(surveyRectangle);
				}
				dispatchMouseEvent(glassPanel, envScroll, e);

			}
		});
	}

	private void setupFixedSurvey()
	{
		glassPanel.addMouseListener(new MouseAdapter()
		{

			public void mouseClicked(MouseEvent e)
			{
				lastDragPoint.x = e.getX();
				lastDragPoint.y = e.getY();
				if (mouseMode == MOUSE_MODE_FIXED_SURVEY)
				{
					// Places a fixed 120 by 120 square so that the cursor's hotspot falls on the
					// click; a click at (200,200) with hotspot (60,60) surveys (140,140,120,120).
					surveyRectangle = new Rectangle(e.getX() - surveyHotspot.x, e.getY() - surveyHotspot.y, 120, 120);
					conductSurvey();
				}
				dispatchMouseEvent(glassPanel, envScroll, e);
			}

			public void mouseEntered(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_FIXED_SURVEY)
					glassPanel.setCursor(surveyCursor);
			}
		});
	}

	/**
	 * The can tilts while the button is held and straightens when it is released; the release is
	 * not forwarded to the scroll pane.
	 */
	private void setupWateringCan()
	{
		glassPanel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_WATERING_CAN)
				{
					glassPanel.setCursor(wateringcanRotatedCursor);
					lastDragPoint = new Point(e.getX(), e.getY());
					Point worldPoint = envView.transformViewToWorld(lastDragPoint);
					// The press adds 0.1 water to the unit under the pointer and 0.05 to each unit
					// returned as its neighbour, all capped at 1.0 by water.
					EnvironmentUnit unit = env.getEnvironmentUnitAt(worldPoint);
					water(unit, 0.1f);
					Vector<EnvironmentUnit> neighbors = env.getNeighbors(unit);
					for (int i = 0; i < neighbors.size(); i++)
					{
						EnvironmentUnit neighbor = neighbors.get(i);
						water(neighbor, 0.05f);
					}
				}
				dispatchMouseEvent(glassPanel, envScroll, e);
			}

			public void mouseReleased(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_WATERING_CAN)
				{
					glassPanel.setCursor(wateringcanCursor);
				}
			}

			public void mouseEntered(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_WATERING_CAN)
					glassPanel.setCursor(wateringcanCursor);
			}
		});
	}

	/**
	 * Shows the info balloon for the nearest living agent, and only when that agent is close to
	 * the click; any open balloon is hidden first.
	 */
	private void setupInfoTool()
	{
		glassPanel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_INFO_TOOL)
				{
					if (infoWindow != null)
						infoWindow.hide();
					lastDragPoint = new Point(e.getX(), e.getY());
					Point p = envView.transformViewToWorld(lastDragPoint);
					LivingAgent agent = env.getNearestLivingAgent(p);
					if (agent != null)
					{
						// Compares squared world distance with 100, so the agent must be within 10
						// world units; a click at (105,103) with the agent at (100,100) gives 25 +
						// 9 = 34, which shows the balloon.
						if (Math.pow(p.x - agent.getLocation().x, 2) + Math.pow(p.y - agent.getLocation().y, 2) < 100)
						{
							showAgentInfo(agent);
						}
					}
				}
				dispatchMouseEvent(glassPanel, envScroll, e);
			}
		});
	}

	/**
	 * Builds a balloon with the agent's image on the west, a title bar with the species'
	 * individual name and a close button on the north, and age and trait lines on the east,
	 * anchored at the agent's view position.
	 */
	private void showAgentInfo(LivingAgent agent)
	{
		if (agent == null)
			return;

		JPanel agentPanel = new JPanel(new BorderLayout());
		agentPanel.setBackground(Color.WHITE);

		Image agentImage = ((AgentSpecies) agent.getSpecies()).getInfoImageForAgent(agent);
		ImageIcon icon;
		// An image wider than 200 pixels is scaled to 200 pixels high, and the width of -1 keeps
		// its aspect ratio.
		if (agentImage.getWidth(this) > 200)
		{
			icon = new ImageIcon(agentImage.getScaledInstance(-1, 200, Image.SCALE_SMOOTH));
		}
		else
		{
			icon = new ImageIcon(agentImage);
		}
		JLabel imageLabel = new JLabel(icon);
		imageLabel.setBorder(BorderFactory.createEtchedBorder());
		agentPanel.add(imageLabel, BorderLayout.WEST);
		CenteredJLabel title = new CenteredJLabel(((AgentSpecies) agent.getSpecies()).getIndividualName());

		JPanel titlePanel = new JPanel(new BorderLayout());
		titlePanel.add(title);
		URL closeURL = getClass().getResource("close.png");
		ImageIcon closeIcon = new ImageIcon(closeURL);
		JButton closeButton = new JButton(closeIcon);
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Hides whichever balloon is stored in infoWindow at the time of the click.
				infoWindow.hide();
			}
		});
		closeButton.setBorder(BorderFactory.createEmptyBorder());
		closeButton.setOpaque(false);
		titlePanel.add(closeButton, BorderLayout.EAST);
		titlePanel.setBackground(new Color(230, 230, 255));
		titlePanel.setBorder(BorderFactory.createRaisedBevelBorder());
		agentPanel.add(titlePanel, BorderLayout.NORTH);

		JPanel infoPanel = new JPanel();
		infoPanel.setBackground(Color.WHITE);

		infoPanel.setLayout(new BoxLayout(infoPanel, BoxLayout.Y_AXIS));
		infoPanel.add(Box.createVerticalStrut(10));

		// With an "age of maturity" property the age is shown as Adult when age is at least that
		// value (maturity 5: age 5 is Adult, age 4 is Baby); without the property the raw age is
		// shown.
		if (agent.getProperty("age of maturity") != null)
		{
			String ageType = "";
			if (agent.getAge() >= ((Number) agent.getProperty("age of maturity")).intValue())
			{
				ageType = "Adult";
			}
			else
			{
				ageType = "Baby";
			}
			infoPanel.add(new LeftJLabel("Age: " + ageType));
		}
		else
		{

			infoPanel.add(new LeftJLabel("Age: " + agent.getAge()));
		}

		if (traitsToShow != null)
		{
			// Only traits that the agent has as a property are listed, each under its name with
			// the first letter in upper case.
			for (Object trait : traitsToShow)
			{
				String traitString = trait.toString();

				if (agent.getProperty(traitString) != null)
				{

					String traitLabel = "";
					traitLabel = traitLabel + Character.toUpperCase(traitString.charAt(0)) + traitString.substring(1);
					Object value = agent.getProperty(traitString);
					if (value instanceof Number)
					{
						// Whole numbers are shown without a fraction: 3.0 shows as 3, while 2.5
						// stays 2.5.
						if (((Number) value).floatValue() % 1 == 0)
						{
							value = new Integer(((Number) value).intValue());
						}
					}

					infoPanel.add(new LeftJLabel(traitLabel + ": " + value));
				}
			}
		}

		infoPanel.add(Box.createVerticalGlue());
		JPanel infoPanelWrapper = new JPanel(new BorderLayout());
		infoPanelWrapper.setOpaque(false);
		infoPanelWrapper.add(infoPanel, BorderLayout.NORTH);
		agentPanel.add(infoPanelWrapper, BorderLayout.EAST);
		Point point = envView.transformWorldToView(agent.getLocation());
		infoWindow = BalloonManager.getBalloon(glassPanel, agentPanel, point.x, point.y);
		infoWindow.show();
	}

	/**
	 * In add-agent mode each press outside a barrier places one new agent from agentCreator at the
	 * clicked world point, so a creator must be set before this mode is used.
	 */
	private void setupAddAgent()
	{
		glassPanel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_ADD_AGENT)
				{
					carriedAgent = null;
					if(infoWindow != null) infoWindow.hide();
					glassPanel.setCursor(crosshairCursor);
					lastDragPoint = new Point(e.getX(), e.getY());
					Point p = envView.transformViewToWorld(lastDragPoint);
					// A press inside a barrier returns early: no agent is added and the event is
					// not forwarded to the scroll pane.
					if (env.isInBarrier(p))
						return;
					Agent newAgent = agentCreator.createAgent();
					newAgent.setEnvironment(env);
					newAgent.setLocation(p);
					env.addAgent(newAgent, true);
					envView.repaint();
				}
				dispatchMouseEvent(glassPanel, envScroll, e);
			}

		});
	}

	public void setAgentCreator(AgentCreator agentCreator)
	{
		this.agentCreator = agentCreator;
	}

	/**
	 * Factory handed to setAgentCreator; createAgent is called once for each add-agent press that
	 * lands outside a barrier.
	 */
	public static abstract class AgentCreator
	{
		int counter = 3;
		JButton button;

		public AgentCreator(JButton button)
		{
			this.button = button;
		}

		abstract public Agent createAgent();

		public void resetCounter()
		{
			counter = 0;
		}

		public void incrementCounter()
		{
			counter++;
		}
	}

	/**
	 * Bold label centred in its panel, used for the balloon title.
	 */
	class CenteredJLabel extends JPanel
	{
		public CenteredJLabel(String text)
		{
			setLayout(new FlowLayout());
			JLabel label = new JLabel(text);
			label.setFont(label.getFont().deriveFont(Font.BOLD));
			add(label);
		}
	}

	/**
	 * Leading-aligned label on a transparent panel, so the white info background shows through it.
	 */
	class LeftJLabel extends JPanel
	{
		public LeftJLabel(String text)
		{
			setLayout(new FlowLayout(FlowLayout.LEADING));
			JLabel label = new JLabel(text);
			add(label);
			setOpaque(false);
		}
	}

	public void setSnowCoverFile(String snowResourceFile)
	{
		this.snowResourceFile = snowResourceFile;
	}
	
	public String getSnowCoverFile()
	{
		return this.snowResourceFile;
	}
	
	/*function body made empty for backward compatibility*/
	@Deprecated
	public void snowCover(float amount)
	{
		return;
	}
	
	
	/**
	 * Resets every unit's water to 0 and then adds amount, so each unit ends with amount capped at
	 * 1.0: 0.4 gives 0.4 everywhere and 1.5 gives 1.0.
	 */
	public void waterEverything(final float amount)
	{
		for (int i = 0; i < env.getColumns(); i++)
		{
			for (int j = 0; j < env.getRows(); j++)
			{
				env.getEnvironmentUnit(i, j).setProperty(Terrain.PROP_WATER, new Float(0));
			}
		}
		if (rainImage == null)
		{
			ImageIcon rainIcon = new ImageIcon(getClass().getResource("rain.png"));
			rainImage = rainIcon.getImage();
		}
		glassPanel.tileImage(rainImage, 1.0f);

		for (int i = 0; i < env.getColumns(); i++)
		{
			for (int j = 0; j < env.getRows(); j++)
			{
				this.water(env.getEnvironmentUnit(i, j), amount);
			}
		}

		// A background thread removes the rain overlay after 500 ms plus amount seconds (amount
		// 0.5 gives 1000 ms); it removes whatever tiled image is showing at that moment, including
		// a snow overlay.
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep((long) (500 + amount * 1000));
				}
				catch (Exception e)
				{
				}
				glassPanel.removeTileImage();
			}
		};
		t.start();
	}

	private void water(EnvironmentUnit unit, float amount)
	{
		float currentWater = unit.getPropertyValueAsFloat(Terrain.PROP_WATER);
		float newWater = currentWater + amount;
		// Water is capped at 1.0.
		newWater = (newWater > 1.0f) ? 1f : newWater;
		unit.setProperty(Terrain.PROP_WATER, new Float(newWater));
	}

	/**
	 * surveyRectangle is in overlay coordinates, so it is mapped to envView's coordinates and then
	 * to world coordinates before the agents inside it are counted.
	 */
	private void conductSurvey()
	{
		Rectangle surveyRectangleEnv = SwingUtilities.convertRectangle(glassPanel, surveyRectangle, envView);
		Rectangle surveyRectWorld = envView.transformViewToWorld(surveyRectangleEnv);
		int numOrgs = env.getAgentsIn(surveyRectWorld).size();

		JOptionPane.showMessageDialog(envPanel, "You selected " + numOrgs + " organisms!");
	}

	/**
	 * Copies the event with its point converted from comp1's to comp2's coordinates, keeping the
	 * original source, ID, time, modifiers, click count and button, and delivers it to comp2 at
	 * once.
	 */
	public void dispatchMouseEvent(Component comp1, Component comp2, MouseEvent e)
	{
		Point p = SwingUtilities.convertPoint(comp1, e.getPoint(), comp2);
		MouseEvent e2 = new MouseEvent((Component) e.getSource(), e.getID(), e.getWhen(), e.getModifiers(), p.x, p.y, e.getClickCount(), e.isPopupTrigger(), e.getButton());
		comp2.dispatchEvent(e2);
	}

	/**
	 * Carrying needs mouseMode set to MOUSE_MODE_CARRY_AGENT for pick-up and drop, and dragMode
	 * set to DRAG_MODE_CARRY_AGENT for the image to follow the pointer.
	 */
	public void setupCarryAgent()
	{
		glassPanel.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_CARRY_AGENT)
				{
					if (infoWindow != null)
						infoWindow.hide();
					lastDragPoint = new Point(e.getX(), e.getY());
					Point p = envView.transformViewToWorld(lastDragPoint);
					Agent agent = env.getNearestAgent(p);
					if (agent != null)
					{
						// Same 10-world-unit reach as the info tool, measured from the nearest
						// agent of any kind.
						if (Math.pow(p.x - agent.getLocation().x, 2) + Math.pow(p.y - agent.getLocation().y, 2) < 100)
						{
							pickUpAgent(agent);
						}
					}
				}
				dispatchMouseEvent(glassPanel, envScroll, e);

			}

			public void mouseReleased(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_CARRY_AGENT)
				{
					lastDragPoint = new Point(e.getX(), e.getY());
					dropAgent();
				}
			}
		});
		glassPanel.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				if (dragMode == DRAG_MODE_CARRY_AGENT)
				{
					lastDragPoint = new Point(e.getX(), e.getY());
					dragAgent();
				}
				dispatchMouseEvent(glassPanel, envScroll, e);

			}
		});

	}

	/**
	 * Pauses the simulation and takes the agent out of the environment while it is carried, then
	 * draws a copy of its image 1.5 times larger, centred on the pointer.
	 */
	private void pickUpAgent(Agent agent)
	{
		stop();
		carriedAgent = agent;
		env.removeAgent(carriedAgent);
		carriedAgentImage = ((AgentSpecies) agent.getSpecies()).getInfoImageForAgent(agent);
		Dimension scale = envView.getAgentImageDimensions(agent, carriedAgentImage);
		// Dimension.setSize rounds up, so a 21 by 11 image becomes 32 by 17 rather than 31.5 by
		// 16.5.
		scale.setSize(scale.width * 1.5, scale.height * 1.5);
		carriedAgentImage = carriedAgentImage.getScaledInstance(scale.width, scale.height, Image.SCALE_REPLICATE);
		// Centres the image on the pointer: a 30 by 20 image at (100,100) is drawn from (85,90).
		Point imagePoint = new Point(lastDragPoint.x - carriedAgentImage.getWidth(null) / 2, lastDragPoint.y - carriedAgentImage.getHeight(null) / 2);
		glassPanel.setImage(carriedAgentImage, imagePoint);
	}

	private void dragAgent()
	{
		if (carriedAgent == null)
			return;
		Point imagePoint = new Point(lastDragPoint.x - carriedAgentImage.getWidth(null) / 2, lastDragPoint.y - carriedAgentImage.getHeight(null) / 2);
		glassPanel.setImagePoint(imagePoint);
	}

	/**
	 * Puts the carried agent back at the world point of the release, clears the overlay image and
	 * calls start, whether or not the simulation was running before the pick-up.
	 */
	private void dropAgent()
	{
		if (carriedAgent == null)
			return;
		Point p = envView.transformViewToWorld(lastDragPoint);
		carriedAgent.setLocation(p);
		env.addAgent(carriedAgent);
		carriedAgent = null;
		glassPanel.clearImage();
		start();
	}

	public void setupZoom()
	{
		glassPanel.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (mouseMode == MOUSE_MODE_ZOOM_IN || mouseMode == MOUSE_MODE_ZOOM_OUT)
				{
					if (infoWindow != null)
						infoWindow.hide();
					lastDragPoint = new Point(e.getX(), e.getY());
					// Each zoom click changes the view size by 200 pixels, spread over the seven
					// steps of zoom.
					int amount = (mouseMode == MOUSE_MODE_ZOOM_IN) ? 200 : -200;
					EnvironmentHolder.this.zoom(amount, e.getPoint());
				}
				dispatchMouseEvent(glassPanel, envScroll, e);
			}
		});
	}

	/**
	 * Splits amount into seven equal integer steps queued 10 ms apart, so 200 becomes 28 per step
	 * (196 in all) and -100 becomes -14 per step.
	 */
	public void zoom(final int amount, final Point p)
	{
		Thread zoomThread = new Thread()
		{
			public void run()
			{
				final int onceAmount = amount / 7;
				for (int i = 0; i < 7; i++)
				{
					// Swing components are resized and scrolled on the event thread only.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							zoomOnce(onceAmount, p);
						}
					});
					try
					{
						Thread.sleep(10);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		};
		zoomThread.start();
	}

	/**
	 * Grows or shrinks the preferred size by amount on both axes, never below the size from
	 * setEnvironmentSize, then scrolls so the point p, scaled by the new view-to-scroll-pane
	 * ratio, is centred.
	 */
	public void zoomOnce(int amount, Point p)
	{
		Rectangle viewRect = envView.getVisibleRect();
		Dimension newSize = new Dimension();
		newSize.width = envView.getPreferredSize().width + amount;
		newSize.height = envView.getPreferredSize().height + amount;
		if (newSize.width < envViewWidth)
			newSize.width = envViewWidth;
		if (newSize.height < envViewHeight)
			newSize.height = envViewHeight;
		envView.setPreferredSize(newSize);
		// Setting the same viewport again, together with the revalidations, makes the scroll pane
		// lay out the new preferred size before it is scrolled.
		envScroll.setViewport(envScroll.getViewport());
		envView.revalidate();
		envScroll.getViewport().revalidate();
		Point transP = new Point();
		// With a 500-wide scroll pane, a 700-wide view and p.x = 250, transP.x is 350, and the
		// 500-wide visible rectangle starts at x = 100.
		transP.x = (int) (p.x * ((float) envView.getPreferredSize().width / (float) envScroll.getSize().width));
		transP.y = (int) (p.y * ((float) envView.getPreferredSize().height / (float) envScroll.getSize().height));
		Rectangle visible = new Rectangle(envScroll.getSize().width, envScroll.getSize().height);
		visible.setLocation(transP.x - visible.width / 2, transP.y - visible.height / 2);
		envScroll.getViewport().scrollRectToVisible(visible);
		envView.revalidate();
	}

	/**
	 * Transparent overlay that paints, in order, its outline shapes, an optional single image and
	 * an optional image tiled over its whole area.
	 */
	private class GlassPanel extends JPanel
	{

		private Vector<DrawableShape> dShapes;
		private Image image;
		private Point imagePoint;
		private Image tileImage;
		private float tileImageAlpha;

		public GlassPanel()
		{
			setOpaque(false);
			dShapes = new Vector<DrawableShape>();
		}

		public void addShape(Shape shape)
		{
			addShape(shape, Color.BLACK, 3);
		}

		public void addShape(Shape shape, Color color, int width)
		{
			dShapes.add(new DrawableShape(shape, color, width));
			repaint();
		}

		/**
		 * Matches by shape alone through DrawableShape.equals, so the colour and width passed when
		 * the shape was added do not matter.
		 */
		public void removeShape(Shape shape)
		{
			dShapes.remove(new DrawableShape(shape));
			repaint();
		}

		public void clear()
		{
			dShapes.removeAllElements();
			repaint();
		}

		/**
		 * setImage and clearImage do not repaint by themselves; setImagePoint does.
		 */
		public void setImage(Image image)
		{
			this.image = image;
		}

		public void setImage(Image image, Point p)
		{
			this.image = image;
			imagePoint = p;
		}

		public void setImagePoint(Point p)
		{
			imagePoint = p;
			repaint();
		}

		public void clearImage()
		{
			image = null;
		}

		public void tileImage(Image image, float alpha)
		{
			tileImage = image;
			tileImageAlpha = alpha;
			repaint();
		}

		public void removeTileImage()
		{
			tileImage = null;
			tileImageAlpha = 1;
			repaint();

		}

		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			Graphics2D g2 = (Graphics2D) g;
			Stroke currStroke = g2.getStroke();
			Color currColor = g2.getColor();
			for (DrawableShape dShape : dShapes)
			{
				g2.setStroke(new BasicStroke(dShape.width));
				g2.setColor(dShape.color);
				g2.draw(dShape.shape);
			}

			if (image != null)
			{
				if (imagePoint != null)
				{
					g2.drawImage(image, imagePoint.x, imagePoint.y, this);
				}
				else
				{
					g2.drawImage(image, 0, 0, this);
				}
			}

			if (tileImage != null)
			{
				Composite ocomposite = g2.getComposite();
				// Full opacity needs no composite; a lower alpha blends the tiles over whatever is
				// painted beneath them.
				if (tileImageAlpha < 1.0f)
				{
					g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, tileImageAlpha));
				}
				int imageWidth = tileImage.getWidth(this);
				int imageHeight = tileImage.getHeight(this);
				// One extra tile on each axis covers the right and bottom edges: a 500-wide panel
				// with 170-wide tiles draws 500/170 + 1 = 3 columns, 510 pixels in all.
				int across = getWidth() / imageWidth + 1;
				int down = getHeight() / imageHeight + 1;
				for (int i = 0; i < across; i++)
				{
					for (int j = 0; j < down; j++)
					{
						g2.drawImage(tileImage, i * imageWidth, j * imageHeight, this);
					}
				}
				g2.setComposite(ocomposite);
			}

			g2.setStroke(currStroke);
			g2.setColor(currColor);
			g2.dispose();
		}
	}

	/**
	 * Turns a negative width or height into a positive one by moving the origin back by that
	 * amount, so later code always gets a rectangle with its origin at the top-left corner.
	 */
	private void validateRectangle(Rectangle rect)
	{
		if (rect.width < 0)
		{
			rect.x = rect.getBounds().x + rect.width;
			rect.width *= -1;
		}
		if (rect.height < 0)
		{
			rect.y = rect.getBounds().y + rect.height;
			rect.height *= -1;
		}
	}

	public void clearDrawings()
	{
		glassPanel.clear();
	}

	public Environment getEnvironment()
	{
		return env;
	}

	public EnvironmentView getEnvironmentView()
	{
		return envView;
	}

	/**
	 * Outline drawn by the overlay; equality compares only the shape, which is what removeShape
	 * relies on.
	 */
	private class DrawableShape
	{
		public Shape shape;
		public Color color;
		public int width;

		public DrawableShape(Shape shape)
		{
			this(shape, Color.BLACK, 3);
		}

		public DrawableShape(Shape shape, Color color, int width)
		{
			this.shape = shape;
			this.color = color;
			this.width = width;
		}

		public boolean equals(Object dShape)
		{
			if (!(dShape instanceof DrawableShape))
				return false;
			return shape.equals(((DrawableShape) dShape).shape);
		}
	}

	/**
	 * Destroys and drops the environment and the view; the listeners still dereference both, so
	 * the holder cannot be used after this call.
	 */
	public void destroy()
	{
		env.destroy();
		env = null;
		envView.destroy();
		envView = null;
	}
}
