/*
 * Maps a call's extra positional and keyword arguments onto synthetic TypeObject containers. Each
 * container is built from the receiver, with the argument value sets bound under the name "items".
 * varargsBindings binds the method's getReceiver parameter to one container holding every argument
 * scope it is given. kwargsBindings binds named parameters that match declared arguments directly.
 * The rest go into a second container, bound to the parameter named by getReturnValue.
 */
package via;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public final class VarargsItemsMapper extends ArgumentMatcher
{
  private final Method2 receiver;

  /**
   * The receiver must declare "items", since every binding built by itemsBinding uses that name.
   * Adding it only when missing keeps the name from being repeated.
   */
  VarargsItemsMapper(final Method2 receiver)
  {
    this.receiver = receiver;
    if (!this.receiver.getNames().contains("items"))
    {
      this.receiver.addName("items");
    }
  }

  @Override
  protected final List<ParamBinding<Method2>> varargsBindings(
      final List<Set<Method2>> argScopes, final MethodNode methodNode,
      final MethodInvocation2 call)
  {
    List<ParamBinding<Method2>> bindings = new LinkedList<>();
    // No bindings are made unless the method has a non-empty getReceiver name and at least one
    // argument scope was passed.
    if (!(Strings.isNullOrEmpty(methodNode.getReceiver()) || argScopes
        .isEmpty()))
    {
      // The seed mixes the call identity's hash with a fixed tag, which sets it apart from the
      // "kwargs" container built for the same call.
      TypeObject items = new TypeObject(receiver, Objects.hash(
          call.getIdentity().hashCode(), "varargs"));
      bindings.add(new ParamBinding<>(methodNode, methodNode.getReceiver(),
          Collections.singleton(items)));

      for (Set<Method2> s : argScopes)
      {
        ParamBinding<Method2> paramBinding = itemsBinding(items, s);
        bindings.add(paramBinding);
      }
    }
    return bindings;
  }

  @Override
  protected final List<ParamBinding<Method2>> kwargsBindings(
      final List<Set<Method2>> argScopes,
      final MethodNode methodNode, final MethodInvocation2 call)
  {
    List<ParamBinding<Method2>> paramBindings = new LinkedList<>();
    List<String> namedParams = call.getNamedParameters();
    // The container is built before the check below, even when no binding ends up using it.
    TypeObject kwargs =
        new TypeObject(receiver, Objects.hash(
            call.getIdentity().hashCode(), "kwargs"));
    // A container is needed when the method has a getReturnValue name and either some named
    // parameter is not a declared argument or the call unpacks arguments.
    if (hasKwargsName(methodNode) &&
        (!methodNode.getArguments().containsAll(call.getNamedParameters())
        || hasKwargs(call)))
    {
      ParamBinding<Method2> kwargsReturnBinding =
          new ParamBinding<>(methodNode,
              methodNode.getReturnValue(),
              Collections.singleton(kwargs));
      paramBindings.add(kwargsReturnBinding);
      if (hasKwargs(call))
      {
        // When unpacking is present, every argument scope also goes into the container, not only
        // the unmatched named ones.
        argScopes.forEach(arg -> paramBindings.add(itemsBinding(kwargs, arg)));
      }
    }

    // Named parameters are paired with argScopes by index, so argScopes must be at least as long
    // as namedParams. For example, with [a, z] where only a is declared, a binds directly and z's
    // set goes into the container's items.
    for (int i = 0; i < namedParams.size(); i++)
    {
      String paramName = namedParams.get(i);
      Set<Method2> arg = argScopes.get(i);
      if (methodNode.getArguments().contains(paramName))
      {
        paramBindings.add(new ParamBinding<>(methodNode, paramName, arg));
      }
      else if (hasKwargsName(methodNode))
      {
        paramBindings.add(itemsBinding(kwargs, arg));
      }
    }
    return paramBindings;
  }

  private static ParamBinding<Method2> itemsBinding(final Method2 kwargs,
                                                  final Set<Method2> s)
  {
    return new ParamBinding<>(kwargs, "items", s);
  }

  private static boolean hasKwargs(final MethodInvocation2 call)
  {
    return call.arguments.stream().anyMatch(a -> a instanceof UnpackArgument2);
  }

  private static boolean hasKwargsName(final MethodNode methodNode)
  {
    return !Strings.isNullOrEmpty(methodNode.getReturnValue());
  }

}
