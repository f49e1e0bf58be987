/*
 * Draws a cophylogeny map over its host phylogeny in a Swing panel, and lets the keyboard page
 * through a list of maps and change font size, dot size and labels. setMap or setMaps chooses the
 * map, switches H and P to that map's trees and rebuilds SV with a ScreenVertex for each host
 * vertex; paintComponent then hands off to drawMap. drawMap prepares the map once, assigns load
 * indices and places every j-vertex in pixels with calcScreenCoordinates(Graphics2D). It then
 * draws the host tree and lays edge-path labels, arcs and vertex dots over it. All drawing reads
 * the panel's own options through getDisplayOpt, and each label goes through drawString, whose
 * drawn set keeps any one label text from being painted twice in a pass.
 */
package tmio;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import displayoptions.PDO;

import treemap.CophyMap;
import treemap.EventCount;
import treemap.Global;
import treemap.Host;
import treemap.JArc;
import treemap.JVertex;
import treemap.Location;
import treemap.Parasite;
import treemap.ParasitePhylogeny;
import treemap.Phylogeny;
import treemap.TreeMapException;
import treemap.Vertex;

/**
 * The panel registers itself as its own mouse and key listener in initialize, so its handlers
 * receive the events. Those handlers work on the shared fields: map is the map on screen, Maps is
 * the list the arrow keys cycle through, and H and P are replaced by the current map's trees
 * whenever a different map is set.
 */
public class MapPanel extends GraphPanel implements KeyListener, MouseListener,  FocusListener, MouseMotionListener {
	/** The current map being displayed in this MapPanel */
	private CophyMap map = null;
	/**
	 * Options that every getDisplayOpt() call in this class returns, in place of the project's.
	 * They are built from the project's options in the constructor and then given map-specific
	 * defaults, and the keyboard handler changes font and dot size on this object.
	 */
	private PhylogenyDisplayOptions mapDisplayOpt;
	
	/** A reference to the set of maps associated with this tanglegram. */
	private List<CophyMap> Maps = null;
	
	/** The host phylogeny being drawn in this panel */
	private Phylogeny H = null;
	
	/** The parasite phylogeny being drawn in this panel */
	private Phylogeny P = null;
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Starts from the project's active host and parasite trees. It then forces the hybrid tree
	 * style, turns internal and leaf labels on, turns clade congruence, p-values and matching
	 * subtrees off, and sets a dot radius of 3. No map is set here, so paintComponent returns
	 * without drawing until setMap or setMaps supplies one.
	 */
	public MapPanel (GUIProject pr) {
		super(pr);
		// initialize runs before the options exist; it only needs the trees and the listener
		// lists.
		initialize (pr.getActiveH(), pr.getActiveP());
		mapDisplayOpt = new PhylogenyDisplayOptions (pr.getDisplayOpt());
		
		mapDisplayOpt.setTreeStyle (PDO.TREE_STYLE_HYBRID);
		mapDisplayOpt.setFlag (PDO.DisplayCladeCongruence, false);
		mapDisplayOpt.setFlag (PDO.DisplayInternalLabels, true);
		mapDisplayOpt.setFlag (PDO.DisplayLeafLabels, true);
		mapDisplayOpt.setFlag (PDO.DisplayPValues, false);
		mapDisplayOpt.setFlag (PDO.DisplayMatchingSubtrees, false);
		mapDisplayOpt.setDotSize(3);
		this.setBackground(Color.white);
		
		setHasRelativeCoordinates (false);
	} // constructor
	
	/**
	 * Calculates relative positions for the current JVertices in the current CophyMap
	 */
	public void calcRelativeCoordinates() {
		if (map.hasRelativeCoordinates())
			return;
		// Ranks are read further down (the root's rank, map.getMaxRank() and each jv.getRank()),
		// so they must exist before any coordinate is worked out.
		if (! map.hasRanks())
			map.calcRanks(); 
		
		if (map == null)
			return;
		if (Maps == null)
			return;
		
		// Registering the map here keeps it in the list that displayNextMap cycles through.
		if (! Maps.contains(map))
			Maps.add (map);
		
		map.initializeScreenVertices();
		/* x coordinates begin from the left so the root must be initialized */
		Host root = (Host) H.getRoot();
		// The vertex above the root anchors the left edge: it is pinned at the window padding, at
		// the same height as the root.
		Host vurt = (Host) root.getVertexAbove();
		ScreenVertex sv = getScreenVertex (vurt);
		sv.setXCoord (GUI.windowPadding);
		sv.setYCoord (SV.get (root).getYCoord());
		
		Collection <JVertex> V = map.getJVertices().values();
		// The largest load carried by any host leaf sets how finely the vertical stacking offset
		// below is divided.
		int maxLoad = 0;
		for (Vertex h : H.getVertices()) {
			if (! h.isLeaf())
				continue;
			maxLoad = Math.max (maxLoad, ((Host) h).getLoad());
		}
		
		Map <JVertex, ScreenVertex> jvertexSVs = map.getSV();
		int maxRank = 0;
		// One rank column is added beyond the larger of the root's rank plus one and the map's
		// highest rank. Example: root rank 4 and map max rank 6 give maxRank = max(5, 6) + 1 = 7,
		// so a j-vertex of rank 3 gets x = 4/7, about 0.571.
		maxRank = Math.max (H.getRoot().getRank() + 1, map.getMaxRank()) + 1;
		// The expression evaluates as 0.5 / (maxLoad * leaves). Example: maxLoad 2 with 5 host
		// leaves gives 0.5 / 10 = 0.05 per load index.
		double offset = (double) 1/2.0 / (maxLoad * H.getNumLeaves());
		for (JVertex jv : V) {
			sv = jvertexSVs.get(jv);
			// A missing screen vertex is created and stored back in the map's table, so the
			// drawing passes find the same object later.
			if (sv == null) {
				sv  = new ScreenVertex (this, jv);
				jvertexSVs.put (jv, sv);
			}
			Location loc = jv.getLoc();
			double x = (double) (maxRank - jv.getRank()) / (double) maxRank;
			// A j-vertex sitting on a host vertex is stacked below that host by its load index.
			// Example: with offset 0.05, load index 2 lands 0.1 below the host's y.
			if (loc instanceof Host) {
				Host h = (Host) loc;
				ScreenVertex locsv = getScreenVertex(h); 
				sv.setRelativeX (x);
				sv.setRelativeY (locsv.getYCoord() + jv.getLoadIndex() * offset);
			} else {
				// Otherwise the j-vertex lies on a host edge, so its height is taken from the
				// screen vertices at the edge's two ends.
				ScreenVertex topSv = getScreenVertex (loc.anc());
				ScreenVertex bottomSv = getScreenVertex (loc.desc());
				int chainLength = ((Host) loc.desc()).getChainLength() + 1;
				
				double y = 0;
				switch (getDisplayOpt().getTreeStyle()) {
					case PDO.TREE_STYLE_CURVES:
						// With curves, the j-vertex sits a square-root fraction of the way down
						// the edge. Example: getChainLength() 2 gives chainLength 3; local height
						// 1 gives delta = 3/4, sqrt about 0.866, so y is 86.6% of the way from the
						// top end toward the bottom end, plus offset.
						double delta = (chainLength + 1 - jv.getLocalHeight()) / (double)(chainLength + 1);
						delta = Math.sqrt(delta);
						y = (topSv.getRelativeY() + offset - 
								delta * (topSv.getRelativeY() - bottomSv.getRelativeY()));
						break;
					case PDO.TREE_STYLE_ANGLES:
						// With angles and hybrid, the j-vertex goes halfway between the y values
						// of the edge's two ends. Any other style leaves y at 0.
						y = (topSv.getYCoord() + (-topSv.getYCoord() + bottomSv.getYCoord())/2);
						break;
					case PDO.TREE_STYLE_HYBRID:
						y = (topSv.getYCoord() + (-topSv.getYCoord() + bottomSv.getYCoord())/2);
						break;
				} // switch
				sv.setRelativeCoordinates (x, y);
			} // else
		} // for
		
		map.setHasRelativeCoordinates (true);
	} // calcRelativeCoordinates ()
	
