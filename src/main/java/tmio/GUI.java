package tmio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import treemap.Vertex;

import utilities.UI;

/**
 * GUI contains Graphical User Interface parameters, routines, and commands for
 * the graphical interface to TreeMap. 
 * 
 * In particular, it can generate confirmation dialog boxes, holds the window
 * layout and the colours and strokes used for drawing.
 * 
 * Output and messaging is usually done via the <code>Log</code> method.
 */
public class GUI extends UI
{

    /**
     * Width in pixels of the divider between split panes.
     */
    protected final static int splitDividerSize=6;

    protected static JFrame logFrame;
    protected static int logWidth, logHeight;
    protected static Rectangle recLog=new Rectangle();
    protected static Rectangle recMain=new Rectangle();
    protected static Rectangle recAnalysis=new Rectangle();
    protected static Rectangle recTanglegram=new Rectangle();
    /**
     * Vertical offset for the menu bar; added to the main and analysis rectangles' y positions.
     */
    protected static int menuBarHeight=14;
    protected static  int windowPadding=4;

    protected static int strokeWidth=2;
    protected static Dimension screenDim;
    protected static Stroke associationsStroke,phylogenyStroke,parasiteStroke;
    private static int dotSize=5;

    private static Color parasiteColour=new Color(225,175,0);
    private static Color extremeLeftParaColour=new Color(255,0,0);
    private static Color extremeRightParaColour=new Color(0,255,0);
    private static Color hostColour=new Color(0,175,225);
    protected static Color leaderColour=new Color(225,225,225);
    protected static Color associationsColour=Color.LIGHT_GRAY;
    protected static Color vertexLabelColour=Color.black;
    protected static Color missingAssociationColour=Color.red;

    /** The x location of the top left of the main window*/
    public static int getMainWindowX(){return mainWindowX;}
    /** The width of the main window */
    public static int getMainWindowWidth(){return mainWindowWidth;}
    /** The y location of the top left of the main window*/
    public static int getMainWindowY(){return mainWindowY;}
    /** The height of the main window */
    public static int getMainWindowHeight(){return mainWindowHeight;}

    /**
     * -1 marks the main window bounds as unset until setMainPageCoordinates is called.
     */
    protected static int mainWindowX=-1;
    protected static int mainWindowY=-1;
    protected static int mainWindowWidth=-1;
    protected static int mainWindowHeight=-1;
    protected static int numScreens;

