/*
 * Tests word wrapping with Util.addNewlines, the making of a file's parent folders with
 * Util.makeLeadingDirectories, and how ZGProcess reports a command that cannot start. The
 * TemporaryFolder rule gives each test a fresh root, which is deleted afterwards.
 */
package com.zerog.ia.download.utility;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.*;

public class UtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void addNewlinesBreaksAfterTheLastSpaceOfEachLine() {
        // At width 5 the break goes after the space that ends each chunk, and the space is kept;
        // text with no space, such as abcdefgh at width 3, is cut every 3 characters.
        assertEquals("aaa \nbbb \nccc", Util.addNewlines("aaa bbb ccc", 5));
        assertEquals("abc\ndef\ngh", Util.addNewlines("abcdefgh", 3));
        assertEquals("short", Util.addNewlines("short", 60));
        assertNull(Util.addNewlines(null, 60));
    }

    @Test
    public void makeLeadingDirectoriesMakesAllButTheLastPart() {
        File file = new File(folder.getRoot(), "a/b/c.txt");
        assertTrue(Util.makeLeadingDirectories(file));
        assertTrue(new File(folder.getRoot(), "a/b").isDirectory());
        assertFalse(file.exists());
        // Backslash separators are split as well, so x is made under the root.
        assertTrue(Util.makeLeadingDirectories(folder.getRoot().getPath() + "\\x\\y.bin"));
        assertTrue(new File(folder.getRoot(), "x").isDirectory());
    }

    @Test(expected = IOException.class)
    public void aCommandThatCannotStartIsReportedAsAnIOException() throws Exception {
        new ZGProcess(new File(folder.getRoot(), "no-such-command").getPath());
    }
}
