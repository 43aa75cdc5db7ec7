/*
 * Points PythonParser at the folder that holds the python/run.sh resource through a system
 * property. It writes a Python app and a package vulnlib, then runs AnalyzerBuilder from main.py
 * over both folders joined as a search path. After the analysis the parser's cache holds the
 * library's parsed __init__.py. Type sources recorded on merge and none on clone show which
 * library function the calls reached. clearParser removes the property after the test.
 */
package via;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The type-inference engine over Python, from its nearest caller AnalyzerBuilder (nothing routes a
 * Python application there from the start): PythonAnalyzer parses through PythonParser and
 * python/run.sh. The application's main calls, through an imported module and a method of an
 * object, merge of the library vulnlib.
 */
class PythonAnalyzerTest {

    @TempDir
    Path tmp;

    @AfterEach
    void clearParser() {
        System.clearProperty(PythonParser.PARSER_PROPERTY);
    }

    private void write(String path, String text) throws Exception {
        Path file = tmp.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void theEngineFollowsTheCallsOfAPythonAppToTheLibraryFunction() throws Exception {
        // The property takes the folder that contains run.sh, not the script itself.
        System.setProperty(PythonParser.PARSER_PROPERTY, Paths.get(getClass().getResource("/python/run.sh").toURI()).getParent().toString());
        write("app/main.py", "from helper import Helper\n\nhelper = Helper()\nhelper.save({'name': 'x'})\n");
        write("app/helper.py", "import vulnlib\n\n\nclass Helper:\n    def __init__(self):\n        self.saved = []\n\n    def save(self, data):\n"
                + "        return vulnlib.merge({}, data)\n");
        write("site-packages/vulnlib/__init__.py", "def merge(target, source):\n    for key in source:\n"
                + "        target[key] = source[key]\n    return target\n\n\ndef clone(source):\n    return dict(source)\n");

        LanguageParser parser = LanguageParser.reload(Language2.Python);
        // The two folders are joined with the platform path separator. The three lambdas drop
        // messages, answer false to progress and accept every file.
        AnalyzerBuilder builder = new AnalyzerBuilder(Language2.Python,
                tmp.resolve("app") + File.pathSeparator + tmp.resolve("site-packages"), new AnalysisContext3(),
                message -> { }, parser, progress -> false, file -> true);
        DirectoryNode main = builder.analyzer.findFile(tmp.resolve("app/main.py").toString());
        builder.analyze(Collections.singleton(main));

        // The library file is found by its name among the parser's cached entries, so it must have
        // been parsed while the import in helper.py was followed.
        DirectoryNode library = parser.cache.asMap().values().stream()
                .filter(file -> file.getPath().endsWith("__init__.py")).findFirst().get();
        assertFalse(library.findChild("merge").typeEntry().sources.isEmpty());
        assertTrue(library.findChild("clone").typeEntry().sources.isEmpty());
    }
}
