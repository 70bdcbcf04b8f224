/*
 * Stores, per object, the list of validation problems found for it and drives their repair. add
 * creates a list on first use. repair runs the list's own repair through adapters for the reporter
 * and chooser, then drops the entry once the list is empty. remainingProblems flattens whatever is
 * left. Keys are matched by equals and hashCode, so two equal objects share one list.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.products.AtalaInternal;
import com.ixleza.validation.BaseProblem;
import com.ixleza.validation.ProblemList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the validation problems found for each object and repairs them.
 */
@AtalaInternal
public class ProblemTracker {
	private HashMap<Object, ProblemList> problems = new HashMap<Object, ProblemList>();

	/**
	 * Returns the removed list, or null when the object had none.
	 */
	public final ProblemList remove(Object object) {
		if (object == null) {
			throw new IllegalArgumentException(messages[3]);
		}
		ProblemList problemList = problems.get(object);
		if (problemList != null) {
			problems.remove(object);
			return problemList;
		}
		return null;
	}

	public final void add(Object object, BaseProblem baseProblem) {
		if (object == null) {
			throw new IllegalArgumentException(messages[1]);
		}
		if (baseProblem == null) {
			throw new IllegalArgumentException(messages[2]);
		}
		ProblemList problemList = problems.get(object);
		if (problemList == null) {
			problemList = new ProblemList();
			problems.put(object, problemList);
		}
		problemList.add(baseProblem);
	}

	public final boolean hasProblems(Object object) {
		if (object == null) {
			throw new IllegalArgumentException(messages[0]);
		}
		ProblemList problemList = problems.get(object);
		if (problemList == null) {
			return false;
		}
		// A key whose list is empty reports no problems.
		return problemList.size() > 0;
	}

	public final void repair(Object object, MLPdfProblemCache.RepairReporter repairReporter,
			MLPdfProblemCache.ExtendedRepairChooser extendedRepairChooser) {
		if (object == null) {
			throw new IllegalArgumentException(messages[4]);
		}
		ProblemList problemList = problems.get(object);
		if (problemList == null) {
			return;
		}
		// The reporter adapter is attached as a listener only when a reporter is given; the
		// chooser adapter is always built, even for a null chooser.
		if (repairReporter != null) {
			RepairReporterAdapter repairReporterAdapter = new RepairReporterAdapter(
					this, repairReporter, object);
			problemList.addProblemRepairedListener(repairReporterAdapter);
		}
		RepairChooserAdapter repairChooserAdapter = new RepairChooserAdapter(
				this, extendedRepairChooser, object);
		problemList.repair(repairChooserAdapter);
		// Only fully repaired entries are dropped; partly repaired lists stay for
		// remainingProblems.
		if (problemList.size() == 0) {
			problems.remove(object);
		}
	}

	public final void repairAll(MLPdfProblemCache.RepairReporter repairReporter,
			MLPdfProblemCache.ExtendedRepairChooser extendedRepairChooser) {
		// iterate over a copy, since repair removes entries that became empty
		Set<Object> set = new HashSet<Object>(problems.keySet());
		Iterator<Object> iterator = set.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			repair(object, repairReporter, extendedRepairChooser);
		}
	}

	public final Collection<BaseProblem> remainingProblems() {
		// Problems are gathered in the map's iteration order, which HashMap does not define.
		ArrayList<BaseProblem> problemList = new ArrayList<BaseProblem>();
		Set<Object> set = problems.keySet();
		Iterator<Object> iterator = set.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			ProblemList pbl = problems.get(object);
			for (Iterator problemIterator = pbl.iterator(); problemIterator.hasNext();)
				problemList.add((BaseProblem) problemIterator.next());
		}
		return problemList;
	}

	public final boolean isEmpty() {
		if (problems.size() == 0)
			return true;
		// An entry counts only if its list holds a problem, so lists that are mapped but empty do
		// not make the tracker non-empty.
		for (ProblemList pbl : problems.values())
			if (pbl.size() > 0)
				return false;
		return true;
	}

	public final boolean tryGetProblems(Object object,
			AtomicReference<ProblemList> atomic) {
		ProblemList problemList = problems.get(object);
		// The reference is always overwritten, so it holds null when false is returned; the list
		// handed out is the live one kept in the map.
		atomic.set(problemList);
		return problemList != null;
	}

	/**
	 * Indexed 0 to 4: hasProblems, add for a null object, add for a null problem, remove, and
	 * repair.
	 */
	private static final String[] messages;
	static {
		// XOR-decode the obfuscated message strings
		String[] keys = { "", "", "", "", "" };
		String[] result = new String[5];
		for (int n = 0; n < keys.length; n++) {
			char[] kcs = keys[n].toCharArray();
			for (int i = 0; i < kcs.length; i++) {
				int seed = 0;
				switch (i % 5) {
				case 0:
					seed = 0x1A;
					break;
				case 1:
					seed = 0x2F;
					break;
				case 2:
					seed = 0x45;
					break;
				case 3:
					seed = 0x45;
					break;
				case 4:
					seed = 0x0F;
					break;
				}
				kcs[i] ^= (char) seed;
			}
			result[n] = new String(kcs).intern();
		}
		messages = result;
	}

}
