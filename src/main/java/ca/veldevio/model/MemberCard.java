/*
 * Each field is a string stored exactly as given, with no parsing or checks, so a field that is
 * never set stays null. Only the registration number, full name, validTo and amfYear have getters.
 */
package ca.veldevio.model;

/**
 * The member card data of the GetMemberCardData reply.
 */
public class MemberCard {
    private String regNo;
    private String lastName;
    private String gName1;
    private String commonName;
    private String fullName;
    private String octLink;
    private String octWeben;
    /**
     * Kept as the reply's text; no date parsing happens here.
     */
    private String validTo;
    private String amfYear;

    public String getRegNo() { return regNo; }

    public void setRegNo(String regNo) { this.regNo = regNo; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public void setGName1(String gName1) { this.gName1 = gName1; }

    public void setCommonName(String commonName) { this.commonName = commonName; }

    public String getFullName() { return fullName; }

    public void setFullName(String fullName) { this.fullName = fullName; }

    public void setOctLink(String octLink) { this.octLink = octLink; }

    public void setOctWeben(String octWeben) { this.octWeben = octWeben; }

    public String getValidTo() { return validTo; }

    public void setValidTo(String validTo) { this.validTo = validTo; }

    public String getAmfYear() { return amfYear; }

    public void setAmfYear(String amfYear) { this.amfYear = amfYear; }
}
