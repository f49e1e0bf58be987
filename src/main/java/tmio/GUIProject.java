package tmio;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import treemap.Associations;
import treemap.CophyMap;
import treemap.Global;
import treemap.Jungle;
import treemap.Link;
import treemap.Phylogeny;
import treemap.Project;
import treemap.Tanglegram;
import treemap.TreeMapException;
import treemap.Vertex;

/**
 * This class is needed because the GUI version makes use of panes to display the tanglegram,
 * among other things, that do not make sense for use in the command line.
 * <p>
 * A <code>Tanglegram</code> that has state that changes with its external 
 * representation. For instance, if a 
 * <code>GraphPanel Hpanel = Project.getHostPhylogenyPane();</code> 
 * then if the HostPhylogenyDisplayOptions are changed in 
 * <code>Hpanel.getDisplayOptions</code>, then those changes should be 
 * reflected in the host phylogeny. Conversely, if the host phylogeny  changes, 
 * then the underlying displayOptions should also change.
 * <p>
 * The fact that this Project has a ProjectTab is merely an implementation detail.
 */
public class GUIProject extends Project
{
private ProjectTab projTab;
    protected boolean _busy;
    /** pristine if it hasn't changed yet. */
    private boolean _pristine=true;



   /**
    * Create a GUI project based on the tgl file f 
    * 
    * @param f
    * @throws IOException
    */
    public GUIProject(File f) throws IOException
    {
        super(f);
        parser.setLogger(TreeMapFrame.getLogPanel());
        TreeMapFrame.getProjectsPanel().addProject(this);
        TreeMapFrame.projectsMenu.add(tgl.getLabel());
        if(tgl.hasMaps())
        {
            getProjPane().putMapsInPanes(getMaps());
        }
}


