/*
 * Writes a temporary JAD holding a DefaultLang property, boots with it and checks the title
 * screen's language choice and text table. Emulator.start boots only once per JVM, so these
 * properties count only if this test is the first to start it.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

public class LanguageTest {
    @Test
    public void defaultLangPropertyPicksTheTextFile() throws Exception {
        File jad = File.createTempFile("lang", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("DefaultLang: de\n");
        out.close();
        Emulator.start("--propertiesjad", jad.getPath());
        assertTrue(Emulator.waitFor(60000, () -> GameWorld.renderMode == GameWorld.ST_TITLE));
        assertEquals(2, GameWorld.languageChoice[0]);
        assertEquals("Spielen", GameWorld.strings[29]);
    }
}
