/**
 * Packs the bytes into an int with the last byte most significant by parsing their bits as a
 * base-2 string; for example, {1, 2} gives 513.
 */
public final class ByteUtils {

    public static int bytesToInt(byte[] bytesBE) {
        StringBuffer sb = new StringBuffer();
        for (int i = bytesBE.length - 1; i >= 0; --i) {
            byte bt = bytesBE[i];
            for (int j = 8; j > 0; --j) {
                sb.append((bt & (1 << (j - 1))) == 0 ? "0" : "1");
            }
        }
        return (int) Long.parseLong(sb.toString(), 2);
    }
}
