/*
 * Builds a vertical Swing tool panel for a simulation view and turns a comma-separated list of
 * button names into buttons whose actions start, stop, reset or water the EnvironmentHolder, or
 * switch its mouse and drag modes. Construction goes through setButtons, which clears the panel,
 * re-adds the one shared label, then appends each recognised button followed by a 5-pixel strut.
 * Agent-adding buttons are appended later by addAddAgentButton, each with an AgentCreator whose
 * counter can disable it at a limit, and the reset button is then moved back to the end. Run state
 * lives in isRunning and is changed only by RunAction, which run() and pause() reach by clicking
 * runButton. The waterer panels fill a can drawn as an overlay fraction up to FILL_LINE and pour
 * that fraction into the environment.
 */
package org.elvelia.biologica.ui;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.elvelia.biologica.agent.Agent;
import org.elvelia.biologica.agent.AgentSpecies;
import org.elvelia.biologica.agent.AgentTrait;
import org.elvelia.biologica.agent.BasicAnimal;
import org.elvelia.biologica.agent.FloweringPlant;
import org.elvelia.biologica.agent.LivingAgent;
import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.swing.OverlayedImageIcon;
import org.elvelia.biologica.util.AgentUtils;

public class EnvironmentToolBar extends JPanel {

	/**
	 * Receives every action's effect; the toolbar keeps no simulation state of its own besides
	 * isRunning.
	 */
	private EnvironmentHolder envHolder;
	/**
	 * Created once and kept across setButtons calls, so text set through setLabel survives a
	 * rebuild.
	 */
	private JLabel label;
	/**
	 * Assigned only when a manual waterer is built; clickPourButton clicks it in that mode.
	 */
	private JButton pourButton;
	/**
	 * Points at the can button of the most recently built waterer.
	 */
	private JButton fillButton;
	/**
	 * Mode of the most recently built waterer, read later by the pour listener and
	 * clickPourButton.
	 */
	private boolean usingSlider;
	
	/**
	 * Stays null unless RUN was among the button names; run() and pause() click it.
	 */
	private JButton runButton;
	
	/**
	 * Set only by addExternalButton.
	 */
	private boolean buttonsAdded;
	
	public static int BUTTON_WIDTH = 110;
	public static int BUTTON_ICON_WIDTH = 50;
	
	/**
	 * Button names are matched against these ignoring case, after trimming surrounding spaces.
	 */
	public static String RUN = "run";
	public static String INFO_CURSOR = "info cursor";
	public static String CARRY = "carry";
	public static String ZOOM_IN = "zoom in";
	public static String ZOOM_OUT = "zoom out";
	public static String SURVEY = "survey";
	public static String FIXED_SURVEY = "fixed survey";
	public static String WATERING_CAN = "watering can";
	public static String ENVIRONMENT_WATERER_MANUAL = "environment waterer (manual)";
	public static String ENVIRONMENT_WATERER_AUTO = "environment waterer (auto)";
	public static String RAIN = "rain";
	public static String RESET = "reset";
	
	public boolean isRunning = false;
	
	/**
	 * Created lazily, so it is null until the first addAddAgentButton call.
	 */
	private ArrayList<JButton> addAgentsButtons;
	
	/**
	 * Overlay fraction that counts as a full can; an overlay of 0.265 is 0.265 / 0.53 = half a
	 * can.
	 */
	public static float FILL_LINE = 0.53f;
	
	public EnvironmentToolBar(EnvironmentHolder envHolder){
		this(envHolder, getDefaultButtons());
	}
	
	public EnvironmentToolBar(EnvironmentHolder envHolder, String buttons){
		// A list such as "run, reset" works because each piece is trimmed in addButton.
		this(envHolder, buttons.split(","));
	}
	
	public EnvironmentToolBar(EnvironmentHolder envHolder, String[] buttons){
		
		this.envHolder = envHolder;
		
		setButtons(buttons);
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
	}
	
	/**
	 * Needs the label made by setButtons, which every constructor calls first.
	 */
	public void setLabel(String labelText){
		label.setText(labelText);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		label.setOpaque(true);
		Border buffer = BorderFactory.createLineBorder(Color.WHITE, 4);
		Border line = BorderFactory.createLineBorder(Color.BLACK);
		label.setBorder(BorderFactory.createCompoundBorder(line, buffer));
		label.setBackground(Color.WHITE);
	}
	
