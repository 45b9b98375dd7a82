// Stand-in for the SingSound SDK's com.constraint.ResultBody (vendor SDK, not served): the called members only.
package com.constraint;

/** The fields of one engine reply that BaseSingEngine extracts. */
public class ResultBody {
    private String tokenId;
    private String applicationId;
    private String recordId;
    private int errId;
    private String error;
    private String requestId;
    private String rawResult;

    public String getTokenId() { return tokenId; }
    public void setTokenId(String tokenId) { this.tokenId = tokenId; }
    public String getApplicationId() { return applicationId; }
    public void setApplicationId(String applicationId) { this.applicationId = applicationId; }
    public String getRecordId() { return recordId; }
    public void setRecordId(String recordId) { this.recordId = recordId; }
    public int getErrId() { return errId; }
    public void setErrId(int errId) { this.errId = errId; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getRawResult() { return rawResult; }
    public void setRawResult(String rawResult) { this.rawResult = rawResult; }
}
