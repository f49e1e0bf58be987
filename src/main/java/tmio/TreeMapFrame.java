/*
 * Builds the program's main window: a vertical split with the projects panel above the log panel,
 * and a menu bar holding File, Active projects, Analysis and Display options menus. The two panels
 * sit in static fields so that the static Log, getProjectsPanel and getLogPanel can be reached
 * from anywhere; Log drops messages until the log panel exists. Menu listeners look up the active
 * project through getProjectsPanel at the moment they fire, not when they are built. enableMenus
 * runs once at start-up and again on every project-tab change. It turns the Analysis and Display
 * options menus on only while a project is active, and turns the to-scale item on only when a tree
 * has timing.
 */
package tmio;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import displayoptions.PDO;

import statistics.PatristicDistancesTest;
import statistics.SignificanceTest;

import treemap.Global;
import treemap.Tanglegram;
import treemap.TreeMapException;

/**
 * Every construction runs initialize, which overwrites the static panels and menus, so the last
 * frame built is the one that static callers such as Log and getProjectsPanel reach.
 */
public class TreeMapFrame extends JFrame {
    private static final long serialVersionUID = -3345751750952758882L;

    // Main panes for holding lists of various kinds
    protected static JSplitPane mainPane = null;
    /**
     * Log checks this for null, so messages sent before initialize assigns the panel are silently
     * dropped.
     */
    private static LogPanel    logPanel             = null; // init in initialize()
    /**
     * Most listeners in this class dereference getProjectsPanel() without a null check. initialize
     * assigns this before any menu is built, and createDisplayOptionsMenu already reads the active
     * project through it while building.
     */
    private static ProjectsPanel projectsPanel      = null; // init in initialize()

    // Menu declarations
    protected static JMenu analysisMenu = null;  // initialized in initialize()
    /**
     * These menu fields are filled by initialize; enableMenus toggles analysisMenu and
     * displayOptionsMenu, so both must be set before it first runs.
     */
    protected static JMenu fileMenu = null;  
    protected static JMenu projectsMenu = null;
    protected static JMenu displayOptionsMenu = null;

    /**
     * The create methods read this font, so initialize assigns it before building any menu.
     */
    protected static Font dMenuFont = null; // initialized in initialize()

    // Display icons
    private static ImageIcon smallCurvesIcon = null; // init in createDisplayOptionsMenu()
    /**
     * Toolkit.getImage with a plain path resolves it against the process's working directory, so
     * these icons depend on where the program is started from.
     */
    private static ImageIcon smallAnglesIcon = null; // init in createDisplayOptionsMenu()
    private static ImageIcon smallElbowsIcon = null; // init in createDisplayOptionsMenu()
    private static ImageIcon toScaleIcon = null; // init in createDisplayOptionsMenu()

    /**
     * enableMenus reads drawToScale, so createDisplayOptionsMenu has to run before enableMenus is
     * first called.
     */
    private JMenuItem drawToScale = null; // init in createDisplayOptionsMenu()
    private JMenuItem drawCurvy = null; // init in createDisplayOptionsMenu()
    private JMenuItem drawAngled = null; // init in createDisplayOptionsMenu()
    private JMenuItem drawElbows = null; // init in createDisplayOptionsMenu()
    private JMenuItem displayLeafLabels = null; // init in createDisplayOptionsMenu()
    private JMenuItem displayInternalLabels = null; // init in createDisplayOptionsMenu()
    private JMenuItem displayMatchingSubtrees = null; // init in createDisplayOptionsMenu()
    private JMenuItem displayCladeCongruence = null; // init in createDisplayOptionsMenu()

    /**
     * Places the frame on the given screen configuration; initialize then builds the contents and
     * shows the window.
     */
    public TreeMapFrame(GraphicsConfiguration gc) {
        super(gc);
        initialize();
    }
    

    /**
     * Builds and shows the window on the default screen configuration.
     */
    public TreeMapFrame() {
        initialize();
    }

    
    /**
     * The menu's enabled state is managed by enableMenus, so every item here is reachable only
     * while a project is active.
     */
    public JMenu createAnalysisMenu() {
        JMenu menu = new JMenu("Analysis");

        menu.setMnemonic('A');
        menu.setFont(dMenuFont);
        menu.add(createMakeJungleItem());
        menu.add(createSetEventCostsItem());
        menu.add(createStatisticsMenu());
        menu.add(createHeuristicSearchItem());
        menu.addSeparator();
        menu.add(createExportJungleItem());
        menu.add(createExportReconstructionsItem());

        return menu;
    }