	public void setButtons(String buttons){
		setButtons(buttons.split(","));
	}

	public void addExternalButton(Component button){
		// Forces the shared width but keeps the component's own preferred height.
		button.setPreferredSize(new Dimension(BUTTON_WIDTH, button.getPreferredSize().height));
		add(button);
		buttonsAdded = true;
	}
	
	public boolean isButtonsAdded(){
		return buttonsAdded;
	}
	
	
	/**
	 * removeAll drops every earlier child, including agent and external buttons; the
	 * addAgentsButtons list is left as it is.
	 */
	public void setButtons(String[] buttons){
		removeAll();
		
		if(label == null)
			label = new JLabel();
		this.add(label);

		for(String button : buttons){
			addButton(button);
		}
	}
	
	private void addButton(String button){
		button = button.trim();
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		
		if(button.equalsIgnoreCase(RUN)){
			runButton = new MyJButton(new RunAction());
			add(runButton);
		}
		else if(button.equalsIgnoreCase(INFO_CURSOR) || button.equalsIgnoreCase("cursor")){
			add(new JButton(new CursorAction()));

			// Loads the image beside this class and registers a 25×25 cursor with its hot spot at
			// the top-left corner for the info mouse mode.
			URL url = getClass().getResource("info-arrow.png");
			ImageIcon infoCursorIcon = new ImageIcon(url);
			Point hotSpot = new Point(0, 0);
			Cursor infoCursor = toolkit.createCustomCursor(infoCursorIcon.getImage().getScaledInstance(25, 25, Image.SCALE_SMOOTH),
					hotSpot, "info");
			envHolder.registerCursor(infoCursor, EnvironmentHolder.MOUSE_MODE_INFO_TOOL);
		}
		else if(button.equalsIgnoreCase(CARRY)){
			add(new JButton(new CarryAction()));
		}
		else if(button.equalsIgnoreCase(ZOOM_IN)){
			add(new JButton(new ZoomInAction()));
		}
		else if(button.equalsIgnoreCase(ZOOM_OUT)){
			add(new JButton(new ZoomOutAction()));
		}
		else if(button.equalsIgnoreCase(SURVEY)){
			add(new JButton(new SurveyToolAction()));
		}
		else if(button.equalsIgnoreCase(FIXED_SURVEY)){
			add(new JButton(new FixedSurveyAction()));
		}
		else if(button.equalsIgnoreCase(WATERING_CAN)){
			add(new JButton(new WateringCanAction()));
		}
		else if(button.equalsIgnoreCase(ENVIRONMENT_WATERER_MANUAL)){
			add(createEnvironmentWaterer(false));
		}
		else if(button.equalsIgnoreCase(ENVIRONMENT_WATERER_AUTO)){
			add(createEnvironmentWaterer(true));
		}
		else if(button.equalsIgnoreCase(RAIN)){
			add(new JButton(new RainAction()));
		}
		else if(button.equalsIgnoreCase(RESET)){
			add(new JButton(new ResetAction()));
		}
		
		// Added for every name, so an unrecognised name still leaves a 5-pixel gap.
		add(Box.createVerticalStrut(5));

	}
	
	/**
	 * Used only for the run button, so that button acts on mouse press instead of on release.
	 */
	private class MyJButton extends JButton{
		public MyJButton(AbstractAction a){
			super(a);
			
			MyButtonModel model = new MyButtonModel();
			model.setRollover(true);
			setModel(model);

		}
	}
	
	private class MyButtonModel extends DefaultButtonModel{
		// Fires the action as soon as the button is pressed; the pressed state itself is not stored.
		@Override
		public void setPressed(boolean b) {
			// The pressed flag is never stored and stays false, so this guard passes only for
			// press calls; a release call changes nothing and fires nothing.
			if (isPressed() != b && isEnabled()) {
				if (!isPressed()) {
					int modifiers = 0;
					// Copies the modifiers of the event being dispatched, so listeners still see
					// keys such as Shift held during the press.
					AWTEvent currentEvent = EventQueue.getCurrentEvent();
					if(currentEvent instanceof InputEvent){
						modifiers = ((InputEvent)currentEvent).getModifiers();
					}
					else if(currentEvent instanceof ActionEvent){
						modifiers = ((ActionEvent)currentEvent).getModifiers();
					}
						
					fireActionPerformed(
							new ActionEvent(
									this,
									ActionEvent.ACTION_PERFORMED,
									getActionCommand(),
									EventQueue.getMostRecentEventTime(),
									modifiers));
				}
				fireStateChanged();
			}
		}
		
	}
	
