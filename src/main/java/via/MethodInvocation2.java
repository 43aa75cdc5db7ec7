/*
 * A call node with a receiver, argument expressions and the names of named parameters, which are
 * read from the JSON field named_parameters.
 */
package via;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MethodInvocation2 extends CallSite {
    public Expression receiver;
    public List<Expression> arguments;
    @SerializedName("named_parameters")
    private List<String> namedParameters;
    private boolean resolved;

    public MethodInvocation2() {
    }

    public MethodInvocation2(Expression receiver, List<Expression> arguments) {
        this(receiver, arguments, (byte) 0);
    }

    /**
     * The byte only selects this overload. Named parameters start as an empty list.
     */
    public MethodInvocation2(Expression exp, List<Expression> args, byte marker) {
        this.arguments = args;
        this.receiver = exp;
        this.namedParameters = Collections.emptyList();
    }

    @Override
    public final boolean isResolved() {
        // Counts as resolved when either its own flag or the superclass reports so.
        return this.resolved || super.isResolved();
    }

    public final List<String> getNamedParameters() {
        // The field stays null when the no-arg constructor is used and nothing sets it. Both
        // branches hand out a fresh list, so changes to it do not reach this node.
        if (this.namedParameters == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(this.namedParameters);
    }

    @Override
    public final <T,R> T accept(TypeVisitor<T,R> visitor, R arg) {
        return visitor.visit(this, arg);
    }

    @Override
    public Collection<Expression> children() {
        // Builds a new list on each call, with the arguments first and the receiver last.
        ArrayList x = Lists.newArrayList(this.arguments);
        x.add(this.receiver);
        return x;
    }
}
