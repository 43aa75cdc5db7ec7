package via;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.lorlerix.agent.api.model.AnalysisInputs;
import org.lorlerix.agent.api.model.DependencyInfo;
import org.lorlerix.agent.api.model.VulnerableEntity;

import lorlerix.analysis.utils.ViaLogger;
import lorlerix.via.api.vulnerability.mapping.AnalysisLibVulnerability;
import lorlerix.via.api.vulnerability.mapping.VulnerableElement;

/**
 * Provides static helpers for the analysis: assembling the handler chain from options, simple call
 * resolution, insertion-ordered collections, iterator wrappers, stream and file I/O, bit
 * arithmetic, soft references, name-scope lookup, class-hierarchy construction with warning
 * logging, and dependency hashing. Two weakly held static caches are shared with
 * freeCachesIfLowMemory, which empties them once at least half of the allocated heap is in use.
 * Checks raise ViaException or IllegalArgumentException, and several helpers rethrow caught
 * throwables unchanged through sneakyThrow without declaring them. As a CallResolver it only
 * reports exact, resolvable targets; every other case yields null or an empty resolution.
 */
public final class ViaUtils implements CallResolver {

    /**
     * Held weakly so the cached repository and state can still be garbage collected;
     * freeCachesIfLowMemory skips either one when it is null or cleared.
     */
    public static WeakReference<ClassRepository> cachedHierarchy = null;
    public static WeakReference<CacheState> cachedState = null;

    /**
     * Builds the handler chain inside out: each enabled feature wraps what was built so far, so
     * later blocks end up outermost. With maxDepth 3 and neither flag set, the result nests as
     * Chain(Constructor, Chain(Exception, Chain(Throw, Chain(Reflection, Chain(Chain(Array,
     * Hierarchy), Chain(DepthLimit, Null)))))). With every feature off it is just the NullHandler.
     * Null options throw IllegalArgumentException.
     */
    public static Handler createHandler( final ClassRepository repo, final AnalysisOptions options, final ProgramInput input ) {

        if ( options == null ) {
            throw new IllegalArgumentException( "null options" );
        }

        Handler handler = new NullHandler();

        if ( options.options.maxDepth > 0 ) {
            final Handler full = new DepthLimitHandler( options, input );
            handler = new ChainHandler( full, handler );
        }

        if ( !options.options.noHierarchy ) {
            handler = new ChainHandler(
                    new ReflectionHandler(),
                    new ChainHandler(
                            new ChainHandler(
                                    new ArrayHandler(),
                                    new HierarchyHandler( repo )
                            ),
                            handler )
            );
        }

        if ( !options.options.noArrays ) {
            handler = new ChainHandler(
                    new ExceptionHandler(),
                    new ChainHandler(
                            new ThrowHandler(),
                            handler
                    )
            );
        }

        if ( !options.options.noHierarchy && !options.options.noArrays ) {
            handler = new ChainHandler( new ConstructorHandler(), handler );
        }

        return handler;

    }

    /**
     * Returns an exact resolution tied to the caller's node only when the callee is resolvable and
     * marked exact; any other callee yields null, and a null callee throws.
     */
    @Override
    public final RouteResult resolve( final CallGraphNode3 caller, final CallSiteRef c, final RouteTarget callee,
            final RouteArgument[] args
    ) {

        if ( callee == null ) {
            throw new IllegalArgumentException( "callee is null" );
        }

        if ( callee.isResolvable() ) {
            final RouteTarget ret = callee;
            if ( ret.exact ) {
                return new ExactResolution( new ExactSource( c, caller.getNode() ) );
            }
        }

        return null;

    }

    /**
     * Always answers with the shared empty resolution, whatever node or call site is given.
     */
    @Override
    public final ResolutionResult2 resolve( final CallGraphNode3 n, final CallSiteRef routed ) {
        return EmptyResolution.INSTANCE;
    }

    /**
     * Finds item among t's children by identity (==) rather than equals, counting from zero; an
     * item that is not found raises ViaException.
     */
    public static <I, T extends Holder<I>> int indexOf( final Container<I, T> c, final T t, final T item ) {

        int i = 0;
        for ( final Object x : IterUtil.asIterable( c.getChildren( t ) ) ) {
            if ( x == item ) {
                return i;
            }
            ++i;
        }

        throw new ViaException();
    }

