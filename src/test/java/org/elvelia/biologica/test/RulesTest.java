/*
 * Unit tests for rule conditions, consequences and whole rules. setUp builds a 10x10 sand terrain
 * with one unit at sunlight 0.0 and one at 1.0, and places a big-leaved and a small-leaved agent
 * in each. JUnit runs setUp before every test, so changes made in one test do not reach another.
 */
package org.elvelia.biologica.test;

import java.awt.Color;
import java.awt.Point;

import junit.framework.TestCase;

import org.elvelia.biologica.agent.BasicAgent;
import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.environment.EnvironmentUnit;
import org.elvelia.biologica.environment.Terrain;
import org.elvelia.biologica.rules.Rule;
import org.elvelia.biologica.rules.RuleCondition;
import org.elvelia.biologica.rules.RuleConsequence;

public class RulesTest extends TestCase 
{
	private Environment env;
	private BasicAgent bigdark,biglight;
	private BasicAgent smalldark,smalllight;
	
	protected void setUp()
	{
		World w = new World();
		env = new Environment(w,"Terrain",10,10,Terrain.TERRAIN_SAND,Color.YELLOW);
		// The tests expect the agents at (5,5) to land in unit (0,0) and those at (15,5) in unit
		// (1,0).
		env.getEnvironmentUnit(0,0).setProperty("sunlight",0.0f);
		env.getEnvironmentUnit(1,0).setProperty("sunlight",1.0f);
		
		// set some agents with various leaf sizes
		bigdark = new BasicAgent(w);
		bigdark.setProperty("leaves","big");
		env.addAgent(bigdark);
		bigdark.setLocation(new Point(5,5));
		
		biglight = new BasicAgent(w);
		biglight.setProperty("leaves","big");
		env.addAgent(biglight);
		biglight.setLocation(new Point(15,5));

		smalldark = new BasicAgent(w);
		smalldark.setProperty("leaves","small");
		env.addAgent(smalldark);
		smalldark.setLocation(new Point(5,5));

		smalllight = new BasicAgent(w);
		smalllight.setProperty("leaves","small");
		env.addAgent(smalllight);
		smalllight.setLocation(new Point(15,5));

		
	}
	
	
	public void testBasicRuleConditions()
	{
		RuleCondition r;
		
		// test the always-true condition
		r = new RuleCondition(true);
		assertTrue(r.isTrueFor(bigdark));
		
		// test the "equals" relationship
		r = new RuleCondition("leaves");
		r.setEquals("big");

		assertTrue(r.isTrueFor(bigdark));
		assertFalse(r.isTrueFor(smalldark));

		// test the "equals" relationship on an environment property
		r = new RuleCondition("sunlight");
		r.setEquals(1.0f);
		
		// udark has sunlight 0.0 and ulight 1.0, so only ulight passes the equals-1.0 check.
		EnvironmentUnit udark = env.getEnvironmentUnitFor(bigdark);
		EnvironmentUnit ulight = env.getEnvironmentUnitFor(biglight);
		
		assertFalse(r.isTrueFor(udark));
		assertTrue(r.isTrueFor(ulight));

		// test the "less than" relationship
		r = new RuleCondition("sunlight");
		// With a maximum of 0.5, the dark unit (0.0) passes and the light unit (1.0) fails.
		r.setMaxValue(0.500f);
		
		assertTrue(r.isTrueFor(udark));
		assertFalse(r.isTrueFor(ulight));
	}

	public void testBasicRuleConsequences()
	{
		RuleConsequence r;
		
		r = new RuleConsequence("leaves","medium");
		// The consequence replaces the existing value "big".
		r.performConsequence(bigdark);

		assertEquals(bigdark.getProperty("leaves"),"medium");
		
	}
	

	public void testBasicRules()
	{
		Rule r;
		RuleCondition rcond = new RuleCondition("leaves");
		rcond.setEquals("big");
		RuleConsequence rcons = new RuleConsequence("color","green");
		r = new Rule(rcond,rcons);
		
		r.runRule(bigdark);
		// smalldark has leaves "small", so the condition fails and its color must stay unset.
		r.runRule(smalldark);
		
		// "red" is passed as the fallback to getProperty, so an agent that was never colored does
		// not equal "green".
		assertTrue(bigdark.getProperty("color","red").equals("green"));
		assertFalse(smalldark.getProperty("color","red").equals("green"));

	}
	
	
	public void testBasicRulesForEnvProps()
	{
		Rule r;
		RuleCondition rcond = new RuleCondition("sunlight");
		// runRule gets an agent, so the condition must read sunlight from that agent's unit: 1.0
		// meets the 0.5 minimum, and 0.0 does not.
		rcond.setMinValue(0.5f);
		RuleConsequence rcons = new RuleConsequence("color","green");
		r = new Rule(rcond,rcons);
		
		r.runRule(bigdark);
		r.runRule(biglight);
		
		assertFalse(bigdark.getProperty("color","red").equals("green"));
		assertTrue(biglight.getProperty("color","red").equals("green"));

	}
	
	
	
}
