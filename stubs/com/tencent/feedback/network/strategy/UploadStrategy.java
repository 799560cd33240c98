/* Stand-in for the crash SDK's upload strategy, as the server's strategy package sets it: the upload server (the
   address both crash and gray data go to; none until a strategy names one), the largest package, the enabled
   modules, the test count and the strategy text. */
package com.tencent.feedback.network.strategy;

public class UploadStrategy {
    String uploadServer;
    int maxPackageSize;
    boolean eupEnabled;
    boolean grayEnabled;
    boolean crashEnabled;
    int testCount;
    String uploadStrategy;

    public String getUploadUrl() {
        return uploadServer;
    }

    public String getGrayUploadUrl() {
        return uploadServer;
    }

    public void setUploadServer(String uploadServer) {
        this.uploadServer = uploadServer;
    }

    public void setMaxPackageSize(int maxPackageSize) {
        this.maxPackageSize = maxPackageSize;
    }

    public void setEupEnabled(boolean eupEnabled) {
        this.eupEnabled = eupEnabled;
    }

    public void setGrayEnabled(boolean grayEnabled) {
        this.grayEnabled = grayEnabled;
    }

    public void setCrashEnabled(boolean crashEnabled) {
        this.crashEnabled = crashEnabled;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public void setUploadStrategy(String uploadStrategy) {
        this.uploadStrategy = uploadStrategy;
    }
}
