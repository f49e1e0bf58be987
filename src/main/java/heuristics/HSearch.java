package heuristics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import tmio.TreeMap;
import tmio.TreeMapFrame;

import treemap.CophyMap;
import treemap.EventCount;
import treemap.Global;
import treemap.JArc;
import treemap.JungleBounds;
import treemap.ParetoFront;
import treemap.Project;
import treemap.Tanglegram;

import utilities.Progressor;

/**
 * Class HSearch implements a static heuristic search method to find good tanglegrams.
 *
 */
public class HSearch {
	
	/**
	 * Perform a search for good tanglegrams. It builds a number of random maps as specified
	 * in the Project object (its search starts), plus a reconciled tree. This set of maps
	 * is used to initialize the search for minimum pairwise considerations.
	 * <br>
	 * The search uses elementary moves to perturb each map. The goal is to improve 
	 * the Pareto Front of non-dominated maps for the specified Tanglegram objects.
	 * 
	 * <br>Currently,only the {@link MoveJArcPerturbation} perturbation is implemented.
	 * 
	 * @param tgl the Tanglegram object
	 * @return the newly filled Tanglegram object
	 */
	public static Tanglegram search(Tanglegram tgl) {
		// start calculating time right away
		Date start = new Date();
		
		// currently just one strategy
		TreeMap.Log("Heuristic Search invoked.\n");
		CophyMap map;
		
		Project proj = tgl.getProject();
		TreeMap.Log("Creating reconciled tree and " + proj.getSearchStarts() + " random maps\n" );

		ArrayList <CophyMap> L = new ArrayList <CophyMap> (); // pool for new maps created
		Tanglegram T = tgl; // get ready for the one to deal with
		
		// if there are missing associations, work with a cleaned tanglegram
		if(tgl.getP().hasMissingAssociations()) {
			T = proj.makeCleanedTanglegram();
			// The project is switched too, so search starts and generation counts below come from
			// the cleaned tanglegram's project.
			proj = T.getProject();
		}

		// build the random maps
		for(int i = 0; i < proj.getSearchStarts(); i++) {
			// create random maps
			map = T.getRandomMap();
			// Each map needs its event count before it enters the Pareto front, since fronts are
			// keyed by event counts.
			map.calcTotalEventCount(); // add and retain Event Count for this map
			L.add(map);
		}
		map = T.getReconciledTree(); // create reconciled tree
		
		// The pool holds searchStarts random maps plus the reconciled tree. For example, 10 starts
		// give 11 maps.
		L.add(map);
		
		ParetoFront POpt = new ParetoFront();
		// Seeds the front with the whole initial pool, not only the maps an ordinary add would
		// accept.
		POpt.forceAdd(L); // just go with it, whether tc or not
		
		//////////////////////////////// Main Heuristic Search loop ///////////////////////////////
		boolean _improvingPOpt = true;
		
		int iteration = 0, maxIterations = proj.getSearchGenerations();
		TreeMap.Log("Running heuristic search to improve Pareto set for up to " + 
				maxIterations + " generations\n");

		// Stays null in silent mode. Every later use is guarded by the same !Global._silent test.
		Progressor progBar = null;
		
		if (!Global._silent) {
			progBar = new Progressor(TreeMap.tui.getOutputStream(), "searching", maxIterations );
			
			// if in GUI mode, set progress dialog text with last entry in LogPanel
			if(!Global.isCommandline()) {
				TreeMap.getGUI();
				progBar.setText(TreeMapFrame.getLogPanel().getText());
			}
			
			progBar.showScale();
		}
			
		// Stops after the first generation that adds nothing to the front, or after maxIterations.
		// With maxIterations 0 no generation runs, and 0 is logged.
		while (_improvingPOpt && iteration < maxIterations) {
			
			iteration++;
			_improvingPOpt = false; // should be flipped on if needed
			CophyMap newmap = null;
			
			// in verbose mode, report on the pool of initial maps
			if(Global._verbose) {
				// minnce starts at Integer.MAX_VALUE so the first map always sets it. L is never
				// empty because the reconciled tree was added.
				int maxce = 0, minnce = Integer.MAX_VALUE;
				for(CophyMap m : L) {
					maxce = Math.max(maxce, m.getEventCount().getNumCodivs());
					minnce = Math.min(minnce, m.getEventCount().getNumNCEs());
				}
				TreeMap.Err("L: size=" + L.size() + ", max CEs=" + maxce +
						"; min NCEs=" + minnce + "\n");
			}// end of if

			// The next front starts with the current optimal maps, so they survive. Only newly
			// accepted perturbed maps set the improvement flag.
			ParetoFront nextFront = new ParetoFront(); // front up for next generation

			// load up with the maps that are already Pareto optimal; still on the front!
			nextFront.forceAdd(POpt.toArray());
			
			// This iterates over a separate list taken from POpt while new maps go into nextFront.
			ArrayList <CophyMap> currentListOfMaps = POpt.toArray();
			for (CophyMap m: currentListOfMaps) {
				
				// used simple exhaustive perturbations, even trying all perturbations from this map
				ArrayList <JArc> B = new ArrayList <JArc> (m.getJArcs().values());
				for(int i = 0; i < B.size(); i++) {
					JArc a = B.get(i);
					// The constructor throws TreeMapException if the top j-vertex of the arc is a
					// leaf.
					MoveJArcPerturbation p = new MoveJArcPerturbation(m, a.getTop());
					while(p.hasNext()) {
						// next() must come before perturb, because the target index starts at -1.
						p.next();
						// perturb builds a new CophyMap from m, so m stays on the front unchanged.
						newmap = p.perturb(T, m);
						newmap.check();
						//add tree information on total events and transfer event count to the new map
						newmap.calcTotalEventCount();
						
						// The |= keeps the flag true once any map in this generation is accepted.
						_improvingPOpt |= nextFront.add(newmap); // try it out
						
					}// next perturbation
				}// next j-arc to perturb
			}// next map to be perturbed

			// The front is replaced even when nothing improved. In that case the loop then ends.
			POpt = nextFront; // row with it, for better or worse...
			POpt.numberMaps();
			if (!Global._silent) progBar.incr('.');
				
		}// while continuing to improve...	
		
		if (!Global._silent) progBar.stop();

		TreeMap.Log(iteration + " generations completed for convergence\n");
		
		// calculate the speed of program		
		Date stop = new Date();		
		// Converts milliseconds to seconds. For example, 2500 ms gives 2.5.
		float secs = (stop.getTime() - start.getTime())/1000F;

		// log it
		TreeMap.Log("Heuristic Search completed (" + secs + "s).\n");

		// Filter out maps with unacceptable event count using information from the 
		// Tanglegram's JungleBounds object
		ArrayList <CophyMap> goodMaps = new ArrayList <CophyMap> ();
		// A default JungleBounds is supplied when the tanglegram has none, so the filter below
		// always has bounds.
		if(T.getBounds() == null) {
			// make them out of thin air...
			T.setBounds(new JungleBounds());
		}
		
		// take promising ones into new home
		for(EventCount ec: POpt.getTheMaps().keySet()){
			// Only maps whose event-count class the bounds permit are kept. If no class passes,
			// goodMaps is empty.
			if(T.getBounds().permits(ec, true)) {
				goodMaps.addAll(POpt.getTheMaps().get(ec));
			}
		}
			
		T.setMaps(goodMaps);
		// a cleaned tanglegram's maps are also the maps of the one solved, which is printed below
		if (T != tgl) tgl.setMaps(goodMaps);
		
		// print the information for minumum pairwise considerations so that user can see what
		// optimal event counts were found, except in "silent" mode
		if (!Global._silent) {
			TreeMap.Log(tgl.printPOpt());
			if(Global.isCommandline()) tgl.printAllMaps(TreeMap.tui.getOutputStream());
		}
		
		// When associations were missing this is the cleaned tanglegram, not the one passed in.
		return T;
	}// search() method
}