	/**
	 * Pixel counterpart of calcRelativeCoordinates, and it computes relative coordinates first if
	 * they are absent. It sets the horizontal and bottom margins from the font and from the
	 * leftmost leaf's load, then builds the tree rectangle and lays out the host tree from the
	 * vertex above the root. Last it places every j-vertex inside that rectangle and returns the
	 * rectangle. Nothing is placed when map or Maps is null.
	 */
	public Rectangle calcScreenCoordinates (Graphics2D g2d) {
		if (! map.hasRelativeCoordinates()) {
			TreeMap.Err ("Calculating relative coordinates");
			calcRelativeCoordinates();
		}
		
		boolean _debugging = Global._debugging;
		int fontSize = getDisplayOpt().getFont().getSize();
		// Integer arithmetic: a 12-point font gives 24/3 = 8, and a 10-point font gives 20/3 = 6.
		// The same value serves as the horizontal margin and as the vertical step per load index.
		int offset = 2 * fontSize/3;
		getDisplayOpt().horizontalMargin = offset;
		Vertex bottomV = H.getRoot().getLeftmostDescendant();
		// Example: a leftmost leaf with load 2 reserves 2 * 3 = 6 window paddings at the bottom.
		getDisplayOpt().setBottomMargin (((Host) bottomV).getLoad() * GUI.windowPadding * 3);
		getDisplayOpt().setFlag (PDO.DisplayVirtualRoot, true);
		
		Host root = (Host) H.getRoot();
		Host vurt = (Host) root.getVertexAbove();
		
		// calcTreeRect reads the horizontal margin set just above, so that assignment must come
		// first.
		Rectangle rect = calcTreeRect (g2d);
		if (map == null)
			return rect;
		
		if (Maps == null)
			return rect;
		
		if (! Maps.contains(map))
			Maps.add(map);
		// The host vertices are laid out before the j-vertex loop, because that loop reads their y
		// coordinates and overwrites their x.
		calcScreenCoordinates (H, H.getRoot().getVertexAbove(), g2d, rect);
		
		// The vertex above the root is pinned again after the host layout so it stays at the left
		// padding, level with the root.
		ScreenVertex sv = getScreenVertex (vurt);
		sv.setXCoord (GUI.windowPadding);
		sv.setYCoord (SV.get (root).getYCoord());
		
		Collection <JVertex> V = map.getJVertices().values();
		Map <JVertex, ScreenVertex> jvertexSVs = map.getSV();
		int maxRank = 0;
		maxRank = Math.max (H.getRoot().getRank() + 1, map.getMaxRank()) + 1;
		for (JVertex jv : V) {
			sv = jvertexSVs.get(jv);
			if (sv == null) {
				sv  = new ScreenVertex (this, jv);
				jvertexSVs.put (jv, sv);
			}
			Location loc = jv.getLoc();
			// Multiplying before dividing keeps integer precision. Example: rect.width 700,
			// maxRank 7 and rank 3 give 700 * 4 / 7 = 400 pixels.
			int x = rect.width * (maxRank - jv.getRank()) / maxRank;
			if (loc instanceof Host) {
				Host h = (Host) loc;
				ScreenVertex locsv = getScreenVertex(h); 
				// The j-vertex is stacked offset pixels per load index below its host. The host's
				// own screen vertex is then moved to the j-vertex's column, so when several
				// j-vertices share a host, the last one processed decides the host's x.
				sv.setCoordinates (x, locsv.getYCoord() + jv.getLoadIndex() * offset);
				locsv.setXCoord (x);
			} else {
				ScreenVertex topSv = getScreenVertex (loc.anc());
				ScreenVertex bottomSv = getScreenVertex (loc.desc());
				// Here the chain length is getChainLength() + 2, one more than in the relative
				// version.
				int chainLength = ((Host) loc.desc()).getChainLength() + 2;
				
				int y = 0;
				switch (getDisplayOpt().getTreeStyle()) {
					case PDO.TREE_STYLE_CURVES:
						// Example: getChainLength() 1 gives chainLength 3, and local height 1
						// gives delta = sqrt(3/4), about 0.866. With top y 100, bottom y 200 and
						// offset 8: (int)(0.866 * -100) = -86, so y = (int)(108 + 86) = 194, near
						// the bottom end.
						double delta = (chainLength + 1 - jv.getLocalHeight()) / (double)(chainLength + 1);
						delta = Math.sqrt(delta);
						y = (int) (topSv.getYCoord() + (double) offset - 
								(int) (delta * ((double) topSv.getYCoord() - (double) bottomSv.getYCoord())));
						break;
					case PDO.TREE_STYLE_ANGLES:
						y = (topSv.getYCoord() + (-topSv.getYCoord() + bottomSv.getYCoord())/2);
						break;
					case PDO.TREE_STYLE_HYBRID:
						y = (topSv.getYCoord() + (-topSv.getYCoord() + bottomSv.getYCoord())/2);
						break;
				} // switch
				sv.setCoordinates (x, y);
			} // else
			// In debugging mode each placed screen vertex is printed to standard error.
			if (_debugging)
				System.err.println (sv);
		} // for
		return rect;
	} // calcScreenCoordinates (Graphics2D g2d)
	