    /**
     * Reads the TARGET value of a route result: null when it is absent, the held node for a
     * SourceHolder, the argument's node for a RouteArgument, and ViaException for any other type.
     */
    public static SourceNode sourceNodeOf( final RouteResult c ) {

        if ( c == null ) throw new IllegalArgumentException( "c is null" );

        final RouteValue node = c.get( RouteKey.TARGET );
        if ( node == null ) return null;
        if ( node instanceof SourceHolder ) {
            return ( (SourceHolder) node ).node;
        }
        else if ( node instanceof RouteArgument ) {
            return ( (RouteArgument) node ).getNode();
        }
        else fail( "Unexpected: " + node.getClass() );
        // fail always throws, so this return is never reached; Java still requires it.
        return null;

    }

    /**
     * Declared as HashMap but backed by LinkedHashMap, so iteration follows insertion order; size
     * is only the initial capacity.
     */
    public static <K, V> HashMap<K, V> newLinkedHashMap( final int size ) {
        return new LinkedHashMap<>( size );
    }

    /**
     * The copy keeps the source map's iteration order; a null map throws IllegalArgumentException.
     */
    public static <K, V> HashMap<K, V> copyMap( final Map<K, V> t ) {

        if ( t == null ) throw new IllegalArgumentException( "null t" );

        return new LinkedHashMap<>( t );

    }

    public static <T> HashSet<T> newLinkedHashSet( final int size ) {
        return new LinkedHashSet<>( size );
    }

    /**
     * Duplicates in s collapse to their first occurrence, which fixes each element's position in
     * the copy.
     */
    public static <T> HashSet<T> copySet( final Collection<T> s ) {

        if ( s == null ) throw new IllegalArgumentException( "null s" );

        return new LinkedHashSet<>( s );

    }

    /**
     * Both check overloads and fail raise ViaException; the checks do so only when the condition
     * is false.
     */
    public static void check( final boolean t, final String message ) {
        if ( !t ) throw new ViaException( message );
    }

    public static void check( final boolean t ) {
        if ( !t ) throw new ViaException();
    }

    public static void fail( final String message ) {
        throw new ViaException( message );
    }

    public static <T> RewindableIterable<T> wrap( final RewindableIterable<T> inner ) {
        return new RewindableWrapper<>( inner );
    }

    /**
     * A source that is also rewindable gets the rewindable wrapper, so callers can still rewind
     * it.
     */
    public static <T> Source<T> wrapSource( final Source<T> it ) {
        if ( it instanceof RewindableIterable ) return new RewindableWrapper( (RewindableIterable) it );
        return new SourceWrapper( it );
    }

    /**
     * Drains the iterator built from it and C into an insertion-ordered set, dropping repeats; a
     * null C throws.
     */
    public static <T> Set<T> toSet( final Source<T> it, final Collection<? extends T> C ) {

        if ( C == null ) throw new IllegalArgumentException( "C is null" );

        final HashSet<T> set = new LinkedHashSet<>();
        final SourceIterator<T> temp = iterate( it, C.iterator() );
        while ( temp.hasNext() )
            set.add( temp.next() );

        return set;

    }

    /**
     * The rewindable iterator is chosen whenever the source supports it; a null it throws
     * IllegalArgumentException.
     */
    public static <T> SourceIterator<T> iterate( final Source<T> source, final Iterator<? extends T> it ) {

        if ( it == null ) throw new IllegalArgumentException( "null ie" );

        if ( source instanceof RewindableIterable ) {
            return new RewindableIterator<T>( (RewindableIterable) source, it );
        }
        else return new PlainIterator<>( source, it );

    }

    /**
     * Counts set bits in parallel by summing pairs, then nibbles, then bytes; the final mask keeps
     * six bits because the count is at most 32. For example, bitCount(4096) is 1 and bitCount(-1)
     * is 32.
     */
    public static int bitCount( final int i ) {

        int x = i;
        x = x - ( ( x >>> 1 ) & 0x55555555 );
        x = ( x & 0x33333333 ) + ( ( x >>> 2 ) & 0x33333333 );
        x = ( x + ( x >>> 4 ) ) & 0x0f0f0f0f;
        x = x + ( x >>> 8 );
        x = x + ( x >>> 16 );
        return x & 0x0000003f;
    }

