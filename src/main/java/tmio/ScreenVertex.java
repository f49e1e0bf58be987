package tmio;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

import treemap.Vertex;

/**
 * A screen vertex, i.e. a vertex mapped graphically to the screen capable of listening to mouse events. 
 */
public class ScreenVertex extends JLabel implements MouseListener 
{

	private static final long serialVersionUID = 4964008593528342616L;
	/**
	 * A vertex that is painted
	 */
	protected Vertex v;
	/** 
	 * Parent graph panel  
	 */
	protected GraphPanel gPanel;
	/**
	 * The x coordinate of the screen vertex
	 */
	protected int xCoord;					
	/**
	 * The y coordinate of the screen vertex
	 */
	protected int yCoord;
	/**
	 * The x coordinate relative to the parent panel width and height
	 */
	private double relativeX;
	/**
	 * The y coordinate relative to the parent panel width and height
	 */
	private double relativeY;

	/**
	 * Vertex diameter in pixels; both the shared size and the bounds set in setCoordinates use it.
	 */
	private static final int diam=10;

	private static Dimension size=new Dimension(diam,diam);
	
	/**
	 * Creates a screen vertex
	 * @param pan parent panel drawing the vertices
	 * @param sv Vertex associated with this screen vertex
	 */
	public ScreenVertex(GraphPanel pan,Vertex sv){
		v=sv;
		gPanel=pan;
		setSize(size);
		setForeground(Color.blue);
		setEnabled(true);	
	}
	
	/**
	 * Set the relative position for this screen vertex within its parent JPanel
	 * @param x Relative x coordinate with respect to parent width
	 * @param y Relative y coordinate with respect to parent height
	 */
	public void setRelativeCoordinates(double x,double y){
		// Relative values are only stored here; nothing in this class turns them into pixel
		// coordinates.
		relativeX=x;
		relativeY=y;
	}
	
	public int getXCoord(){
		return xCoord;
	}
	
	public int getYCoord(){
		return yCoord;
	}
	
	/**
	 * Set the absolute coordinates for this screen vertex
	 * @param x Absolute x-coordinate
	 * @param y Absolute y-coordinate
	 */
	public void setCoordinates(int x,int y){
		xCoord=x;
		yCoord=y;
		// The offset of 5 is half of diam, so the 10 by 10 label is centred on (x,y); e.g.
		// (100,40) gives bounds (95,35,10,10).
		setBounds(xCoord-5,yCoord-5,diam,diam);
	}
	
	/**
	 * Stores the coordinate only; the component's bounds change only through setCoordinates.
	 */
	public void setXCoord(int x){
		xCoord=x;
	}
	
	public void setYCoord(int y){
		yCoord=y;
	}
	
	public String toString(){
		// Needs a non-null vertex, since it reads the vertex label.
		return "sv("+v.getLabel()+") = ("+xCoord+","+yCoord+")";
	}
	
	/** 
	 * The mouse exits this vertex; restores the default cursor on gPanel
	 */
	public void mouseExited(MouseEvent e) {
		gPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void mouseClicked(MouseEvent e) {}
	
	/**
	 * The mouse enters this vertex; shows the hand cursor on gPanel
	 */
	public void mouseEntered(MouseEvent e) {
		gPanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	public void mousePressed(MouseEvent e) {}
	
	public void mouseReleased(MouseEvent e) {}

	public void setRelativeX(double d) {
		relativeX=d;
	}
	
	public double getRelativeX(){
		return relativeX;
	}
	
	public void setRelativeY(double d) {
		relativeY=d;
	}
	
	public double getRelativeY(){
		return relativeY;
	}
}
