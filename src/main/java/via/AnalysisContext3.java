package via;

/**
 * Options holder passed through analysis constructors: which steps a call graph construction
 * leaves out, and how deep it goes (0 for no limit).
 */
public final class AnalysisContext3
{
  public int maxDepth;
  public boolean noHierarchy;
  public boolean noArrays;
}
