/*
 * Mutable holder for one scanned code and its code type, read and written through getters and
 * setters.
 */
package com.melraren.runningfish.bean;

public class ScanedResult {

    private String _scanedCode;

    /**
     * A boxed Integer that stays null until set; unboxing it before then throws
     * NullPointerException.
     */
    private Integer _codeType;

    public String getScanedCode() {
        return _scanedCode;
    }

    public void setScanedCode(String scanedCode) {
        this._scanedCode = scanedCode;
    }

    public Integer getCodeType() {
        return _codeType;
    }

    public void setCodeType(Integer codeType) {
        this._codeType = codeType;
    }
}
