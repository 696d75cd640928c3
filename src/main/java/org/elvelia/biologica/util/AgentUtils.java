/*
 * Creates an agent of a species, seeded with each trait's property and default value, or with no
 * properties when the trait list is null.
 */
package org.elvelia.biologica.util;

import java.util.Vector;

import org.elvelia.biologica.agent.Agent;
import org.elvelia.biologica.agent.AgentSpecies;
import org.elvelia.biologica.agent.AgentTrait;

public class AgentUtils {

	public static Agent createAgent(AgentSpecies species, Vector<AgentTrait> traits){
		Agent agent = null;
		if(traits != null){
			// An empty vector still takes this path, passing a zero-row array.
			Object[][] properties = new Object[traits.size()][2];
			for(int i=0; i<traits.size(); i++){
				AgentTrait trait = traits.get(i);
				String property = trait.getProperty();
				Object value = trait.getDefaultValue();
				properties[i][0] = property;
				properties[i][1] = value;
			}
			agent = species.createAgent(properties);
		} else {
			agent = species.createAgent();
		}
		return agent;
	}

}
