/*
 * Paints an Environment and can also drive it: run() starts a thread that steps the environment
 * and asks for a repaint, while painting reads the agent snapshot from getAllAgents on the Swing
 * thread. Points map between world and view by scaling the grid's world size to the component's
 * size.
 */
package org.elvelia.biologica.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

import org.elvelia.biologica.agent.Agent;
import org.elvelia.biologica.agent.AgentSpecies;
import org.elvelia.biologica.engine.Organism;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.environment.EnvironmentUnit;

/**
 * Draws an environment scaled to the view's current size: the background image, or else each
 * unit in its terrain's colour, then each agent's image centred on its location.
 */
public class EnvironmentView extends JComponent
{
	private Environment env;
	private Image backgroundImage;
	private float orgSizeMultiplier = 1;
	/**
	 * From 0 to 6, see setSpeed; the default 3 waits 200 ms between steps.
	 */
	private int speed = 3;
	/**
	 * The running thread, or null; a thread stops once this no longer points at it.
	 */
	private volatile Thread runThread;

	public EnvironmentView(Environment env)
	{
		this(env, null);
	}

	public EnvironmentView(Environment env, Image backgroundImage)
	{
		this.env = env;
		this.backgroundImage = backgroundImage;
		setPreferredSize(new Dimension(500, 500));
	}

	protected void paintComponent(Graphics g)
	{
		if (env == null)
			return;
		if (backgroundImage != null)
		{
			g.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
		}
		else
		{
			Dimension unitSize = env.getUnitSize();
			for (int i = 0; i < env.getColumns(); i++)
			{
				for (int j = 0; j < env.getRows(); j++)
				{
					EnvironmentUnit unit = env.getEnvironmentUnit(i, j);
					if (unit == null)
						continue;
					Point topLeft = transformWorldToView(new Point(i * unitSize.width, j * unitSize.height));
					// Both corners are scaled, so rounding leaves no gaps between squares.
					Point bottomRight = transformWorldToView(new Point((i + 1) * unitSize.width, (j + 1) * unitSize.height));
					g.setColor(unit.getTerrain().getColor());
					g.fillRect(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
				}
			}
		}

		for (Agent agent : env.getAllAgents())
		{
			Point p = transformWorldToView(agent.getLocation());
			Image image = getAgentImage(agent);
			if (image == null)
			{
				g.setColor(Color.BLACK);
				// A 6-pixel black dot stands in for an agent with no image.
				g.fillOval(p.x - 3, p.y - 3, 6, 6);
			}
			else
			{
				Dimension size = getAgentImageDimensions(agent, image);
				g.drawImage(image, p.x - size.width / 2, p.y - size.height / 2, size.width, size.height, this);
			}
		}
	}

	// The organism's own image, else its species' image, else none.
	private Image getAgentImage(Agent agent)
	{
		if (agent instanceof Organism && ((Organism) agent).getOrganismImageForEnvironment() != null)
			return ((Organism) agent).getOrganismImageForEnvironment();
		if (agent.getSpecies() instanceof AgentSpecies)
			return ((AgentSpecies) agent.getSpecies()).getEnvironmentImageForAgent(agent);
		return null;
	}

	public Dimension getAgentImageDimensions(Agent agent, Image image)
	{
		return new Dimension((int) (image.getWidth(this) * orgSizeMultiplier), (int) (image.getHeight(this) * orgSizeMultiplier));
	}

	public void setOrgSizeMultiplier(float orgSizeMultiplier)
	{
		this.orgSizeMultiplier = orgSizeMultiplier;
	}

	// View pixels per world unit, across and down.
	private double getScaleX()
	{
		// A 600-wide view over 20 columns of 10 units gives 3, so world x 50 maps to view x 150.
		return getWidth() / (double) (env.getColumns() * env.getUnitSize().width);
	}

	private double getScaleY()
	{
		return getHeight() / (double) (env.getRows() * env.getUnitSize().height);
	}

	public Point transformViewToWorld(Point p)
	{
		return new Point((int) (p.x / getScaleX()), (int) (p.y / getScaleY()));
	}

	public Rectangle transformViewToWorld(Rectangle r)
	{
		// A Rectangle built from a Point has zero size; adding the far corner grows it to span
		// both.
		Rectangle world = new Rectangle(transformViewToWorld(r.getLocation()));
		world.add(transformViewToWorld(new Point(r.x + r.width, r.y + r.height)));
		return world;
	}

	public Point transformWorldToView(Point p)
	{
		return new Point((int) (p.x * getScaleX()), (int) (p.y * getScaleY()));
	}

	// 0 is slow, 6 is fast.
	public void setSpeed(int speed)
	{
		this.speed = speed;
	}

	/**
	 * Steps the environment and repaints on a thread of its own until pause() is called.
	 */
	public void run()
	{
		if (runThread != null)
			return;
		runThread = new Thread()
		{
			public void run()
			{
				// pause() or a later run() changes runThread, and the loop ends after the current
				// sleep.
				while (runThread == this)
				{
					env.step();
					repaint();
					try
					{
						// Speed 6 waits 25 ms, speed 3 waits 200 ms and speed 0 waits 1600 ms.
						Thread.sleep(25 << (6 - speed));
					}
					catch (InterruptedException e)
					{
						// An interrupt is printed and the loop carries on.
						e.printStackTrace();
					}
				}
			}
		};
		runThread.start();
	}

	public void pause()
	{
		runThread = null;
	}

	public void destroy()
	{
		pause();
		// paintComponent draws nothing once env is null.
		env = null;
	}
}
