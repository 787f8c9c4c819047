/*
 * Checks that the hand-written R.java under src/main and the one aapt writes under target/aapt
 * declare the same resource ids, by parsing each into a sorted map from type.name to its hex
 * literal and comparing the maps.
 */
package jp.com.evvalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/** The ids that aapt gives the resources must equal the hand-written R.java that the code uses. */
public class ResourceIdsTest {
    /**
     * The class body may hold no braces, so group 2 holds only that class's field declarations.
     */
    private static final Pattern TYPE = Pattern.compile("class (\\w+) \\{([^{}]*)\\}");
    /**
     * Collects only int fields set to a lowercase hex literal.
     */
    private static final Pattern ID = Pattern.compile("int (\\w+)\\s*=\\s*(0x[0-9a-f]+);");

    private static Map<String, String> ids(String path) throws IOException {
        Map<String, String> ids = new TreeMap<>();
        Matcher type = TYPE.matcher(new String(Files.readAllBytes(Paths.get(path)), "UTF-8"));
        while (type.find()) {
            Matcher id = ID.matcher(type.group(2));
            while (id.find()) ids.put(type.group(1) + "." + id.group(1), id.group(2));
        }
        return ids;
    }

    @Test
    public void aaptIdsEqualTheHandWrittenR() throws IOException {
        Map<String, String> handWritten = ids("src/main/java/jp/com/evvalia/R.java");
        // Guards against a parse that finds nothing, since two empty maps would compare equal.
        assertTrue(handWritten.size() > 80);
        // Map equality ignores order, so any missing, extra or differing id fails and prints both
        // maps.
        assertEquals(handWritten, ids("target/aapt/jp/com/evvalia/R.java"));
    }
}
