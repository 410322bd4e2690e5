import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * PNG encoder for CLDC, which has no java.util.zip: 8-bit RGBA rows without filtering, in a zlib
 * stream of stored (uncompressed) deflate blocks. CRC-32 and Adler-32 are computed here.
 */
public class PNG {

    static int[] crcTable;

    /**
     * The bytes of a PNG file of width x height pixels, given as 0xAARRGGBB row by row.
     */
    public static byte[] toPNG(int width, int height, int[] argb) throws IOException {
        byte[] raw = new byte[(width * 4 + 1) * height];
        int k = 0;
        for (int y = 0; y < height; y++) {
            // filter type 0: none
            raw[k++] = 0;
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                raw[k++] = (byte) (p >> 16);
                raw[k++] = (byte) (p >> 8);
                raw[k++] = (byte) p;
                raw[k++] = (byte) (p >>> 24);
            }
        }

        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        DataOutputStream z = new DataOutputStream(zlib);
        // deflate, 32K window, no preset dictionary; 0x7801 is a multiple of 31
        z.writeShort(0x7801);
        for (int i = 0; i < raw.length; i += 65535) {
            int len = Math.min(65535, raw.length - i);
            // block header: final flag, type 00 (stored), then LEN and NLEN little-endian
            z.writeByte(i + len == raw.length ? 1 : 0);
            z.writeByte(len);
            z.writeByte(len >> 8);
            z.writeByte(~len);
            z.writeByte(~len >> 8);
            z.write(raw, i, len);
        }
        int a = 1, b = 0;
        for (int i = 0; i < raw.length; i++) {
            a = (a + (raw[i] & 0xff)) % 65521;
            b = (b + a) % 65521;
        }
        z.writeInt(b << 16 | a);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        // bit depth 8, colour type 6 (RGBA), deflate, adaptive filtering, no interlace
        h.write(new byte[]{8, 6, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", zlib.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes();
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        int crc = crc(0xffffffff, typeBytes);
        out.writeInt(~crc(crc, data));
    }

    static int crc(int crc, byte[] data) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int i = 0; i < 8; i++) {
                    c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        for (int i = 0; i < data.length; i++) {
            crc = crcTable[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
        }
        return crc;
    }
}