       /**
         * Creates a GUI Project with a tanglegram comprising hosts, parasites, and 
         * associations, among them. Specifically, creates a GUI Project based on the tanglegram t 
         * 
         * @param t
         */
        public GUIProject(Tanglegram t)
        {
            super(t);
        }

/**Write the PDF to a file given by the label*/
public void createPdf(int exportType,String label)
{
	// Export types 1 and 3 paint the map pane. Type 2 and any other value paint the tanglegram
	// pane.
	JPanel pane=getTanglegramPane();

	switch(exportType)
	{
	case Global.EXPORT_MAP:
	case Global.EXPORT_ALL_MAPS:
		pane=getMapPane();break;
	case Global.EXPORT_TANGLEGRAM:
		pane=getTanglegramPane();
		break;
	default:
		// anything else keeps the tanglegram pane
		break;
	}

	// Stops system-triggered repaints while the pane is painted to PDF; they are turned back on
	// before this method returns.
	pane.setIgnoreRepaint(true);
	
    // The size is taken once, so every per-map file in type 3 uses the same page size.
    int w=pane.getBounds().width;
    int h=pane.getBounds().height;
 String fileName;   
    
    // type 3: one file per map, numbered with leading zeros
    if(exportType==Global.EXPORT_ALL_MAPS)
    {
    	int n=this.getProjPane().getMapPane().getAllMaps().size();
    	for(CophyMap map:this.getProjPane().getMapPane().getAllMaps())
    	{
    		fileName=label;
	    	// Zero padding makes the file names sort in map order. With n=120: map 7 gets "007",
	    	// map 45 gets "045", map 120 gets "120". At most 8 zeros are added.
	    	String zeros=new String("00000000").substring(0, (int)Math.max(0,Math.floor(Math.log10(n)-Math.floor(Math.log10(map.getMapNumber())))));
	    	    fileName+=zeros+map.getMapNumber();
	   		// The pane must show this map before it is painted into the file.
	   		this.getProjPane().getMapPane().setMap(map);
	    	makePdfDoc(pane, w, h, fileName);     		
    	}
		pane.setIgnoreRepaint(false);
		return;

    }
  
	makePdfDoc(pane,w,h,label);
	pane.setIgnoreRepaint(false);
    return;
}

/** Add the maps to the panes*/
public void displayMaps()
{
     // The project tab is created lazily, on the first call.
     if(this.projTab==null)
     {
         projTab=new ProjectTab(this);
     }

        // In command-line mode, maps are never put into panes.
        if(this.tgl.hasMaps() && !Global.isCommandline())
        {
        	ArrayList<CophyMap>listOfMaps=this.tgl.getMapArray();	
            projTab.putMapsInPanes(listOfMaps);
        }
}

public GraphPanel getHostPhylogenyPane() 
{
    return  this.getProjPane().getHPanel();
}

/**Access to the map panel*/
public MapPanel getMapPane() 
{
    // This throws NullPointerException if the project tab has not been created yet.
    return this.projTab.getMapPane();
}



/**
 * Counts the pairs of leaf associations whose lines cross in the tanglegram.
 */
public int getNumCrossings()
{
    int n=0;

   Associations phi = this.tgl.getLeafAssociations();
   // Each pair of leaf associations is checked, so the cost is quadratic in the number of
   // associations.
   int numAssociations = phi.size();
   int [] indexMap = new int[numAssociations];

    Phylogeny H=this.tgl.getH();
    Phylogeny P=this.tgl.getP();
    int[]numLinesToRight=new int[this.tgl.getNumAssociations()];

    // The left-leaf counts must be current before they are used as leaf positions below.
    H.recalcNumLeftLeaves();
    P.recalcNumLeftLeaves();

    for(int i=0;i<phi.getTheLinks().size()-1;i++)
    {
        Link one=phi.get(i);
        Vertex p1=P.getVertex(one.getP());
        Vertex h1=H.getVertex(one.getH());
        for(int j=i+1;j<phi.getTheLinks().size();j++)
        {
            Link two=phi.get(j);
            Vertex p2=P.getVertex(two.getP());
            Vertex h2=H.getVertex(two.getH());
            // Two links cross when their order in P is the reverse of their order in H. Equal
            // positions never count as a crossing.
            if(p1.getNumLeftLeaves()<p2.getNumLeftLeaves()&&h1.getNumLeftLeaves()>h2.getNumLeftLeaves()||p1.getNumLeftLeaves()>p2.getNumLeftLeaves()&&h1.getNumLeftLeaves()<h2.getNumLeftLeaves())
            {
                n++;
            }
        }
    }
    return n;
}
/**
 * Returns the parasite pane.
 *@return the parasite pane.
 */
public GraphPanel getParasitePhylogenyPane()
{
	return this.getProjPane().getPPanel();
}

	



/**
 * Returns this tanglegram's pane.
 *@return The pane.
 */
public ProjectTab getProjPane(){return projTab;}

/**
 * Returns this tanglegram's internal object.
 *@return The tanglegram.
 */
@Override
public Tanglegram getTanglegram(){return this.tgl;}
public ProjectTab.TanglegramPanel getTanglegramPane()
{
	// This returns null, not an exception, when there is no project tab.
	return getProjPane()==null?null:getProjPane().getTanglePane();
}


public void hSearch(){}

/**
 * Returns true if this GUIProject has not been modified.
 *@return True if this GUIProject has not been modified.
 */
public boolean isPristine(){return _pristine;}




