package crypto;

/**
 * MyVPNApplication reads keyBytes only to load this class; no code of the app uses its content.
 */
public final class CryptoConstants {
    public static final byte[] keyBytes = new byte[0];
}
