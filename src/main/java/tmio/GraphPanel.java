package tmio;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;

import displayoptions.PDO;

import treemap.Phylogeny;
import treemap.Vertex;

/**
 * Base of the panels that draw a phylogeny (the tanglegram's tree panels and the map pane). It
 * keeps a ScreenVertex for every vertex drawn, lays a tree out in a rectangle of the panel
 * (leaves evenly spaced from top to bottom, the root at the left for a host tree and at the right
 * for a parasite tree) and draws its arcs in the tree style of the display options: 0 curved,
 * 1 elbows, 2 angled, 3 hybrid, 4 to scale. Each panel listens to its own mouse and keys.
 */
public abstract class GraphPanel extends JPanel implements MouseListener, KeyListener {

	private static final long serialVersionUID = 1L;

	/** The project whose trees this panel draws. */
	protected GUIProject proj;

	/** The screen vertex of each vertex drawn. */
	protected Map<Vertex, ScreenVertex> SV = new HashMap<>();

	/** Things (vertices, arcs, labels) already drawn in the current paint. */
	protected Set<Object> drawn = new HashSet<>();

	/** The path of the arc drawn down to each vertex. */
	protected Map<Vertex, Path2D> pathTo = new HashMap<>();

	/** When set, screen coordinates come from the relative coordinates already stored. */
	private boolean hasRelativeCoordinates = false;

	/** The tree last laid out, the vertex drawn above its root (if any) and its rectangle. */
	private Phylogeny laidOut;
	private Vertex stemTop;
	private Rectangle treeRect;

	/** Whether a paint is in progress. */
	private boolean painting;

	public GraphPanel() {
		setLayout(null);
		setBackground(Color.white);
	}

	public GraphPanel(GUIProject pr) {
		this();
		initialize(pr);
	}

	/**
	 * Joins this panel to its project. A tree panel of the tanglegram gets its own copy of the
	 * project's display options, without leaf labels: the associations panel between the two
	 * trees labels the leaves.
	 */
	protected void initialize(GUIProject pr) {
		proj = pr;
		if (this instanceof PhylogenyPanel && pr != null && pr.getDisplayOpt() != null) {
			PhylogenyPanel pp = (PhylogenyPanel) this;
			if (pp.displayOpt == null) {
				pp.displayOpt = new PhylogenyDisplayOptions(pr.getDisplayOpt());
				pp.displayOpt.setFlag(PDO.DisplayLeafLabels, false);
			}
		}
		if (!Arrays.asList(getMouseListeners()).contains(this))
			addMouseListener(this);
		if (!Arrays.asList(getKeyListeners()).contains(this))
			addKeyListener(this);
	}

	public PhylogenyDisplayOptions getDisplayOpt() {
		return proj == null ? null : proj.getDisplayOpt();
	}

	/** The screen vertex of v, made on first use. */
	public ScreenVertex getScreenVertex(Vertex v) {
		ScreenVertex sv = SV.get(v);
		if (sv == null) {
			sv = new ScreenVertex(this, v);
			SV.put(v, sv);
		}
		return sv;
	}

	public void setHasRelativeCoordinates(boolean b) {
		hasRelativeCoordinates = b;
	}

	/** Host trees grow from the left; a tanglegram's parasite tree grows from the right. */
	private boolean isLeftToRight() {
		if (this instanceof PhylogenyPanel) {
			Phylogeny T = ((PhylogenyPanel) this).getPhylogeny();
			if (T != null)
				return T.isHost();
		}
		return true;
	}

	/**
	 * The rectangle the tree is drawn in: the panel less its padding and margins, and less room
	 * for the leaf labels on the leaves' side.
	 */
	public Rectangle calcTreeRect(Graphics2D g2d, int maxLabelWidth) {
		PhylogenyDisplayOptions opt = getDisplayOpt();
		int pad = GUI.windowPadding;
		int hMargin = opt == null ? 0 : opt.getHorizontalMargin();
		int vMargin = opt == null ? 0 : opt.getVerticalMargin();
		int labelRoom = maxLabelWidth > 0 ? maxLabelWidth + pad + hMargin : hMargin;
		int width = Math.max(1, getWidth() - 2 * pad - labelRoom);
		int height = Math.max(1, getHeight() - 2 * pad - vMargin);
		int x = isLeftToRight() ? pad : pad + labelRoom;
		return new Rectangle(x, pad, width, height);
	}

