/*
 * BasicAgent keeps its traits in a string-keyed property map seeded with defaults at construction.
 * Each step ages the agent, then removes it from its environment when a random draw exceeds a
 * survival chance built from age, resource deficit and health. Offspring come from mate, which
 * blends numeric properties, from reproduceAsexually, which copies and then mutates, or from
 * cloneSelf, which copies. Each of these gets a child from createChild, places it with
 * initializeChild at a random offset around the parent and resets its health. consumeResources
 * takes food from the environment unit under the agent and builds up a deficit when there is too
 * little.
 */
package org.elvelia.biologica.agent;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.elvelia.biologica.engine.PropertiesHolderImpl;
import org.elvelia.biologica.engine.Rules;
import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.EnvironmentUnit;
import org.elvelia.biologica.environment.Terrain;

public class BasicAgent extends AbstractLivingAgent
{

	// Agent state:
	protected float health;

	public final static String PROPERTY_HEALTH = "health";
	public final static String PROPERTY_RESOURCE_DEFICIT = "resource deficit";

	public final static String PROPERTY_SPEED = "speed";
	public final static String PROPERTY_RESOURCE_CONSUMPTION_RATE = "resource consumption rate";
	public final static String PROPERTY_AGE_OF_MATURITY = "age of maturity";
	public final static String PROPERTY_IS_IMMORTAL = "is immortal";

	public static final String PROPERTY_AGE_LIMIT = "age limit";
	public static final String PROPERTY_HEALTH_LIMIT = "health limit";
	public static final String PROPERTY_RESOURCE_DEFICIT_LIMIT = "resource deficit limit";

	public final static String PROPERTY_MIN_OFFSPRING = "min offspring";
	public final static String PROPERTY_MAX_OFFSPRING = "max offspring";
	public final static String PROPERTY_CHANCE_OF_SURVIVAL = "chance of survival";
	public final static String PROPERTY_USE_DEFAULT_SURVIVAL_CALCULATION = "use default survival calculation";

	public final static String PROPERTY_MIN_OFFSPRING_DISTANCE = "min offspring distance";
	public final static String PROPERTY_MAX_OFFSPRING_DISTANCE = "max offspring distance";

	public final static String PROPERTY_SPECIES_NAME = "species name";

	public final static String PROPERTY_FOOD_QUANTITY = "food quantity";

	public final static String PROPERTY_SEX = "sex";

	/**
	 * Static, so it is shared by every BasicAgent; it seeds health at construction and resets it
	 * for each newborn.
	 */
	private static float defaultHealth = 1.0f;
	private float defaultSpeed = 10.0f;
	private int defaultResourceConsumption = 5;
	private int defaultAgeOfMaturity = 20;

	private int defaultAgeLimit = 450;
	private int defaultResourceDeficitLimit = 100;

	private int defaultMinOffspring = 1;
	private int defaultMaxOffspring = 6;
	private int defaultMinOffspringDistance = 0;
	private int defaultMaxOffspringDistance = 13;

	private boolean defaultIsImmortal = false;

	private boolean defaultUseDefaultSurvivalCalculation = true;

	private int defaultFoodQuantity = 50;

	public BasicAgent()
	{
		this(null);
	}

	public BasicAgent(World world)
	{
		super(world);

		initProps();
	}
	
	public BasicAgent(World world, AbstractSpecies species)
	{
		super(world);
		setSpecies(species);
		
		initProps();
	}

