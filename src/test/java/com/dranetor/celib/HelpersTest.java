/*
 * Checks the library's small helpers, one area per test: option parsing and command-line building;
 * number, date, locale and zone converters; the MD5 digest against the JDK's; percent encoding;
 * the two read/write locks; and class loading, object sizing and string splitting.
 */
package com.dranetor.celib;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.celib.classloader.ClassLoaderHelper;
import com.dranetor.celib.config.*;
import com.dranetor.celib.digest.MD5;
import com.dranetor.celib.encoding.*;
import com.dranetor.celib.lock.*;
import com.dranetor.celib.util.*;
import java.io.*;
import java.security.MessageDigest;
import java.util.*;
import org.junit.jupiter.api.Test;

class HelpersTest {
    public static class Base { public int a; }
    public static class Sub extends Base {}

    @Test
    void configParsesBuildsAndRegisters() {
        // -v is followed by another option, so it is read as a boolean flag, while -out and -n
        // take the next argument as their value.
        OptionParser parser = new OptionParser(new String[] {"-v", "-out", "file", "-n", "3"});
        assertTrue(parser.getBooleanOption("v", false));
        assertEquals("file", parser.getOption("out"));
        assertEquals(3, parser.getIntOption("n", 0));
        // An argument that has no leading dash and follows no option is expected to be rejected.
        assertThrows(IllegalArgumentException.class, () -> new OptionParser(new String[] {"stray"}));
        CommandLineBuilder builder = new CommandLineBuilder();
        builder.addOption("v", null);
        builder.addOption("out", "a b");
        // A null value writes the bare option and a value with a space is quoted. Each option ends
        // with a space, the last one included.
        assertEquals("-v -out \"a b\" ", builder.format());
        SettingsRegistry registry = SettingsRegistry.getInstance();
        registry.put("k", "v");
        // A key put after freeze is still expected to be readable, and a missing key falls back to
        // the given default.
        registry.freeze();
        registry.put("k2", "v2");
        assertEquals("v2", registry.get("k2"));
        assertEquals("d", registry.getOrDefault("missing", "d"));
    }

    @Test
    void parsersAndConvertersRoundTrip() {
        assertEquals(Integer.valueOf(42), com.dranetor.celib.util.IntegerParser.parseIntegerOrNull("42"));
        assertNull(com.dranetor.celib.util.IntegerParser.parseIntegerOrNull("4x"));
        assertNull(com.dranetor.celib.convert.DoubleParser.parseDouble("x"));
        TimeZone utc = TimeZone.getTimeZone("UTC");
        // 86_400_000 ms is one day, so date is the start of the tenth day after the Unix epoch in
        // UTC, and both converters must round-trip it.
        Date date = new Date(86_400_000L * 10);
        assertEquals(date, com.dranetor.celib.util.DateConverter.fromOleDate(
                com.dranetor.celib.util.DateConverter.toOleDate(date, utc), utc));
        assertEquals(date, com.dranetor.celib.convert.DateConverter.toDate(
                com.dranetor.celib.convert.DateConverter.toSerial(date, utc), utc));
        // The expected 25579.0 is those ten days plus 25569, the OLE day number of the Unix epoch.
        assertEquals(25579.0, com.dranetor.celib.util.DateConverter.toOleDate(date, utc));
        assertEquals(Locale.US, LocaleMap.localeForLcid(1033));
        assertEquals(1033, LocaleMap.lcidForLocale(Locale.US));
        TimeZone zone = TimeZone.getTimeZone("Europe/Paris");
        assertEquals(zone.getID(), com.dranetor.celib.convert.TimeZoneIds.getTimeZone(
                com.dranetor.celib.convert.TimeZoneIds.getZoneId(zone)).getID());
    }

    @Test
    void parseTimeTakesTodayInTheGivenZone() {
        // These zones sit near the two ends of the UTC offset range, so for much of each day their
        // calendar dates differ from UTC's and from each other's.
        for (String id : new String[] {"Pacific/Kiritimati", "Pacific/Pago_Pago"}) {
            TimeZone zone = TimeZone.getTimeZone(id);
            Date noon = com.dranetor.celib.convert.DateConverter.parseTime("Time(12,0,0)", zone);
            assertEquals(java.time.LocalDate.now(zone.toZoneId()), noon.toInstant().atZone(zone.toZoneId()).toLocalDate(), id);
        }
    }

