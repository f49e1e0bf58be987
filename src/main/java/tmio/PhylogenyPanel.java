/*
 * Draws one Phylogeny in a GraphPanel and gives each vertex a clickable VertexToggler component,
 * held in the SV map keyed by vertex. setPhylogeny rebuilds those components. Each paint measures
 * leaf labels, computes the tree rectangle, refreshes left-leaf counts and, in to-scale mode,
 * divergence times, then places and draws the vertices. A click toggles the vertex under the
 * pointer, or logs its summary when Alt is held.
 */
package tmio;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JComponent;

import treemap.Phylogeny;
import treemap.TreeMapException;
import treemap.Vertex;

public class PhylogenyPanel extends GraphPanel implements ActionListener, MouseListener {
	private static final long serialVersionUID = 2479066545648051021L;
	protected Phylogeny T = null;
	protected PhylogenyDisplayOptions displayOpt;
	
	protected JComponent topComponent = null;


	public PhylogenyPanel(GUIProject pr, Phylogeny T){
		super();
		initialize(pr);
		setPhylogeny(T);
	}
	
	public PhylogenyPanel(GUIProject pr){
		super(pr);
		initialize(pr);
		// A panel built this way has no tree. Painting needs one, so setPhylogeny must be called
		// first.
		T = null;
	}
	
	public void actionPerformed(ActionEvent arg0) {
	}

	public boolean drawLeader(){
		return true;
	}
	
	public void drawPhylogeny(Graphics g){
		int maxLabelWidth = 0;
		// Label width is measured only when leaf labels are shown; otherwise no space is reserved
		// for them (width 0).
		if (getDisplayOpt().showLeafLabels()) maxLabelWidth = GUI.getMaxLeafLabelWidth((Graphics2D)g, T.getVertices());
		
		Rectangle rect = calcTreeRect((Graphics2D)g, maxLabelWidth);
		if (T == null) throw new TreeMapException("T is null in PhyogenyPanel.drawPhylogeny");

		Vertex v = T.getRoot();
		
		// Left-leaf counts, and divergence times in to-scale mode, are recomputed on every paint
		// before coordinates are calculated, so changes to the tree appear on the next repaint.
		T.recalcNumLeftLeaves();
					
		if (getDisplayOpt().drawToScale()) T.calcDivergenceTimes();
		calcScreenCoordinates(T, v, g, rect);
		drawPhylogeny(T, T.isHost(), T.isHost(), (Graphics2D)g);
	}
	
	public PhylogenyDisplayOptions getDisplayOpt(){
		return displayOpt;
	}

	public Phylogeny getPhylogeny() {
		return T;
	}
	
	


	
	public void mouseClicked(MouseEvent e) {
		// The first ScreenVertex whose bounds contain the point handles the click. SV is a
		// HashMap, so when bounds overlap, which vertex is picked depends on iteration order.
		Iterator<ScreenVertex> svj = SV.values().iterator();
		ScreenVertex sv;
		while (svj.hasNext()){
			sv = svj.next();
			if (sv.getBounds().contains(e.getPoint())){
				if (e.isAltDown()){
					TreeMap.Log("Information: "+sv.v.printSummary());
				}
				else if (sv instanceof VertexToggler){
					VertexToggler vt = (VertexToggler)sv;
					
					vt.getVertex().toggle();
				}	
				return;
			}
		}
	}

	public void keyPressed(KeyEvent e){
		// Every key press, whatever its modifiers, ends by logging a message and consuming the
		// event.
		if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_PLUS);
		else if (e.isControlDown() && e.isShiftDown() && e.getKeyCode() == KeyEvent.VK_EQUALS);
		// ctrl shift =
		else if (e.isControlDown() && e.getKeyCode() ==KeyEvent.VK_MINUS);
		// ctrl -
		
		else if (e.isControlDown()){
			switch (e.getKeyCode()){
			case KeyEvent.VK_1 :
				break;
			case KeyEvent.VK_2 : 
				break;
			case KeyEvent.VK_3 : 
				break;
			case KeyEvent.VK_S :
				break;
			case KeyEvent.VK_T :
				break;
			}
		}
		
		TreeMap.Log("You pressed a key");
		e.consume();
	}
	
	public void mouseDragged(MouseEvent e) {
		
	}
	public void mouseEntered(MouseEvent e) {
		// Taking focus on entry lets key events reach keyPressed. With Alt held, the statistic of
		// every vertex under the pointer is logged.
		requestFocusInWindow(true);	
		if (!e.isAltDown()) return;
		
		Iterator<ScreenVertex> svj = SV.values().iterator();
		while (svj.hasNext()){
			ScreenVertex sv = svj.next();
			if (sv.getBounds().contains(e.getPoint())){
				TreeMap.Log("Approximate congruence : "+sv.v.getStatisticValue());
			}
		}
	}
	public void mouseExited(MouseEvent e) {
		
	}
	
	public void mouseMoved(MouseEvent e) {
		boolean _debugging = false;
		MouseListener[] ml = getMouseListeners();
		
		// Only registered mouse listeners that are ScreenVertex instances are hit-tested. On a hit
		// the cursor becomes a crosshair. On a miss only the tooltip is cleared, and the cursor is
		// not reset.
		for (MouseListener ml0 : ml){
			if (!(ml0 instanceof ScreenVertex)) continue;
			ScreenVertex sv = (ScreenVertex)ml0;
			if (sv.contains(e.getPoint())){
				setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR ));
				if (_debugging) TreeMap.Log("change the cursor to a hand");
				
				return;
			}
		}
		
		setToolTipText("");
	}
	
	public void mousePressed(MouseEvent arg0) {
		
	}
	public void mouseReleased(MouseEvent arg0) {
		
	}
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		drawPhylogeny(g);
	}

	public void setPhylogeny(Phylogeny t) {
		T = t;
		// SV is created lazily. A null tree returns early and leaves the earlier togglers in
		// place.
		if (SV == null) SV = new HashMap<>();
		if (T == null) return;
		
		// Old components are removed from the panel before the map is cleared; otherwise stale
		// togglers would stay on screen.
		for (ScreenVertex old : SV.values()) remove(old);
		SV.clear();
		
		for(Vertex v : T.getVertices()){
			// SV was just cleared, so a lookup hits only when getVertices yields the same vertex
			// twice, and each vertex gets just one toggler.
			ScreenVertex sv = SV.get(v);
			if (sv ==  null){
				sv = new VertexToggler(this, v);
				add(sv);
				
				SV.put(v, sv);
			}
		}
	}

	
}
