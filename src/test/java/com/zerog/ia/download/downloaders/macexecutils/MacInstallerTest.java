/*
 * Checks the Mac installer helpers with inputs built in memory or in a temporary folder.
 * ExecuteMacOSXInstaller.execute must unpack a zip next to itself with executable permissions and
 * without writing outside that folder. MacMB2InputStream must read a hand-built MacBinary stream:
 * name, finder info, then the data fork before the resource fork. It must refuse bad or short
 * headers and end cleanly on cut-short padding. MacComLineExec.getArgArray must split command
 * lines, and MacUtilFile.removeDoubleSlashes must collapse repeated separators.
 */
package com.zerog.ia.download.downloaders.macexecutils;

import com.zerog.ia.download.downloaders.macosx.ExecuteMacOSXInstaller;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;

/**
 * The rules the Mac OS X and classic Mac OS installer starts rest on.
 */
public class MacInstallerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void macOSXInstallerIsUnzippedIntoAnAppBesideIt() throws Exception {
        File zip = new File(folder.newFolder("downloads"), "Setup.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // A directory entry with no content, a file inside it, and an entry whose "../" path
        // points above the zip's folder.
        String[][] entries = { { "Setup.app/Contents/", null }, { "Setup.app/Contents/Info.plist", "<plist/>" }, { "../outside.txt", "no" } };
        for (String[] entry : entries) {
            out.putNextEntry(new ZipEntry(entry[0]));
            if (entry[1] != null)
                out.write(entry[1].getBytes("US-ASCII"));
            out.closeEntry();
        }
        out.close();

        try {
            // The unpacking is checked whether or not the start succeeds. Where no open command
            // exists, the IOException must name it, and any other IOException message fails the
            // test.
            ExecuteMacOSXInstaller.execute(zip);
        } catch (IOException noOpenHere) {
            // this machine has no open command: the failed start is passed on
            assertTrue(noOpenHere.getMessage(), noOpenHere.getMessage().contains("\"open\""));
        }

        assertTrue(new File(zip.getParentFile(), "Setup.app").isDirectory());
        File plist = new File(zip.getParentFile(), "Setup.app/Contents/Info.plist");
        assertEquals("<plist/>", new String(Files.readAllBytes(plist.toPath()), "US-ASCII"));
        // executable, and not open to other users' changes
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(plist.toPath())));
        // The "../" entry must not be written into the folder above the zip.
        assertFalse(new File(folder.getRoot(), "outside.txt").exists());
    }

    /**
     * Builds a 128-byte header followed by both forks. Byte 1 holds the name length and the name
     * starts at byte 2. Eight bytes go at 65, and both fork lengths are stored big-endian at 83
     * and 87. Each fork is zero-padded up to a multiple of 128. For a 300-byte data fork and a
     * 200-byte resource fork, the result is 128 + 384 + 256 = 768 bytes.
     */
    private static byte[] macBinary(String name, byte[] data, byte[] resource) throws IOException {
        byte[] header = new byte[128];
        header[1] = (byte) name.length();
        System.arraycopy(name.getBytes("US-ASCII"), 0, header, 2, name.length());
        System.arraycopy("APPLIAse".getBytes("US-ASCII"), 0, header, 65, 8);
        header[73] = (byte) 0xFF;
        for (int i = 0; i < 4; i++) {
            // Shifts of 24, 16, 8 and 0 store the length most significant byte first. For example,
            // 300 is 0x0000012C, stored as 0, 0, 1, 0x2C.
            header[83 + i] = (byte) (data.length >> (24 - 8 * i));
            header[87 + i] = (byte) (resource.length >> (24 - 8 * i));
        }
        header[123] = (byte) 129;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        // (300 + 127) / 128 * 128 = 384, so 84 zero bytes follow the data. A length of 0 adds
        // nothing.
        out.write(Arrays.copyOf(data, (data.length + 127) / 128 * 128));
        out.write(Arrays.copyOf(resource, (resource.length + 127) / 128 * 128));
        return out.toByteArray();
    }

    /**
     * Each byte is i * 7 + seed, truncated to a byte. Different seeds give forks that cannot be
     * confused with each other.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] b = new byte[length];
        for (int i = 0; i < length; i++)
            b[i] = (byte) (i * 7 + seed);
        return b;
    }

    @Test
    public void macBinaryStreamGivesTheNameAndBothForks() throws Exception {
        byte[] data = bytes(300, 1);
        byte[] resource = bytes(200, 5);
        MacMB2InputStream in = new MacMB2InputStream(new ByteArrayInputStream(macBinary("Setup", data, resource)));
        assertEquals("Setup", in.getFilename());
        byte[] finderInfo = new byte[16];
        in.getFinderInfo(finderInfo);
        assertEquals("APPLIAse", new String(finderInfo, 0, 8, "US-ASCII"));
        // The header put 0xFF at byte 73, and the stream is expected to report byte 8 of the
        // finder info as 0xFC.
        assertEquals((byte) 0xFC, finderInfo[8]);

        // Reading the resource fork before the data fork is used up must throw.
        try {
            in.readRF(new byte[10], 0, 10);
            fail("the resource fork before the end of the data fork");
        } catch (IOException expected) {
        }
        ByteArrayOutputStream dataFork = new ByteArrayOutputStream();
        ByteArrayOutputStream resourceFork = new ByteArrayOutputStream();
        byte[] buff = new byte[64];
        int len;
        // One single-byte read first, so both read forms are exercised on the data fork.
        dataFork.write(in.read());
        while ((len = in.read(buff, 0, buff.length)) != -1)
            dataFork.write(buff, 0, len);
        // The resource fork becomes readable only after the data fork returned -1. The padding
        // between the forks must not appear in either result.
        while ((len = in.readRF(buff, 0, buff.length)) != -1)
            resourceFork.write(buff, 0, len);
        assertArrayEquals(data, dataFork.toByteArray());
        assertArrayEquals(resource, resourceFork.toByteArray());
    }

    @Test
    public void macBinaryStreamRefusesABadHeader() throws Exception {
        byte[] stream = macBinary("Setup", bytes(10, 0), new byte[0]);
        // Byte 0 must be zero for the header to be accepted.
        stream[0] = 1;
        try {
            new MacMB2InputStream(new ByteArrayInputStream(stream));
            fail("a header with a non-zero first byte");
        } catch (IOException expected) {
        }
        stream[0] = 0;
        // The stream accepts 129 at byte 123 and is expected to refuse 130.
        stream[123] = (byte) 130;
        try {
            new MacMB2InputStream(new ByteArrayInputStream(stream));
            fail("a header asking for a newer version");
        } catch (IOException expected) {
        }
        try {
            // 100 bytes cannot hold the 128-byte header.
            new MacMB2InputStream(new ByteArrayInputStream(new byte[100]));
            fail("a header cut short");
        } catch (IOException expected) {
        }
    }

    @Test(timeout = 5000)
    public void aMacBinaryStreamCutShortInThePaddingEnds() throws Exception {
        byte[] stream = macBinary("Setup", bytes(300, 1), bytes(200, 5));
        // 128 + 300 + 20 = 448 bytes: the full data fork and only 20 of its 84 padding bytes. The
        // 5-second timeout fails the test if a read waits for bytes that never come.
        MacMB2InputStream in = new MacMB2InputStream(new ByteArrayInputStream(Arrays.copyOf(stream, 128 + 300 + 20)));
        byte[] buff = new byte[64];
        while (in.read(buff, 0, buff.length) != -1)
            ;
        try {
            in.readRF(buff, 0, buff.length);
            fail("a resource fork that is not there");
        } catch (IOException expected) {
        }
    }

    @Test
    public void commandLineSplitsAtSpacesOutsideQuotesAndKeepsEscapes() {
        // The input is: "/Mac HD/Setup", two spaces, -i, \"hi\", a\\b, c\d and an unclosed "open
        // end. Quotes keep spaces inside one argument, and a run of spaces gives one break. \"
        // yields a literal quote and \\ yields one backslash, while a backslash before any other
        // character is kept. An unclosed quote runs to the end of the line.
        assertArrayEquals(new String[] { "/Mac HD/Setup", "-i", "\"hi\"", "a\\b", "c\\d", "open end" },
            MacComLineExec.getArgArray("\"/Mac HD/Setup\"  -i \\\"hi\\\" a\\\\b c\\d \"open end"));
        // A quote after x starts a new argument even without a space before it.
        assertArrayEquals(new String[] { "x", "y z" }, MacComLineExec.getArgArray("x\"y z\""));
        // A line of only spaces gives an empty array, not one empty argument.
        assertEquals(0, MacComLineExec.getArgArray("   ").length);
    }

    @Test
    public void removeDoubleSlashesKeepsOneSeparator() {
        // Runs of forward slashes collapse to one.
        assertEquals("/a/b/c", MacUtilFile.removeDoubleSlashes("//a///b//c"));
        // Doubled backslashes collapse to one too, and the drive prefix is left as it is.
        assertEquals("C:\\dir\\file", MacUtilFile.removeDoubleSlashes("C:\\\\dir\\file"));
        // A lone separator is kept, not removed.
        assertEquals("/", MacUtilFile.removeDoubleSlashes("/"));
    }
}