           @Override
           public Jungle makeJungle()
           {
               Jungle J=super.makeJungle();
               if(J==null){return null;}
               // Maps are displayed only when parasite options are set.
               if(this.getTanglegram().getPOpt()!=null)
               {
                   this.displayMaps();
               }
               return J;
           }



private void makePdfDoc(JPanel pane,int w,int h,String label)
{
	    // The page is exactly the pane's size, so each document has a single page.
	    Document doc=new Document(new Rectangle(w,h));
	    // Have only one page
	    if(label==null){label=this.getLabel();}
	
	    try
	    {
	        // The file "label.pdf" is written to the working directory and replaces any file with
	        // that name.
	        PdfWriter writer=PdfWriter.getInstance(doc,new FileOutputStream(new StringBuilder("./").append(label).append(".pdf").toString()));
	        doc.open();
	        PdfContentByte cb=writer.getDirectContent();
	        // This graphics object draws straight onto the page. dispose() commits what was drawn
	        // and must come before doc.close().
	        Graphics2D g2=cb.createGraphics(w,h);
	        pane.paint(g2);
	        g2.dispose();
	    }
	    catch(DocumentException de)
	    {
	        System.err.println(de.getMessage());
	        TreeMap.Log(de.getMessage());
	    }
	    catch(java.io.IOException ioe)
	    {
	        System.out.println(ioe.getMessage());
	        TreeMap.Log(ioe.getMessage());
	    }
	
	    doc.close();
	
}

/**
 * Sets it so the project has been modified.
 */
public void markChanged(){_pristine=false;}

/**
 * Writes the project to its label followed by ".tgl".
 *@return false if the file could not be written (the reason is logged).
 */
public boolean save()
{

try
{
File f=new File(projectName + ".tgl");

// If the file name already exists
if(f.exists())
{

	// Answering No leaves the existing file untouched and writes nothing, which is no failure.
	if(!GUI.dialogConfirm(this.getProjPane(), "File exists: over-write it?"))
    {
		return true;
    }
}


FileWriter fout=new FileWriter(projectName + ".tgl");

PrintWriter out=new PrintWriter(fout);

out.println("#NEXUS");
Date today = new Date();
// The header is a NEXUS comment in square brackets, holding the current date and time.
out.println("[\n\tOutput from TreeMap 3.0d on "+today+"\n]\n");
out.println("begin host;");

for(Phylogeny H:this.getHList().getList()){

    out.print("\ttree ");

    // add star to denote current tree
    if(H==getTanglegram().getH())
    {
        out.print("* ");
    }

    out.print(H.getLabel()+" = ");
    out.println(H + ";");
}
out.println("end;\n");
out.println("begin parasite;");
for(Phylogeny P:this.getPList().getList())
{
    out.print("\ttree ");

    // add star to denote current tree
    if(P==getTanglegram().getP())
    {
        out.print("* ");
    }

    out.print(P.getLabel()+" = ");
    out.println(P + ";");
}
out.println("end;\n");
out.println("begin distribution;\n\trange");

int i=0;

Associations assoc=this.tgl.getLeafAssociations();

// Ranges are recalculated before phi is read.
assoc.calcRanges();

Map<String,Set<String>> phi=assoc.getPhi();

for(String s:phi.keySet())
{
	out.print("\t\t"+s+" :");
for(String h:phi.get(s))
{
	out.print(" "+h);
}
i++;
// Entries are separated by commas, with none after the last one.
if(i<phi.size()){out.print(",");}
out.println();
}
out.println("\t;\nend;");

out.close();
// A PrintWriter keeps its write errors to itself until asked.
if(out.checkError()){throw new IOException("cannot write "+f);}

}catch(IOException e){TreeMap.Log("Cannot save project "+getLabel()+": "+e.getMessage()+"\n");return false;}
	return true;
}

public Font scaleFontToWindow(Font font)
       {
           if(super.getTanglegram()==null)
           {
               throw new TreeMapException("tgl is null");
           }
           if(super.getTanglegram().getH()==null)
           {
               throw new TreeMapException("the host tree is null");
           }
           if(super.getTanglegram().getP()==null)
           {
               throw new TreeMapException("the parasite/pathogen tree is null");
           }
           int fontSize;
           // The larger leaf count sets the size. Each leaf gets about a third of its share of the
           // tab height, clamped to 8..10 points. For example, height 600 with 30 leaves gives 6,
           // which is raised to 8. Height 600 with 10 leaves gives 20, which is capped at 10.
           int n=Math.max(super.getTanglegram().getH().getNumLeaves(),super.getTanglegram().getP().getNumLeaves());
           fontSize=Math.min(10,projTab.getHeight()/(3*n));
           fontSize=Math.max(8,fontSize);
           font=new Font("Arial",Font.PLAIN,fontSize);
           return font;
       }
/**
 * Set the diameter of the dot in the association line.
 *@param i
 */
public void setDotSize(int i)
{
	// The tanglegram and both tree panels keep their own options, so all three are set to stay in
	// step. This requires the tanglegram pane to exist.
	this.tgl.getDisplayOpt().setDotSize(i);
	this.getTanglegramPane().getParasitePanel().getDisplayOpt().setDotSize(i);
	this.getTanglegramPane().getHostPanel().getDisplayOpt().setDotSize(i);
}

/**
 * Tell all of this Project's graphPanels whether to ignoreRepaint.
 *@param b
 */
public void setIgnoreRepaint(boolean b)
{
this.getTanglegramPane().setIgnoreRepaint(b);
this.getTanglegramPane().getHostPanel().setIgnoreRepaint(b);
this.getTanglegramPane().getAssociationsPanel().setIgnoreRepaint(b);
this.getTanglegramPane().getParasitePanel().setIgnoreRepaint(b);
}

public void setName(String str){projectName=str;}

/**
 * Sets the project pane.
 *@param projPane The new project pane.
 */
public void setProjPane(ProjectTab projPane){this.projTab=projPane;}



/**
   * This method toggles internal vertices one at a time and keeps a toggle if
   * the number of edge crossings changed in the requested direction.
   * 
   * @param dir a direction indicator: negative to reduce the number of
   * crossings, positive to increase it
   */
  public void untangle(int dir)
  {
      if(Global._verbose)
      {
          if(dir<0)
          {
        	  TreeMap.Log("Untangling the mess...");
          }
          else
          {
        	  TreeMap.Log("Attempting to make the mess worse...");
          }
      }
      // The project is marked changed even if no toggle is kept.
      markChanged();
      int maxIterations=200;
      int numEdgeCrossings=this.getNumCrossings();
      Phylogeny H=this.getTanglegram().getH();
      Phylogeny P=this.getTanglegram().getP();
      boolean _improving=true;

      // Each pass keeps at most one toggle in H and one in P. The loop stops after 200 passes, or
      // earlier after a pass that keeps nothing.
      for(int i=0;i<maxIterations;i++)
      {
          _improving=false;
          for(Vertex v:H.getVertices())
          {
              if(v.isLeaf()){continue;}
              v.toggle();
              int n=this.getNumCrossings();
              // The change in crossings times dir is positive only when the change goes in the
              // requested direction. With dir = 0, no toggle is ever kept.
              if((n-numEdgeCrossings)*dir>0)
              {
                  _improving=true;
                  numEdgeCrossings=n;
                  // Reaching zero crossings returns at once and skips the closing " Done."
                  // message.
                  if(numEdgeCrossings==0){return;}
                  break;
              }
              else
              {
                  // Toggling again restores the vertex's previous orientation.
                  v.toggle();
              }
          }
          for(Vertex v:P.getVertices())
          {
              if(v.isLeaf()){continue;}
              v.toggle();
              int n=this.getNumCrossings();
              if((n-numEdgeCrossings)*dir>0)
              {
                  _improving=true;
                  numEdgeCrossings=n;
                  if(numEdgeCrossings==0){return;}
                  break;
              }
              else
              {
                  v.toggle();
              }
          }
          if(!_improving)
          {
              break;
          }
      }
      if(Global._verbose)
      {
    	  TreeMap.Log(" Done.\n");
      }
  }

/**
 * Sets whether matching subtrees should be highlighted.
 *@param b Should these subtrees be highlighted?
 */
public void setShowMatchingSubtrees(boolean b)
{
	this.getParasitePhylogenyPane().getDisplayOpt().setShowMatchingSubtrees(b);
	this.getHostPhylogenyPane().getDisplayOpt().setShowMatchingSubtrees(b);
}

	

/**
 * Sets a particular display option boolean to the given value 
 * on this tanglegram and its associated graphPanels.
 */
public void setDisplayOption(int option,boolean b)
{
	// The tanglegram and both tree panels are kept in step.
	this.getTanglegram().getDisplayOpt().setDisplay(option, b);
	this.getTanglegramPane().getParasitePanel().getDisplayOpt().setDisplay(option, b);
	this.getTanglegramPane().getHostPanel().getDisplayOpt().setDisplay(option, b);
}

/**
 * Get the phylogeny display options for this tanglegram.
 *@return the phylogeny display options for this tanglegram.
 */
public PhylogenyDisplayOptions getDisplayOpt()
{
if(tgl==null){return null;}
	return tgl.getDisplayOpt();
}

public void guessBounds()
{
	// With no maps, or no tanglegram, the bounds are left unchanged.
	if(this.getMaps()==null){return;}
	
	if(tgl==null){return;}
	int mince=0;
	
	// The bound is the largest codivergence count over all maps. Counts 3, 5 and 4 give 5, and an
	// empty map list gives 0.
	for(CophyMap map:this.getMaps())
	{
		mince=Math.max(mince,map.getEventCount().getNumCodivs());
	}
		
	tgl.getBounds().setNumCodivergenceEvents(mince);
}




}
