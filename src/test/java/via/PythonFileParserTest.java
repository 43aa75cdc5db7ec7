/*
 * Calls SourceParser.parseFile for Python on a file with bad syntax, a missing file and an empty
 * path, and checks which exception each case raises. Each call gets an imports.json output path
 * and the folder of the python_parser/run.sh resource.
 */
package via;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The error paths of parsing a Python file with the python_parser/run.sh resource.
 */
class PythonFileParserTest {

    /**
     * Resolves run.sh through the class loader and returns the folder that contains it, which
     * parseFile takes as its third argument.
     */
    static File parserDirectory() throws Exception {
        return Paths.get(PythonFileParserTest.class.getClassLoader().getResource("python_parser/run.sh").toURI()).getParent().toFile();
    }

    @Test
    void syntaxErrorIsReportedForTheFile(@TempDir Path dir) throws Exception {
        // An unclosed parameter list is a Python syntax error. It comes back as
        // WrappedAnalysisException whose message contains the file's path.
        Path bad = Files.write(dir.resolve("bad.py"), "def broken(:\n    pass\n".getBytes());
        SourceParser parser = SourceParser.forLanguage(AnalysisContext2.Python);

        WrappedAnalysisException e = assertThrows(WrappedAnalysisException.class,
                () -> parser.parseFile(bad.toString(), dir.resolve("imports.json").toString(), parserDirectory()));
        assertTrue(e.getMessage().contains(bad.toString()), e.getMessage());
    }

    @Test
    void missingFileAndEmptyPathAreNotSyntaxErrors(@TempDir Path dir) throws Exception {
        SourceParser parser = SourceParser.forLanguage(AnalysisContext2.Python);
        String imports = dir.resolve("imports.json").toString();

        AnalysisException missing = assertThrows(AnalysisException.class,
                () -> parser.parseFile(dir.resolve("absent.py").toString(), imports, parserDirectory()));
        // A missing file gives a plain AnalysisException naming the file, not the wrapped type
        // that the syntax error above produced.
        assertFalse(missing instanceof WrappedAnalysisException);
        assertTrue(missing.getMessage().contains("absent.py"), missing.getMessage());
        // An empty path fails with ImportParseException and a fixed message, which sets it apart
        // from the missing-file case above.
        ImportParseException empty = assertThrows(ImportParseException.class, () -> parser.parseFile("", imports, parserDirectory()));
        assertEquals("Filepath cannot be null or empty", empty.getMessage());
    }
}