    /**
     * Returns every byte up to the end of the stream. Any failure, including a checked IOException
     * or the null check, leaves unchanged through sneakyThrow. The caller still owns the stream
     * and closes it.
     */
    public static byte[] readAll( final InputStream in ) {

        try {

            if ( in == null ) throw new IllegalArgumentException( "in == null" );

            final ByteArrayOutputStream out = new ByteArrayOutputStream();

            // Reads until the end of the stream, writing only the bytes each read returns.
            final byte[] tmp = new byte[1024];
            int len;
            while ( ( len = in.read( tmp ) ) != -1 ) {
                out.write( tmp, 0, len );
            }

            return out.toByteArray();

        }
        catch ( final Throwable ex ) {
            throw sneakyThrow( ex );
        }
    }

    /**
     * Writes the streams one after another into out, replacing its contents, and closes each input
     * once it has been read to the end. Returns out; failures are rethrown unchanged.
     */
    public static File copyToFile( final File out, final InputStream... it ) {

        try ( final FileOutputStream os = new FileOutputStream( out ) ) {

            final byte[] buf = new byte[1024];
            for ( final InputStream in : it ) {

                int len;
                while ( ( len = in.read( buf ) ) != -1 ) {
                    os.write( buf, 0, len );
                }

                in.close();

            }

            return out;

        }
        catch ( final Throwable ex ) {
            throw sneakyThrow( ex );
        }
    }

    /**
     * bitCount confirms that 4096 is a power of two, and the loop then finds 1 << 12 == 4096, so
     * the result is 12.
     */
    public static int pageShift() {

        final int pageSize = 4096;

        if ( bitCount( pageSize ) != 1 ) throw new IllegalArgumentException();

        int pageShift = 0;
        for ( int i = 1; i < Integer.SIZE - 1; i++ ) {
            if ( ( 1 << i ) == pageSize ) {
                pageShift = i;
                break;
            }
        }

        if ( pageShift == 0 ) throw new ViaException();

        return pageShift;

    }

    /**
     * For example, pack(1, -1) gives 0x00000001FFFFFFFF; without the mask, -1 would widen to all
     * ones and overwrite hi.
     */
    public static long pack( final int hi, final int lo ) {
        // lo is masked to its 32 bits before the OR, so the upper 32 bits always hold hi.
        return ( (long) hi << 32 ) | ( lo & 0xFFFFFFFFL );
    }

    public static Object softRef( final Object it ) {
        return new SoftReference( it );
    }

    /**
     * Null passes through as null, and anything other than a SoftReference throws
     * IllegalArgumentException. The result is null once the collector has cleared the referent.
     */
    public static Object softGet( final Object it ) {

        if ( it == null ) return null;

        if ( it instanceof SoftReference == false ) {
            throw new IllegalArgumentException( "not ( reference instanceof java.lang.ref.SoftReference ) " );
        }

        return ( (SoftReference) it ).get();

    }

    /**
     * Usage is measured against the heap currently allocated, not the maximum heap. With 200 MB
     * total and 80 MB free, usage is 0.6, so the caches are cleared; below 0.5 the method returns
     * at once.
     */
    public static void freeCachesIfLowMemory() {

        final float memUsage = 1.0f - (float) Runtime.getRuntime().freeMemory() / Runtime.getRuntime().totalMemory();
        if ( memUsage < 0.5f ) return;

        CacheState state = null;
        if ( cachedState != null ) state = cachedState.get();
        if ( state != null ) {
            state.set.first.clear();
            state.set.second.clear();
        }

        ClassRepository repo = null;
        if ( cachedHierarchy != null ) repo = cachedHierarchy.get();
        if ( repo != null ) {

            // Lazy classes clear their own caches and skip the per-target loop; other nodes drop
            // the cache of each lazy target they hold.
            for ( final SourceNode node : repo ) {

                if ( node instanceof LazyClass ) {
                    ( (LazyClass) node ).clearCache();
                    continue;
                }

                for ( final RouteTarget t : node.getTargets() ) {
                    if ( t instanceof LazyTarget ) {
                        ( (LazyTarget) t ).cache = null;
                    }
                }

            }

        }

    }

