/*
 * Paints the base icon, then, when an overlay is set, stretches the bottom slice of the overlay to
 * the icon's width and draws it over the icon's bottom slice.
 */
package org.elvelia.biologica.swing;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An icon with the lower part of an overlay image painted over it, that fraction of its height:
 * the can filling up.
 */
public class OverlayedImageIcon extends ImageIcon
{
	private Image overlayImage;
	private volatile float overlayPercent;

	public OverlayedImageIcon(URL url)
	{
		super(url);
	}

	public void setOverlayImage(Image overlayImage)
	{
		this.overlayImage = overlayImage;
	}

	public float getOverlayPercent()
	{
		return overlayPercent;
	}

	public void setOverlayPercent(float overlayPercent)
	{
		this.overlayPercent = overlayPercent;
	}

	public void addOverlayPercent(float amount)
	{
		overlayPercent += amount;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		super.paintIcon(c, g, x, y);
		if (overlayImage == null)
			return;
		int width = getIconWidth();
		int height = getIconHeight();
		int overlayWidth = overlayImage.getWidth(c);
		int overlayHeight = overlayImage.getHeight(c);
		// Capped at 1 so the overlay never reaches above the icon. With icon height 40, overlay
		// height 80 and 0.25, top is 30 and overlayTop 60, so overlay rows 60 to 80 fill icon rows
		// 30 to 40.
		float percent = Math.min(overlayPercent, 1f);
		int top = height - (int) (height * percent);
		int overlayTop = overlayHeight - (int) (overlayHeight * percent);
		g.drawImage(overlayImage, x, y + top, x + width, y + height, 0, overlayTop, overlayWidth, overlayHeight, c);
	}
}