    @Test
    void md5MatchesMessageDigest() throws Exception {
        byte[] msg = "The quick brown fox jumps over the lazy dog, twice over the lazy dog".getBytes("UTF-8");
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(msg))
            expected.append(String.format("%02x", b));
        assertEquals(expected.toString(), MD5.digest2(msg, msg.length).toString());
        // An MD5 digest has 16 bytes, so index 16 is the first index out of range.
        assertThrows(com.dranetor.celib.exception.GeneralException.class, () -> MD5.digest2(msg, msg.length).byteAt(16));
        assertEquals(1, new java.util.HashSet<>(java.util.List.of(MD5.digest2(msg, msg.length), MD5.digest2(msg, msg.length))).size());
    }

    @Test
    void percentEncodingRoundTripsReservedAndNonAscii() throws IOException {
        String text = "a b+c%d&e=f\u00e9\u4e2d";
        StringWriter sw = new StringWriter();
        Writer writer = new PercentEncodingWriter(sw);
        writer.write(text);
        // Space becomes +, and +, %, & and = become %XX. A char below 256 becomes %XX, and one
        // above 255 becomes %uXXXX.
        assertEquals("a+b%2Bc%25d%26e%3Df%E9%u4E2D", sw.toString());
        Reader reader = new PercentDecodingReader(new StringReader(sw.toString()));
        char[] buf = new char[64];
        assertEquals(text, new String(buf, 0, reader.read(buf, 0, buf.length)));
    }

    @Test
    void locksReadWriteUpgradeAndTimeout() throws Exception {
        SimpleReadWriteLock simple = new SimpleReadWriteLock();
        simple.lockRead();
        assertTrue(simple.holdsReadLock());
        // A thread that holds a read lock may not take the write lock, and an exception tells it
        // so rather than the call blocking.
        assertThrows(SimpleReadWriteLock.ReadToWriteUpgradeException.class, simple::lockWrite);
        simple.unlock();
        simple.lockWrite();
        simple.lockWrite();
        assertTrue(simple.holdsWriteLock());
        Thread reader = new Thread(simple::lockRead);
        reader.start();
        while (reader.getState() != Thread.State.WAITING) Thread.sleep(5);
        simple.unlock();
        reader.join(100);
        // The write lock was taken twice, so after one unlock it is still held and the reader must
        // still be waiting.
        assertTrue(reader.isAlive());
        simple.unlock();
        reader.join(5000);
        assertFalse(reader.isAlive());

        TimedReadWriteLock timed = new TimedReadWriteLock();
        assertTrue(timed.lockRead());
        timed.unlock();
        assertThrows(LockException.NotLockedException.class, timed::unlock);
        assertThrows(LockException.InvalidTimeoutException.class, () -> timed.lockRead(-5));
        assertTrue(timed.lockWrite());
        boolean[] got = new boolean[1];
        Thread other = new Thread(() -> {
            try { got[0] = timed.lockRead(50); } catch (LockException e) { throw new RuntimeException(e); }
        });
        other.start();
        other.join();
        // While this thread holds the write lock, the other thread's timed read request gives up
        // after 50 ms and returns false.
        assertFalse(got[0]);
        timed.unlock();
    }

    @Test
    void classLoaderSizerAndStrings() throws Exception {
        assertEquals(String.class, ClassLoaderHelper.loadClass("java.lang.String"));
        try (InputStream in = ClassLoaderHelper.getResourceAsStream("com/dranetor/celib/properties/WirePropIDs.properties")) {
            assertNotNull(in);
        }
        assertEquals(4, ObjectSizer.sizeOf(1));
        // Sub declares nothing, so its 4 must come from the public int a it inherits from Base.
        assertEquals(4, ObjectSizer.sizeOfPublicFields(Sub.class));
        assertEquals(List.of("a", "b\\,c"), StringUtil.split("a,b\\,c", ",", '\\'));
        assertEquals(List.of("a", "b", "c"), StringUtil.split("a::b::c", "::", '%'));
        // A trailing separator gives a trailing empty piece rather than being dropped.
        assertEquals(List.of("a", ""), StringUtil.split("a::", "::", '%'));
        String escaped = StringUtil.escape("a,b", '\\', new char[] {','});
        assertEquals("a,b", StringUtil.unescape(escaped, '\\'));
        assertEquals("x", CharUtil.charToString('x'));
    }
}
