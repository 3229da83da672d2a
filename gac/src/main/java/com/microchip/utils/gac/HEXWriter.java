package com.microchip.utils.gac;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Writes a byte array as an Intel HEX file: an extended linear address record, data records of up
 * to 32 bytes, then an end-of-file record.
 */
public class HEXWriter {
    long address_low, address_high;
    byte[] subdata;
    File outFile;
    FileWriter fw = null;
    BufferedWriter bw = null;
    boolean failed = false;

    public HEXWriter(String filename, long address) {
        this.outFile = new File(filename + ".hex");
        // 255 is the most a record's one-byte count field can hold. write uses at most 32 of these
        // bytes.
        this.subdata = new byte[255];

        // For example, 0x12345678 splits into 0x5678 for data records and 0x12340000 for extended
        // address records.
        address_low = address & 0xFFFF;
        address_high = address & 0xFFFF0000;

        // Set initial writer state:
        fw = null;
        bw = null;
    }
    
    private void writeChar(char c) {
        try {
            bw.write(c);
        } catch (IOException ex) {
            failed = true;
        }
    }

    protected final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    public static String byteToHex(byte b) {
        char[] hexChars = new char[2];
        int v = b & 0xFF;
        hexChars[0] = hexArray[v >>> 4];
        hexChars[1] = hexArray[v & 0x0F];
        return new String(hexChars);
    }
    
    private void writeByte(byte b) {
        try {
            bw.write(byteToHex(b));
        } catch (IOException ex) {
            failed = true;
        }
    }

    private void writeExtendedLinearAddressRecord() {
        byte chksum = 0;

        // Extended Address Record Structure:
        //   :02000004dddd
        //   Fields
        //   1 byte  - byte count (always 0x02)
        //   2 bytes - address (ignored)
        //   1 byte  - record type (0x04)
        //   2 bytes - upper address
        //   1 byte  - checksum
        byte[] bytes = new byte[6];

        bytes[0] = (byte)0x02;
        bytes[1] = (byte)0x00;
        bytes[2] = (byte)0x00;
        bytes[3] = (byte)0x04;
        bytes[4] = (byte)((address_high & 0xFF000000) >>> 24);
        bytes[5] = (byte)((address_high & 0x00FF0000) >>> 16);

        writeChar(':');

        for (int i = 0; i < bytes.length; i++) {
            this.writeByte(bytes[i]);
            chksum += bytes[i];
        }

        // The checksum is the two's complement of the byte sum, so the record plus checksum sums
        // to 0 mod 256. For example, 02 00 00 04 00 01 sums to 7, giving F9.
        chksum = (byte)(1 + (byte)(~chksum));

        this.writeByte(chksum);

        writeChar('\n');
    }

    private void writeDataRecord(int segmentSize) {
        byte chksum = 0;

        // Data Record Structure:
        //   :nnaaaattdddddd...chk
        //   Fields
        //   1 byte  - byte count
        //   2 bytes - address
        //   1 byte  - record type (0x00)
        //   * data fields
        //   1 byte  - checksum
        byte[] bytes = new byte[4 + segmentSize];

        bytes[0] = (byte)segmentSize;
        bytes[1] = (byte)((address_low & 0xFF00) >>> 8);
        bytes[2] = (byte)((address_low & 0x00FF));
        bytes[3] = (byte)0x00;

        System.arraycopy(subdata, 0, bytes, 4, segmentSize);

        writeChar(':');

        for (int i = 0; i < (4 + segmentSize); i++) {
            this.writeByte(bytes[i]);
            chksum += bytes[i];
        }

        chksum = (byte)(1 + (byte)(~chksum));

        this.writeByte(chksum);

        writeChar('\n');
    }

    private void writeEOFRecord() {
        byte chksum = 0;

        // End of File Record Structure:
        //   :00000001ff
        //   Fields
        //   1 byte  - byte count (always 0x00)
        //   2 bytes - (nothing / ignored)
        //   1 byte  - record type (0x01)
        //   1 byte  - checksum
        byte[] bytes = new byte[4];

        bytes[0] = (byte)0x00;
        bytes[1] = (byte)0x00;
        bytes[2] = (byte)0x00;
        bytes[3] = (byte)0x01;

        writeChar(':');

        for (int i = 0; i < bytes.length; i++) {
            this.writeByte(bytes[i]);
            chksum += bytes[i];
        }

        chksum = (byte)(1 + (byte)(~chksum));

        this.writeByte(chksum);

        writeChar('\n');
    }

    private void incrementAddress(int segmentSize) {
        this.address_low += segmentSize;
        // Carries overflow from the low 16 bits into the high part. For example, low 0xFFF0 plus
        // 32 leaves high increased by 0x10000 and low 0x0010.
        this.address_high += (this.address_low & 0xFFFF0000);

        this.address_low = (this.address_low & 0xFFFF);
    }

    // Open the writer for use:
    private boolean openWriter() {
        try {
            // The parent directory is the absolute path with the file name removed.
            Path outPath = Paths.get(outFile.getAbsolutePath().replace(outFile.getName(), ""));

            if (Files.exists(outPath) == false) {
                Files.createDirectories(outPath);
            }

            this.outFile.createNewFile();
            // FileWriter truncates any existing file.
            this.fw = new FileWriter(this.outFile);
            this.bw = new BufferedWriter(this.fw);
        } catch (IOException ex) {
            try
            {
                if (this.bw != null) {
                    this.bw.flush();
                    this.bw.close();
                }
            } catch (IOException ex2) {}

            return false;
        }

        return true;
    }

    // Close the writer:
    private void closeWriter() {
        try
        {
            if (this.bw != null) {
                try {
                    this.bw.flush();
                } finally {
                    this.bw.close();
                }
            }
        } catch (IOException ex) {
            failed = true;
        }

        return;
    }

    /**
     * Returns false when the file cannot be opened or written.
     */
    public boolean write(byte[] data) {
        // Start writing the file:
        if (openWriter() == false) {
            return false;
        }

        // Write the starting extended address record to start:
        writeExtendedLinearAddressRecord();

        // Write the file data:
        int segmentSize = 0;

        // Empty data still yields the address and EOF records. Otherwise, for example, 70 bytes
        // are written as 32, 32 and 6.
        for (int i = 0; i < data.length; i += segmentSize) {
            // Calculate next segment size:
            segmentSize = data.length - i;

            // Cap the segment size:
            segmentSize = (segmentSize >= 32) ? 32 : segmentSize;

            // Fill the segment data:
            System.arraycopy(data, i, subdata, 0, segmentSize);

            // Write the segment data:
            writeDataRecord(segmentSize);

            // Increment the address:
            long previous_high = this.address_high;
            this.incrementAddress(segmentSize);

            // Write extended address record:
            if (this.address_high != previous_high) {
                // A new upper address is written whenever the low part carries into it.
                writeExtendedLinearAddressRecord();
            } 
        }

        // Write the end of file record:
        this.writeEOFRecord();

        // Close the writer:
        closeWriter();

        return !failed;
    }
}
