/*
 * Launches Swing windows that run small organism simulations on World, Environment and
 * EnvironmentView, picking one setup by an integer code; main always picks the sunlight-gradient
 * setup. Each setup builds an environment, fills it with organisms or per-cell properties, and
 * hands it to showView or showControllingView, which wraps it in a scrolling frame with Run/Pause,
 * Reset and add-organism buttons. Simulation loops run on background threads that step the
 * environment, repaint, clone organisms at random and scale their health by cell sunlight or
 * water, sleeping 200 ms per tick. The threads pause by polling a shared wait flag set by the
 * buttons or pauseDemo. runDemo reuses one demo thread per instance and shares tick, day and
 * holder state through fields.
 */
package org.elvelia.biologica.test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.elvelia.biologica.engine.Organism;
import org.elvelia.biologica.engine.Species;
import org.elvelia.biologica.engine.World;
import org.elvelia.biologica.environment.Environment;
import org.elvelia.biologica.environment.EnvironmentUnit;
import org.elvelia.biologica.environment.Terrain;
import org.elvelia.biologica.ui.EnvironmentHolder;
import org.elvelia.biologica.ui.EnvironmentView;

public class PopulationsTest {

	static final int BASIC_ORGANISM_TEST = 0;
	static final int BASIC_ORGANISM_CONTROLLING_TEST = 1;
	static final int ORGANISM_CLONING_TEST = 2;
	static final int ORGANISM_AND_PROPERTIES_TEST = 3;

	public static void main(String[] args) {
		new PopulationsTest(ORGANISM_AND_PROPERTIES_TEST);
	}
	
	public PopulationsTest(int test) {
		// Any code other than the four constants matches no case, so the object is built and
		// nothing is shown.
		switch(test) {
		case BASIC_ORGANISM_TEST: setupBasicOrganismTest(); break;
		case BASIC_ORGANISM_CONTROLLING_TEST: setupBasicOrganismControllingTest(); break;
		case ORGANISM_CLONING_TEST: setupOrganismCloningTest(); break;
		case ORGANISM_AND_PROPERTIES_TEST: setupOrganismAndPropertiesTest(); break;
		}
	}
	
	private void setupBasicOrganismTest() {
		World world = new World();
		Environment env = new Environment(world, "Test", 7, 7);
		EnvironmentView envView = new EnvironmentView(env);
		
		for(int i=0; i<40; i++) {
			env.addNewOrganism();
		}
		showView(envView);
		// The view is shown first and then started through its own run method, since this setup
		// has no background thread and no buttons.
		envView.run();
	}

	private void setupBasicOrganismControllingTest() {
		World world = new World("org/elvelia/biologica/worlds/fishworld.xml");
		Environment env = new Environment(world, "Test", 10, 15);
		EnvironmentView envView = new EnvironmentView(env);
		// Passing null for both the listener and the thread makes the buttons call the view's own
		// run and pause and add organisms of each clicked species.
		showControllingView(world, env, envView, null, null);
	}