	/** jv is an infected vertex (type 1 or type 2) */
	private void calcScreenCoordinates (JVertex jv) {
		if (jv.isLeaf()) {
			ScreenVertex sv = SV.get (jv);
			ScreenVertex hsv = SV.get (jv.getLoc());
			sv.setCoordinates (hsv.getXCoord() + getDisplayOpt().getVerticalMargin() * jv.getLoadIndex(), hsv.getYCoord());
			JVertex u;
			for (u = map.getParent(jv); u != null && u.getType() != 1; u = map.getParent(u))
				;
			JVertex w = jv;
			ScreenVertex uSv = SV.get(u);
			if (u == null && uSv.getYCoord() <= 0) {
				SV.get (u).setCoordinates (u.getRank() * 5, sv.getYCoord());
				return;
			} // if
			while (w != u) {
				Host h = (Host) w.getLoc();
				/** this next case must be a guard for this function: it will only work if it moves
				 *  up to its ancestral type 1 node */
				if (! h.isAncestralTo (jv.getLoc()))
					return;
				w.setLoadIndex (Math.min (w.getLoadIndex(), jv.getLoadIndex()));
			} // while
		} else { // jv is an internal node
			for (JVertex vertex : map.getChildren(jv))
				;
		} // else
	} // calcScreenCoordinates (jv);

	
	/**
	 * Calculates the display rectangle to fit the phylogenies within the current window.
	 * Note that this rectangle will probably not be the full client area of the present
	 * panel, as it must account for the labels on the taxon names.
	 * @param g2d A Graphics2D object to use to calculate the width of the taxon labels
	 * @return A Rectangle specifying the resized graph display window in which to draw
	 * the phylogeny.
	 */
	public Rectangle calcTreeRect (Graphics2D g2d) {
		int maxLabelWidth = 0;
		// Label widths count only when leaf labels are shown, and the wider of the host and
		// parasite leaf labels is reserved.
		if (mapDisplayOpt.showLeafLabels()) {
			maxLabelWidth = Math.max (GUI.getMaxLeafLabelWidth (g2d, H.getVertices()), 
					GUI.getMaxLeafLabelWidth (g2d, P.getVertices()));
		}
		int margin = GUI.windowPadding;
		int treeWidth = getWidth() - 2 * margin - getDisplayOpt().horizontalMargin - maxLabelWidth;
		int treeHeight = getHeight() - 4 * margin - getDisplayOpt().getVerticalMargin();
		return new Rectangle (margin, margin, treeWidth, treeHeight);
	} // calcTreeRect
	
	/** 
	 * Displays the next map in the series of maps generated for the current tanglegram.
	 * @param delta Increase/decrease amount with which to move through the set of maps.
	 * For example, <code>delta = 1</code> will display the next map in sequence; <code>delta = -1</code>
	 * will display the previous map in sequence.
	 */
	private void displayNextMap (int delta) {
		Graphics g = getGraphics();
		CophyMap newMap = null;
		int idx = map.getMapNumber() - 1;
		idx += delta + Maps.size();
		idx %= Maps.size();
		newMap = Maps.get (idx);
		setMap (newMap);
		paintComponent (g);
		g.dispose();
	} // displayNextMap
	