    /**
     * Find the declaring scope.
     *
     * @param scope where to start looking.
     * @param name name to lookup.
     * @return the declaring scope or null.
     */
    public static Method2 findDeclaringScope( final Method2 scope, final String name ) {

        // The starting scope is checked first through its declared names and its arguments.
        if ( declares( scope, name ) || hasArgument( scope, name ) ) {
            return scope;
        }

        Set<?> names;
        Method2 it = scope;
        // Then the scope and its ancestors are walked outward, each checked through getNames and
        // its arguments. The first match wins, and null means no scope up to the root declares the
        // name.
        while ( it != null ) {

            names = it.getNames();
            if ( names != null && names.contains( name ) ) {
                return it;
            }

            if ( hasArgument( it, name ) ) {
                return it;
            }

            it = it.getParent();

        }

        return null;
    }

    /**
     * Only MethodNode scopes carry arguments, so any other scope answers false.
     */
    public static boolean hasArgument( final Method2 scope, final String name ) {
        return scope instanceof MethodNode && ( (MethodNode) scope ).getArguments().contains( name );
    }

    /**
     * The lookup wraps the name in a VariableName2, so it depends on that type's equality.
     */
    public static boolean declares( final Method2 scope, final String name ) {
        return scope.getDeclaredNames().contains( new VariableName2( name ) );
    }

    /**
     * Sized exactly for both lists; the elements of a come before those of b.
     */
    public static <T> List<T> concatLists( final List<? extends T> a, final List<? extends T> b ) {
        final List<T> result = Lists.newArrayListWithCapacity( a.size() + b.size() );
        result.addAll( a );
        result.addAll( b );
        return result;
    }

    /**
     * True when the lowercased os.name property contains the substring win.
     */
    public static boolean isWindows() {
        return System.getProperty( "os.name" ).toLowerCase().contains( "win" );
    }

    /**
     * Backslashes in the canonical path are turned into forward slashes.
     */
    public static String canonicalPathOf( final String path ) {
        return canonicalPath( new File( path ) ).replace( "\\", "/" );
    }

    /**
     * An IOException becomes a RuntimeException that names the path.
     */
    public static String canonicalPath( final File it ) {
        try {
            return it.getCanonicalPath().replace( "\\", "/" );
        }
        catch ( final IOException ex ) {
            throw new RuntimeException( "Couldn't get canonical path for: " + it.getPath() );
        }
    }

    public static <T> T pickByOs( final T windows, final T elsewhere ) {
        return isWindows() ? windows : elsewhere;
    }

    /**
     * Logs start and end lines around building the hierarchy. On a HierarchyException, the jars of
     * graph are closed and an AnalysisException2 is thrown; the finally block still logs warnings
     * and the end line. The outer catch lets every throwable leave unchanged through sneakyThrow.
     */
    public static Hierarchy makeCha( final AnalysisScope graph ) {

        try {

            try {

                ViaLogger.getInstance().log( "start making cha ... " );

                return newHierarchy( graph );

            }
            catch ( final HierarchyException ex ) {

                CallGraphExporter.closeAllJars( graph );
                throw new AnalysisException2( "fail to make cha", ex );

            }
            finally {

                logChaWarnings();
                ViaLogger.getInstance().log( "end  making cha" );

            }

        }
        catch ( final Throwable ex ) {
            throw sneakyThrow( ex );
        }

    }

    // Building the class hierarchy may fail with a HierarchyException.
    private static Hierarchy newHierarchy( final AnalysisScope graph ) throws HierarchyException {

        if ( graph == null ) throw new IllegalArgumentException( "null scope" );

        // The source map is built from the scope's class path and handed to the new hierarchy
        // along with a fresh concurrent map.
        final ClassSourceMap map = new ClassSourceMap( graph.classPath );

        if ( graph == null ) throw new IllegalArgumentException( "null scope" );

        return new Hierarchy( graph, map, null, new ConcurrentHashMap<>() );

    }

    /**
     * Gathers every recorded warning as one line each, and logs nothing when there are none.
     * Otherwise a short note goes to the main log, and the full text is passed to log together
     * with the cha_warnings.txt name.
     */
    private static void logChaWarnings() {

        final Iterator<ChaWarning> it = ChaWarningLog.all();
        final StringBuilder sb = new StringBuilder();

        while ( it.hasNext() ) {
            final ChaWarning w = it.next();
            sb.append( "CHA warning: " ).append( w.getMessage() ).append( System.lineSeparator() );
        }

        final String endMsg = sb.toString();
        if ( endMsg.isEmpty() ) {
            return;
        }

        final ViaLogger logger = ViaLogger.getInstance();
        logger.log( "Warnings of building CHA are logged in " + "cha_warnings.txt" );
        logger.log( endMsg, "cha_warnings.txt" );

    }

