/* Stand-in for the crash SDK's security strategy, as the server's strategy package sets it: the cipher and
   compression types and the key. */
package com.tencent.feedback.network.strategy;

public class SecurityStrategy {
    int encryAlgorithm = -1;
    String encryKey;
    int zipAlgorithm = -1;

    public void setEncryAlgorithm(int encryAlgorithm) {
        this.encryAlgorithm = encryAlgorithm;
    }

    public void setEncryKey(String encryKey) {
        this.encryKey = encryKey;
    }

    public void setZipAlgorithm(int zipAlgorithm) {
        this.zipAlgorithm = zipAlgorithm;
    }
}