	protected void initProps()
	{
	    // Health and speed are stored as Float, and the rest as Integer or Boolean by autoboxing;
	    // the resource deficit and the survival chance are not seeded here.
	    setProperty(PROPERTY_HEALTH, new Float(defaultHealth));
		setProperty(PROPERTY_SPEED, new Float(defaultSpeed));

		setProperty(PROPERTY_RESOURCE_CONSUMPTION_RATE, new Integer(
				defaultResourceConsumption));
		setProperty(PROPERTY_AGE_OF_MATURITY, new Integer(defaultAgeOfMaturity));

		setProperty(PROPERTY_AGE_LIMIT, new Integer(defaultAgeLimit));

		setProperty(PROPERTY_RESOURCE_DEFICIT_LIMIT, new Integer(
				defaultResourceDeficitLimit));


		setProperty(PROPERTY_MIN_OFFSPRING, defaultMinOffspring);
		setProperty(PROPERTY_MAX_OFFSPRING, defaultMaxOffspring);

		setProperty(PROPERTY_MIN_OFFSPRING_DISTANCE, defaultMinOffspringDistance);
		setProperty(PROPERTY_MAX_OFFSPRING_DISTANCE, defaultMaxOffspringDistance);

		setProperty(PROPERTY_USE_DEFAULT_SURVIVAL_CALCULATION, defaultUseDefaultSurvivalCalculation);

		setProperty(PROPERTY_IS_IMMORTAL, defaultIsImmortal);


		setProperty(PROPERTY_FOOD_QUANTITY, defaultFoodQuantity);
	}

	public void step()
	{
		// Aging comes first, so the survival check sees the new age.
		incrementAge();

		// Aging is reflected in the changing survival rate, as
		// determined by the general health calculation.
		checkSurvival();

	}
	
	protected void checkSurvival()
	{
	  // When this flag is false, the stored chance is used as is, and a missing value counts as 0,
	  // which removes the agent on nearly every draw.
	  if (getPropertyValueAsBoolean(PROPERTY_USE_DEFAULT_SURVIVAL_CALCULATION))
	  {
	    double survivalChances = getSurvivalChances();
	    setProperty(PROPERTY_CHANCE_OF_SURVIVAL, new Double(survivalChances));
	    
	  }
	  
	  float chanceOfSurvival = ((Number) getProperty(PROPERTY_CHANCE_OF_SURVIVAL, new Float(0))).floatValue();
    // With a chance of 0.75, a draw above 0.75 removes the agent, so it dies in about one step out
    // of four.
    if (rand.nextDouble() > chanceOfSurvival)
    {
      environment.removeAgent(this); // Goodbye
    }
	  
	}

	// TODO: Temporary testing mechanism. Not a real implementation.
	protected void consumeResources()
	{
	    EnvironmentUnit unit = getEnvironment().getEnvironmentUnitFor(this);
	    
	    // TODO sync with PROPERTY_FOOD_QUANTITY used to initialize unit
	    int availableFood = unit.getPropertyValueAsInteger(Terrain.PROP_FOOD);

		int foodConsumption = getPropertyValueAsInteger(BasicAgent.PROPERTY_RESOURCE_CONSUMPTION_RATE);
		int underfed          = 0;
		// With consumption 5 and 8 food available, 3 is left and the deficit resets to 0; with
		// only 3 available, the deficit grows by 2 and the unit is emptied.
		if(availableFood >= foodConsumption)
		{
		    availableFood = availableFood - foodConsumption;
		    setProperty(PROPERTY_RESOURCE_DEFICIT, 0);
		}
		else
		{
		    underfed = foodConsumption - availableFood;
		    int currentHunger = getPropertyValueAsInteger(PROPERTY_RESOURCE_DEFICIT);
		    setProperty(PROPERTY_RESOURCE_DEFICIT, currentHunger+underfed);

		    // We ate what was left
		    availableFood = 0; 
		}

		unit.setProperty(Terrain.PROP_FOOD, availableFood);
	}


    /**
     * Only this value is handled in setProperties; any other method leaves every child property
     * null.
     */
    public int crossOverMethod = ARITHMETIC_CROSSOVER;
    public final static int ARITHMETIC_CROSSOVER = 0;
	
    public void setCrossOverMethod(int crossOverMethod)
    {
    	this.crossOverMethod = crossOverMethod;
    }
    
