/*
 * Wraps another route resolver and, when a call resolves to the prologue.js loadFile handle, tries
 * to link the file it names. The delegate's result is returned unchanged unless exactly one
 * constant string reaches the name argument. That string is resolved against the context's base
 * URL, opened to check it can be read, linked into the runtime's file handle and remembered. The
 * resolved file then becomes the new target.
 */
package via;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolver that links the file loaded through {@code prologue.js/loadFile}
 * when its name is a single constant string.
 */
public final class FileLoadingInterceptor implements RouteResolver {

  private final RouteResolver delegate;
  private final ScriptContext context;
  private final TypeReferences loadFileRef = TypeReferences.of(ReferenceKind.FILE,
    InternedType.fromText("Lprologue.js/loadFile"));
  private final Resolution loadFileHandle = Resolutions.fromReference(loadFileRef);
  // urls that have already been loaded
  private final HashSet<URL> loadedUrls = new LinkedHashSet<>();

  public FileLoadingInterceptor(RouteResolver delegate, ScriptContext context) {
    this.delegate = delegate;
    this.context = context;
  }

  @Override
  public final RouteTarget resolve(CallGraphNode3 caller, CallSiteRef callSite, SourceNode ephemeralNode) {
    RouteTarget binding = delegate.resolve(caller, callSite, ephemeralNode);
    // A null binding, or a binding for any other target, is returned as the delegate gave it.
    if (binding == null || !binding.getResolution().equals(loadFileHandle)) {
      return binding;
    }
    // collect the constant string arguments of the call
    Set<String> args = new HashSet<>();
    int instructionIndex = caller.getIr().instructionIndexOf(callSite).first().getIndex();
    SsaInstruction call = caller.getIr().instructions[instructionIndex];
    // Operand 1 is read as the file name; a call with no such operand links nothing.
    if (call.operandCount() > 1) {
      SsaOperand param = call.operand(1);
      ArgumentRequest request = new ArgumentRequest(caller, param);
      for (RouteArgument item : context.argumentSources().extract(request)) {
        if (item instanceof LiteralArgument) {
          LiteralArgument literal = (LiteralArgument) item;
          if (literal.value instanceof String) {
            args.add((String) literal.value);
          }
        }
      }
      // Zero or several candidates, e.g. two different literals reaching the argument on separate
      // paths, leave the name ambiguous, so nothing is linked.
      if (args.size() != 1) {
        return binding;
      }
      String arg = args.iterator().next();
      try {
        // resolve against the base url
        FileHandle handle = (FileHandle) context.runtime.get(ReferenceKind.FILE);
        URL targetUrl = new URL(context.baseUrl, arg);

        // Each URL is linked only on its first loadFile call; later calls get the delegate's
        // binding.
        if (loadedUrls.contains(targetUrl)) {
          return binding;
        }

        // check that the url can be opened
        InputStream stream = targetUrl.openConnection().getInputStream();
        if (stream != null) {
          stream.close();
        }
        // link it to the current handle
        FileLinker.link(context.runtime, handle, targetUrl);
        // remember the loaded url
        loadedUrls.add(targetUrl);
        // Builds a reference under the file handle from "L" plus the URL's path part, and resolves
        // that as the target.
        TypeReferences textRef = TypeReferences.of(handle.getReference(), "L" + targetUrl.getFile());
        return context.runtime.resolveTo(textRef).applyResolution(Resolutions.RESOLVED);
      } catch (MalformedURLException e) {
        return binding;
      } catch (IOException e) {
        return binding;
      } catch (RuntimeException e) {
        return binding;
      }
    }
    return binding;
  }
}
