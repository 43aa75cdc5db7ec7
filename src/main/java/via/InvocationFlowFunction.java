/*
 * Computes the values an assignment receives from the call on its right-hand side. The
 * assignment's single predecessor must be that call site. The code recovers the caller's work-item
 * state from the solver's recorded pairs and resolves the call's targets through the solver. Only
 * callees that already have a summary contribute the values of their return variables.
 */
package via;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class InvocationFlowFunction implements ReferenceResolver {
	private InterproceduralSolver2 solver;

	private InvocationFlowFunction(final InterproceduralSolver2 solver) {
		this.solver = solver;
	}

	@Override
	public final Set resolve(final BinaryNode e, ScopedValueStore state) {
		/* Collects the values returned by the callees of the invocation
		   on the right-hand side of the assignment */
		if (e.right instanceof CallSite) {
				Collection preds = e.predecessors();
				if (preds.size() != 1) {
					throw new IllegalStateException("Assignment with ARInvocation at RHS must have a single predecessor");
				} else {
					Expression pre;
					if (!((pre = (Expression) preds.iterator().next()) instanceof CallSite)) {
						throw new IllegalStateException("predecessor of assignment must be ARInvocation");
					} else {
						CallSite caller = (CallSite)pre;
						// The given state is the assignment's computed state, so the matching
						// pair's work-item component is needed to address the call site's own
						// entry.
						ScopedValueStore callerState = this.findCallerState(e, state);
						Set callees = InterproceduralSolver2.resolveTargetsOf(this.solver, state, new Pair3(caller, callerState));

						// Summaries are looked up with the call site's stored state, not the
						// assignment's state.
						ScopedValueStore formInverse = this.solver.state.getStateForNode(new Pair3(caller, callerState));
						Set result = new HashSet();
						Iterator calleeIterator = callees.iterator();

						while(calleeIterator.hasNext()) {
							Method2 callee = (Method2)calleeIterator.next();
							// A callee without a summary adds no values, so an empty result can
							// also mean that no callee has been summarized yet.
							if (this.solver.hasCallSummary(formInverse, caller, callee)) {
								ScopedValueStore returnedState = InterproceduralSolver2.computeCallReturnOf(this.solver, formInverse, caller, callee);
								Iterator variableIterator = callee.returnVariables().iterator();

								while(variableIterator.hasNext()) {
									VariableName2 arg = (VariableName2)variableIterator.next();
									result.addAll(returnedState.getValues(callee, arg.getName()));
								}
							}
						}

						return result;
					}
				}
		} else {
			throw new IllegalStateException("This method is valid just for assignment nodes with ARInvocation in its RHS");
		}
	}

	/**
	 * Scans the assignment's recorded pairs for the first whose stored state equals the given
	 * state and returns that pair's work-item state; throws if none matches.
	 */
	private ScopedValueStore findCallerState(BinaryNode e, ScopedValueStore state) {
		Iterator pairIterator = this.solver.state.statesOf(e).iterator();

		Pair3 pair;
		do {
			if (!pairIterator.hasNext()) {
				throw new IllegalStateException("Solver state should have a pair entry that maps the assignment to the given state");
			}

			pair = (Pair3)pairIterator.next();
		} while(!this.solver.state.getStateForNode(pair).equals(state));

		return (ScopedValueStore)pair.b;
	}

	/**
	 * The byte argument is ignored; it only gives the solver a package-visible constructor.
	 */
	InvocationFlowFunction(final InterproceduralSolver2 solver, final byte b) {
		this(solver);
	}
}