	/**
	 * Draws the contents of all maps associated with the current tanglegram onto Graphics2D g2d.
	 * This effectively superimposes all the maps on all the other maps.
	 * @param g2d A Graphics2D object to draw the maps onto
	 */
	public void drawAllMaps (Graphics2D g2d) {
		ArrayList<CophyMap> Maps = proj.getMaps();
		
		if (Maps == null)
			return;
		if (Maps.size() == 0)
			return;
		
		g2d.setStroke (GUI.parasiteStroke);
		g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor (GUI.getParasiteColour());
		
		
		// A fixed 10-point Arial is used here regardless of the display options, so offset is 20
		// pixels.
		int fontSize = 10;
		g2d.setFont (new Font ("Arial", Font.PLAIN, fontSize));
		int offset = 2 * fontSize;
		
		// Example: with four maps the header reads "summarising map #1 - #4"; with one map the
		// range part is left off.
		String msg = "summarising map #1";
		if (Maps.size() > 1)
			msg += " - #" + Maps.size();
		g2d.drawString (msg, 10, 10 + offset);
		
		// Event counts are summed as floats and divided by the map count. Example: codivergence
		// counts 3, 4 and 4 give a mean of 11/3, about 3.6666667.
		float meanCEs = 0, meanDups = 0, meanLosses = 0, meanHostSwitches = 0;
		for (CophyMap m : Maps) {
			EventCount ec = m.getEventCount();
			meanCEs += (float) ec.getNumCodivs();
			meanDups += (float) ec.getNumDups();
			meanLosses += (float) ec.getNumLosses();
			meanHostSwitches += (float) ec.getNumSwitches();
		} // for
		meanCEs /= Maps.size();
		meanDups /= Maps.size();
		meanLosses /= Maps.size();
		meanHostSwitches /= Maps.size();
		msg = "";
		msg += meanCEs + " Codivergences ";
		msg += meanDups + " Duplications ";
		msg += meanHostSwitches + " Host switches";
		msg += meanLosses + " Losses";
		g2d.drawString (msg, offset, getHeight() - offset);
		Vertex v;
		
		v = P.getRoot();
		// Clearing drawn lets labels from an earlier paint be drawn again in this one.
		drawn.clear();
		if (Maps == null)
			throw new TreeMapException ("Maps is null in MapPanel::drawMap");
		
		for (CophyMap map : Maps)  {
			// Each map has its own infections, phi and screen-vertex tables, so all lookups below
			// stay within that map.
			Map <Location, Set <Parasite>> infections = map.getInfections();
			Map <Parasite, JVertex> phi = map.getPhi();
			Map <JVertex, ScreenVertex> JSV = map.getSV();
			for (Location loc : infections.keySet()) {
				// ignore type #2 infections for now (they have other parasites give rise to them)
				if (loc instanceof Vertex)  { 
					v = (Vertex) loc;
					
					// draw labels on arcs
					for (Vertex p : infections.get(loc)) {
						int rank = 1;
						Vertex base = p;
						Vertex top = null;
						JVertex jv = phi.get(base);
						ScreenVertex baseSv = JSV.get(jv);
						if (baseSv == null) {
							baseSv  = new ScreenVertex (this, jv);
							JSV.put (jv, baseSv);
							// Reaching this branch stops the whole paint with TreeMapException, so
							// every infected parasite needs a screen vertex in the map's table
							// before drawing.
							throw new TreeMapException ("baseSv is null");
						}
						// look for the top point of this infection
						top = p.anc();
						// The loop steps up before it tests, so p.anc() itself is never tested.
						// The walk stops at the first higher ancestor whose j-vertex is type 1, or
						// at the root.
						while (top.parent != null) {
							top = top.parent;
							if (phi.get(top).getType() == 1)
								break;
						}
						JVertex topJv = phi.get(top);
						ScreenVertex topSv = JSV.get(topJv);
						if (topSv == null) {
							topSv = new ScreenVertex (this, jv);
							JSV.put (jv, topSv);
							throw new TreeMapException ("topSv is null");
						}
						// From p upward, each ancestor whose j-vertex lies on an edge is labelled.
						// The walk stops at the first ancestor placed on a host vertex, or at the
						// root.
						while (p.parent != null) {
							p = p.parent;
							if (phi.get(p).getLoc() instanceof Vertex)
								break;
							if (proj.getDisplayOpt().getFlag(PDO.DisplayInternalLabels)) {
								if (! drawn.contains (p)) {
									jv = phi.get(p);
									if (! jv.isDummy()) {
										ScreenVertex sv = JSV.get(jv); 
										// A leaf or internal label is drawn only if that kind of
										// label is enabled in the project's options.
										if ((jv.isLeaf() && proj.getDisplayOpt().showLeafLabels()) || 
											(! jv.isLeaf() && proj.getDisplayOpt().showInternalLabels()))
											drawString (g2d, jv.getP().getLabel(), sv.getXCoord() + offset, sv.getYCoord());
									}
								}
								rank++;
							}
						}
					}
				}
			}
			// Arcs with a missing end are skipped. Curves run from the bottom to the top with the
			// control point at the top's x and the mean y. Elbows go horizontally to the top's x
			// and then vertically. Angles are straight lines. Any other style, hybrid included,
			// draws nothing here.
			for (JArc a : map.getJArcs().values()) {
				ScreenVertex svTop = JSV.get(a.getTop());
				if (svTop == null)
					continue;
				ScreenVertex svBottom = JSV.get(a.getBottom());
				if (svBottom == null)
					continue;
				if (drawn.contains(a))
					continue;
				g2d.setColor (GUI.getParasiteColour());
				switch (getDisplayOpt().getTreeStyle()) {
					case PDO.TREE_STYLE_CURVES: 
						QuadCurve2D q = new QuadCurve2D.Float();
						q.setCurve (svBottom.getXCoord(), svBottom.getYCoord(), 
								svTop.getXCoord(), (svBottom.getYCoord() + svTop.getYCoord())/2, svTop.getXCoord(), svTop.getYCoord());
						g2d.draw (q);
						break;
					case PDO.TREE_STYLE_ELBOWS:
						g2d.drawLine (svBottom.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svBottom.getYCoord());
						g2d.drawLine (svTop.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svTop.getYCoord());
						break;
					case PDO.TREE_STYLE_ANGLES:
						g2d.drawLine (svBottom.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svTop.getYCoord());
						break;
					default:
						break;
				} // switch
				if (getDisplayOpt().getFlag (PDO.DisplayInternalLabels)) {
					if (! drawn.contains (a.getTop().getLabel())) {
						drawString (g2d, a.getTop().getLabel(), svTop.getXCoord() + offset, svTop.getYCoord() + offset);
					} // if
				} // if
			} // drawing arcs
			Map <String, JVertex> V = map.getJVertices();
			for (JVertex jv : V.values()) {
				// Dummy j-vertices are skipped. Internal type 1 vertices get a filled disc of
				// GUI.getDotSize() radius, internal type 2 vertices get an outlined circle, and
				// leaves get only their label.
				ScreenVertex sv = JSV.get(jv);
				g2d.setColor (GUI.getParasiteColour());
				if (jv.isDummy())
					continue;
				if (jv.getType() == 1) {
					if (! jv.isLeaf() && ! jv.isDummy()) {
						g2d.setColor (GUI.getParasiteColour());
						g2d.fillOval (sv.getXCoord() - GUI.getDotSize(), sv.getYCoord() - GUI.getDotSize(), 
								2 * GUI.getDotSize(), 
								2 * GUI.getDotSize());
					} // if
				} else if (jv.getType() == 2) {
					if (! jv.isLeaf() && ! jv.isDummy()) {
						g2d.setColor (GUI.getParasiteColour());
						g2d.setBackground (Color.black);
						g2d.draw (new Ellipse2D.Double (sv.getXCoord() - GUI.getDotSize(), sv.getYCoord() - GUI.getDotSize(), 
								2 * GUI.getDotSize(), 
								2 * GUI.getDotSize()));
					} // if
				}
				if (jv.isLeaf()) {
					if (proj.getDisplayOpt().showLeafLabels())
						drawString (g2d, jv.getP().getLabel(), sv.getXCoord() + offset, sv.getYCoord() + offset);
				}
			} // for JVertex
		} // for all maps
	} // drawAllMaps
	
	/** 
	 * Draws the host phylogeny onto g2d.
	 * @param g2d The Graphics2D object on which to draw the host phylogeny
	 */
	private void drawHostPhylogeny (Graphics2D g2d) {
		Vertex v = H.getRoot();
		
		v = v.getVertexAbove();
		if (v == null)
			v = new Vertex (Global.VIRTUAL_VERTEX_LABEL);
		ScreenVertex sv = SV.get (v);
		if (sv == null) {
			sv = new ScreenVertex (this, v);
			SV.put (v, sv);
		}
		H.recalcNumLeftLeaves();
		if (getDisplayOpt().drawToScale())
			H.calcDivergenceTimes ();
		
		drawPhylogeny (H, true, true, g2d);
	} // drawHostPhylogeny
	
