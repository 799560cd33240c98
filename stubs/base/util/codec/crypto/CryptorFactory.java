/* Stand-in for the crash SDK's cipher factory. It holds no cipher and decrypts nothing: every type gives null,
   which FeedbackUtil treats as an unknown type (the data comes out as null); type -1 (plain) never asks. */
package base.util.codec.crypto;

public class CryptorFactory {
    public static Cryptor get(int type) {
        return null;
    }
}
