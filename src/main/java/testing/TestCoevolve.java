/*
 * Checks that a CophylogenyInstance built with argument 2 exposes a non-null host tree and
 * parasite tree, each with two leaves.
 */
package testing;

import kowhai.CophylogenyInstance;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import treemap.ParasitePhylogeny;
import treemap.Phylogeny;

/**
 * Unit tests for methods in class CophylogenyInstance
 * 
 */

public class TestCoevolve {

	CophylogenyInstance C = null;
	
	@Before
	public void setUp() throws Exception {
		// Reset before each test so every test builds its own instance.
		C = null;
	}
	
	@Test
	public final void testCophylogenyInstance() {
		C = new CophylogenyInstance(2);
		
		Phylogeny H = C.getH();
		Assert.assertTrue(H != null);
		ParasitePhylogeny P = C.getP();
		Assert.assertTrue(P != null);
		
		Assert.assertTrue(H.getNumLeaves() == 2);
		Assert.assertTrue(P.getNumLeaves() == 2);
		
	}

}
