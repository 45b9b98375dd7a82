/*
 * Carries a proxy failure for the page: a status field that starts at 1, plus a DataEntity that
 * the caller fills through its setters with the error code, message and detail code.
 */
package com.lanvifen.ekwplugins.data;

/**
 * The JSON handed to a page when a proxied request failed: {"status":1,"data":{"errCode","errMsg","detailCode"}}.
 */
public class EkProxyFailedEntity {
    /**
     * Every instance starts at 1, and the constructor sets only data.
     */
    public int status = 1;
    public DataEntity data;

    public EkProxyFailedEntity(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private int errCode;
        private String errMsg;
        private int detailCode;

        public void setErrCode(int errCode) {
            this.errCode = errCode;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }

        public void setDetailCode(int detailCode) {
            this.detailCode = detailCode;
        }

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public int getDetailCode() {
            return detailCode;
        }
    }
}
