package via;

/**
 * The abstraction of a type that a context is made for (WALA's TypeAbstraction).
 */
public interface ContextSource extends Adapted {
}