	private void setupOrganismCloningTest() {
		World world = new World("org/elvelia/biologica/worlds/peasimple.xml");
		final Environment env = new Environment(world, "Test", 20, 30);
		final EnvironmentView envView = new EnvironmentView(env);

		for(int i=0; i<3; i++) {
			Organism org = new Organism();
			org.setSpeed(0);
			org.setRepast(2);
			env.addOrganism(org);
		}
		
		showView(envView);

		Thread t = new Thread() {
			
			boolean wait = false;

			public void run() {
				while(true) {
					// The loop blocks on the thread's own monitor only while its private flag is
					// set, so it must be woken with notify on this thread.
					synchronized(this) {
						while(wait) {
							try { wait(); } catch (Exception e) { e.printStackTrace(); }
						}
					}

					env.step();
					envView.repaint();
					
					Random rand = new Random();
					
					// Each living organism gets a 5% chance per tick to add one clone, so the
					// population grows by about 5% of its size each tick.
					for(Object obj : env.getAllAgents()) {
						if(rand.nextFloat() < 0.05f) {
							Organism org = (Organism) obj;
							
							//only repro if they are alive.
							if(!org.isDeleted()) {
								// clone
								Organism org2 = new Organism(org, "clone", 2, false, false);
								Point newLoc = new Point();
								// The offset is nextFloat*20 - 15, which lies in [-15, 5), so
								// clones land mostly up and to the left; for example 0.5 gives -5,
								// and the int cast truncates toward zero.
								newLoc.x = (int) (org.getXloc() + rand.nextFloat() * 20 - 15);
								newLoc.y = (int) (org.getYloc() + rand.nextFloat() * 20 - 15);
								org2.setLocation(newLoc);
								env.addOrganism(org2);
								org2.setSpeed(0);
								org2.setRepast(2);
							}
						}
					}
					
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
		};
		
		t.start();
	}
	
	private void setupOrganismAndPropertiesTest() {
		World world = new World("org/elvelia/biologica/worlds/peasimple.xml");
		final Environment env = new Environment(world, "Test", 20, 20, null, null);

		// With north-south wrapping off, the top row (full sun) and the bottom row (dim) stay at
		// opposite edges.
		env.setWrapNorthSouth(false);
		final EnvironmentView envView = new EnvironmentView(env);
		
		for(int i=0; i<20; i++) {
			for(int j=0; j<20; j++) {
				EnvironmentUnit envUnit = new EnvironmentUnit(env, null, i, j);
				env.setEnvironmentUnit(envUnit, i, j);

				// Sunlight falls by row: j=0 gives 1.0 and j=19 gives 0.05.
				envUnit.setProperty("sunlight", new Float(1.0f-j/20f));
				Number percentSunlight = (Number) envUnit.getProperty("sunlight");
				// Sunlight maps to a yellow-to-black shade; j=10 gives 0.5, 255*0.5 = 127.5,
				// truncated to 127, so Color(127,127,0).
				int rg = (int) (255*percentSunlight.floatValue());
				Color color = new Color(rg, rg, 0);
				// Each cell gets its own Terrain so its color can differ from its neighbours'.
				Terrain terrain = new Terrain(world, "terrain", color);
				envUnit.setTerrain(terrain);
			}
		}

		// Every species button shares this listener, so the species is ignored; each click adds
		// ten default organisms with speed 0.
		ActionListener addListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for(int i=0; i<10; i++) {
					Organism org = new Organism();
					org.setSpeed(0);
					env.addOrganism(org);
					envView.repaint();
				}
			}
		};
		
		WaitableThread runThread = new WaitableThread() {

			public void run() {
				while(true) {
					// Pausing is a poll every 50 ms on the flag set by the Run/Pause and Reset
					// buttons, not a monitor wait.
					while(wait) {
						try { sleep(50); } catch (Exception e) { e.printStackTrace(); }
					}

					env.step();
					envView.repaint();

					cloneOrganisms();
					
					setHealth();
					
					try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
				}
			}
			
			private void cloneOrganisms() {
				Random rand = new Random();
				
				// Same 5% cloning rule and [-15, 5) offset as in the cloning test.
				for(Object obj : env.getAllAgents()) {
					if(rand.nextFloat() < 0.05f) {
						Organism org = (Organism) obj;
						
						//only repro if they are alive.
						if(!org.isDeleted()) {

							// clone
							Organism org2 = new Organism(org, "clone", 2, false, false);
							Point newLoc = new Point();
							newLoc.x = (int) (org.getXloc() + rand.nextFloat() * 20 - 15);
							newLoc.y = (int) (org.getYloc() + rand.nextFloat() * 20 - 15);
							org2.setLocation(newLoc);
							env.addOrganism(org2);
							org2.setSpeed(0);
							org2.setRepast(2);
						}
					}
				}
			}

			private void setHealth() {
				for(Object obj : env.getAllAgents()) {
					Organism org = (Organism) obj;

					//only update living organisms.
					if(!org.isDeleted()) {

						// The factor sun*0.1 + 0.9 lies in [0.9, 1.0], so health never rises; full
						// sun keeps it, while the bottom row (0.05) multiplies it by 0.905 each
						// tick.
						float percSun = ((Number) (env.getEnvironmentUnitFor(org)).getProperty("sunlight")).floatValue();
						org.setHealth(org.getHealth() * (percSun*.1+0.9));
					}
				}
			}
		};
		
		showControllingView(world, env, envView, addListener, runThread);
	}

