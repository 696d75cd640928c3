/*
 * Holds the simulation's species; the reading constructor fills them from an XML file on the
 * classpath, each as an AgentSpecies with an empty trait list.
 */
package org.elvelia.biologica.engine;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.xml.parsers.DocumentBuilderFactory;

import org.elvelia.biologica.agent.AgentSpecies;
import org.elvelia.biologica.agent.AgentTrait;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class World
{
	private Vector<Species> species = new Vector<Species>();

	public World()
	{
	}

	/**
	 * Reads the world file at the given classpath path: one species element for each species,
	 * its image named relative to the world file.
	 */
	public World(String resource)
	{
		// The leading slash makes the path relative to the classpath root; a missing file leaves
		// url null and fails below.
		URL url = getClass().getResource("/" + resource);
		try
		{
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(url.toString()).getElementsByTagName("species");
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Element element = (Element) nodes.item(i);
				// Resolves the image attribute against the world file's own URL.
				ImageIcon image = new ImageIcon(new URL(url, element.getAttribute("image")));
				species.add(new AgentSpecies(this, element.getAttribute("name"), element.getAttribute("individual-name"), image.getImage(),
						Double.parseDouble(element.getAttribute("mutation-chance")), new ArrayList<AgentTrait>()));
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a parse error or a mutation-chance that is not a number, is
			// rethrown here with its cause.
			throw new IllegalArgumentException("Cannot read the world " + resource, e);
		}
	}

	public Enumeration<Species> getSpecies()
	{
		return species.elements();
	}
}
