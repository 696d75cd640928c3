/*
 * Keeps a columns-by-rows grid of units and the agents on it, in world units, so a 20 by 20 grid
 * spans 200 by 200. Agents join with a given or random location that is wrapped or clamped into
 * the grid, and step() calls step() on each living agent in list order. Reads that walk the agents
 * go through getAllAgents, which copies the list under the lock, so they see a consistent
 * snapshot.
 */
package org.elvelia.biologica.environment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.elvelia.biologica.agent.Agent;
import org.elvelia.biologica.agent.LivingAgent;
import org.elvelia.biologica.engine.Organism;
import org.elvelia.biologica.engine.Species;
import org.elvelia.biologica.engine.World;

/**
 * A grid of environment units, each UNIT_SIZE world units square, and the agents living on it.
 * The agent list is only changed while the environment is locked, so a step is never cut short
 * by a removal from another thread.
 */
public class Environment
{
	/**
	 * Side length of every unit in world units; getUnitSize and every point-to-unit conversion use
	 * it.
	 */
	private static final int UNIT_SIZE = 10;

	private int columns;
	private int rows;
	private EnvironmentUnit[][] units;
	private List<Agent> agents = new ArrayList<Agent>();
	private Vector<EnvironmentChangeListener> listeners = new Vector<EnvironmentChangeListener>();
	private int stepCount;
	private boolean wrapNorthSouth = true;
	private Random rand = new Random();

	public Environment(World world, String name, int columns, int rows)
	{
		this(world, name, columns, rows, null, null);
	}

