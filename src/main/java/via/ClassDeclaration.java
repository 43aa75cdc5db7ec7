/*
 * Models a class or interface as a container node in the Method2 tree, holding its superclass
 * expressions and its resolved parent classes. Name lookup tries this class's own members first
 * and falls back to the union of its parents' results. Ancestors can be gathered level by level
 * (getAncestors) or depth-first (getAncestorsRecursive), both driven by parentClasses. toString
 * adds the originating call site's location when one is set.
 */
package via;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ClassDeclaration extends Method2 {

	@SerializedName("superclass_expressions")
	private List<Expression> superclassExpressions = Lists.newArrayList();
	
	@SerializedName("is_interface")
	private boolean isInterface;
	/**
	 * Public and mutable; getParentClasses hands out a copy, so changes to that copy never reach
	 * this set.
	 */
	public Set<ClassDeclaration> parentClasses = new HashSet<>();
	public CallSite originatingCallSite;

	/**
	 * Union of the direct parents of every class in the given set; an empty input gives an empty
	 * set.
	 */
	private static Set<ClassDeclaration> parentsOf(
			Set<ClassDeclaration> classes) {
		return classes
				.stream()
				.map(ClassDeclaration::getParentClasses)
				.flatMap(Collection::stream)
				.collect(Collectors.toSet());
	}

	@Override
	public final boolean isContainer() {
		return true;
	}

	@Override
	public final <T, S> T accept(TypeVisitor<T, S> visitor, S state) {
		return visitor.visit(this, state);
	}

	public final Set<MethodNode> getEntryPoints() {
		return super.getDescendants().stream()
				.filter(node -> {
					if (node instanceof MethodNode) {
						MethodNode methodNode = (MethodNode) node;
						return methodNode.isEntryPoint();
					}
					return false;
				})
				.map(node -> (MethodNode) node)
				.collect(Collectors.toSet());
	}

	@Override
	public final Collection<Expression> getSuperTypes() {
		List<Expression> superTypes = Lists
				.newArrayList(super.getSuperTypes());
		// The list can be null, for example when Gson writes a JSON null into it, so it is only
		// appended when present.
		if (this.superclassExpressions != null) {
			superTypes.addAll(this.superclassExpressions);
		}
		return superTypes;
	}

	@Override
	public final Set<Method2> findAllByName(String name) {
		// A local match shadows the parents: if this class declares the name, no parent is
		// searched; otherwise each parent applies the same rule and their results are unioned.
		Set<Method2> localResult = findLocal(name);
		if (!localResult.isEmpty()) {
			return localResult;
		}
		return this
				.getParentClasses()
				.stream()
				.map(parent -> parent.findAllByName(name))
				.flatMap(Collection::stream)
				.collect(Collectors.toSet());
	}

	public Set<ClassDeclaration> getParentClasses() {
		return new HashSet<>(this.parentClasses);
	}

	/**
	 * Adds one generation per pass and stops at the first pass that adds nothing new. Example C ->
	 * B -> A: parents={B}, toCheck={A} is added; the next toCheck is A's parents, {}, so addAll
	 * returns false and the result is {B, A}.
	 */
	public final Set<ClassDeclaration> getAncestors() {
		Set<ClassDeclaration> parents = new HashSet<>(
				this.parentClasses);
		Set<ClassDeclaration> toCheck = parentsOf(this.parentClasses);
		boolean changed = parents.addAll(toCheck);

		while (changed) {
			toCheck = parentsOf(toCheck);
			changed = parents.addAll(toCheck);
		}

		return parents;
	}

	public final List<Expression> getSuperclassList() {
		List<Expression> superclasses = new LinkedList<>();
		if (this.superclassExpressions != null) {
			superclasses.addAll(this.superclassExpressions);
		}
		return superclasses;
	}

	/**
	 * Like getAncestors, this recursion terminates even if the parent graph contains a cycle.
	 */
	public final Set<ClassDeclaration> getAncestorsRecursive() {
		Set<ClassDeclaration> ancestors = new HashSet<>();
		collectAncestors(ancestors);
		return ancestors;
	}

	private void collectAncestors(Set<ClassDeclaration> ancestors) {
		for (ClassDeclaration node : this.getParentClasses()) {
			// add returns false for a class already collected, so a shared ancestor (diamond) is
			// walked only once.
			if (ancestors.add(node)) {
				node.collectAncestors(ancestors);
			}
		}
	}

	public final void addSuperclassExpression(Expression expr) {
		this.superclassExpressions.add(expr);
	}

	@Override
	public String toString() {
		// Produces ARClass{name=..., parent='...'} and appends originatingCallsiteLocation only
		// when a call site is set.
		StringBuilder nameBuilder = new StringBuilder(
				"ARClass{name=" + super.name + ", parent='" + super.parentName
						+ "'");

		if (this.originatingCallSite != null) {
			nameBuilder.append(", originatingCallsiteLocation="
					+ this.originatingCallSite.getLocation());
		}

		nameBuilder.append("}");

		return nameBuilder.toString();
	}

}
