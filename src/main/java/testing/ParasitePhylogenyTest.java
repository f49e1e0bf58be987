/*
 * JUnit tests for ParasitePhylogeny. The coevolution test builds a two-leaf cophylogeny instance,
 * sets its parasite tree's rates and probabilities, and checks the tree's leaf count.
 */
package testing;

import kowhai.CophylogenyInstance;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import treemap.ParasitePhylogeny;

public class ParasitePhylogenyTest {

	ParasitePhylogeny P = new ParasitePhylogeny();
	
	@Before
	public void setUp() throws Exception {
	}

	@Test
	public final void testParasitePhylogeny() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testCoevolveOn() {
		
		CophylogenyInstance C = new CophylogenyInstance(2);
		// Works on the instance's own parasite tree, not the field declared above.
		ParasitePhylogeny P = C.getP();
		
		P.setP_c(1.0);
		P.setP_w(0.5);
		P.setR_d(0.0);
		P.setR_e(0.0);
		P.setP_s(1.0);
		
		Assert.assertTrue(P.getNumLeaves() == 2);
		
		Assert.fail("Not yet implemented");
	}

}
