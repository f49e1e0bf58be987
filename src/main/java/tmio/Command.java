/*
 * Wraps a project so its solve and test operations can be called through the execute methods of
 * the inner classes, which ignore their parameter.
 */
package tmio;

import treemap.Project;

public class Command {
	private Project proj;
	
	public Command(Project proj) {
		this.proj = proj;
	}
	
	/**
	 * Solve and Test are inner classes, so each instance needs a Command, as in cmd.new Solve().
	 */
	public class Solve {
		public Object execute(Object parameter) {
			proj.solve();
			return null;
		}
	}
	
	public class Test {
		public Object execute(Object parameter) {
			// The test result is boxed as a Float.
			return new Float(proj.test());
		}
	}
}