	public static String[] getAllButtons(){
		return new String[] {RUN, INFO_CURSOR, CARRY, ZOOM_IN, ZOOM_OUT, RESET, 
				SURVEY, FIXED_SURVEY, WATERING_CAN, ENVIRONMENT_WATERER_MANUAL, ENVIRONMENT_WATERER_AUTO, RAIN};
	}

	public static String[] getDefaultButtons(){
		return new String[] {RUN, INFO_CURSOR, RESET, ZOOM_IN, ZOOM_OUT};
	}

	/**
	 * Relies on runButton, which exists only when RUN was in the button list; doClick goes through
	 * RunAction so the icon and isRunning stay in step.
	 */
	public void run(){
		if(!isRunning)
			runButton.doClick();
	}
	
	public void pause(){
		if(isRunning)
			runButton.doClick();
	}
	
	/**
	 * Toggles the simulation and swaps the icon to show the next action: play while stopped, pause
	 * while running.
	 */
	public class RunAction extends AbstractAction{

		private final ImageIcon playIcon;
		private final ImageIcon pauseIcon;

		public RunAction(){
			super("Run");

			URL url = getClass().getResource("play.png");
			ImageIcon playIconLarge = new ImageIcon(url);
			playIcon = new ImageIcon(playIconLarge.getImage().getScaledInstance(BUTTON_ICON_WIDTH, BUTTON_ICON_WIDTH, Image.SCALE_SMOOTH));
			
			url = getClass().getResource("pause.png");
			ImageIcon pauseIconLarge = new ImageIcon(url);
			pauseIcon = new ImageIcon(pauseIconLarge.getImage().getScaledInstance(BUTTON_ICON_WIDTH, BUTTON_ICON_WIDTH, Image.SCALE_SMOOTH));

			
			// The name is blanked so the button shows only its 50×50 icon.
			putValue(Action.NAME, "");
			putValue(Action.SMALL_ICON, playIcon);
		}
		
		public void actionPerformed(ActionEvent e) {
			if(!isRunning){
				envHolder.start();
				putValue(Action.SMALL_ICON, pauseIcon);
				isRunning = true;
			}
			else{
				envHolder.stop();
				putValue(Action.SMALL_ICON, playIcon);
				isRunning = false;
			}
		}
		
		public boolean isPaused(){
			// The play icon is shown exactly while the simulation is stopped.
			return getValue(Action.SMALL_ICON).equals(playIcon);
		}

	}
	
	public class ResetAction extends AbstractAction{
		
		public ResetAction(){
			super("Reset");
			
			URL url = getClass().getResource("reset.png");
			ImageIcon resetIconLarge = new ImageIcon(url);
			ImageIcon resetIcon = new ImageIcon(resetIconLarge.getImage().getScaledInstance(BUTTON_ICON_WIDTH, BUTTON_ICON_WIDTH, Image.SCALE_SMOOTH));
		
			putValue(Action.NAME, "");
			putValue(Action.SMALL_ICON, resetIcon);
			
		}
		
		public void actionPerformed(ActionEvent e){
			envHolder.reset();
		}
	}
	
	/**
	 * Pairs panning on drag with the info tool on click.
	 */
	public class CursorAction extends AbstractAction{
		
		public CursorAction(){
			super("Info Cursor");
			
			URL url = getClass().getResource("info-arrow.png");
			ImageIcon cursorIconLarge = new ImageIcon(url);
			ImageIcon cursorIcon = new ImageIcon(cursorIconLarge.getImage().getScaledInstance(BUTTON_ICON_WIDTH, BUTTON_ICON_WIDTH, Image.SCALE_SMOOTH));

			putValue(Action.NAME, "");
			putValue(Action.SMALL_ICON, cursorIcon);
			
		}
		
