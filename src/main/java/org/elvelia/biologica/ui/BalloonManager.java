/*
 * Converts a point in the owner's coordinates to screen coordinates and asks Swing's shared popup
 * factory for a popup there; callers show and hide it.
 */
package org.elvelia.biologica.ui;

import java.awt.Component;
import java.awt.Point;

import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class BalloonManager
{
	// A popup showing contents at (x, y) of owner.
	public static Popup getBalloon(Component owner, Component contents, int x, int y)
	{
		Point p = new Point(x, y);
		SwingUtilities.convertPointToScreen(p, owner);
		return PopupFactory.getSharedInstance().getPopup(owner, contents, p.x, p.y);
	}
}
