/*
 * Tests Phylogeny trees built from Newick strings and by bifurcating a root, checking vertex and
 * edge counts and tree height.
 */
package testing;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import treemap.Phylogeny;

/*
 * JUnit tests for the Phylogeny class.
 */

public class TestPhylogeny {

	Phylogeny T;
	
	@Before
	public void setUp(){

		T = new Phylogeny("(A:2,(B:1,C:1):1)");
	}
	
	@Test
	public void testT_constructorNewick(){
		
		T = new Phylogeny("(A:2,(B:1,C:1):1)");
		Assert.assertTrue(T != null);
		
	}
	
	
	@Test
	public void testT_getVertices() {
		
		T = new Phylogeny("(A:2,(B:1,C:1):1)");
		
		Assert.assertTrue(T.getVertices() != null);
	}
	

	@Test
	public void testT_getNumLeaves(){
		
		Assert.assertTrue(T.getVertices() != null);
	}
	
	
	@Test
	public void testT_getNumVertices(){
		
		// The three leaves A, B and C, plus the root and the (B,C) node, make 5 vertices.
		Assert.assertTrue(T.getNumVertices() == 5);
	}
	
	
	@Test
	public void testT_bifurcate(){
		
		Phylogeny P = new Phylogeny(false);
		
		// Splitting the lone root adds two children, giving 2 edges, 3 vertices and a height of 1
		// once calcHeights has run.
		P.getRoot().bifurcate(0);
				
		Assert.assertTrue(P.getAge() == 0.0);
		Assert.assertTrue(P.getNumEdges() == 2);
		Assert.assertTrue(P.getNumVertices() == 3);
		
		P.calcHeights();
		
		Assert.assertTrue(P.getHeight() == 1);
		
	}

	
	@Test
	public void testNewickInput(){
				
		T = new Phylogeny("(A,(B,C))");
			
		Assert.assertTrue(T.getVertices() != null);
		
		// Without branch lengths, the same shape still gives 5 vertices.
		Assert.assertTrue(T.getNumVertices() == 5);
		
		System.out.println(T);
			
	}
	
}
