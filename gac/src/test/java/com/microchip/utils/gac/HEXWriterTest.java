/*
 * Checks HEXWriter's Intel HEX output, either by exact record text or by decoding it back into an
 * address-to-byte map. decode also serves GeneratorTest, and write asks the writer for a base path
 * with no extension and then reads the "out.hex" file it produces.
 */
package com.microchip.utils.gac;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HEXWriterTest {

    @TempDir
    Path dir;

    /** The data bytes of a HEX file by their full address; every record's checksum is checked. */
    static Map<Long, Byte> decode(File file) throws Exception {
        Map<Long, Byte> memory = new TreeMap<>();
        long upper = 0;
        for (String line : Files.readAllLines(file.toPath())) {
            // A record line is ':' followed by hex pairs, so a line of length 11 holds 5 bytes.
            byte[] record = new byte[(line.length() - 1) / 2];
            int sum = 0;
            for (int i = 0; i < record.length; i++) {
                record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
                // Every byte, the checksum included, must sum to zero modulo 256.
                sum += record[i];
            }
            assertEquals(0, sum & 0xFF, line);
            long address = ((record[1] & 0xFF) << 8) | (record[2] & 0xFF);
            // A type 4 record sets the upper 16 bits applied to the data records that follow it.
            if (record[3] == 4) {
                upper = ((record[4] & 0xFF) << 8) | (record[5] & 0xFF);
            }
            // Only type 0 records carry data; record[0] is the byte count.
            for (int i = 0; record[3] == 0 && i < record[0]; i++) {
                memory.put((upper << 16) + address + i, record[4 + i]);
            }
        }
        return memory;
    }

    private List<String> write(long offset, byte[] data) throws Exception {
        assertTrue(new HEXWriter(dir.resolve("out").toString(), offset).write(data));
        return Files.readAllLines(dir.resolve("out.hex"));
    }

    private static byte[] counting(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) i;
        }
        return data;
    }

    @Test
    void smallWriteGivesAddressDataAndEndRecords() throws Exception {
        // 0x12345678 is split into an extended address record for 0x1234 and data at 0x5678. The
        // checksum is 0x100 minus (02+04+12+34)=0x4C, which is 0xB4.
        assertEquals(List.of(":020000041234B4", ":0356780001020329", ":00000001FF"),
                write(0x12345678, new byte[] { 1, 2, 3 }));
    }

    @Test
    void dataRecordsHoldAtMost32Bytes() throws Exception {
        // 70 bytes give 32, 32 and 6 data bytes (":20" is 32). The list starts at the second
        // record because the first is the address record.
        List<String> lines = write(0, counting(70));
        assertEquals(List.of(":20", ":20", ":06"),
                lines.subList(1, 4).stream().map(l -> l.substring(0, 3)).collect(Collectors.toList()));
        assertEquals(":00000001FF", lines.get(lines.size() - 1));
    }

    @Test
    void crossingA64KiBBoundaryCarriesTheUpperAddress() throws Exception {
        byte[] data = counting(64);
        // 0xFFF0 + 64 runs past 0x10000, so the data is correct only if a new upper address record
        // is written mid-stream.
        write(0xFFF0, data);
        Map<Long, Byte> memory = decode(dir.resolve("out.hex").toFile());
        assertEquals(64, memory.size());
        for (int i = 0; i < data.length; i++) {
            assertEquals(data[i], memory.get(0xFFF0L + i), "byte " + i);
        }
    }

    @Test
    void aFailedWriteIsReported() throws Exception {
        // A full disk: every flush of /dev/full fails.
        Files.createSymbolicLink(dir.resolve("full.hex"), Path.of("/dev/full"));
        // A write error is reported as false and does not throw.
        assertFalse(new HEXWriter(dir.resolve("full").toString(), 0).write(counting(70)));
    }
}
