package via;

/**
 * The objects a variable of a call graph node may hold (WALA's points-to sets).
 */
public interface ArgumentSources {

    Iterable<RouteArgument> extract(ArgumentRequest request);
}
