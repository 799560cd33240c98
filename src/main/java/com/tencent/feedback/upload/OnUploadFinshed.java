/*
 * Callback reporting which upload data type finished, with an UploadResult of ok, fail or error
 * and a descU string.
 */
package com.tencent.feedback.upload;

public interface OnUploadFinshed {
    void onUploadFinished(AbstractUploadDatas.UploadDataType uploadDataType, UploadResult uploadResult, String descU);
    
    public enum UploadResult {
        UploadOk,
        UploadFail,
        UploadError
    }
}