    /**
     * Creates any missing parent directories too; the File is returned whether or not creation
     * succeeded.
     */
    public static File ensureDirectory( final String dir ) {

        final File file = new File( dir );

        if ( !file.exists() ) file.mkdirs();

        return file;

    }

    /**
     * Removes only carriage returns, newlines, tabs and spaces; any other whitespace stays.
     */
    public static String stripWhitespace( final String s ) {
        return s.replaceAll( "[\r\n\t ]", "" );
    }

    /**
     * Reads the file line by line with line terminators dropped, after resolving its canonical
     * path, using FileReader's platform default charset; failures are rethrown unchanged.
     */
    public static List<String> readLines( final Path filePath ) {

        final List<String> result = new ArrayList<>();

        try ( final InputStreamReader reader = new FileReader( filePath.toFile().getCanonicalPath() ) ) {
            try ( final BufferedReader br = new BufferedReader( reader ) ) {

                String line;
                while ( ( line = br.readLine() ) != null ) {
                    result.add( line );
                }

            }
        }
        catch ( final Throwable ex ) {
            throw sneakyThrow( ex );
        }

        return result;

    }

    /**
     * True only for a non-null path whose file name is not defaultKey and that names an existing
     * regular file.
     */
    public static boolean isKeyFile( final String keyFile ) {
        boolean result = false;
        if ( keyFile != null ) {
            File file = new File( keyFile );
            if ( !isDefaultKey( file ) ) {
                result = file.isFile();
            }
        }
        return result;
    }

    public static boolean isDefaultKey( File file ) {
        return file.getName().equals( "defaultKey" );
    }

    /**
     * Folds each field into hash with h = 23 * h + fieldHash, counting a null field as 0 and
     * optional as 1 or 0. Field order matters, int overflow wraps around, and the result is a
     * decimal string that may be negative.
     */
    public static String dependencyHash( final DependencyInfo dep ) {
        int hash = 133;
        hash = 23 * hash + ( dep.getGroupId() != null ? dep.getGroupId().hashCode() : 0 );
        hash = 23 * hash + ( dep.getArtifactId() != null ? dep.getArtifactId().hashCode() : 0 );
        hash = 23 * hash + ( dep.getVersion() != null ? dep.getVersion().hashCode() : 0 );
        hash = 23 * hash + ( dep.getType() != null ? dep.getType().hashCode() : 0 );
        hash = 23 * hash + ( dep.getClassifier() != null ? dep.getClassifier().hashCode() : 0 );
        hash = 23 * hash + ( dep.getScope() != null ? dep.getScope().hashCode() : 0 );
        hash = 23 * hash + ( dep.getSha1() != null ? dep.getSha1().hashCode() : 0 );
        hash = 23 * hash + ( dep.isOptional() ? 1 : 0 );
        hash = 23 * hash + ( dep.getFilename() != null ? dep.getFilename().hashCode() : 0 );
        hash = 23 * hash + ( dep.getDependencyType() != null ? dep.getDependencyType().hashCode() : 0 );
        hash = 23 * hash + ( dep.getSystemPath() != null ? dep.getSystemPath().hashCode() : 0 );
        hash = 23 * hash + ( dep.getCommit() != null ? dep.getCommit().hashCode() : 0 );
        hash = 23 * hash + ( dep.getAdditionalSha1() != null ? dep.getAdditionalSha1().hashCode() : 0 );
        return String.valueOf( hash );
    }

    /**
     * Runs node --version and returns its trimmed output; any failure while running it yields
     * null.
     */
    public static String nodeVersion() {

        final String NODE_EXE = "node";

        final ProcessRunner2 runner = new ProcessRunner2( new String[]{ NODE_EXE, "--version" } );
        try {

            runner.execute3();
            final String version = runner.output.trim();

            return version;

        }
        catch ( final Throwable ex ) {
            // node is not available
        }

        return null;

    }

    /**
     * Rethrows any exception, checked or not, without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( final Throwable ex ) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is. T is
        // inferred as RuntimeException at call sites, which is why callers can write throw
        // sneakyThrow(ex) without a throws clause.
        throw (T) ex;
    }

}
