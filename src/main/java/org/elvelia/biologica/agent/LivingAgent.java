/*
 * An agent that Environment.step drives by calling its step() once per environment step.
 */
package org.elvelia.biologica.agent;

public interface LivingAgent extends Agent
{
	public int getAge();

	public void setAge(int age);

	public void step();
}