	/**
	 * Arc renderer used by drawMap2, with the same shapes as drawMap. Each arc top gets its label
	 * when internal labels are on: leaf tops use the associations colour, and dummy tops get no
	 * label.
	 */
	private void drawJArcs (Graphics2D g2d, CophyMap map) {
		// Parasite vertex numbers are used only for the debugging colours below.
		Map <String, Integer> leafIndex = P.numberVertices(0);
		
		Map <JVertex, ScreenVertex> JSV = map.getSV();
		int margin = getDisplayOpt().getHorizontalMargin();
		for (JArc a : map.getJArcs().values()) {
			ScreenVertex svTop = JSV.get(a.getTop());
			if (svTop == null)
				continue;
			ScreenVertex svBottom = JSV.get(a.getBottom());
			if (svBottom == null)
				continue;
			if (drawn.contains(a))
				continue;
			g2d.setColor (GUI.getParasiteColour());
			if (Global._debugging) {
				// In debugging mode each arc is coloured by its bottom parasite's number. Example:
				// number 3 of 10 vertices gives colorIdx 0.3, so the colour is (0.3, 0.7, 0.2).
				float colorIdx = (float) leafIndex.get(a.getBottom().getP().getLabel()) / (float) P.getNumVertices();
				Color col = new Color (colorIdx, 1 - colorIdx, 0.2f);
				g2d.setColor (col);
			}
			switch (getDisplayOpt().getTreeStyle()) {
				case PDO.TREE_STYLE_CURVES: 
					Path2D q = new Path2D.Float();
					q.moveTo (svTop.getXCoord(), svTop.getYCoord());
					q.quadTo (svTop.getXCoord(), (svBottom.getYCoord() + svTop.getYCoord())/2, svBottom.getXCoord(), svBottom.getYCoord());
					g2d.draw (q);
					break;
				case PDO.TREE_STYLE_ELBOWS:
					g2d.drawLine (svBottom.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svBottom.getYCoord());
					g2d.drawLine (svTop.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svTop.getYCoord());
					break;
				case PDO.TREE_STYLE_ANGLES:
					g2d.drawLine (svBottom.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svTop.getYCoord());
					break;
				case PDO.TREE_STYLE_HYBRID:
					// Hybrid arcs bend once: from the top to the point halfway across in x at the
					// bottom's height, then level to the bottom. Example: top (100,50) and bottom
					// (300,150) pass through (200,150).
					Path2D strange = new Path2D.Float();
					strange.moveTo (svTop.getXCoord(), svTop.getYCoord());
					strange.lineTo ((svBottom.getXCoord() + svTop.getXCoord())/2, svBottom.getYCoord());
					strange.lineTo (svBottom.getXCoord(), svBottom.getYCoord());
					g2d.draw (strange);
					break;
			} // switch
			if (getDisplayOpt().showInternalLabels()) {
				if (a.getTop().isLeaf())
					g2d.setColor (GUI.associationsColour);
				if (! a.getTop().isDummy()) {
					drawString (g2d, a.getTop().getLabel(), svTop.getXCoord() + margin, svTop.getYCoord() + margin);
				} // if
			} // if
		} // for
	} // drawJArcs (Graphics2D g2d, CophyMap map)
	
	/** 
	 * Draws the labels of the internal parasite vertices lying on the infection paths of the given map.
	 * @param g2d The Graphics2D object on which to draw the labels
	 * @param map The map whose vertices are labelled
	 */
	private void drawJVertices (Graphics2D g2d, CophyMap map) {
		Map <Location, Set <Parasite>> infections = map.getInfections();
		Map <Parasite, JVertex> phi = map.getPhi();
		Map <JVertex, ScreenVertex> JSV = map.getSV();
		int margin = getDisplayOpt().getHorizontalMargin();
		for (Location loc : infections.keySet()) {
			// ignore type #2 infections for now (they have other parasites give rise to them)
			if (loc instanceof Vertex)  { 
				
				// draw labels on arcs
				for (Vertex p : infections.get(loc)) {
					int rank = 1;
					Vertex base = p;
					Vertex top = null;
					JVertex jv = phi.get(base);
					if (jv == null)
						throw new TreeMapException ("jv is null!");
					ScreenVertex baseSv = JSV.get(jv);
					if (baseSv == null) {
						baseSv  = new ScreenVertex (this, jv);
						JSV.put (jv, baseSv);
						throw new TreeMapException ("baseSv is null");
					}
					// look for the top point of this infection
					top = p.anc();
					while (top.parent != null) {
						top = top.parent;
						if (phi.get(top).getType() == 1)
							break;
					}
					JVertex topJv = phi.get(top);
					ScreenVertex topSv = JSV.get(topJv);
					if (topSv == null) {
						topSv = new ScreenVertex (this, jv);
						JSV.put (jv, topSv);
						throw new TreeMapException ("topSv is null");
					}
					while (p.parent != null) {
						p = p.parent;
						if (phi.get(p).getLoc() instanceof Vertex)
							break;
						if (getDisplayOpt().showInternalLabels()) {
							if (! drawn.contains (p)) {
								jv = phi.get(p);
								if (! jv.isDummy()) {
									ScreenVertex sv = JSV.get(jv); 
									g2d.setColor (GUI.associationsColour);
									drawString (g2d, jv.getLabel(), sv.getXCoord() + margin, sv.getYCoord());
								} // if
							} // if
							rank++;
						} // if
					} // while (!p.isRoot())
				} // for all parasites at this infection node
			} // if instanceof Vertex
		} // for all hosts
	} // drawJVertices
	