	/**
	 * Sets the screen coordinates of every vertex of T below root. Leaves are spaced evenly down
	 * rect in the order of the children; an internal vertex sits halfway between its first and
	 * last child. Across, a vertex lies by its depth (leaves at the far edge), or drawn to scale
	 * (style 4 or the to-scale option) by the branch lengths from the root. When root is not T's
	 * root (e.g. the vertex above it) it is drawn as a stem above T's root. A host tree grows
	 * rightwards from rect's left edge, any other tree leftwards from its right edge.
	 */
	public void calcScreenCoordinates(Phylogeny T, Vertex root, Graphics g, Rectangle rect) {
		if (T == null || T.getRoot() == null || rect == null)
			return;
		if (root == null)
			root = T.getRoot();
		laidOut = T;
		stemTop = root == T.getRoot() ? null : root;
		treeRect = rect;

		List<Vertex> order = new ArrayList<>();
		collect(T, root, order);

		if (hasRelativeCoordinates) {
			for (Vertex v : order) {
				ScreenVertex sv = getScreenVertex(v);
				sv.setCoordinates(rect.x + (int) Math.round(sv.getRelativeX() * rect.width),
						rect.y + (int) Math.round(sv.getRelativeY() * rect.height));
			}
			return;
		}

		PhylogenyDisplayOptions opt = getDisplayOpt();
		boolean toScale = opt != null && (opt.getTreeStyle() == PDO.TREE_STYLE_TO_SCALE || opt.drawToScale());

		// across: distance from the root, by branch lengths (if the tree has any) or by depth
		Map<Vertex, Double> pos = fromRoot(T, root, order, toScale);
		if (toScale && Collections.max(pos.values()) <= 0) {
			toScale = false;
			pos = fromRoot(T, root, order, false);
		}
		double max = Collections.max(pos.values());
		if (toScale && stemTop != null) {
			// a stem of a tenth of the tree's length above the root
			double stem = max / 10;
			for (Vertex v : order)
				if (v != root)
					pos.put(v, pos.get(v) + stem);
			max += stem;
		}

		// down: leaves evenly spaced, internal vertices between their outer children
		int n = 0;
		for (Vertex v : order)
			if (isLeafIn(T, v, root))
				n++;
		Map<Vertex, Double> down = new HashMap<>();
		int i = 0;
		for (Vertex v : order)
			if (isLeafIn(T, v, root))
				down.put(v, (i++ + 0.5) / Math.max(1, n));
		for (int k = order.size() - 1; k >= 0; k--) {
			Vertex v = order.get(k);
			if (isLeafIn(T, v, root))
				continue;
			List<Vertex> C = childrenIn(T, v, root);
			down.put(v, (down.get(C.get(0)) + down.get(C.get(C.size() - 1))) / 2);
		}

		boolean lr = T.isHost();
		for (Vertex v : order) {
			double across = max <= 0 ? 0 : pos.get(v) / max;
			if (!toScale && isLeafIn(T, v, root))
				across = 1;
			if (!lr)
				across = 1 - across;
			ScreenVertex sv = getScreenVertex(v);
			sv.setRelativeCoordinates(across, down.get(v));
			sv.setCoordinates(rect.x + (int) Math.round(across * rect.width),
					rect.y + (int) Math.round(down.get(v) * rect.height));
		}
	}

	/** The distance of each vertex from root: the sum of branch lengths, or the depth. */
	private Map<Vertex, Double> fromRoot(Phylogeny T, Vertex root, List<Vertex> order, boolean byLength) {
		Map<Vertex, Double> pos = new HashMap<>();
		for (Vertex v : order) {
			if (v == root)
				pos.put(v, 0.0);
			else
				pos.put(v, pos.get(v == T.getRoot() ? root : v.parent) + (byLength ? v.getBranchLength() : 1));
		}
		return pos;
	}

	/** The children of v as drawn: a stem above T's root has T's root as its only child. */
	private List<Vertex> childrenIn(Phylogeny T, Vertex v, Vertex root) {
		if (v == root && root != T.getRoot()) {
			List<Vertex> C = new ArrayList<>();
			C.add(T.getRoot());
			return C;
		}
		return v.getChildren() == null ? new ArrayList<Vertex>() : v.getChildren();
	}

	private boolean isLeafIn(Phylogeny T, Vertex v, Vertex root) {
		return childrenIn(T, v, root).isEmpty();
	}

	/** The vertices below v in preorder, parents before children, leaves in drawing order. */
	private void collect(Phylogeny T, Vertex v, List<Vertex> order) {
		order.add(v);
		for (Vertex c : childrenIn(T, v, root(T)))
			collect(T, c, order);
	}

	private Vertex root(Phylogeny T) {
		return stemTop != null && laidOut == T ? stemTop : T.getRoot();
	}

