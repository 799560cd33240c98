/* Stand-in for the crash SDK's uploader interface, which UploadImp implements. */
package com.tencent.feedback.upload;

public interface Uploader {
    void upload(AbstractUploadDatas uploadDatas, OnUploadFinshed finishListener, Object extras);
}