	/**
	 * Health is set again after blending, because the blend loop would otherwise hand down a mix
	 * of the parents' health.
	 */
	public Agent mate(Agent agent) {
		Agent child = createChild();
		initializeChild(child);
		setProperties(child, agent, crossOverMethod); // TODO: make interactive
		child.setProperty(BasicAgent.PROPERTY_HEALTH, new Double(defaultHealth));
		return child;
	}

	public void setProperties(Agent child, Agent parent2, int crossOverMethod)
	{
		// The loop walks this parent's keys only and reads the same key from the other parent,
		// casting it to the first parent's type. Values that are neither Integer nor Double, such
		// as Float, Boolean or String, come out null in the child.
		Iterator it = getProperties().keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object val1 = getProperties().get(key);
			Object val2 = parent2.getProperty((String)key);
			
			Object valChild = null;
			
			if (crossOverMethod == ARITHMETIC_CROSSOVER)
			{

				// blend both parents' values with a random weight
				Random rand = new Random();
				// A fresh weight is drawn for each property, so each one is blended independently.
				double lambda = rand.nextDouble();
				if (val1 instanceof Integer) {
					// With lambda 0.3 and parent values 10 and 20, 3 + 14 gives 17, and the cast
					// truncates any fraction toward zero.
					int valChildInt = (int) (lambda
							* ((Integer) val1).doubleValue() + (1 - lambda)
							* ((Integer) val2).doubleValue());
					valChild = new Integer(valChildInt);
				}

				if (val1 instanceof Double) {
					double valChildDou = lambda * ((Double) val1).doubleValue()
							+ (1 - lambda) * ((Double) val2).doubleValue();
					valChild = new Double(valChildDou);
				}
			}
			
			child.setProperty((String)key, valChild);
			// health, is an exception,it has to be set to 1.0 no matter what
			// crossOver methods are used.
			child.setProperty(BasicAgent.PROPERTY_HEALTH, new Double(defaultHealth));
		}

	}

	@Override
	public Agent reproduceAsexually() {
		Agent child = createChild();
		initializeChild(child);
		// Mutation runs before setNewbornProperties, so any mutation of age, health or deficit is
		// overwritten by the newborn reset.
		PropertiesHolderImpl cloneProperties = clone();
		PropertiesHolderImpl.setPropertiesForAgent(cloneProperties, child);
		
		checkMutations(child);
		
	    ((BasicAgent)child).setNewbornProperties();
	    
		// TODO: inherit parent's preferred food type?
		return child;
	}

	@Override
	public Agent cloneSelf() {
		Agent child = createChild();
		initializeChild(child);
		PropertiesHolderImpl cloneProperties = clone();
		PropertiesHolderImpl.setPropertiesForAgent(cloneProperties, child);
		
		    ((BasicAgent)child).setNewbornProperties();
	    
		// TODO: inherit parent's preferred food type?
		return child;
	}

	@Override
	public Agent createChild() {
		// The child is always a BasicAgent, which the casts to BasicAgent in the cloning paths
		// depend on.
		BasicAgent child = new BasicAgent(world);
		return child;
	}

	public Agent cloneSelf(ArrayList<AgentTrait> presetTraits)
	{
		// Preset values are written after mutation, so they override any mutated value of the same
		// property.
		Agent child = reproduceAsexually();
		for (AgentTrait agentTrait : presetTraits)
		{
			child.setProperty(agentTrait.property,
							  agentTrait.getDefaultValue());
		}
		return child;
	}
	
	/* (non-Javadoc)
	 * @see org.elvelia.biologica.agent.Agent#cloneSelf(org.elvelia.biologica.agent.AgentTrait)
	 */
	public Agent cloneSelf(AgentTrait presetTrait)
	{
		ArrayList<AgentTrait> traits = new ArrayList<AgentTrait>();
		traits.add(presetTrait);
		return cloneSelf(traits);
	}
	
	protected void setNewbornProperties()
	{
		setAge(0);
		setProperty(PROPERTY_HEALTH, new Double(defaultHealth));
		setProperty(PROPERTY_RESOURCE_DEFICIT, 0);
	}

	private void checkMutations(Agent child)
	{
		// Each trait gets its own draw against the parent's species mutation chance;
		// initializeChild has already given the child that same species.
		ArrayList<AgentTrait> traits = ((AgentSpecies)child.getSpecies()).getTraits();

		for (AgentTrait trait : traits) {
			if (rand.nextDouble() < this.getSpecies().getMutationChance()) {
				Object currentValue = child.getProperty(trait.property);
				Object mutatedValue = trait.mutatedValue(currentValue);
				child.setProperty(trait.property, mutatedValue);
			}
		}
	}

	/*
	 * This calculation is simply meant to be an example. It is very simple and
	 * makes probably unrealistic assumptions. A more accurate calculation would
	 * involve a variable number of parameters.
	 */
	public double getSurvivalChances() {
	  // Immortal agents skip every other factor.
	  if (getProperty(PROPERTY_IS_IMMORTAL, Boolean.FALSE).equals(Boolean.TRUE))
	  {
	    return 1.0;
	  }

	  int ageLimit = getPropertyValueAsInteger(PROPERTY_AGE_LIMIT);

		// An age past the limit makes the ratio exceed 1, so with a positive exponent p1 is held
		// at 0 and the agent is removed. With an exponent of 2, age 225 of 450 gives 1 - 0.25
		// = 0.75.
		double p1 = Math.max(0, 1.0 - Math.pow((double) getAge()/ ageLimit, Rules.AGE_EXPONENT));


		// like age, this is well suited for a histogram and normalization
		int hunger      = getPropertyValueAsInteger(PROPERTY_RESOURCE_DEFICIT);
		int hungerLimit = getPropertyValueAsInteger(PROPERTY_RESOURCE_DEFICIT_LIMIT);

		// This uses the same form as the age factor, so a deficit at or beyond its limit drives
		// this factor to 0 for a positive exponent.
		double p2 = Math.max(0, 1.0 - Math.pow((double) hunger / hungerLimit, Rules.HUNGER_EXPONENT));

		// health and stress
		// dying of health, stress and age.
		// health should probably have an impact on both stress and age

		health = getPropertyValueAsFloat(PROPERTY_HEALTH) / (float) (Rules.HEALTH_LIMIT);
		double p3 = Math.pow(health, Rules.HEALTH_EXPONENT);

		// Overall health
		double p = p1 * p2 * p3;

		// The factors multiply, so any single factor of 0 makes survival impossible.
		return p;
	}

	@Override
	public void initializeChild(Agent agent)
	{
		agent.setSpecies(this.getSpecies());

		// With no environment, the child gets no environment and keeps its default location.
		if (environment != null)
		{
			// put the agent into the world
			agent.setEnvironment(environment);

			// figure out where it goes
			Point newLocation = new Point();

			// random angle
			// pick random distance within expected range
			int minD = getPropertyValueAsInteger(PROPERTY_MIN_OFFSPRING_DISTANCE);
			int maxD = getPropertyValueAsInteger(PROPERTY_MAX_OFFSPRING_DISTANCE);
			// With the defaults 0 and 13, the distance falls anywhere from 0 up to, but not
			// including, 13.
			double distance = rand.nextDouble() * (maxD - minD) + minD;
			double angle = rand.nextFloat() * 2.0f * Math.PI;
			double xStep = distance * Math.sin(angle);
			// At angle 0 with distance 10, xStep is 0 and yStep is -10, so the child lands ten
			// units up the screen.
			double yStep = distance * Math.cos(angle) * -1; // Screen:
			// y-coordinate
			// increases as you
			// head south

			newLocation.x = location.x + (int) xStep;
			newLocation.y = location.y + (int) yStep;
			agent.setLocation(newLocation);

		}
	}
}
