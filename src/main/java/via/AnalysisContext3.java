package via;

/**
 * Empty options holder passed through analysis constructors.
 */
public final class AnalysisContext3
{
}