	public Environment(World world, String name, int columns, int rows, String terrainName, Color terrainColor)
	{
		this.columns = columns;
		this.rows = rows;
		units = new EnvironmentUnit[columns][rows];
		// Every unit shares this one Terrain, so a change to its colour or properties shows in all
		// of them.
		Terrain terrain = new Terrain(world, (terrainName == null) ? Terrain.TERRAIN_SAND : terrainName,
				(terrainColor == null) ? new Color(230, 210, 160) : terrainColor);
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				units[i][j] = new EnvironmentUnit(this, terrain, i, j);
			}
		}
	}

	public void addAgent(Agent agent)
	{
		addAgent(agent, false);
	}

	/**
	 * An agent with no location gets a random one, outside any barrier where outsideBarriers is set.
	 */
	public void addAgent(Agent agent, boolean outsideBarriers)
	{
		addAgent(agent, outsideBarriers, -1);
	}

	/**
	 * An index of -1 appends; any other index inserts there and must lie between 0 and the list
	 * size, or ArrayList throws IndexOutOfBoundsException.
	 */
	private synchronized void addAgent(Agent agent, boolean outsideBarriers, int index)
	{
		agent.setEnvironment(this);
		if (agent.getLocation() == null)
		{
			Point location;
			// With outsideBarriers set, draws again over the whole grid until the point falls on a
			// unit.
			do
			{
				location = new Point(rand.nextInt(columns * UNIT_SIZE), rand.nextInt(rows * UNIT_SIZE));
			}
			while (outsideBarriers && isInBarrier(location));
			agent.setLocation(location);
		}
		// A given location may lie outside the grid; this wraps or clamps it before the agent
		// joins the list.
		ensureValidLocation(agent);
		agents.add((index < 0) ? agents.size() : index, agent);
	}

	public void addOrganism(Organism organism)
	{
		addAgent(organism);
	}

	public void addNewOrganism()
	{
		addAgent(new Organism());
	}

	// An index of -1 adds the organism at the end of the agent list.
	public void addNewOrganism(int index, Species species)
	{
		Organism organism = new Organism();
		organism.setSpecies(species);
		addAgent(organism, false, index);
	}

	public synchronized void removeAgent(Agent agent)
	{
		// The null environment afterwards marks the agent as removed for Organism.isDeleted.
		agents.remove(agent);
		agent.setEnvironment(null);
	}

	public synchronized void removeAllAgents()
	{
		// Works on a copy, since removeAgent changes the list being emptied.
		for (Agent agent : getAllAgents())
		{
			removeAgent(agent);
		}
	}

	public synchronized List<Agent> getAllAgents()
	{
		return new ArrayList<Agent>(agents);
	}

	public synchronized void step()
	{
		// Steps a copy, so an agent that removes itself or adds a child during its step does not
		// disturb the loop; a child added now is first stepped on the next call.
		for (Agent agent : getAllAgents())
		{
			if (agent instanceof LivingAgent)
				((LivingAgent) agent).step();
		}
		stepCount++;
	}

	public void setStepCount(int stepCount)
	{
		this.stepCount = stepCount;
	}

	// Every unit's food back to its terrain's full amount, and its water back to 0.
	public void reset()
	{
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				units[i][j].setTerrain(units[i][j].getTerrain());
				units[i][j].setProperty(Terrain.PROP_WATER, 0f);
			}
		}
	}

	public int getColumns()
	{
		return columns;
	}

	public int getRows()
	{
		return rows;
	}

	public Dimension getUnitSize()
	{
		return new Dimension(UNIT_SIZE, UNIT_SIZE);
	}

	public EnvironmentUnit getEnvironmentUnit(int column, int row)
	{
		return units[column][row];
	}

	public void setEnvironmentUnit(EnvironmentUnit unit, int column, int row)
	{
		units[column][row] = unit;
	}

	// Null where no unit lies.
	public EnvironmentUnit getEnvironmentUnitAt(Point p)
	{
		// floorDiv rounds toward negative infinity, so x = -5 gives column -1 and no unit, where
		// plain division would give column 0.
		int column = Math.floorDiv(p.x, UNIT_SIZE);
		int row = Math.floorDiv(p.y, UNIT_SIZE);
		if (column < 0 || column >= columns || row < 0 || row >= rows)
			return null;
		// May still be null where setEnvironmentUnit stored null; isInBarrier counts that as a
		// barrier too.
		return units[column][row];
	}

	public EnvironmentUnit getEnvironmentUnitFor(Agent agent)
	{
		return getEnvironmentUnitAt(agent.getLocation());
	}

	public Vector<EnvironmentUnit> getNeighbors(EnvironmentUnit unit)
	{
		Vector<EnvironmentUnit> neighbors = new Vector<EnvironmentUnit>();
		// The 3 by 3 block around the unit, minus itself, with no wrapping, so a corner unit has 3
		// neighbours and an edge unit 5.
		for (int i = unit.column - 1; i <= unit.column + 1; i++)
		{
			for (int j = unit.row - 1; j <= unit.row + 1; j++)
			{
				EnvironmentUnit neighbor = getEnvironmentUnitAt(new Point(i * UNIT_SIZE, j * UNIT_SIZE));
				if (neighbor != null && neighbor != unit)
					neighbors.add(neighbor);
			}
		}
		return neighbors;
	}

	public void setWrapNorthSouth(boolean wrapNorthSouth)
	{
		this.wrapNorthSouth = wrapNorthSouth;
	}

	/**
	 * East and west always wrap; north and south wrap unless setWrapNorthSouth(false), and then the
	 * location is clamped to the grid.
	 */
	public void ensureValidLocation(Agent agent)
	{
		Point location = agent.getLocation();
		int height = rows * UNIT_SIZE;
		// floorMod keeps the result non-negative: on a 100-wide grid x = -3 becomes 97 and x = 105
		// becomes 5.
		location.x = Math.floorMod(location.x, columns * UNIT_SIZE);
		if (wrapNorthSouth)
			location.y = Math.floorMod(location.y, height);
		else
			location.y = Math.max(0, Math.min(height - 1, location.y));
	}

	public boolean isInBarrier(Point p)
	{
		return getEnvironmentUnitAt(p) == null;
	}

	public Agent getNearestAgent(Point p)
	{
		return getNearest(p, Agent.class);
	}

	public LivingAgent getNearestLivingAgent(Point p)
	{
		return getNearest(p, LivingAgent.class);
	}

	private <T extends Agent> T getNearest(Point p, Class<T> type)
	{
		T nearest = null;
		double nearestDistance = Double.MAX_VALUE;
		for (Agent agent : getAllAgents())
		{
			// Strict less-than keeps the first of equally near agents; null comes back when no
			// agent is of the type.
			double distance = p.distance(agent.getLocation());
			if (type.isInstance(agent) && distance < nearestDistance)
			{
				nearest = type.cast(agent);
				nearestDistance = distance;
			}
		}
		return nearest;
	}

	public List<Agent> getAgentsIn(Rectangle rectangle)
	{
		List<Agent> inside = new ArrayList<Agent>();
		for (Agent agent : getAllAgents())
		{
			// Rectangle.contains leaves out points on the right and bottom edges.
			if (rectangle.contains(agent.getLocation()))
				inside.add(agent);
		}
		return inside;
	}

	public void addChangeListener(EnvironmentChangeListener listener)
	{
		listeners.add(listener);
	}

	public void notifyListeners(int type, Object value)
	{
		for (EnvironmentChangeListener listener : listeners)
		{
			listener.environmentChanged(new EnvironmentChangeEvent(type, value));
		}
	}

	// Lets go of the agents and listeners.
	public synchronized void destroy()
	{
		// Unlike removeAllAgents, the agents keep their environment reference.
		agents.clear();
		listeners.clear();
	}
}
