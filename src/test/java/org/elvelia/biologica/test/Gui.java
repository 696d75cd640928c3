/*
 * Helpers for tests that drive Swing windows: a depth-first component search, blocking hand-off of
 * actions and synthetic mouse events to the event dispatch thread, polling waits that end in an
 * assertion, and readers for what a component paints or what the screen shows. open and
 * closeDialog find windows by comparing them with the windows that already exist, so another test
 * window that is open at the same time can be picked up in their place.
 */
package org.elvelia.biologica.test;

import static org.junit.Assert.assertTrue;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.ui.EnvironmentView;

/**
 * Helpers for the tests that drive windows: find components, act on the event thread, wait.
 */
public class Gui
{
	/**
	 * Each child is checked before the search descends into it, so the first match in pre-order
	 * wins; the result is null when nothing matches.
	 */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test)
	{
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c) && test.test(type.cast(c)))
				return type.cast(c);
			T found = (c instanceof Container) ? find((Container) c, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	public static JButton button(Container root, String text)
	{
		return find(root, JButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Blocks until the action has run on the event thread and rethrows any failure unchecked. It
	 * must not be called from the event thread itself, where invokeAndWait throws.
	 */
	public static void onEdt(Runnable action)
	{
		try
		{
			SwingUtilities.invokeAndWait(action);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	public static void click(JButton button)
	{
		onEdt(button::doClick);
	}

	public static void mouse(Component c, int id, Point p)
	{
		// Builds a left-button event with a click count of 1 and dispatches it straight to the
		// component, not through the system event queue.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1)));
	}

	public static void waitFor(BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms. A condition that is still false at the deadline fails the final
		// assertion; no timeout exception is thrown.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			sleep(20);
		assertTrue(condition.getAsBoolean());
	}

	public static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	// The frame that the given action opens.
	public static JFrame open(Runnable action)
	{
		List<Frame> before = Arrays.asList(Frame.getFrames());
		onEdt(action);
		for (Frame frame : Frame.getFrames())
		{
			// Returns the first frame that was missing from the snapshot taken before the action,
			// or null if the action opened none.
			if (!before.contains(frame))
				return (JFrame) frame;
		}
		return null;
	}

	// The environment that a view draws, which the programs hold only in local variables.
	public static Environment environmentOf(EnvironmentView view) throws Exception
	{
		Field field = EnvironmentView.class.getDeclaredField("env");
		field.setAccessible(true);
		return (Environment) field.get(view);
	}

	public static BufferedImage paint(Component c)
	{
		// Paints off screen at the component's current size, so the component must already be laid
		// out with a nonzero width and height.
		BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
		onEdt(() -> c.paint(image.getGraphics()));
		return image;
	}

	// The colour on screen at a point of the component.
	public static int screenPixel(Component c, Point p)
	{
		Point screen = new Point(p);
		SwingUtilities.convertPointToScreen(screen, c);
		try
		{
			// A Robot reads the real screen, so the component must be showing and not covered by
			// another window.
			return new Robot().getPixelColor(screen.x, screen.y).getRGB();
		}
		catch (AWTException e)
		{
			throw new RuntimeException(e);
		}
	}

	// The message of the option pane dialog that shows within millis, closed once read.
	public static Object closeDialog(long millis)
	{
		waitFor(() -> showingDialog() != null, millis);
		JDialog dialog = showingDialog();
		// The first showing dialog is taken to be the option pane. Its message is read before
		// dispose.
		Object message = find(dialog, JOptionPane.class, p -> true).getMessage();
		onEdt(dialog::dispose);
		return message;
	}

	private static JDialog showingDialog()
	{
		for (Window window : Window.getWindows())
		{
			if (window instanceof JDialog && window.isShowing())
				return (JDialog) window;
		}
		return null;
	}
}
