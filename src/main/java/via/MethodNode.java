package via;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A container node for a function or method: argument names, an entry-point flag, static and
 * abstract flags, and optional receiver and return-value names. getAllArguments lists the
 * arguments, then the return value, then the receiver, and collectStrings adds that list to the
 * strings the parent class collects. ClassDeclaration.getEntryPoints selects nodes by
 * isEntryPoint.
 */
public class MethodNode extends Method2 {

	/**
	 * Starts as an immutable empty list; getArguments always returns a mutable copy.
	 */
	private List<String> arguments = Collections.emptyList();
	private boolean isEntryPoint = false;
	private boolean isStatic;
	private boolean isAbstract;
	private String receiver;
	private String returnValue;

	public MethodNode() {
		super();
	}

	@Override
	public final Collection<String> collectStrings() {
		Collection<String> strings = super.collectStrings();
		strings.addAll(this.getAllArguments());
		return strings;
	}

	public MethodNode(String name, List<String> arguments) {
		super();
		this.name = name;
		this.arguments = arguments;
	}
	
	@Override
	public final boolean isContainer() {
		return true;
	}

	public List<String> getArguments() {
		return new ArrayList<>(this.arguments);
	}

	/**
	 * Example: arguments [a, b], returnValue "r", receiver "self" gives [a, b, r, self]; null
	 * parts are skipped.
	 */
	public List<String> getAllArguments() {
		List<String> arguments = this.getArguments();
		if (this.returnValue != null) {
			arguments.add(this.returnValue);
		}
		if (this.receiver != null) {
			arguments.add(this.receiver);
		}
		return arguments;
	}

	/**
	 * Built only from declared arguments; the receiver and return value are not included.
	 */
	public Collection<VariableName2> getArgumentNames() {
		List<VariableName2> names = new ArrayList<>();
		this.arguments.forEach(a -> names.add(new VariableName2(a)));
		return names;
	}

	public boolean isEntryPoint() {
		return isEntryPoint;
	}

	/**
	 * One-way: no method clears the flag.
	 */
	public void markEntryPoint() {
		this.isEntryPoint = true;
	}

	public boolean isInClass() {
		// True only when the direct parent is a class; a function nested inside a method gets
		// false.
		return this.getParentNode() instanceof ClassDeclaration;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getReturnValue() {
		return returnValue;
	}

	@Override
	public <T, S> T accept(TypeVisitor<T, S> visitor, S state) {
		return visitor.visit(this, state);
	}
}
