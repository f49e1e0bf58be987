/*
 * Tests depth bookkeeping on a two-vertex tree: setUp joins u to v by an arc labelled a, and the
 * tests check the parent link, the depth values and that setDepth overwrites a depth.
 */
package testing;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import treemap.Arc;
import treemap.Vertex;

public class TestLocation {
	
	Vertex u;
	Vertex v;
	Arc a;
	

	@Before
	public void setUp() throws Exception {
		v = new Vertex("v");
		u = new Vertex("u");
		// The tests expect this constructor to make u the parent of v and give v depth 1, one more
		// than u's depth of 0.
		a = new Arc(u, v);
		a.setLabel("a");
	}

	@Test
	public final void testCalcDepth() {
				
		Assert.assertTrue(u instanceof Vertex);
		Assert.assertTrue(v instanceof Vertex);
		
		// Compares references, so v's parent must be the very object u.
		Assert.assertTrue(v.parent == u);
		
	}

	@Test
	public final void testGetDepth() {
		
		Assert.assertTrue(v.getDepth() == 1);
		Assert.assertTrue(u.getDepth() == 0);
	}

	@Test
	public final void testSetDepth() {
		// Saves the depth so it can be put back after the check.
		int d = v.getDepth();
		
		v.setDepth(4);
		Assert.assertTrue(v.getDepth() == 4);
		
		v.setDepth(d);
	}

	@Test
	public final void testLocation() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testLocationString() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testAnc() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testDesc() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetDescendantVertices() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetDescendantArcs() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testIsAncestralToLocation() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testIsAncestralToSetOfLocation() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testPrecedesLocation() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetVerticesUpTo() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetHeight() {
		Assert.fail("Not yet implemented");
	}

}
