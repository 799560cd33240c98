/* Stand-in for the crash SDK's cipher interface (what CryptorFactory.get gives). */
package base.util.codec.crypto;

public interface Cryptor {
    void setKey(String key);

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
