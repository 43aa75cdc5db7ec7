package via;

public abstract class CallSite extends Expression {

}
