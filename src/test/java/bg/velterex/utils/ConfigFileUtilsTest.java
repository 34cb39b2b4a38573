/*
 * Runs ConfigFileUtils through one sequence on a single temp file: appending defaults, reading
 * with and without trimming, case-insensitive lookup, and editing a value in place.
 */
package bg.velterex.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileUtilsTest{

    @TempDir
    Path folder;

    @Test
    void readsAndEditsKeyValueLines() throws IOException{
        Path file = folder.resolve("config.properties");
        Files.write(file, List.of("# a comment=x", "Pharmacy.Id=7", " spaced = value ", "empty="));
        ConfigFileUtils config = new ConfigFileUtils(file.toString());

        // setDefaults compares keys exactly: Pharmacy.Id already exists, so only pharmacy.id=9 is
        // appended.
        config.setDefaults(Map.of("pharmacy.id", "9", "Pharmacy.Id", "8"));
        assertEquals(List.of("# a comment=x", "Pharmacy.Id=7", " spaced = value ", "empty=", "pharmacy.id=9"), Files.readAllLines(file));

        // Without trimming, spaces around keys and values and empty values are kept, and comment
        // lines are skipped.
        assertEquals(Map.of("Pharmacy.Id", "7", " spaced ", " value ", "empty", "", "pharmacy.id", "9"), config.readConfig());
        Files.write(file, List.of("# a comment=x", "Pharmacy.Id=7", " spaced = value ", "novalue"));
        config.setTrim(true);
        // With trimming on, the line without '=' yields no entry.
        assertEquals(Map.of("Pharmacy.Id", "7", "spaced", "value"), config.readConfig());

        // getProperty ignores key case and rereads the file, and it splits only at the first '=',
        // so the url keeps its query.
        assertEquals("7", config.getProperty("PHARMACY.ID"));
        Files.writeString(file, "url=http://host/?a=b\n", StandardOpenOption.APPEND);
        assertEquals("http://host/?a=b", config.getProperty("url"));
        assertNull(config.getProperty("absent"));
        assertNull(new ConfigFileUtils(folder.resolve("missing.properties").toString()).getProperty("pharmacy.id"));

        // The matching line is rewritten in place under its existing key spelling, and all other
        // lines stay as they were.
        config.setProperty("pharmacy.id", "12");
        assertEquals(List.of("# a comment=x", "Pharmacy.Id=12", " spaced = value ", "novalue", "url=http://host/?a=b"), Files.readAllLines(file));
    }
}
