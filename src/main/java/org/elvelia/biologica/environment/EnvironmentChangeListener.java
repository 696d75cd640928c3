/*
 * Receives each event Environment.notifyListeners sends, in the order listeners were added.
 */
package org.elvelia.biologica.environment;

public interface EnvironmentChangeListener
{
	public void environmentChanged(EnvironmentChangeEvent e);
}
