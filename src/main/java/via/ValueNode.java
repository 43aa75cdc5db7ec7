/*
 * A Method2 node that holds one value. Equality and hashing combine the parent class's equality
 * with the value. Visitors dispatch to their ValueNode overload, and the type name is the runtime
 * class's simple name.
 */
package via;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * Abstract node that stores a single value.
 *
 * @param <T>
 *            the type of the stored value
 */
public abstract class ValueNode<T> extends Method2 {

	T value;
	
	public ValueNode( ) {
		super();
	}
	
	public ValueNode(T value) {
		this();
		this.value = value;
	}

	@Override
	public String getTypeName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public final Collection<Expression> getSuperTypes() {
		// Value nodes report no super types.
		return Collections.emptyList();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ValueNode<?>))
			return false;
		if (!super.equals(obj))
			return false;
		ValueNode<?> other = (ValueNode<?>) obj;
		// Objects.equals makes two null values equal.
		return Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Hash is 31 + super hash, then (that * 31) + value hash when the value is non-null; a
		// null value leaves 31 + super hash, matching equals.
		int result = prime + super.hashCode();
		if (value != null)
			result = prime * result + value.hashCode();
		return result;
	}

	@Override
	public final <S,R> S accept(TypeVisitor<S,R> visitor, R state) {
		return visitor.visit(this, state);
	}
	
	

}