	/**
	 * The public flag is the only pause control for these loops; true makes run spin in 50 ms
	 * sleeps until it is set false again.
	 */
	private abstract class WaitableThread extends Thread
	{
		public boolean wait;
	};

	private void showControllingView(World world, final Environment env, final EnvironmentView view, ActionListener addOrganismActionListener, final WaitableThread runThread) {
		JPanel holder = new JPanel(new BorderLayout());
		holder.add(view, BorderLayout.CENTER);

		final JButton startPause = new JButton("Run");
		startPause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The button label holds the run state: "Run" means paused or not yet started.
				if(startPause.getText().equals("Run")) {
					if(runThread != null) {
						// A Thread can be started only once, so later clicks clear the pause flag
						// instead of calling start again.
						if(runThread.isAlive()) {
							runThread.wait = false;
						}
						else runThread.start();
					} else {
						view.run();
					}
					startPause.setText("Pause");
				} else {
					if(runThread != null) {
						runThread.wait = true;
					} else {
						view.pause();
					}
					startPause.setText("Run");
				}
			}
		});

		JButton reset = new JButton("Reset");
		reset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Reset clears agents and refills every cell's food to its terrain's full value,
				// leaving other cell properties as they are.
				env.removeAllAgents();
				for(int i=0; i<env.getColumns(); i++) {
					for(int j=0; j<env.getRows(); j++) {
						EnvironmentUnit envUnit = env.getEnvironmentUnit(i, j);
						envUnit.setProperty(Terrain.PROP_FOOD, envUnit.getTerrain().getProperties().getProperty(Terrain.PROP_FOOD_FULL));
					}
				}
				if(runThread != null) {
					runThread.wait = true;
				}
				// The view is paused even when a run thread drives the loop, so both ways of
				// running stop together.
				view.pause();
				startPause.setText("Run");
				view.repaint();
			}
		});

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
		buttonsPanel.add(startPause);
		buttonsPanel.add(reset);
		buttonsPanel.add(Box.createVerticalStrut(20));
		
		// One "Add" button per species in the world; with no supplied listener each click adds ten
		// organisms of that species through addNewOrganism(-1, species).
		Enumeration allSpecies = world.getSpecies();
		while(allSpecies.hasMoreElements()) {
			final Species species = (Species) allSpecies.nextElement();
			JButton addOrganisms = new JButton("Add " + species.getName());
			if(addOrganismActionListener == null) {
				addOrganisms.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						for(int i=0; i<10; i++) {
							env.addNewOrganism(-1, species);
							view.repaint();
						}
					}
				});
			}
			else {
				addOrganisms.addActionListener(addOrganismActionListener);
			}
			buttonsPanel.add(addOrganisms);
		}
		holder.add(buttonsPanel, BorderLayout.EAST);
		
		showView(holder);
	}
	
	/**
	 * Created lazily by the first runDemo call and reused by all later calls; pauseDemo needs it
	 * to exist.
	 */
	WaitableThread demoThread;
	private void showView(JComponent view) {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The 2000x2000 preferred size inside a scroll pane lets a large view be panned within the
		// 800x500 frame.
		view.setPreferredSize(new Dimension(2000, 2000));
		JScrollPane scroll = new JScrollPane(view);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		frame.getContentPane().add(scroll);
		frame.pack();
		frame.setSize(new Dimension(800,500));
		frame.setVisible(true);
	}

	/**
	 * Demo codes compared against the demo argument of runDemo; each chooses a reproduction rule
	 * and a health rule.
	 */
	private static int SUN_DEMO = 0;
	private static int WATER_DEMO = 1;
	private static int WATER_AND_SUN_DEMO = 2;
	private static int MANUAL_WATER_DEMO = 3;
	private static int SUN_AND_MUTATIONS_DEMO = 4;
	private static int SINGLE_PLANT_WATERING = 5;
	private static int SINGLE_PLANT_WATERING_MULTI = 6;

	private String SUNLIGHT_NEEDED = "sunlight-needed";
	private String MUTATION_CHANCE = "mutation-chance";
	
	/**
	 * Water level a plant's cell is compared with in SINGLE_PLANT_WATERING; it starts at 0.
	 */
	private float lastWater = 0;
	
	private EnvironmentHolder holder;
	
	/**
	 * Counts demo ticks; in the multi-day watering demo every ten ticks make one day.
	 */
	private int ticks = 0;
	
	private int day = 1;
	
	private int currentDemo;
	
	/**
	 * Only the first call builds the thread, and it keeps the demo code from that call; later
	 * calls just update currentDemo and clear the pause flag, so the loop continues with the first
	 * demo's rules.
	 */
	public void runDemo(final Environment env, int demo) {
		currentDemo = demo;
		
		if(demoThread == null) {
			
			demoThread = new WaitableThread() {

				public void run() {
					while(true) {
						while(wait) {
							try { sleep(50); } catch (Exception e) { e.printStackTrace(); }
						}

						ticks ++;
						env.step();

						// The mutation demo reproduces with trait inheritance, the two
						// single-plant demos never reproduce, and all other demos clone.
						if(demo == SUN_AND_MUTATIONS_DEMO) {
							reproduceAndMutateOrganisms();
						} else {
							if(demo != SINGLE_PLANT_WATERING && demo != SINGLE_PLANT_WATERING_MULTI) {
								cloneOrganisms();
							}
						}
						
						setHealth();

						if(demo == MANUAL_WATER_DEMO) {
							evaporateWater();
						}
						
						if(demo == SINGLE_PLANT_WATERING_MULTI) {
							
							// Within each ten-tick cycle, water is poured at tick 2 and the day
							// advances at tick 8, so each day brings one watering.
							if(ticks % 10 == 8) {
								increaseDayCounter();
							}
							if(ticks % 10 == 2) {
								waterPlants();
							}
						}
						
						try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
					}
				}
				
				private void cloneOrganisms() {
					Random rand = new Random();
					
					for(Object obj : env.getAllAgents()) {
						Organism org = (Organism) obj;
						
						// Only organisms older than their mating age reproduce, each with a 10%
						// chance per tick.
						if(org.getAge() > org.getAgeOfMate() && rand.nextFloat() < 0.1f) {
							
							//only repro if they are alive.
							if(!org.isDeleted()) {
								// clone
								Organism org2 = new Organism(org, "clone", 2, false, false);
								Point newLoc = new Point();
								// Here the offset is nextFloat*20 - 10, in [-10, 10), so clones
								// spread evenly around the parent.
								newLoc.x = (int) (org.getXloc() + rand.nextFloat() * 20 - 10);
								newLoc.y = (int) (org.getYloc() + rand.nextFloat() * 20 - 10);
								org2.setLocation(newLoc);
								org2.setDirection(1.0);
								env.addOrganism(org2);
								org2.setSpeed(0);
								org2.setRepast(2);
							}
						}
					}
				}

				private void reproduceAndMutateOrganisms() {
					Random rand = new Random();
					
					for(Object obj : env.getAllAgents()) {
						Organism org = (Organism) obj;
						
						if(org.getAge() > org.getAgeOfMate() && rand.nextFloat() < 0.1f) {
							
							//only repro if they are alive.
							if(!org.isDeleted()) {
								// clone
								Organism org2 = new Organism(org, "clone", 2, false, false);
								Point newLoc = new Point();
								newLoc.x = (int) (org.getXloc() + rand.nextFloat() * 20 - 10);
								newLoc.y = (int) (org.getYloc() + rand.nextFloat() * 20 - 10);
                                
								// Mutation is here. The rate of mutation comes from the MUTATION_CHANCE property
                                if(rand.nextFloat() < ((Number) org.getProperty(MUTATION_CHANCE)).floatValue()) {
                                    if(((Integer) org.getProperty(SUNLIGHT_NEEDED)).intValue() == 100) {
                                        org2.setProperty(SUNLIGHT_NEEDED, new Integer(0));
                                    } else {
                                        org2.setProperty(SUNLIGHT_NEEDED, new Integer(100));
                                    }
                                } else {
                                    // Trait is inherited
                                    org2.setProperty(SUNLIGHT_NEEDED, org.getProperty(SUNLIGHT_NEEDED));
                                }
                                // The mutation rate is inherited
                                org2.setProperty(MUTATION_CHANCE, org.getProperty(MUTATION_CHANCE));
                                // Fern image depends on its sunlight needs
                                if(((Integer) org2.getProperty(SUNLIGHT_NEEDED)).intValue() == 100) {
                                    // Sun-needing clones look thin and the others look bushy, so
                                    // the mix of traits shows on screen.
                                    org2.setOrganismImageForEnvironment("Fern_thin.gif");
                                } else {
                                    org2.setOrganismImageForEnvironment("Fern_bushy.gif");
                                }
								org2.setLocation(newLoc);
								org2.setDirection(1.0);
								env.addOrganism(org2);
								org2.setSpeed(0);
								org2.setRepast(2);
							}
						}
					}					
				}

				private void setHealth() {
					for(Object obj : env.getAllAgents()) {
						Organism org = (Organism) obj;

						// The location is checked on every agent before any cell lookup, including
						// deleted agents.
						env.ensureValidLocation(org);
						
						//only update living organisms.
						if(!org.isDeleted()) {

							if(demo == SUN_DEMO) {
								float percSun = ((Number) (env.getEnvironmentUnitFor(org)).getProperty("sunlight")).floatValue();
								org.setHealth(org.getHealth() * (percSun*.1+0.9));
							} else if(demo == WATER_DEMO || demo == MANUAL_WATER_DEMO) {
								float percWater = ((Number) (env.getEnvironmentUnitFor(org)).getProperty("water")).floatValue();
								float comfortCentre = 0.6f;
								// Distance from the 0.6 comfort point is scaled by 1/0.6; water
								// 0.3 gives 0.5, inverse 0.5, factor 0.95; water 0.6 gives 1.0 and
								// water 0 gives 0.9.
								float distanceFromOptimal = Math.abs(comfortCentre - percWater)*(1/comfortCentre);
								
								float inverse = (1-distanceFromOptimal);
								org.setHealth(org.getHealth() * (inverse*.1+0.9));
							} else if(demo == WATER_AND_SUN_DEMO) {
								float percWater = ((Number) (env.getEnvironmentUnitFor(org)).getProperty("water")).floatValue();
								float comfortCentre = 0.6f;
								float distanceFromOptimal = Math.abs(comfortCentre - percWater)*(1/comfortCentre);
								
								float inverse = (1-distanceFromOptimal);

								float percSun = ((Number) (env.getEnvironmentUnitFor(org)).getProperty("sunlight")).floatValue();
								// Both factors are halved in strength to [0.95, 1.0], so a cell
								// must be poor in both to drain health as fast as in the
								// single-factor demos.
								org.setHealth(org.getHealth() * (inverse*.05+0.95) * (percSun*.05+0.95));
							} else if(demo == SUN_AND_MUTATIONS_DEMO) {
                                float percSun = ((Number) (env.getEnvironmentUnitFor(org)).getProperty("sunlight")).floatValue();
                                // Sun-needing plants lose least in bright cells and the others in
                                // dark ones; at sunlight 0.25 the factors are 0.94 and 0.98.
                                if(((Integer) org.getProperty(SUNLIGHT_NEEDED)).intValue() == 100) {
                                    org.setHealth(org.getHealth() * (percSun*.08+0.92));
                                } else {
                                    org.setHealth(org.getHealth() * ((1-percSun)*.08+0.92));
                                }
                            } else if(demo == SINGLE_PLANT_WATERING || demo == SINGLE_PLANT_WATERING_MULTI) {
                                float water = ((Number) (env.getEnvironmentUnitFor(org)).getProperty("water")).floatValue();
                                
                                // The single-watering demo leaves plants untouched while their
                                // cell's water equals lastWater; the multi-day demo updates every
                                // tick.
                                if(demo != SINGLE_PLANT_WATERING_MULTI && water == lastWater) continue;
                                
                                // It's grown! Make it fat and happy!!!
                                org.setHealth(10);
                                float hydration = ((Number) org.getProperty("hydration")).floatValue();
                                if(hydration == 0) {
                                	org.setOrganismImageForEnvironment("plant-dry.png");
                                } else if(hydration == 1) {
                                	org.setOrganismImageForEnvironment("plant-healthy.png");
                                } else {
                                	org.setOrganismImageForEnvironment("plant-overwater.png");
                                }
                            }
						}
					}
				}
				
				private void evaporateWater() {
					// Slowly evaporate the water.
					EnvironmentUnit envUnitSample = env.getEnvironmentUnit(0, 0);
					
					// The sample from cell (0,0) stands for the whole grid; each tick keeps 90% of
					// it, so after ten ticks about 0.35 of the water remains.
					float water = ((Number) envUnitSample.getProperty("water")).floatValue();					
					float newWater = (0.9f * water);

					// The loop bounds are fixed at 20, matching a 20x20 environment rather than
					// reading its size.
					for(int i=0; i<20; i++) {
						for(int j=0; j<20; j++) {
							EnvironmentUnit envUnit = env.getEnvironmentUnit(i, j);

							envUnit.setProperty("water", new Float(newWater));

							// The color is (1-w, 0.7(1-w), 0.4(1-w)) clamped at zero, so drier
							// ground is a lighter brown; w=0.5 gives (0.5, 0.35, 0.2).
							float r = (1 - newWater);
							if(r < 0) r = 0;
							float g = (0.7f - newWater * 0.7f);
							if(g < 0) g = 0;
							float b = (0.4f - newWater * 0.4f);
							if(b < 0) b = 0;
							
							Color color = new Color(r, g, b);
							envUnit.getTerrain().setColor(color);
						}
					}
				}
				
				private void waterPlants() {
					// The first agent is taken as the single plant, so at least one agent must
					// exist; its cell's water is reset to 0 before the pour button is clicked.
					Organism org = (Organism) env.getAllAgents().get(0);
					env.getEnvironmentUnitFor(org).setProperty("water", new Float(0f));
					if(holder != null) {
						holder.getToolbar().clickPourButton();
					}
				}
				
				private void increaseDayCounter() {
					day ++;
					
					// Without a holder the day still advances, but there is no label and no day-15
					// check.
					if(holder != null) {
						holder.getToolbar().setLabel("Day " + day);
						
						if(day == 15) {
							// measure the plant
							pauseDemo();
							
							Organism org = (Organism) env.getAllAgents().get(0);
							float hydration = ((Number) org.getProperty("hydration")).floatValue();
							
							if(hydration == 0.0f) {
								JOptionPane.showConfirmDialog(null,
										"Uh oh! It looks like your plant is too dry to make a flower.\nTry again and see if you can figure out " +
										"how much water the plant needs.", "Oops", JOptionPane.YES_NO_OPTION);
								// Setting day to 0 and calling runDemo clears the pause flag, so
								// the run continues and the next day shown is Day 1.
								day = 0;
								runDemo(env, demo);
							}
							else if(hydration == 1.0f) {
								// On success nothing resumes the thread, so the demo stays paused.
								JOptionPane.showConfirmDialog(null, "You did it! Your plant is healthy and has a flower");
							}
							else {
								JOptionPane.showConfirmDialog(null,
										"Uh oh! It looks like your plant has been overwatered.\nTry again and see if you can figure out " +
										"how much water the plant needs.", "Oops", JOptionPane.YES_NO_OPTION);
								day = 0;
								runDemo(env, demo);
							}
						}
					}
				}
			};
			demoThread.start();
		} else {
			demoThread.wait = false;
		}
	}
	
	public void pauseDemo() {
		// Requires an earlier runDemo call, since demoThread is null until then.
		demoThread.wait = true;
	}

	/**
	 * The holder is optional; it provides the toolbar used for the day label and the pour button.
	 */
	public void setEnvironmentHolder(EnvironmentHolder holder) {
		this.holder  = holder;
	}

}
