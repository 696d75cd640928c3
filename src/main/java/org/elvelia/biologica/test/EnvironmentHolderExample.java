/*
 * Builds a 20 by 20 unit environment with no world file behind it, wraps it in an
 * EnvironmentHolder sized 600 by 600, and shows it in a frame that ends the program when closed.
 */
package org.elvelia.biologica.test;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.elvelia.biologica.agent.AgentSpecies;
import org.elvelia.biologica.agent.AgentTrait;
import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.ui.EnvironmentHolder;
import org.elvelia.biologica.ui.EnvironmentToolBar;

/**
 * The environment panel with every tool and a button that adds pea plants where you click.
 */
public class EnvironmentHolderExample {

	public static void main(String[] args) {
		World world = new World();
		Environment env = new Environment(world, "Example", 20, 20);
		EnvironmentHolder holder = new EnvironmentHolder(env, null);
		holder.setEnvironmentSize(600, 600);
		holder.getToolbar().setButtons(EnvironmentToolBar.getAllButtons());

		ArrayList<AgentTrait> traits = new ArrayList<AgentTrait>();
		// Property leaves defaults to small and may take small or big, so AgentTrait.mutatedValue
		// turns either one into the other.
		traits.add(new AgentTrait("leaves", "small", "small", "big"));
		Image image = new ImageIcon(World.class.getResource("/org/elvelia/biologica/worlds/pea.png")).getImage();
		AgentSpecies pea = new AgentSpecies(world, "Pea", "Pea plant", image, 0.1, traits);
		holder.getToolbar().addAddAgentButton(pea, new Vector<AgentTrait>(traits), 1, 10, true, "Add pea plants", "x10", null);
		// The same trait list feeds both the add-agent button and the traits the holder shows.
		holder.setTraitsToShow(traits.toArray());

		JFrame frame = new JFrame("Environment");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(holder);
		// pack sizes the frame to the holder's preferred size.
		frame.pack();
		frame.setVisible(true);
	}
}