	/**
	 * Main paint path. A map is prepared once, guarded by its prepared-for-drawing flag: dummy
	 * j-vertices are inserted, the arc tree is built, and infections and event totals are
	 * computed, in that order. Load indices and screen coordinates are redone on every paint. Then
	 * come the host tree, the header and event summary, the edge-path labels in red, the arcs with
	 * their labels, and the dots.
	 */
	public void drawMap (Graphics2D g2d) {
		if (map == null)
			return;
		if (! map.isPreparedForDrawing()) {
			map.insertDummyJVertices();
			map.makeJArcTree();
			map.calcInfections();
			map.calcTotalEventCount(); 
			map.setPreparedForDrawing (true);
		} // if
		
		// If pathTo does not exist yet it is created here and the paint is stopped with an
		// exception, so only a later paint gets past this point.
		if (pathTo == null) {
			pathTo = new HashMap <> ();
			throw new TreeMapException ("pathTo is null in MapPanel.drawMap(Graphics2D g2d, Rectangle rect)");
		}
		
		
		
		// Load indices must be set before calcScreenCoordinates, which stacks vertices by
		// getLoadIndex().
		map.assignLoadIndices();
		
		// Coordinates are computed before the host tree is drawn, because that pass also moves
		// host screen vertices to their j-vertices' columns.
		calcScreenCoordinates (g2d);
		
		
		g2d.setStroke (GUI.parasiteStroke);
		g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor (GUI.getParasiteColour());
		
		drawHostPhylogeny (g2d);
		setFont (getDisplayOpt().getFont());
		int fontSize = getDisplayOpt().getFont().getSize();
		// Example: a 12-point font gives an offset of 14 pixels for the header and footer text.
		int offset = 2  + fontSize;
		int margin = getDisplayOpt().getHorizontalMargin();
		
		if (! map.hasSummaryData())
			map.calcSummaryData();
		
		// The header shows the map's number out of the size of Maps, its probability and the
		// parasite-to-host tree labels; the event summary goes at the bottom left.
		g2d.drawString ("map " + map.getMapNumber() + "/" + Maps.size() + "\n" + 
				map.getProbability() + "\n" + P.getLabel() + "->" + H.getLabel(), 10, 10 + offset);
		g2d.drawString (map.getEventCount().easyParseString(), offset, getHeight() - offset);
		drawn.clear();
		if (Maps == null)
			throw new TreeMapException ("Maps is null in MapPanel::drawMap");
		
		/* label the internal parasite vertices along each infection path */
		Map <Location, Set <Parasite>> infections = map.getInfections();
		Map <Parasite, JVertex> phi = map.getPhi();
		Map <JVertex, ScreenVertex> JSV = map.getSV();
		
		for (Location loc : infections.keySet()) {
			// ignore type #2 infections for now (they have other parasites give rise to them)
			if (loc instanceof Vertex)  { 
				
				// draw labels on arcs
				for (Vertex p : infections.get(loc)) {
					int rank = 1;
					Vertex base = p;
					Vertex top = null;
					JVertex jv = phi.get(base);
					if (jv == null)
						throw new TreeMapException ("jv is null!");
					ScreenVertex baseSv = JSV.get(jv);
					if (baseSv == null) {
						baseSv  = new ScreenVertex (this, jv);
						JSV.put (jv, baseSv);
						throw new TreeMapException ("baseSv is null");
					}
					// look for the top point of this infection
					top = p.anc();
					while (top.parent != null) {
						top = top.parent;
						if (phi.get(top).getType() == 1)
							break;
					}
					JVertex topJv = phi.get(top);
					ScreenVertex topSv = JSV.get(topJv);
					if (topSv == null) {
						topSv = new ScreenVertex (this, jv);
						JSV.put (jv, topSv);
						throw new TreeMapException ("topSv is null");
					}
					while (p.parent != null) {
						p = p.parent;
						if (phi.get(p).getLoc() instanceof Vertex)
							break;
						if (getDisplayOpt().showInternalLabels()) {
							if (! drawn.contains (p)) {
								jv = phi.get(p);
								if (! jv.isDummy()) {
									ScreenVertex sv = JSV.get(jv); 
									g2d.setColor (Color.red);
									drawString (g2d, jv.getLabel(), sv.getXCoord() + margin, sv.getYCoord());
								} // if
							} // if
							rank++;
						} // if
					} // while (!p.isRoot())
				} // for all parasites at this infection node
			} // if instanceof Vertex
		} // for all hosts
		
		// Every vertex numbered by the parasite tree is reset to the standard parasite colour
		// before the arcs are drawn.
		Map <String, Integer> leafIndex = P.numberVertices (2);
		int colIdx = 0;
		int n = P.getNumLeaves();
		for (String s : leafIndex.keySet()) {
			Parasite p = (Parasite) P.getVertex(s);
			float w = (float) leafIndex.get(s) / (float) n;
			p.setDisplayColour (GUI.getParasiteColour());
		}
		// draw arcs between the relevant vertices (type 1 or 2)
		for (JArc a : map.getJArcs().values()) {
			ScreenVertex svTop = JSV.get(a.getTop());
			if (svTop == null) {
				continue;
			}
			ScreenVertex svBottom = JSV.get(a.getBottom());
			if (svBottom == null) {
				continue;
			}
			if (drawn.contains(a))
				continue;
			g2d.setColor (GUI.getParasiteColour());
			
			if (getDisplayOpt().distinguishParasiteColours()) {
				Parasite p = a.getBottom().getP();
				if (! p.isLeaf()) {
					float colourIdx = 0;
					float w = 1 / p.getNumChildren();
					Color[] cols = new Color [p.getNumChildren()];
					int ci = 0;
					for (Vertex c : p.getChildren()) {
						cols[ci] = p.getDisplayColour(); 
					}
					
					p.setDisplayColour (GUI.getParasiteColour());
				} else {
					Color col = p.getDisplayColour();
					
				}
				g2d.setColor (GUI.getParasiteColour());
			}
			
			JVertex abottom = a.getBottom();
			Location locBottom = abottom.getLoc();
			Vertex locBottomDesc = locBottom.desc();
			Path2D path = pathTo.get (locBottomDesc);
			if (path != null) {
				AffineTransform translation = new AffineTransform();
				Path2D transpath = (Path2D) path.clone();
				translation.setToTranslation (0, offset);
				transpath.transform (translation);
			}
			
			// The same four arc shapes as drawJArcs. Any other style draws no arc, but labels
			// still follow.
			switch (getDisplayOpt().getTreeStyle()) {
			case PDO.TREE_STYLE_CURVES: 
				Path2D q = new Path2D.Float();
				q.moveTo (svTop.getXCoord(), svTop.getYCoord());
				q.quadTo (svTop.getXCoord(), (svBottom.getYCoord() + svTop.getYCoord())/2, svBottom.getXCoord(), svBottom.getYCoord());
				g2d.draw (q);
				break;
			case PDO.TREE_STYLE_ELBOWS:
				g2d.drawLine (svBottom.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svBottom.getYCoord());
				g2d.drawLine (svTop.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svTop.getYCoord());
				break;
			case PDO.TREE_STYLE_ANGLES:
				g2d.drawLine (svBottom.getXCoord(), svBottom.getYCoord(), svTop.getXCoord(), svTop.getYCoord());
				break;
			case PDO.TREE_STYLE_HYBRID:
				Path2D strange = new Path2D.Float();
				strange.moveTo (svTop.getXCoord(), svTop.getYCoord());
				strange.lineTo ((svBottom.getXCoord() + svTop.getXCoord())/2, svBottom.getYCoord());
				strange.lineTo (svBottom.getXCoord(), svBottom.getYCoord());
				g2d.draw (strange);
				break;
			} // switch
			
			// Arc-top labels default to dark gray, and leaf tops switch to the associations
			// colour. Bottom leaves that are not dummies get their parasite label when leaf labels
			// are on.
			g2d.setColor (Color.darkGray);
			if (getDisplayOpt().showInternalLabels()) {
				if (a.getTop().isLeaf())
					g2d.setColor (GUI.associationsColour);
				if (! a.getTop().isDummy()) {
					drawString (g2d, a.getTop().getLabel(), svTop.getXCoord() + margin, svTop.getYCoord() + margin);
				} // if
			} // if
			if (getDisplayOpt().showLeafLabels() && a.getBottom().isLeaf() && ! a.getBottom().isDummy()) {
				drawString (g2d, a.getBottom().getP().getLabel(), svBottom.getXCoord() + margin, svBottom.getYCoord() + margin);
			} // if
		} // for arcs
		
		Map <String, JVertex> V = map.getJVertices();
		// Radius comes from the panel options, which Ctrl+Shift+R and Ctrl+R change.
		int radius = getDisplayOpt().getDotSize();
		for (JVertex jv : V.values()) {
			ScreenVertex sv = JSV.get(jv);
			g2d.setColor (GUI.getParasiteColour());
			if (jv.getType() == 1) {
				if (! jv.isLeaf() && ! jv.isDummy()) {
					g2d.setColor (GUI.getParasiteColour());
					g2d.fillOval (sv.getXCoord() - radius, sv.getYCoord() - radius, 
								2 * radius, 2 * radius);
				} // if
			} else if (jv.getType() == 2) {
				if (! jv.isLeaf() && ! jv.isDummy()) {
					g2d.setColor (GUI.getParasiteColour());
					g2d.setBackground (Color.black);
					// Type 2 outlines are inset by one pixel. Example: radius 3 gives a circle of
					// diameter 4 with its corner at (x-2, y-2).
					g2d.draw (new Ellipse2D.Double (sv.getXCoord() - radius + 1, sv.getYCoord() - radius + 1, 2 * radius - 2, 2 * radius - 2));
				} // if
			}
			if (jv.getP() != null) {
				g2d.setColor (Color.cyan);
				Path2D path = pathTo.get (jv.getLoc().desc());
				if (path != null) {
					AffineTransform translation = new AffineTransform();
					Path2D transpath = (Path2D) path.clone();
					translation.setToTranslation (0, offset);
					transpath.transform (translation);
				}
			} // if
		} // for JVertex
		// In debugging mode the ranks of every host vertex and j-vertex are logged after drawing.
		if (Global._debugging) {
			TreeMap.Err ("Drawing calculations:\n");
			for (Vertex h : map.getH().getVertices())
				TreeMap.Err (h.getLabel() + " rank=" + h.getRank());
			
			for (JVertex jv : map.getJVertices().values())
				TreeMap.Err (jv.getLabel() + " rank=" + jv.getRank());
		}
	} // drawMap
	
