/*
 * String fields that generateResultToJson copies one to one into the idData object. Each field is
 * public, has a setter, and starts null.
 */
package com.dalvebex.reader.model;

/**
 * Fields of the card as they go into info.json.
 */
public class IdDataDto {
    public String idType;
    public String idName;
    public String idNumber;
    public String idIssuedDate;
    public String idIssueRegion;
    /**
     * A string rather than a boolean, so the JSON carries whatever text is set here. A null value
     * leaves the key out.
     */
    public String idOverSeas;
    public String idLicenseNumber;
    public String idSerialNo;

    public void setIdType(String idType) { this.idType = idType; }
    public void setIdName(String idName) { this.idName = idName; }
    public void setIdNumber(String idNumber) { this.idNumber = idNumber; }
    public void setIdIssuedDate(String idIssuedDate) { this.idIssuedDate = idIssuedDate; }
    public void setIdIssueRegion(String idIssueRegion) { this.idIssueRegion = idIssueRegion; }
    public void setIdOverSeas(String idOverSeas) { this.idOverSeas = idOverSeas; }
    public void setIdLicenseNumber(String idLicenseNumber) { this.idLicenseNumber = idLicenseNumber; }
    public void setIdSerialNo(String idSerialNo) { this.idSerialNo = idSerialNo; }
}