    /**
     * Runs once, at class load. The screen size is read here, so loading this class needs a
     * display; without one, the toolkit throws HeadlessException.
     */
    static
    {
        screenDim=Toolkit.getDefaultToolkit().getScreenSize();
        // All three strokes are built from strokeWidth at load time. BasicStroke is immutable, so
        // later changes to strokeWidth do not reach these strokes.
        associationsStroke=new BasicStroke(GUI.strokeWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
        phylogenyStroke=new BasicStroke(GUI.strokeWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
        parasiteStroke=new BasicStroke(GUI.strokeWidth,BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND);
    }


    /**
* Set up the UI defaults, the log file and the window layout.
*/
public GUI()
{
            // These defaults are shared by every Swing component created after this point.
            UIDefaults defaults=UIManager.getDefaults();

            //Set the background for tooltips.
            Color salmon_pink=new Color(255,225,225);
            defaults.put("ToolTip.background", salmon_pink);

            //Set the default text for progress monitors:
            defaults.put("ProgressMonitor.progressText", "TreeMap progress");

            // The log file is opened before any layout, so messages logged while the window is
            // built can reach it.
            initialiseLogfile();
            recMain.setBounds(windowPadding,windowPadding+menuBarHeight,screenDim.width-windowPadding,screenDim.height-windowPadding);
            // The main area is half the screen in each direction, less padding. On a 1920x1080
            // screen it is 956x536 at (4,18).
            recMain.setBounds(windowPadding,windowPadding+menuBarHeight,screenDim.width/2-windowPadding,screenDim.height/2-windowPadding);
            // With the 956x536 example, the log is 134 high and 948 wide.
            logHeight=recMain.height/4;
            logWidth=recMain.width-2*windowPadding;
            recLog.setBounds(windowPadding,windowPadding,logWidth,logHeight);
            // The tanglegram takes about three quarters of the height and two thirds of the width:
            // 394x633 in the example, with 4 added to each side in recTanglegram.
            int tangleWindowHeight=3*recMain.height/4-2*windowPadding;
            int tangleWindowWidth=2*recMain.width/3-windowPadding;
            recTanglegram.setBounds(windowPadding,windowPadding,tangleWindowWidth+windowPadding,tangleWindowHeight+windowPadding);
            int analysisWindowHeight=tangleWindowHeight;
            // The analysis width is the rest of the main width after the tanglegram: 956-633-8 =
            // 315 in the example.
            int analysisWindowWidth=recMain.width-tangleWindowWidth-2*windowPadding;
            // The analysis rectangle sits beside the tanglegram, at the top of the main area:
            // (641,18) in the example, so it stays inside the main area.
            recAnalysis.setBounds(tangleWindowWidth+2*windowPadding,windowPadding+menuBarHeight,analysisWindowWidth,analysisWindowHeight);
}


	/**
     *Display a yes/no dialog box.
     *
     * @return boolean value indicating the user's choice
     * @param comp A component for the dialog box to be draw on top of
     * @param msg A message to be displayed in the dialog box
     * 
     */
    public static boolean dialogConfirm(Component comp, String msg)
    {
        Object[] options={"Yes","No"};

        // The dialog shows only the Yes and No buttons, and "Continue?" is added to every message.
        int x=JOptionPane.showOptionDialog(comp,msg+"\nContinue?","Warning",JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.ERROR_MESSAGE,null,options,options[0]);

        // Only an explicit Yes returns true. Closing the dialog gives CLOSED_OPTION, which counts
        // as No.
        if(x!=JOptionPane.YES_OPTION)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Find the maximum vertex label length for phylogeny vertices (excluding internal vertices)
     * @see #getMaxInternalLabelWidth(Graphics2D, Set)
     * @param g2d
     * @param V a set of vertices
     * @return 
     */
    public static int getMaxLeafLabelWidth( Graphics2D g2d,Set<Vertex>V)
	{
		return getMaxLabelWidth(g2d,V,false);
	}

    /**
     * Find the maximum vertex label length for internal phylogeny vertices
     * @see #getMaxLeafLabelWidth(Graphics2D, Set)
     * @param g2d
     * @param V a set of vertices
     * @return 
     */
	public static int getMaxInternalLabelWidth( Graphics2D g2d,Set<Vertex>V)
	{
		return getMaxLabelWidth(g2d,V,true);
	}

    /**
     * Find the maximum vertex label width (in display) for phylogeny vertices (excluding/or including depending upon the parameter _internal,
     * which is the maximum internal vertex label length)
     * @see #getMaxLeafLabelWidth(Graphics2D, Set) 
     * @see #getMaxInternalLabelWidth(Graphics2D, Set) 
     * @param g2d
     * @param V a set of vertices
     * @param _internal
     * @return 
     */
    public static int getMaxLabelWidth(Graphics2D g2d,Set<Vertex>V, boolean _internal)
    {
        // An empty set, or one with no vertices of the requested kind, gives 0.
        int maxWidth=0;
        int x=0;
        for(Vertex v:V)
        {
            // This skips internal vertices when measuring leaves, and leaves when measuring
            // internal vertices.
            if(!_internal && !v.isLeaf() || _internal && v.isLeaf())
            {
                continue;
            }
            // Widths are measured in the Graphics2D's current font, so set the font before
            // calling.
            FontMetrics fmetrics=g2d.getFontMetrics();
            x=fmetrics.stringWidth(v.getLabel());
            maxWidth=Math.max(maxWidth,x);
        }
        return maxWidth;
    }

       private void initialiseLogfile()
    {
        try
        {
            // The file is created in the working directory and truncated on every run.
            setOutputStream(new PrintStream("TreeMapLogFile.txt"));
        }
        catch(FileNotFoundException e)
        {
            // On failure, the output stream is left as it was before.
            System.out.println("Cannot open log file: no log will be recorded.");
        }
    }

    /**
     * Log information to the message window and to the log file
     * 
     * @param msg
     */
    @Override
    public void Log(String msg){TreeMapFrame.Log(msg);getOutputStream().print(msg);}

    /**
     * Set the boundaries of the main window
     * @param x
     * @param y
     * @param w
     * @param h 
     */
    public static void setMainPageCoordinates(int x,int y,int w,int h)
    {
        // The values are stored as given, with no range check.
        mainWindowX=x;
        mainWindowY=y;
        mainWindowWidth=w;
        mainWindowHeight=h;
    }

    public static void show()
    {
    }

    public static void setDotSize(int dotSize){GUI.dotSize=dotSize;}
    public static int getDotSize(){return dotSize;}

    public static void setHostColour(Color hostColour){GUI.hostColour=hostColour;}
    public static Color getHostColour(){return hostColour;}
    public static void setParasiteColour(Color parasiteColour){GUI.parasiteColour=parasiteColour;}

    public static Color getParasiteColour(){return parasiteColour;}
    public static void setExtremeLeftParaColour(Color extremeLeftParaColour){GUI.extremeLeftParaColour=extremeLeftParaColour;}
    public static Color getExtremeLeftParaColour(){return extremeLeftParaColour;}
    public static void setExtremeRightParaColour(Color extremeRightParaColour){GUI.extremeRightParaColour=extremeRightParaColour;}
    public static Color getExtremeRightParaColour(){return extremeRightParaColour;}

    @Override
    public PrintStream getOutputStream(){return outputStream;}
}