	/**
	 * Alternative renderer. Each preparation step has its own flag instead of the single prepared
	 * flag, and screen coordinates are computed only when the map has none. It uses the project's
	 * map count in the header and a smaller text offset (2 plus half the font size). It delegates
	 * arcs and labels to drawJArcs and drawJVertices and draws neither the host tree nor the dots.
	 */
	public void drawMap2 (Graphics2D g2d) {
		if (map == null)
			return;
		
		if (Maps == null)
			throw new TreeMapException ("Maps is null in MapPanel::drawMap");
		
		if (! map.hasDummies())
			map.insertDummyJVertices();
		if (! map.hasJArcTree())
			map.makeJArcTree();
		if (! map.hasSummaryData())
			map.calcSummaryData();
		if (! map.hasScreenCoordinates())
			calcScreenCoordinates (g2d);
		g2d.setStroke (GUI.parasiteStroke);
		g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor (GUI.getParasiteColour());
		setFont (proj.getDisplayOpt().getFont());
		int fontSize = getDisplayOpt().getFontSize();
		int offset = 2  + fontSize/2;
		g2d.drawString ("map " + map.getMapNumber() + "/" + proj.getMaps().size() + "\n" + 
				map.getProbability() + "\n" + P.getLabel() + "->" + H.getLabel(), 10, 10 + offset);
		g2d.drawString (map.getEventCount().easyParseString(), offset, getHeight() - offset);
		drawn.clear();
		map.getInfections();
		map.getPhi();
		map.getSV();
		drawJArcs (g2d, map);
		drawJVertices (g2d, map);
	} // drawMap2
	
	/**
	 * Labels are de-duplicated by text within one pass, since drawn is cleared at the start of
	 * each draw. Two vertices with the same label therefore show only the first one drawn.
	 */
	private void drawString (Graphics2D g2d, String label, int x, int y) {
		if (drawn.contains (label))
			return;
		g2d.drawString(label, x, y);
		drawn.add (label);
	} // drawString
	
	@Override
	public void focusGained (FocusEvent e) {
	}

	@Override
	public void focusLost (FocusEvent e) {
		if (Global._debugging)
			TreeMap.Log ("Focus lost in MapPanel");
	}
	
	/**
	 * This is the project's list, which need not match the Maps field, since setMap and
	 * calcRelativeCoordinates add maps to Maps.
	 */
	public List<CophyMap> getAllMaps () {
		return proj.getMaps();
	} // getAllMaps

	/**
	 * Overriding this routes every option read in this class, and in inherited code that calls
	 * getDisplayOpt, to the panel's own options.
	 */
	@Override
	public PhylogenyDisplayOptions getDisplayOpt() {
		return mapDisplayOpt;
	}
	
	public CophyMap getMap() {
		return map;
	}
	
	/**
	 * Sets the trees and registers the panel for mouse events unless the current mouse listeners
	 * already include it. It then tests the combined mouse and key listener lists before
	 * registering for key events.
	 */
	private void initialize (Phylogeny ht, ParasitePhylogeny pt) {
		H = ht;
		P = pt;
		Set <Object> listeners = new HashSet <Object> ();
		
		listeners.addAll (Arrays.asList (getMouseListeners()));
		if (! listeners.contains(this))
			addMouseListener(this);
		
		listeners.addAll (Arrays.asList (getKeyListeners()));
		if (! listeners.contains(this))
			addKeyListener(this);
	} // initialize
	