	/**
	 * Draws the arcs of T between the screen vertices already placed, in the tree style of the
	 * display options, then the leaf and internal labels the display flags ask for.
	 * @param leftToRight whether the leaves are to the right of the tree (labels go on the leaves'
	 * side)
	 * @param isHost whether to draw in the host colour (otherwise the parasite colour)
	 */
	public void drawPhylogeny(Phylogeny T, boolean leftToRight, boolean isHost, Graphics2D g2d) {
		if (T == null || T.getRoot() == null)
			return;
		PhylogenyDisplayOptions opt = getDisplayOpt();
		int style = opt == null ? PDO.TREE_STYLE_HYBRID : opt.getTreeStyle();
		Font font = opt == null ? getFont() : opt.getFont();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(GUI.phylogenyStroke);
		g2d.setFont(font);
		FontMetrics fm = g2d.getFontMetrics();
		Color arcColour = isHost ? GUI.getHostColour() : GUI.getParasiteColour();

		Vertex root = root(T);
		List<Vertex> order = new ArrayList<>();
		collect(T, root, order);

		// leaders from leaves short of the edge (trees drawn to scale) to the edge
		if (treeRect != null && this instanceof PhylogenyPanel && ((PhylogenyPanel) this).drawLeader()) {
			g2d.setColor(GUI.leaderColour);
			int edge = leftToRight ? treeRect.x + treeRect.width : treeRect.x;
			for (Vertex v : order) {
				if (!isLeafIn(T, v, root))
					continue;
				ScreenVertex sv = getScreenVertex(v);
				if (sv.getXCoord() != edge)
					g2d.drawLine(sv.getXCoord(), sv.getYCoord(), edge, sv.getYCoord());
			}
		}

		g2d.setColor(arcColour);
		for (Vertex v : order) {
			for (Vertex c : childrenIn(T, v, root)) {
				ScreenVertex top = getScreenVertex(v), bottom = getScreenVertex(c);
				Path2D path = arc(style, top.getXCoord(), top.getYCoord(), bottom.getXCoord(), bottom.getYCoord());
				g2d.draw(path);
				pathTo.put(c, path);
			}
		}

		// a dot on each vertex that can be clicked to flip its children
		int r = opt == null ? 0 : opt.getDotSize() / 2;
		if (r > 0) {
			for (Vertex v : order) {
				ScreenVertex sv = SV.get(v);
				if (sv instanceof VertexToggler && !v.isLeaf())
					g2d.fillOval(sv.getXCoord() - r, sv.getYCoord() - r, 2 * r, 2 * r);
			}
		}

		if (opt == null)
			return;
		int gap = GUI.windowPadding;
		int rise = fm.getAscent() / 2 - 1;
		g2d.setColor(GUI.vertexLabelColour);
		for (Vertex v : order) {
			if (v == stemTop || v.getLabel() == null)
				continue;
			ScreenVertex sv = getScreenVertex(v);
			String s = v.getLabel();
			if (isLeafIn(T, v, root)) {
				if (!opt.showLeafLabels())
					continue;
				int x = leftToRight ? sv.getXCoord() + gap : sv.getXCoord() - gap - fm.stringWidth(s);
				g2d.drawString(s, x, sv.getYCoord() + rise);
			} else if (opt.showInternalLabels()) {
				int x = leftToRight ? sv.getXCoord() + gap : sv.getXCoord() - gap - fm.stringWidth(s);
				g2d.drawString(s, x, sv.getYCoord() - gap);
			}
		}
	}

	/** The arc from a parent at (x0,y0) down to a child at (x1,y1) in the given style. */
	private static Path2D arc(int style, int x0, int y0, int x1, int y1) {
		Path2D p = new Path2D.Float();
		p.moveTo(x0, y0);
		switch (style) {
		case PDO.TREE_STYLE_CURVES: // curved: leaves the parent upright and reaches the child level
			p.quadTo(x0, y1, x1, y1);
			break;
		case PDO.TREE_STYLE_ANGLES: // angled
			p.lineTo(x1, y1);
			break;
		case PDO.TREE_STYLE_HYBRID: // hybrid: slanting to halfway across, then level
			p.lineTo((x0 + x1) / 2.0, y1);
			p.lineTo(x1, y1);
			break;
		default: // 1 elbows, 4 to scale
			p.lineTo(x0, y1);
			p.lineTo(x1, y1);
			break;
		}
		return p;
	}

	/**
	 * Forgets what was drawn and wipes the panel to its background (within a paint, paint has
	 * laid the background already).
	 */
	public void clearPanel() {
		drawn.clear();
		pathTo.clear();
		if (painting)
			return;
		Graphics g = getGraphics();
		if (g == null)
			return;
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		g.dispose();
	}

	/**
	 * Lays the background before the component paints, for a panel whose paintComponent clears
	 * with clearPanel. It goes under the drawing also where graphics keep drawing order (PDF).
	 */
	@Override
	public void paint(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		painting = true;
		try {
			super.paint(g);
		} finally {
			painting = false;
		}
	}

	/** A click gives this panel the keyboard focus. */
	public void mouseClicked(MouseEvent e) {
		requestFocusInWindow();
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
