package tmio;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import displayoptions.PDO;

import treemap.Associations;
import treemap.Link;
import treemap.Phylogeny;
import treemap.Tanglegram;
import treemap.Vertex;

/**
 * Draws the association lines between host leaves on the left and parasite leaves on the right,
 * with leaf labels between them when there is room.
 */
public class AssociationsPanel extends JPanel implements ActionListener, 
MouseMotionListener, MouseListener,  TableCellRenderer {
	
	private static final long serialVersionUID = 4088857526934915091L;

	/* Parent project - will give access to the tanglegram and its display options */
	GUIProject proj = null;
		
	/* The width of the widest leaf label on the host tree. */
	private int maxHostLabelWidth = 0;
	
	/* The width of the widest leaf label on the parasite tree. */
	private int maxParasiteLabelWidth = 0;
	
	/* The constructor. */
	public AssociationsPanel(GUIProject p){
		
		this.setBackground(Color.white);
		
		proj = p;
	}
	
	@Override
	/* Event handler. */
	public void actionPerformed(ActionEvent event) {
	
		
		
	}
	
	/**
	 * The font is set before measuring so widths match the font used when drawing; showLeafLabels
	 * relies on these cached widths.
	 */
	public void calcLabelWidths(Graphics g){
		
		Tanglegram tgl = proj.getTanglegram();
		Phylogeny H = tgl.getH();
		Phylogeny P = tgl.getP();
		Font font = tgl.getDisplayOpt().getFont();
		g.setFont(font);
		Graphics2D g2d = (Graphics2D) g;
		maxHostLabelWidth =  GUI.getMaxLeafLabelWidth(g2d, H.getVertices());
		maxParasiteLabelWidth = GUI.getMaxLeafLabelWidth(g2d, P.getVertices());
				
	}
	
	private GraphPanel getHostPanel(){
		return proj.getHostPhylogenyPane();
	}
	
	public int getMaxHostLabelWidth(){
		return maxHostLabelWidth;
	}
	
	private GraphPanel getParasitePanel(){
		return proj.getParasitePhylogenyPane();
	}
	

	@Override
	/* Paints the association panel */
	public void paintComponent(Graphics g){
		
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D)g;
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		int margin = GUI.windowPadding;
		
		// The associations between leaves in trees.
		
		Tanglegram tgl = proj.getTanglegram();
		Associations assocs = tgl.getLeafAssociations();
		
		// The thickness of the lines scales inversely with the number of associations.
		int nassocs = assocs.size();
		
		int sf = 1; // scale factor
		
		// only scale the lines down if the number of associations is large.
		if ( nassocs <= this.getHeight()/2 ){
			sf = 0;
		}
		
		if (sf > 0){
			float scaledWidth = ( this.getHeight() / (3.0f * nassocs ) );
			BasicStroke thickLine = new BasicStroke(scaledWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			g2d.setStroke(thickLine);
		} else {
			g2d.setStroke(GUI.associationsStroke);
		}
		Phylogeny H = tgl.getH();
		Phylogeny P = tgl.getP();
			
		H.recalcNumLeftLeaves();
		P.recalcNumLeftLeaves();
		
		// set of labels either on the host or parasite side that have already been drawn.
		Map<String, Boolean> drawnHLabel = new HashMap<String, Boolean>();
		Map<String, Boolean> drawnPLabel = new HashMap<String, Boolean>();
		
		// Must run before fmetrics is taken and before showLeafLabels, so both use the tree font
		// and the current label widths.
		calcLabelWidths(g);
		
		g2d.setColor(GUI.associationsColour);
		
		int pLabelWidth = 0;
		int hLabelWidth = 0;
		
		FontMetrics fmetrics = g2d.getFontMetrics();
		
		// Draw the association lines
		
		for(Link el:assocs.getTheLinks()){
				
			// find the corresponding vertices in the host and parasite trees.
			
			Vertex p = P.getVertex(el.getP());
			
			if (p == null){
				TreeMap.Log("In the distribution, the association " + el 
						+ " has no corresponding leaf in the parasite tree");
				// A missing parasite leaf ends painting here; later links and the unassociated
				// labels are not drawn.
				return;
			}
			
			Vertex h = H.getVertex(el.getH());
			
			if (h == null){
				TreeMap.Log("In the distribution, the association " + el 
						+ " has no corresponding leaf in the host tree");
				// As for a missing parasite leaf, painting ends here.
				return;
			}
			
			ScreenVertex sh = this.getHostPanel().getScreenVertex(h);
			ScreenVertex sp = this.getParasitePanel().getScreenVertex(p);
			
			hLabelWidth = fmetrics.stringWidth(h.getLabel());
			pLabelWidth = fmetrics.stringWidth(p.getLabel());
			
			// If there is enough room to show labels, then show first the host leaf
			// label, then the line joining, then the parasite leaf label.
			
			if (this.showLeafLabels()){
				
				// Draw the host leaf label if it has not already been done.
				if (!drawnHLabel.containsKey(h.getLabel())){
					drawnHLabel.put(h.getLabel(), true);
					g2d.setColor(GUI.vertexLabelColour);
					g2d.drawString(h.getLabel(), 0, sh.getYCoord() + margin);
					g2d.setColor(GUI.associationsColour);
				}
			
				// Draw a curve or a line between the labels, depending on the tree style.
				
				if ( proj.getDisplayOpt().getTreeStyle() == PDO.TREE_STYLE_CURVES ){
					
					// Gap between the widest host label column and the widest parasite label
					// column.
					int width = getWidth() - this.maxHostLabelWidth - this.maxParasiteLabelWidth - 2*margin;
					int left = hLabelWidth + margin;
					int height = sp.getYCoord() - sh.getYCoord();
					Path2D q = new Path2D.Float();
					q.moveTo(left, sh.getYCoord());
					q.quadTo( this.maxHostLabelWidth + margin + width/4, 
							  sh.getYCoord() + height/8, 
							  this.maxHostLabelWidth + margin + width/2, 
							  (sh.getYCoord() + sp.getYCoord())/2 );
					q.quadTo( this.maxHostLabelWidth + margin + 3*width/4, 
							  sh.getYCoord() + 7*height/8, 
							  getWidth() - pLabelWidth - margin, 
							  sp.getYCoord() );
					g2d.draw(q);
				} else {
				
					// Other styles use three segments: along from the end of the host label to its
					// column edge, across the gap, then along to the start of the parasite label.
					g2d.drawLine(hLabelWidth + margin, sh.getYCoord(), maxHostLabelWidth + 2*margin, 
							sh.getYCoord());
					
					g2d.drawLine(maxHostLabelWidth + 2*margin, sh.getYCoord(), 
							getWidth() - maxParasiteLabelWidth - margin, sp.getYCoord());
					
					g2d.drawLine(getWidth() - maxParasiteLabelWidth - margin, sp.getYCoord(),
							getWidth() - pLabelWidth - margin, sp.getYCoord());
					
				}
				
				if (!drawnPLabel.containsKey(p.getLabel())){
					drawnPLabel.put(p.getLabel(), true);
					g2d.setColor(GUI.vertexLabelColour);
					// Right-aligned against the panel edge, so the label ends at getWidth().
					g2d.drawString(p.getLabel(), getWidth() - pLabelWidth, sp.getYCoord() + margin);
					g2d.setColor(GUI.associationsColour);
				}
					
			} else {
				
				// Otherwise draw the whole thing across from left to right.
				if ( proj.getDisplayOpt().getTreeStyle() == PDO.TREE_STYLE_CURVES ){
					
					int width = getWidth();
					int height = sp.getYCoord() - sh.getYCoord();
					Path2D q = new Path2D.Float();
					q.moveTo( 0, sh.getYCoord());
					q.quadTo( width/4, sh.getYCoord() + height/8, 
										    width/2, (sh.getYCoord() + sp.getYCoord())/2 );
					q.quadTo( 3*width/4, sh.getYCoord() + 7*height/8, 
										width, sp.getYCoord() );
					g2d.draw(q);
				} else {
				
					g2d.drawLine(margin, sh.getYCoord(), margin, sh.getYCoord());
					g2d.drawLine(margin, sh.getYCoord(), 
							getWidth() - margin, sp.getYCoord());
					g2d.drawLine(getWidth() - margin, sp.getYCoord(),
							getWidth() - margin, sp.getYCoord());
				}
			}

		} // end of for loop going through all the associations.
		
		// Now we draw the remaining leaves of both trees that do not get 
		// drawn by associations.
		
		if (this.showLeafLabels()){
			
			// Leaves with no association still get a label, drawn in missingAssociationColour.
			for(Vertex p:P.getLeaves()){
				if (!drawnPLabel.containsKey(p.getLabel())){
					
					drawnPLabel.put(p.getLabel(), true);
					
					pLabelWidth = fmetrics.stringWidth(p.getLabel());
					
					g2d.setColor(GUI.missingAssociationColour);
					
					ScreenVertex sp = this.getParasitePanel().getScreenVertex(p);
					g2d.drawString(p.getLabel(), getWidth() - pLabelWidth, sp.getYCoord() + margin);
					
				}
			}
			
			for(Vertex h:H.getLeaves()){
				
				if (!drawnHLabel.containsKey(h.getLabel())){
					
					drawnHLabel.put(h.getLabel(), true);
					
					hLabelWidth = fmetrics.stringWidth(h.getLabel());
					
					g2d.setColor(GUI.missingAssociationColour);
										
					ScreenVertex sh = this.getHostPanel().getScreenVertex(h);
					g2d.drawString(h.getLabel(), 0, sh.getYCoord() + margin);
					
				}
			}				
		}
	}
	
	
	/**
	 * A flag that indicates whether there will be leaf labels shown between the two trees. This is
	 * true if 'label leaves' is true and there is enough room between the two trees to show all labels.
	 * @return whether leaf labels are shown
	 */
	public boolean showLeafLabels(){
		
		// If the option is not set for showing leaf labels, then we don't do it
		if ( !proj.getDisplayOpt().getFlag(PDO.DisplayLeafLabels) ){
			return false;
		}
		
		// Is there enough room to show names between the trees.
		if ( this.getWidth() > maxHostLabelWidth + maxParasiteLabelWidth + 3*GUI.windowPadding){
			return true;
		} else {
			return false;
		}
	
	}

	@Override
	/* A cell renderer for the object. */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The same panel is returned for every cell, whatever the arguments.
		return this;
	}
	
	public void mouseClicked(MouseEvent event){
		
	}
	
	public void mouseEntered(MouseEvent event){
		
	}

	public void mouseExited(MouseEvent event) {
		
	}

	public void mousePressed(MouseEvent event){
		
	}

	public void mouseReleased(MouseEvent event) {
		
	}

	public void mouseDragged(MouseEvent event) {
		
		
	}

	public void mouseMoved(MouseEvent event) {
		
	}

}