	@Override
	public void keyPressed (KeyEvent e) {
		boolean _debugging = false;
		if (_debugging)
			TreeMap.Log ("Key pressed:  " + e.getKeyCode() + "\n");
		if (map == null)
			return;
		int delta = 0;
		
		PhylogenyDisplayOptions dopt = getDisplayOpt();
		if ((e.getKeyCode() == KeyEvent.VK_PLUS && e.isControlDown()) || 
				(e.getKeyCode() == KeyEvent.VK_EQUALS && e.isShiftDown() && e.isControlDown())) {

			int f = dopt.getFontSize();
			// Growth steps with size: 9 becomes 10, 10 becomes 12, 22 becomes 24, 24 becomes 28,
			// and nothing goes above 40.
			if (f < 10) // small
				f += 1;
			else if (f < 24)
				f += 2; 
			else 
				f = Math.min (f + 4, 40);
				
			dopt.setFontSize (f);
			Font font = dopt.getFont();
			font = new Font (font.getName(), font.getStyle(), f);
			dopt.setFont (font);
			repaint();
		} else if (e.getKeyCode() == KeyEvent.VK_MINUS && e.isControlDown()) {
			int f = dopt.getFontSize();
			// Shrinking mirrors growth: 24 becomes 20, 12 becomes 10, 10 becomes 9, and 1 stays at
			// 1.
			if (f <= 10) // small
				f = Math.max (f - 1, 1);
			else if (f < 24)
				f -= 2; 
			else 
				f -= 4;
			dopt.setFontSize (f);
			Font font = dopt.getFont();
			font = new Font (font.getName(), font.getStyle(), f);
			dopt.setFont (font);
			repaint();
		
		} else if (e.getKeyCode() == KeyEvent.VK_R && e.isControlDown() && e.isShiftDown()) {
				int r = dopt.getDotSize();
				if (r < 10) // small
					r += 1;
				else if (r < 20)
					r += 2; 
				else 
					r = Math.min (r + 4, 32);
					
				dopt.setDotSize (r);
				repaint();
			} else if (e.getKeyCode() == KeyEvent.VK_R && e.isControlDown()) {
				int r = dopt.getDotSize();
				// Dots never shrink below a radius of 2. Example: 20 becomes 16, 12 becomes 10,
				// and 10 becomes 9.
				if (r <= 10) // small
					r = Math.max (r - 1, 2);
				else if (r < 20)
					r -= 2; 
				else 
					r -= 4;
				dopt.setDotSize (r);
				repaint();
			} else if (e.getKeyCode() == KeyEvent.VK_I) {
				dopt.toggle (PDO.DisplayInternalLabels);
				repaint();
			} else if (e.getKeyCode() == KeyEvent.VK_L) {
				dopt.toggle (PDO.DisplayLeafLabels);
				repaint();
			} else if (e.getKeyCode() == KeyEvent.VK_P) {
				EventCount ec = new EventCount ();
				// The count is copied before recomputing, so the loop compares each new count with
				// the count from before the key press.
				ec.copyFrom (map.getEventCount());
				do {
					try {
						map.calcTotalEventCount();
						System.out.println ("Perturbed map = " + map);
						if (! Maps.contains (map))
							Maps.add (map);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} while (ec.dominates (map.getEventCount()));
				Graphics g = getGraphics();
				paintComponent (g);
				g.dispose();
				
			} else if (e.getKeyCode() == KeyEvent.VK_UP)
				delta = -1;
			else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_SPACE)
				delta = 1;
			
			// This runs after every key, not only the arrows. With two or more maps, delta 0 sets
			// the same map again and repaints it at once. With fewer maps the method returns,
			// leaving any change to the repaint requested above.
			if (proj.getMaps().size() < 2)
				return;
			
			displayNextMap(delta);
	} // keyPressed

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped (KeyEvent e) {
		// Typing asks for keyboard focus so that the following key presses reach keyPressed.
		requestFocusInWindow();
	}
	
	/**
	 * Sums the RGB components of the colours, giving colour j the weight weight + j * interval,
	 * where interval = (1 - 2 * weight) / count. Example: weight 0.25 with red then blue gives
	 * weights 0.25 and 0.5, so the result is (0.25, 0, 0.5). Each summed component must stay
	 * within 0 to 1, since the float Color constructor throws IllegalArgumentException outside
	 * that range.
	 */
	public Color merge (float weight, Color... cols) {
		float[] merged = new float [3];
		float[] rgb = new float [3];
		float interval = (1 - 2 * weight) / cols.length;
		for (int i = 0; i < 3; i++)
			merged[i] = 0f;
		for (int j = 0; j < cols.length; j++) {
			cols[j].getColorComponents (rgb);
			for (int i = 0; i < 3; i++)
				merged[i] += rgb[i] * (weight + j * interval);				
		}
		return new Color (merged[0], merged[1], merged[2]);
		
	} // merge
	
	
	@Override
	public void mouseClicked(MouseEvent e) {
		super.mouseClicked(e);
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Entering the panel takes focus so keyboard shortcuts work without a click first.
		requestFocusInWindow (true);
		setCursor (Cursor.getPredefinedCursor (Cursor.S_RESIZE_CURSOR));
		// Tooltips are set only on entry, and only on the entries of SV whose area contains the
		// entry point.
		for (ScreenVertex sv : SV.values()) {
			if (sv.contains(e.getPoint()))
				sv.setToolTipText(sv.v.getLabel());
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		
	}

	
	@Override
	public void mousePressed(MouseEvent e) {
		
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		
	}

	/**
	 * Draws nothing when there is no project, the tanglegram has no maps, or no map is set.
	 * Otherwise it clears the panel and paints through drawMap.
	 */
	@Override
	public void paintComponent (Graphics g) {
		if (proj == null)
			return;
		if (! proj.getTanglegram().hasMaps())
			return;
		if (map == null)
			return;
		Graphics2D g2d = (Graphics2D) g; // Graphics2D allows antialiasing in drawMap()
		clearPanel();
		g2d.setBackground(Color.white);
		drawMap (g2d);
	}
	
	/**
	 * Clears SV, then puts a new ScreenVertex in it for each host vertex and for the vertex above
	 * the root, so host positions are rebuilt from scratch on each map change. Map j-vertex
	 * entries that exist but hold null are filled in; keys are never added here.
	 */
	private void populateScreenVertices (Map <String, JVertex> S) {
		SV.clear();
		
		for (Vertex v : H.getVertices()) {
			ScreenVertex sv = SV.get(v);
			if (sv == null) {
				sv = new ScreenVertex (this, v);
				SV.put (v, sv);
			}
		} // for Host vertices
		
		Vertex hypo = H.getRoot().getVertexAbove();
		if (! SV.containsKey(hypo))
			SV.put (hypo, new ScreenVertex (this, hypo));
		
		Map <JVertex, ScreenVertex> jvSVs = map.getSV();
		if (jvSVs != null) {
			for (JVertex jv : jvSVs.keySet()) {
				if (jvSVs.get (jv) == null) {
					jvSVs.put (jv, new ScreenVertex (this, jv));
				}
			} // for jvSVs
		} // if
	} // populateScreenVertices
	
	/**
	 * m must not be null, since the rank check calls it at once. A map not yet in Maps gets its
	 * screen vertices set up and is appended. Only a different map replaces H and P with its own
	 * trees, but SV is rebuilt on every call, including when the same map is set again.
	 */
	public void setMap (CophyMap m) {
		if (Maps == null)
			Maps = new ArrayList <CophyMap> ();
		boolean _newmap = false;
		if (map != m)
			_newmap = true;
		if (map == null || map != m) {
			map = m;
			// Ranks live on the shared host tree and j-vertices, so a map shown again is ranked
			// again; a new map is ranked in its first paint.
			if (map.hasRanks())
				map.calcRanks();
		}
		if (! Maps.contains (map)) {
			map.initializeScreenVertices();
			Maps.add (map);
		}
		if (_newmap) {
			H = map.getH();
			P = map.getP();
		}
		populateScreenVertices (map.getJVertices());
	}
	
	/**
	 * The same list becomes both the project's maps and Maps, and its first element is shown, so L
	 * must be non-empty or get(0) throws IndexOutOfBoundsException.
	 */
	public void setMaps (ArrayList<CophyMap> L) {
		proj.setMaps (L);
		Maps = L;
			setMap (L.get(0));
	} // setMaps
	

	
} // class MapPanel