		public void actionPerformed(ActionEvent e){
			envHolder.setDragMode(EnvironmentHolder.DRAG_MODE_PAN);
			envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_INFO_TOOL);
		}
	}
	
	public class CarryAction extends AbstractAction{
		
		public CarryAction(){			
			super("Carry");
			
			URL url = getClass().getResource("carry-plant.png");
			ImageIcon carryIconLarge = new ImageIcon(url);
			ImageIcon carryIcon = new ImageIcon(carryIconLarge.getImage().getScaledInstance(BUTTON_ICON_WIDTH, BUTTON_ICON_WIDTH, Image.SCALE_SMOOTH));
			
			putValue(Action.NAME, "");
			putValue(Action.SMALL_ICON, carryIcon);

		}
		
		public void actionPerformed(ActionEvent e){
			envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_CARRY_AGENT);
			envHolder.setDragMode(EnvironmentHolder.DRAG_MODE_CARRY_AGENT);
		}
	}
	
	
	public class ZoomInAction extends AbstractAction{

		public ZoomInAction(){
			super("Zoom in");
			
		}

		public void actionPerformed(ActionEvent e){
			envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_ZOOM_IN);
		}
	}

	public class ZoomOutAction extends AbstractAction{
		
		public ZoomOutAction(){
			super("Zoom out");

		}
		
		public void actionPerformed(ActionEvent e){
			envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_ZOOM_OUT);
		}
	}

	/**
	 * Clears earlier drawings before switching so the new survey starts on an empty view.
	 */
	public class SurveyToolAction extends AbstractAction{
		
		public SurveyToolAction(){
			super("Survey");
		}
		
		public void actionPerformed(ActionEvent e){
			envHolder.clearDrawings();
			envHolder.setDragMode(EnvironmentHolder.DRAG_MODE_SURVEY_TOOL);
			envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_NORMAL);
		}
	}
	
	public class FixedSurveyAction extends AbstractAction{
		
		public FixedSurveyAction(){
			super("Fixed Survey");
		}
		
		public void actionPerformed(ActionEvent e){
			envHolder.clearDrawings();
			envHolder.setDragMode(EnvironmentHolder.DRAG_MODE_PAN);
			envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_FIXED_SURVEY);
		}
	}
	
	public class WateringCanAction extends AbstractAction{
		
		public WateringCanAction(){
			super("Water");
		}

		public void actionPerformed(ActionEvent e){
			envHolder.clearDrawings();
			envHolder.setDragMode(EnvironmentHolder.DRAG_MODE_PAN);
			envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_WATERING_CAN);
		}
	}
	
	
	/**
	 * Builds one of two waterers. With the slider, the slider sets the can level and clicking the
	 * can pours, then refills it to the slider level; without it, holding the can fills it and a
	 * Pour button pours.
	 */
	public JPanel createEnvironmentWaterer(boolean useSlider){
		
		usingSlider = useSlider;
		
		JPanel watererPanel = new JPanel();
		watererPanel.setLayout(new BoxLayout(watererPanel, BoxLayout.Y_AXIS));
		
		URL url = getClass().getResource("watering-can-sec.jpg");
		final OverlayedImageIcon canIcon = new OverlayedImageIcon(url);
		url = getClass().getResource("watering-can-filled.jpg");
		ImageIcon overlay = new ImageIcon(url);
		canIcon.setOverlayImage(overlay.getImage());
		
		JPanel fillButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

		fillButton = new JButton(canIcon);
		fillButton.setPressedIcon(canIcon);
		// Values snap to multiples of 20, so 0 to 100 maps to 0 to 5 cups.
		final JSlider fillSlider = new JSlider(JSlider.VERTICAL, 0, 100, 0);
		fillSlider.setMajorTickSpacing(20);
		fillSlider.setSnapToTicks(true);
		fillSlider.setPaintTicks(true);
		JPanel amountPanel = null;
		
		ActionListener pourActionListener = new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// The overlay is scaled by FILL_LINE and capped at 1; an overlay of 0.53 or more
				// pours everything, and below 0.0053 (under 1% of a can) nothing happens and the
				// can stays as it is.
				float percent = canIcon.getOverlayPercent();
				float waterPercent = percent / FILL_LINE;
				if(waterPercent < 0.01f)
					return;
				if(waterPercent > 1.0f)
					waterPercent = 1.0f;
				envHolder.waterEverything(waterPercent);
				canIcon.setOverlayPercent(0f);
				fillButton.repaint();
				if(usingSlider){
					// refill the can up to the level chosen on the slider
					Thread t = new Thread(){
						public void run(){
							try{
								Thread.sleep(700);
							}catch(Exception e){}
							float waterLevel = (float) fillSlider.getValue() / fillSlider.getMaximum();
							waterLevel = waterLevel * FILL_LINE;
							while(canIcon.getOverlayPercent() < waterLevel){
								canIcon.addOverlayPercent(0.01f);
								fillButton.repaint();
								try{
									Thread.sleep(10);
								}catch(Exception e){}
							}
						}
					};
					t.start();
				}
			}
		};
		
		fillButtonPanel.add(fillButton);
			
		if(!usingSlider)
			fillButton.addMouseListener(new MouseAdapter(){
				
				// One flag per listener, shared with the fill thread, which stops on its next pass
				// after release.
				boolean isPressed = false;

				public void mousePressed(MouseEvent e){
					canIcon.setOverlayPercent(0f);
					isPressed = true;
					// fill the can for as long as the button is held down
					Thread t = new Thread(){
						public void run(){
							while(isPressed){
								canIcon.addOverlayPercent(0.01f);
								fillButton.repaint();
								if(useSlider){
									
									float percent = canIcon.getOverlayPercent();
									float waterPercent = percent / FILL_LINE;
									fillSlider.setValue((int) (fillSlider.getMaximum() * waterPercent));
								}
								try{
									Thread.sleep(50);
								}catch(Exception e){}
							}
						}
					};
					t.start();
				}
				public void mouseReleased(MouseEvent e){
					isPressed = false;
				}
				
			});

		if(usingSlider){
			final JTextField amount = new JTextField("0", 3);

			// Makes the slider as tall as the can button so the two line up.
			fillSlider.setPreferredSize(new Dimension(fillSlider.getPreferredSize().width, fillButton.getPreferredSize().height));
			
			fillSlider.addChangeListener(new ChangeListener(){

				public void stateChanged(ChangeEvent e){
					// A slider value of 40 gives an overlay of 0.4 × 0.53 = 0.212 and shows "2"
					// cups.
					canIcon.setOverlayPercent((fillSlider.getValue() / 100f) * FILL_LINE);
					fillButton.repaint();
					amount.setText("" + (fillSlider.getValue() / 20));
				}

			});

			fillButtonPanel.add(fillSlider);

			final JLabel cups = new JLabel("cups");
			amountPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			amountPanel.add(amount);
			amountPanel.add(cups);
			
			amount.addKeyListener(new KeyListener(){

				public void keyPressed(KeyEvent e){}

				public void keyReleased(KeyEvent e){}

				// Every typed key is consumed; only digits 0 to 5 act, setting the slider to digit
				// × 20 and replacing the field's text.
				public void keyTyped(KeyEvent e){
					char c = e.getKeyChar();
					if(c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5'){
						e.consume();
						fillSlider.setValue(Integer.parseInt(c + "") * 20);
						amount.setText("" + c);
					}
					else
						e.consume();
				}

			});

			// In slider mode there is no Pour button; clicking the can itself pours.
			fillButton.addActionListener(pourActionListener);

			fillButtonPanel.add(amountPanel);

		}

		// Caps the maximum at the minimum so the vertical BoxLayout does not stretch the row.
		fillButtonPanel.setMaximumSize(fillButtonPanel.getMinimumSize());

		watererPanel.add(fillButtonPanel);

		if(amountPanel != null)
			watererPanel.add(amountPanel);
		
		watererPanel.add(Box.createVerticalStrut(5));

		if(!usingSlider){

			pourButton = new JButton("Pour");
			pourButton.addActionListener(pourActionListener);

			watererPanel.add(pourButton);

		}

		watererPanel.setMaximumSize(watererPanel.getMinimumSize());
		
		return watererPanel;
		
	
	}

	
	/**
	 * Clicks whichever control pours for the mode of the last waterer built.
	 */
	public void clickPourButton(){
		if(!usingSlider)
			pourButton.doClick();
		else
			fillButton.doClick();
	}
	
	public class RainAction extends AbstractAction{
		
		public RainAction(){
			super("Rain");
		}

		public void actionPerformed(ActionEvent e){
			// Waters at full strength whatever the can holds.
			envHolder.waterEverything(1.0f);
		}
	}
	
	/**
	 * Keeps its creator so resetAllButtons can restore the count and re-enable the button.
	 */
	private class AddAgentButton extends OverlayedButton{
		
		private EnvironmentHolder.AgentCreator creator;
		
		public AddAgentButton(){
			super();
		}
		
		public void setCreator(EnvironmentHolder.AgentCreator agentCreator){
			creator = agentCreator;
		}
		
		public void reset(){
			creator.resetCounter();
		}
	}
	
	/**
	 * When click is true the holder places agents on later environment clicks and quantity is
	 * unused; otherwise quantity agents are added at once. A limit of 0 or less means no limit.
	 */
	public void addAddAgentButton(final AgentSpecies species, final Vector<AgentTrait> traits, final int quantity, final int limit,
			final boolean click, String text, String annotation, Image image){
		
		if(addAgentsButtons == null)
			addAgentsButtons = new ArrayList<JButton>();

		AddAgentButton addButton = new AddAgentButton();

		addAgentsButtons.add(addButton);

		addButton.setToolTipText(text);
		
		addButton.setText(annotation);
		
		EnvironmentHolder.AgentCreator creator = new EnvironmentHolder.AgentCreator(addButton){
	
			public Agent createAgent(){
				
				incrementCounter();
				
				// The call that reaches the limit still returns an agent; with limit 3, the third
				// call disables the button and returns the mouse to normal mode.
				if(counter >= limit && limit > 0){
					button.setEnabled(false);
					envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_NORMAL);
				}
				
				return AgentUtils.createAgent(species, traits);

			}
	
			public void resetCounter(){
				super.resetCounter();
				button.setEnabled(true);
			}
		};
		
		addButton.setCreator(creator);
		
		Image buttonImage;
		
		if(image != null)
			buttonImage = image;
		else{
			// Making the picture creates an agent through the creator, so its counter is reset
			// afterwards to restore the count and re-enable the button.
			buttonImage = createAgentImage(creator);
			creator.resetCounter();
		}
			
		addButton.setIcon(new ImageIcon(buttonImage.getScaledInstance(BUTTON_ICON_WIDTH, BUTTON_ICON_WIDTH, Image.SCALE_SMOOTH)));

		
		addButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e){
				// Hands the creator to the holder so each click in the environment adds one agent.
				if(click){
					envHolder.setAgentCreator(creator);
					envHolder.setMouseMode(EnvironmentHolder.MOUSE_MODE_ADD_AGENT);
				}
				else{
					for(int i = 0; i < quantity; i++){
						Agent agent = creator.createAgent();
						envHolder.getEnvironment().addAgent(agent, true);
					}
				}
			}

		});

		add(addButton);
		
		// Keeps the reset button last after each new agent button.
		moveResetButtonToEnd();
		
	}
	
	public ArrayList<JButton> getAddAgentsButtons(){
		return addAgentsButtons;
	}
	
	public void resetAllButtons(){
		// Checks only direct children of this panel.
		for(int i = 0; i < getComponentCount(); i++){
			Component component = getComponent(i);
			if (component instanceof AddAgentButton) {
				AddAgentButton rbutton = (AddAgentButton) component;
				rbutton.reset();
			}
		}
	}

	/**
	 * For living agents the sample is aged to 1000, marked immortal, kept from flowering if a
	 * flowering plant, and stepped once in a throwaway 10×10 environment so the picture shows a
	 * grown agent; an animal's current behavior is then cleared.
	 */
	public Image createAgentImage(EnvironmentHolder.AgentCreator creator){
		Agent agent = creator.createAgent();
		if(agent instanceof LivingAgent){
			((LivingAgent) agent).setAge(1000);
			agent.setProperty("is immortal", Boolean.TRUE);
			if(agent instanceof FloweringPlant) agent.setProperty(
					FloweringPlant.PROPERTY_CHANCE_OF_FLOWERING,
					new Float(0.0f));
			Environment env = new Environment(new World(), "", 10, 10);
			env.addAgent(agent);
			((LivingAgent) agent).step();
			if(agent instanceof BasicAnimal){
				// clear the current behavior so the image shows the plain animal
				agent.setProperty(BasicAnimal.PROPERTY_CURRENT_BEHAVIOR, null);
			}
		}
		Image image = ((AgentSpecies) agent.getSpecies())
				.getEnvironmentImageForAgent(agent);
		return cropImage(image);
	}
	
	/**
	 * Crops to the smallest box holding every pixel whose ARGB value is not 0, meaning not fully
	 * transparent black; a 100×100 image with content only in rows and columns 20 to 79 becomes
	 * 60×60.
	 */
	public Image cropImage(Image image){
		
		if(image == null)
			return null;
		
		// Returns null when given null; an image with no such pixel keeps the defaults 0 and size
		// − 1 and comes back uncropped.
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics g = bi.getGraphics();
		g.drawImage(image, 0, 0, null);
		
		int firstRow = 0;
		boolean firstRowFound = false;
		for(int y = 0; y < bi.getHeight(); y++){
			for(int x = 0; x < bi.getWidth(); x++){
				int rgb = bi.getRGB(x, y);
				if(rgb != 0){
					firstRow = y;
					firstRowFound = true;
					break;
				}
			}
			if(firstRowFound)
				break;
		}
		
		int lastRow = 0;
		boolean lastRowFound = false;
		lastRow = bi.getHeight() - 1;
		for(int y = bi.getHeight() - 1; y >= 0; y--){
			for(int x = 0; x < bi.getWidth(); x++){
				int rgb = bi.getRGB(x, y);
				if(rgb != 0){
					lastRow = y;
					lastRowFound = true;
					break;
				}
			}
			if(lastRowFound)
				break;
		}

		int firstColumn = 0;
		boolean firstColumnFound = false;
		
		for(int x = 0; x < bi.getWidth(); x++){
			for(int y = 0; y < bi.getHeight(); y++){
				int rgb = bi.getRGB(x, y);
				if(rgb != 0){
					firstColumn = x;
					firstColumnFound = true;
					break;
				}
			}
			if(firstColumnFound)
				break;
		}

		int lastColumn = 0;
		boolean lastColumnFound = false;
		lastColumn = bi.getWidth() - 1;
		for(int x = bi.getWidth() - 1; x >= 0; x--){
			for(int y = 0; y < bi.getHeight(); y++){
				int rgb = bi.getRGB(x, y);
				if(rgb != 0){
					lastColumn = x;
					lastColumnFound = true;
					break;
				}
			}
			if(lastColumnFound)
				break;
		}

		// The subimage shares its pixel data with bi.
		BufferedImage cropped = bi.getSubimage(firstColumn, firstRow, lastColumn - firstColumn + 1, lastRow - firstRow + 1);
		
		return cropped;
	}
	
	/**
	 * Removes the first button whose action is a ResetAction and appends it again at the end.
	 */
	private void moveResetButtonToEnd(){
		
		Component resetButton = null;
		
		for(int i = 0; i < getComponentCount(); i++){
			Component comp = getComponent(i);
			if(comp instanceof JButton){
				if(((JButton) comp).getAction() instanceof ResetAction){
					resetButton = comp;
					remove(comp);
					break;
				}
			}
		}
		
		if(resetButton != null)
			add(resetButton);
	}
	
	/**
	 * setText is overridden to store the text instead of passing it to JButton, and paintComponent
	 * draws it over the icon.
	 */
	private class OverlayedButton extends JButton{
		
		private String text;
		
		public void setText(String text){
			this.text = text;
		}
		
		protected void paintComponent(Graphics g){
			super.paintComponent(g);
			if(text != null){
				boolean leftAligned = false;
				
				int size;
				// Text shorter than 4 characters is drawn at 22 points, right-aligned: "10" on a
				// 110-pixel button starts at x = 110 − (22 × 2 + 1) = 65. Longer text is drawn at
				// 12 points from x = 5.
				if(text.length() < 4){
					size = 22;
				}
				else{
					size = 12;
					leftAligned = true;
				}
				
				int distanceFromRight = size * text.length() + 1;
				int distanceFromBottom = 6;
				int maxY = this.getHeight();
				int maxX = this.getWidth();
				int x = leftAligned ? 5 : maxX - distanceFromRight;
				int y = maxY - distanceFromBottom;
				// Draws on a copy so the font and antialiasing hint do not carry over to the
				// caller's Graphics.
				Graphics2D g2 = (Graphics2D)g.create();
				g2.setColor(Color.black);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g2.setFont(new Font("SansSerif", Font.BOLD, size));
				g2.drawString(text, x, y);
				g2.dispose();
			}
		}
	}

}