    /**
     * Alt+W closes the project in the selected tab; the listener reads the tabs and the active
     * project afresh on each use.
     */
    private JMenuItem createCloseItem() {
        JMenuItem item = new JMenuItem("Close"); 
        item.setMnemonic('W');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_MASK));

        class MenuItemListener implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                JTabbedPane theTabs = getProjectsPanel().projectPanes;
                GUIProject proj = getProjectsPanel().getActiveProject();
                if (proj == null) return; // no project is open
                
                // If the project has unsaved changes, the user must confirm. Confirming saves the
                // project before its tab is removed; declining, or a failed save, leaves everything
                // open.
                if (!proj.isPristine()) {
                    if (!GUI.dialogConfirm(theTabs,
                            "GUIProject "+proj.getLabel()+" has been changed: it will be saved before closing.")) {
                        return;
                    }
                    if (!proj.save()) return;
                }
                
                TreeMap.Log("Closing project "+proj.getLabel()+"\n");
                // The tab index is also used as the index into currentProjects. The tabs and that
                // list must stay in the same order, one entry per project, or the wrong project is
                // dropped from the list. The project leaves the list first, as addProject lists it
                // before its tab, so the tab change that follows sees the projects that remain.
                int idx = theTabs.getSelectedIndex();
                getProjectsPanel().currentProjects.remove(idx);
                theTabs.removeTabAt(idx);
            }  
        } 
        
        ActionListener listener = new MenuItemListener();
        item.addActionListener(listener);
        return item;        
    }

    public JMenu createEditMenu() {
        return null;
    }

    /**
     * Each call makes new icon and item objects and stores them in the fields, so enableMenus acts
     * on the items from the latest call. The style listeners look up the active project when they
     * fire and rely on this menu being enabled only while a project exists.
     */
    public JMenu createDisplayOptionsMenu() {
        JMenu menu = new JMenu("Display options");

        menu.setFont(dMenuFont);
        menu.setMnemonic('D');

        smallCurvesIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage("graphics/smallCurves.png"));
        smallAnglesIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage("graphics/smallAngles.png"));
        smallElbowsIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage("graphics/smallElbows.png"));
        toScaleIcon = new ImageIcon(Toolkit.getDefaultToolkit().getImage("graphics/smallToScale.png"));

        drawToScale = new JMenuItem("to scale", toScaleIcon);
        // The label passed to the constructor is replaced here, so the item reads "draw to scale".
        drawToScale.setText("draw to scale");
        drawToScale.setToolTipText("Draw the trees to scale if possible");
        drawToScale.setMnemonic('S');
        // All items in this menu use Alt+Shift plus a letter, which keeps them apart from the
        // Alt-only shortcuts in the File and Analysis menus.
        drawToScale.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
                InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));
        ActionListener drawScaleListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Unlike the other style listeners, this one sets the style on the tanglegram pane
                // as well as on the project tab.
                ProjectTab panel = getProjectsPanel().getActiveProject().getProjPane();

                panel.setTreeStyle(PDO.TREE_STYLE_TO_SCALE);
                panel.getTanglePane().setTreeStyle(PDO.TREE_STYLE_TO_SCALE);
                drawToScale.setSelected(true);
            }
        };
        drawToScale.addActionListener(drawScaleListener);

        // curved branches
        drawCurvy = new JMenuItem("curved", smallCurvesIcon);
        drawCurvy.setToolTipText("Draw the trees with curved lines");
        drawCurvy.setMnemonic('C');
        drawCurvy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));
        ActionListener drawCurvyListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ProjectTab panel = getProjectsPanel().getActiveProject().getProjPane();

                panel.setTreeStyle(PDO.TREE_STYLE_CURVES);
                drawCurvy.setSelected(true);
            }
        };
        drawCurvy.addActionListener(drawCurvyListener);

        // branches with elbows
        drawElbows = new JCheckBoxMenuItem("elbows", smallElbowsIcon);
        drawElbows.setToolTipText("Draw the trees with orthogonal lines");
        drawElbows.setMnemonic('E');
        drawElbows.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
                InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));
        ActionListener drawElbowsListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ProjectTab panel = getProjectsPanel().getActiveProject().getProjPane();

                panel.setTreeStyle(PDO.TREE_STYLE_ELBOWS);
            }
        };
        drawElbows.addActionListener(drawElbowsListener);

        // branch with angles
        drawAngled = new JCheckBoxMenuItem("angles", smallAnglesIcon);
        drawAngled.setToolTipText("Draw the trees with angled lines");
        drawAngled.setMnemonic('A');
        drawAngled.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));
        ActionListener drawAngledListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ProjectTab panel = getProjectsPanel().getActiveProject().getProjPane();

                panel.setTreeStyle(PDO.TREE_STYLE_ANGLES);
            }
        };
        drawAngled.addActionListener(drawAngledListener);

        // display leaf labels
        displayLeafLabels = new JMenuItem("display leaf labels");
        displayLeafLabels.setMnemonic('L');
        displayLeafLabels.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));

        // display internal labels
        displayInternalLabels = new JMenuItem("display internal labels", KeyEvent.VK_I);
        displayInternalLabels.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,
                InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));
        displayInternalLabels.setToolTipText("Turn on or off internal labels");
        // The starting state comes from the active project's display options, or is false when
        // none is active. This runs while initialize builds the menu bar, so the projects panel
        // must already be assigned.
        displayInternalLabels.setSelected(getActiveProject() == null 
        		? false : getActiveProject().getDisplayOpt().showInternalLabels());
        displayInternalLabels.setEnabled(true);

        // display clade congruence
        displayCladeCongruence = new JMenuItem("display clade congruence", KeyEvent.VK_N);
        displayCladeCongruence.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
                InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));

        // display matching subtrees
        displayMatchingSubtrees = new JMenuItem("display matching subtrees", KeyEvent.VK_M);
        displayMatchingSubtrees.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
                InputEvent.ALT_MASK + InputEvent.SHIFT_MASK));

        // add to DisplayOptions Menu
        menu.add(drawCurvy);
        menu.add(drawAngled);
        menu.add(drawElbows);
        menu.add(drawToScale);
        menu.addSeparator();
        menu.add(displayLeafLabels);
        menu.add(displayInternalLabels);
        menu.add(displayMatchingSubtrees);
        menu.add(displayCladeCongruence);

        // default settings
        menu.setEnabled(true); // enableMenus disables it while no project is open
        // This replaces the font set at the top of the method with a new font of the same family,
        // style and size.
        menu.setFont(new Font("Arial", Font.PLAIN, 12));
        menu.setToolTipText("Select display options here.");

        return menu;
    }

    private JMenuItem createExportReconstructionsItem() {
        JMenuItem item = new JMenuItem("Export maps");
        item.setMnemonic('M');

        class MenuItemListener implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                System.out.println("Export the maps");
            }  
        } 
        ActionListener listener = new MenuItemListener();
        item.addActionListener(listener);
        return item;        
    }

    private JMenuItem createExportJungleItem() {
        JMenuItem item = new JMenuItem("Export jungle");
        item.setMnemonic('X');

        class MenuItemListener implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                System.out.println("Export the jungle");
            }  
        } 
        ActionListener listener = new MenuItemListener();
        item.addActionListener(listener);
        return item;        
    }

    /**
     * Meta+Q saves the configuration and then ends the JVM with status 0; the save must come
     * first, as System.exit does not return.
     */
    public JMenuItem createFileExitItem() {
        JMenuItem item = new JMenuItem("Quit"); 
        item.setMnemonic('Q');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.META_MASK)); 

        class MenuItemListener implements ActionListener {

            public void actionPerformed(ActionEvent event) {
                TreeMap.saveConfig();
                System.exit(0);
            }  
        } 
        ActionListener listener = new MenuItemListener();

        item.addActionListener(listener);
        return item;        
    }

    /**
     * Items appear in this order, with Print and Quit each set off by a separator.
     */
    public JMenu createFileMenu() {
        JMenu menu = new JMenu("File");
        menu.setFont(dMenuFont);
        
        menu.setMnemonic('F');
        menu.add(createOpenProjectItem());
        menu.add(createOpenRecent());
        menu.add(createCloseItem());
        menu.add(createExportMenu());
        menu.addSeparator();
        menu.add(createPrint());
        menu.addSeparator();
        menu.add(createFileExitItem());

        return menu;
    }

    /**
     * Alt+H from the statistics submenu; the projects panel is disabled only while getSignificance
     * runs, and is enabled again as soon as that call returns.
     */
    private JMenuItem createGetSignificanceItem() {
        JMenuItem item = new JMenuItem("estimate significance");
        item.setToolTipText("<html>Estimate the significance<br>of congruence between <i>H</i> and <i>P</i><br>by randomizing <i>P</i></html>");
        item.setMnemonic('H');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_MASK)); 

        class MenuItemListener implements ActionListener {

            public void actionPerformed(ActionEvent event) {
                getProjectsPanel().setEnabled(false);
                getSignificance();
                getProjectsPanel().setEnabled(true);
            }  
        } 
        ActionListener listener = new MenuItemListener();
        item.addActionListener(listener);
        return item;        
    }

    private JMenuItem createHeuristicSearchItem() {
        JMenuItem item = new JMenuItem("Heuristic search");
        item.setMnemonic('H');

        class MenuItemListener implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                System.out.println("Do a heuristic seach on this tanglegram");
            }  
        } 
        ActionListener listener = new MenuItemListener();

        item.addActionListener(listener);
        return item;        
    }

    /**
     * Alt+J; with no active project only a log message is written, so makeJungle is never reached
     * without a project.
     */
    private JMenuItem createMakeJungleItem() {
        JMenuItem item = new JMenuItem("Solve the tanglegram");
        item.setMnemonic('J');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J, InputEvent.ALT_MASK));

        class MenuItemListener implements ActionListener {

            public void actionPerformed(ActionEvent event) {
                if (getActiveProject() == null) {
                    TreeMap.Log("You can't make a jungle without breaking a few eggs... "
                            + "I mean, without opening a tanglegram.\n");
                } else {
                    makeJungle();
                }
            }  
        } 
        ActionListener listener = new MenuItemListener();
        item.addActionListener(listener);
        return item;        
    }

    /*
     * Create an event listener and menuitem for the case where the tree file-loader menu item is selected.
     * The action is to open a selection window, delegate to process the selected filename, and update view
     */
    private JMenuItem createOpenProjectItem() {
        JMenuItem item = new JMenuItem("Open tanglegram");
        item.setMnemonic('O');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_MASK)); 

        //Listener to check if a menu item is selected and start the methods corresponding to this action
        class MenuItemListener implements ActionListener {
            /**
             * The FileDialog is owned by a new, hidden JFrame. AWT file dialogs are modal, so
             * setVisible blocks until the user picks a file or cancels, and getFile returns null
             * on cancel.
             */
            public void actionPerformed(ActionEvent event) {
                try {
                    FileDialog fd = new FileDialog(new JFrame(), 
                                    "Choose a tanglegram file", FileDialog.LOAD);
                    fd.setVisible(true);
                    if (Global._verbose) TreeMapFrame.Log("Opening tanglegram file ");
                    if (fd.getFile() != null) {
                        if (Global._verbose) TreeMapFrame.Log(fd.getDirectory() + fd.getFile() + "\n");
                        // Duplicates are detected by the directory plus file name string. Any
                        // answer other than Yes, including closing the dialog, leaves the file
                        // unloaded.
                        if (getProjectsPanel().containsProject(fd.getDirectory() + fd.getFile())) {
                            int n = JOptionPane.showConfirmDialog(
                                    null, "Are you sure you want to load it again?",
                                    "GUIProject already exists!",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.INFORMATION_MESSAGE);
                            if (n != JOptionPane.YES_OPTION ) {
                                return;
                            }
                        }

                        // Building the File from the directory and name avoids a separator problem
                        // should the directory lack a trailing one.
                        File f = new File(fd.getDirectory(), fd.getFile());
                        // The reference is dropped, so only the side effects of the GUIProject
                        // constructor count here.
                        new GUIProject(f);
                        if (Global._verbose) TreeMapFrame.Log("complete: file '" + fd.getFile() + "' loaded.\n");      
                    } else {
                        if (Global._verbose) TreeMapFrame.Log("...or not, as you choose.\n");
                    }

                } catch (IOException e) {
                    TreeMap.Log("Cannot load this tanglegram file: " + e.getMessage() + "\n");
                } catch (TreeMapException e) {
                    TreeMap.Log("\nAn exception was thrown when parsing your input file: "
                            + e.toString() + "\n");
                    TreeMap.Log("Cannot load this tanglegram file.\n");
                    TreeMap.Log("Recommendation: edit your file and try again (you may also need to restart TreeMap).\n");
                }
            }  
        } 
        ActionListener listener = new MenuItemListener();
        item.addActionListener(listener);
        return item;        
    }

    private JMenu createStatisticsMenu() {    
        // ItemListener: does nothing yet
        class CladeSpecificityItemListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
            }
        }

        JMenu submenu = new JMenu("Statistical tests");
        submenu.setMnemonic('S');

        // TEST 2: CORRELATION OF PATRISTIC DISTANCES
        JMenuItem itemPatristicCorrelation = new JMenuItem("Distance Correlations");
        itemPatristicCorrelation.setToolTipText("<html>Test the significance of the<br>correlation coefficient between pairs<br>pairs of associated leaves in <i>P</i> and <i>H</i></html>");

        // Each run records its start time, wraps a patristic-distance test of the active project's
        // tanglegram in a SignificanceTest, and logs the elapsed time once the background work
        // finishes.
        class PatristicDistancesItemListener implements ActionListener {
            @Override
            public void actionPerformed(ActionEvent action) {
                // start the clock!
                Date startTime = new Date();
                TreeMap.Log("Started: " + startTime.toString() + "\n");

                GUIProject proj = getActiveProject();
                Tanglegram tgl = proj.getTanglegram();
                PatristicDistancesTest pat = new PatristicDistancesTest(tgl);
                SignificanceTest test = new SignificanceTest(proj, pat) {
                    // The test runs in the background; done() is called on the event thread once
                    // it has finished, so get() there returns its outcome without holding the
                    // window. InterruptedException and ExecutionException from get() are logged
                    // with a stack trace instead of being propagated.
                    @Override
                    protected void done() {
                        try {
                            get();
                            Date stoptime = new Date();
                            // Dividing the millisecond difference by a double literal keeps the
                            // fraction: with a start at 10:00:00.000 and a stop at 10:00:02.500,
                            // 2500 / 1000. gives 2.5 seconds.
                            double s = (stoptime.getTime()-startTime.getTime()) / 1000.;   // in seconds
                            TreeMap.Log("Completed: " + stoptime + " (" + s + "s)\n");
                            
                        } catch (InterruptedException e) {
                            TreeMap.Log("Warning! the test was interrupted.\n");
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            TreeMap.Log("Something went wrong with the execution here.\n");
                            e.printStackTrace();
                        }
                        // The base class's done runs after the completion or error has been
                        // logged.
                        super.done();
                    }
                };
                // This is set before execute, so the background run sees the subtree setting from
                // its start.
                test.setTestingSubtrees(true);
                test.execute();
            }
        }
        ActionListener listener = new PatristicDistancesItemListener();
        itemPatristicCorrelation.addActionListener(listener);
        submenu.add(itemPatristicCorrelation);

        // TEST 3: ESTIMATE THE SIGNIFICANCE OF H
        submenu.add(createGetSignificanceItem());

        return submenu;
    }

    /**
     * One item is added per recent path, once, when the menu is built; a null list leaves the
     * submenu empty, and later changes to Global.recentProjects do not appear here.
     */
    private JMenu createOpenRecent() {
        JMenu submenu = new JMenu("Recent projects"); 
        submenu.setMnemonic('R');

        if (Global.recentProjects != null) {
            for (String s : Global.recentProjects) {
                submenu.add(s);
            }
        }

        class MenuItemListener implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                System.out.println("Open recent items");
            }  
        } 
        ActionListener listener = new MenuItemListener();

        submenu.addActionListener(listener);
        return submenu;
    }

    // Menu item for exporting the current map as a pdf
    protected class ExportMapJMenuItem extends JMenuItem {
        private static final long serialVersionUID = 1L;
        Action exportMapAsPdf = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            // Export the project's current map as a pdf
            public void createPdf(GUIProject p) {
                System.out.println("Export the map as a pdf document");
            }
            public void actionPerformed(ActionEvent event) {
                createPdf(getProjectsPanel().getActiveProject());
            }
        };
        public ExportMapJMenuItem() {
            super("map", KeyEvent.VK_M);
            setAction(exportMapAsPdf);
        }
    }     
    
    /**
     * Three PDF export actions, for the current map, the tanglegram and all maps. Each does
     * nothing when no project is active, and otherwise checks that there is something to export
     * before asking the project to write the PDF.
     */
    private JMenu createExportMenu() {
        JMenu submenu = new JMenu("Export..."); 
        submenu.setMnemonic('E');

        // Export the project's current map as a pdf
        Action exportMapAsPdf = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void createPdf(GUIProject p) {
                if (p.hasAnalysis()) {
                    // The output name is the label, "map" and the map number; a project labelled
                    // "birds" showing map 3 gives "birdsmap3". getActiveProject and p are the same
                    // project here, as both come from the projects panel.
                    getActiveProject().createPdf(Global.EXPORT_MAP,
                            p.getLabel()+ "map" +
                            p.getMapPane().getMap().getMapNumber());
                }
                else {
                    System.out.println("No map to export!");
                }
            }
            public void actionPerformed(ActionEvent event) {
                if (getActiveProject() != null) createPdf(getProjectsPanel().getActiveProject());
            }
        };

        // Export all maps as pdf's
        Action exportAllMapsAsPdf = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void createPdf(GUIProject p) {
                if(p.hasAnalysis()) {
                    // All maps share the label plus "map" as their base name; "birds" gives
                    // "birdsmap".
                    getActiveProject().createPdf(Global.EXPORT_ALL_MAPS, 
                            p.getLabel()+ "map");
                }
                else {
                    System.out.println("No maps to export!");
                }
            }
            public void actionPerformed(ActionEvent event) {
                if (getActiveProject() != null) createPdf(getProjectsPanel().getActiveProject());
            }
        };

        // Export the project's current tanglegram as a pdf
        Action exportTanglegramAsPdf = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            public void createPdf(GUIProject p) {
                if (p.getTanglegram() == null) {
                    TreeMap.Log("No tanglegram to export!");
                } else {
                    // The tanglegram is exported under the project label alone.
                    getActiveProject().createPdf(Global.EXPORT_TANGLEGRAM, p.getLabel());
                    System.out.println("Export the tanglegram as a pdf document");
                }
            }  
            public void actionPerformed(ActionEvent event) {
                if (getActiveProject() != null) createPdf(getProjectsPanel().getActiveProject());
            }
        };

        JMenuItem exportMap = new JMenuItem();
        // setAction copies the action's name into the item's text, and these actions have none, so
        // the text is set afterwards or it would be lost.
        exportMap.setAction(exportMapAsPdf);
        exportMap.setText("map");
        exportMap.setMnemonic('M');
        // The three export items share the X key and differ only by modifiers: Ctrl for the map,
        // Ctrl+Shift for the tanglegram, Ctrl+Alt+Shift for all maps.
        exportMap.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));

        JMenuItem exportTangle = new JMenuItem();
        exportTangle.setAction(exportTanglegramAsPdf);
        exportTangle.setText("tanglegram");
        exportTangle.setMnemonic('T');
        exportTangle.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK));

        JMenuItem exportAllMaps = new JMenuItem();
        exportAllMaps.setAction(exportAllMapsAsPdf);
        exportAllMaps.setText("all maps");
        exportAllMaps.setMnemonic('M');
        exportAllMaps.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK+InputEvent.CTRL_MASK+InputEvent.SHIFT_MASK));

        submenu.add(exportMap);
        submenu.add(exportTangle);
        submenu.add(exportAllMaps);

        return submenu;
    }

    private JMenuItem createPrint() {
        JMenuItem item = new JMenuItem("Print..."); 
        item.setMnemonic('P');

        class MenuItemListener implements ActionListener {

            public void actionPerformed(ActionEvent event) {

                System.out.println("Print the analysis");
            }  
        } 
        ActionListener listener = new MenuItemListener();

        item.addActionListener(listener);
        return item;        
    }

    /**
     * The menu starts with only a separator.
     */
    public JMenu createProjectsMenu() {
        JMenu menu = new JMenu("Active projects"); 
        menu.setMnemonic('P');
        menu.setFont(dMenuFont);

        menu.addSeparator();

        return menu;
    }

    private JMenuItem createSaveProjectItem() {
        JMenuItem item = new JMenuItem("Save project"); 
        item.setMnemonic('S');
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_MASK)); 

        //Listener to check if a menu item is selected and start the methods corresponding to this action
        class MenuItemListener implements ActionListener {
            public void actionPerformed(ActionEvent event) {
                try {
                    FileDialog fd = new FileDialog(new JFrame(), 
                            "Save the current project", FileDialog.SAVE);
                    fd.setVisible(true);
                    if (Global._verbose) TreeMapFrame.Log("Saving project ");
                    if (fd.getFile() != null) {
                        if (Global._verbose) TreeMapFrame.Log(fd.getDirectory() + fd.getFile() + "\n");
                        if (getProjectsPanel().containsProject(fd.getDirectory() + fd.getFile())) {
                            int n = JOptionPane.showConfirmDialog(
                                    null, "Are you sure you want to load it again?",
                                    "GUIProject already exists!",
                                    JOptionPane.YES_NO_OPTION,
                                    JOptionPane.INFORMATION_MESSAGE);
                            if (n != JOptionPane.YES_OPTION ) {
                                return;
                            }
                        }

                        File f = new File(fd.getDirectory(), fd.getFile());
                        new GUIProject(f);
                        if (Global._verbose) TreeMapFrame.Log("complete: file '" + fd.getFile() + "' loaded.\n");      
                    } else {
                        if (Global._verbose) TreeMapFrame.Log("...or not, as you choose.\n");
                    }

                } catch (IOException e) {
                    TreeMap.Log("Cannot load this tanglegram file: " + e.getMessage() + "\n");
                } catch (TreeMapException e) {
                    TreeMap.Log("\nAn exception was thrown when parsing your input file: "
                            + e.toString() + "\n");
                    TreeMap.Log("Cannot load this tanglegram file.\n");
                    TreeMap.Log("Recommendation: edit your file and try again (you may also need to restart TreeMap).\n");
                }
            }  
        } 
        ActionListener listener = new MenuItemListener();
        item.addActionListener(listener);
        return item;        
    }

    private JMenuItem createSetEventCostsItem() {
        JMenuItem item = new JMenuItem("Event costs");

        item.setMnemonic('E');

        class MenuItemListener implements ActionListener {

            public void actionPerformed(ActionEvent event) {
                System.out.println("Mess with the event costs");
            }  
        } 
        ActionListener listener = new MenuItemListener();

        item.addActionListener(listener);
        return item;        
    }

    /*
     * Disables the analysis and display menus when no 
     * project is selected
     */
    public void enableMenus() {
        // Called at the end of initialize and after each project-tab change, so both menus track
        // whether any project is selected.
        GUIProject proj = getActiveProject();
        analysisMenu.setEnabled(proj != null);
        displayOptionsMenu.setEnabled(proj != null);

        if (proj == null) return;  // nothing left to do if there isn't a tanglegram loaded
        
        // Past the null check a project exists, and its tanglegram's two trees are read directly.
        Tanglegram tgl = proj.getTanglegram();
        
        // scale option only if either tree has timing
        drawToScale.setEnabled(tgl.getH().hasTiming() || tgl.getP().hasTiming());

    }

    /**
     * Returns null when no project is active; callers check this before using it.
     */
    public GUIProject getActiveProject()   { 
        return getProjectsPanel().getActiveProject(); 
    }

       
    /**
     * Opens a {@link SolveTanglegramFrame} that tests the significance
     * of the active project using the random process.
     */
    public void getSignificance( ) {
        if (getProjectsPanel().getActiveProject() == null) {
            TreeMapFrame.Log("Cannot get significance as no project is loaded yet\n");
            return;
        }

        SolveTanglegramFrame jcf = new SolveTanglegramFrame(getActiveProject(), true); // use the random process
        jcf.setVisible(true);
    }

    /**
     * Order matters here: the font and both panels are set before the menus are built, since the
     * menu builders read the font and the active project; enableMenus needs the finished menus;
     * and pack and setVisible come last.
     */
    public void initialize() {

        // Initialize multi-monitor state variables
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
        GraphicsDevice[] allScreens = env.getScreenDevices();

        // GUI.numScreens takes the count of screen devices; the debugging layout below reads it.
        GUI.numScreens = allScreens.length;

        dMenuFont = new Font("Arial", Font.PLAIN, 12);

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout());
        setTitle("TreeMap 3");

        // When debugging, fill in default window bounds; on a single screen,
        // place the window along the right edge of the screen
        if (Global._debugging) {
            // First, use minimum of height,width for square window
            int dim = Math.min(GUI.screenDim.height, GUI.screenDim.width);
            // For example, on a single 1920x1080 screen dim becomes min(1080, 1920) = 1080, halved
            // to 540.
            if (Global._debugging && GUI.numScreens <= 1)
                dim = dim/2; // halve the default on 1 monitor for debugging

            // Register those defaults
            if (GUI.mainWindowX<0) GUI.mainWindowX = 0;
            if (GUI.mainWindowY<0) GUI.mainWindowY = 0;

            if (GUI.mainWindowWidth<0)  GUI.mainWindowWidth  = dim;
            if (GUI.mainWindowHeight<0) GUI.mainWindowHeight = dim;

            // Selectively over-ride on-the-fly if single monitor for debugging
            if (Global._debugging && GUI.numScreens <= 1) {
                // Continuing the 1920x1080 example, the window goes to x = 1920 - 540 = 1380, y =
                // 0, at 540 wide and 1080 high, against the right edge of the screen.
                GUI.mainWindowX = GUI.screenDim.width - dim;
                GUI.mainWindowY = 0;

                GUI.mainWindowHeight = GUI.screenDim.height;
                GUI.mainWindowWidth  = dim;
            }
        }

        this.setBounds(GUI.mainWindowX, GUI.mainWindowY, GUI.mainWindowWidth, GUI.mainWindowHeight);        
        // pack sizes the frame to its preferred size, so setting it to the stored size keeps that
        // size after pack; the location from setBounds is kept.
        this.setPreferredSize(new Dimension(GUI.mainWindowWidth, GUI.mainWindowHeight));
        setProjectsPanel(new ProjectsPanel());
        
        setLogPanel(new LogPanel());

        // vertical split: projects on top, log below
        mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        mainPane.setDividerSize(GUI.splitDividerSize);
        // The divider starts at half the window height, for example 540 for a 1080-high window; a
        // resize weight of .5 shares any later size change equally between the two panes.
        int loc = GUI.mainWindowHeight/2;
        mainPane.setDividerLocation(loc);
        mainPane.setOneTouchExpandable(true);
        mainPane.setResizeWeight(.5);
        mainPane.setBorder(null);

        // In a vertical split the left component is shown on top and the right one below.
        mainPane.setLeftComponent(getProjectsPanel());
        mainPane.setRightComponent(getLogPanel());
        
        add(mainPane);

        JMenuBar mbar = new JMenuBar();
        setJMenuBar(mbar);
        
        fileMenu = createFileMenu();
        mbar.add(fileMenu);
        projectsMenu = createProjectsMenu();
        mbar.add(projectsMenu);
        analysisMenu = createAnalysisMenu();
        mbar.add(analysisMenu);
        displayOptionsMenu = createDisplayOptionsMenu();
        mbar.add(displayOptionsMenu);
        // The analysis and display menus follow the selected project tab.
        getProjectsPanel().projectPanes.addChangeListener(e -> enableMenus());
        // Run once here so the menus match the starting state before the window appears.
        enableMenus();

        // Show it!
        this.pack();
        this.setVisible(true);
    }

    /**
     * Static so that any class can write to the window's log; messages are dropped while no log
     * panel is set.
     */
    public static void Log(String str) {
    	// Only log if window is open!
    	if (getLogPanel() != null)
    		getLogPanel().log(str);
    }

    /* open a window to solve the tanglegram */
    public void makeJungle() {
        // The Solve item's listener checks for an active project before calling this.
        SolveTanglegramFrame jcf = new SolveTanglegramFrame(getActiveProject(), false); // false -> don't use the random process
        jcf.setVisible(true);
    }

    public static void setProjectsPanel(ProjectsPanel p) {
        // Static and replaced by each frame's initialize; every getProjectsPanel call reads the
        // latest value.
        projectsPanel = p;
    }

    public static ProjectsPanel getProjectsPanel() {
        return projectsPanel;
    }

    public static void setLogPanel(LogPanel p) {
        // Static and replaced by each frame's initialize; Log writes to whichever panel was set
        // last.
        logPanel = p;
    }

    public static LogPanel getLogPanel() {
        return logPanel;
    }
}
