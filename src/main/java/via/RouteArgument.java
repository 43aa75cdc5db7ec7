package via;

/**
 * An abstract object a call passes: all objects of one class, or those made at one allocation site
 * (WALA's InstanceKey).
 */
public interface RouteArgument extends RouteValue {

    /**
     * The class whose objects this argument stands for.
     */
    SourceNode getNode();
}
