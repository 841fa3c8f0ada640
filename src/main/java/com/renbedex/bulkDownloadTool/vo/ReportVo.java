/*
 * Holds one row of a package report, with every value kept as a String, including dates and the
 * trashed flag. Each field carries a ReportColumnName annotation giving the lowercase report
 * column it matches. Several field names differ from their column names, so code that matches
 * columns must use the annotation value, not the field name. The class only stores and returns
 * values and builds a text form from all fifteen fields.
 */
package com.renbedex.bulkDownloadTool.vo;

/**
 * java bean for Report
 */
public class ReportVo {
    /**
     * Column names here are lowercase with underscores, while the field names are capitalised.
     */
    @ReportColumnName(value="sender_id")
    private String Sender_Id;
    @ReportColumnName(value="first_name")
    private String First_Name;
    @ReportColumnName(value="last_name")
    private String Last_Name;
    @ReportColumnName(value="email")
    private String Email;
    /**
     * The field is named Sender_Type but its column is "sender_role".
     */
    @ReportColumnName(value="sender_role")
    private String Sender_Type;
    @ReportColumnName(value="package_id")
    private String Package_ID;
    @ReportColumnName(value="package_name")
    private String Package_Name;
    @ReportColumnName(value="status")
    private String Status;
    /**
     * Column is "creation_date", not a lowercased form of the field name.
     */
    @ReportColumnName(value="creation_date")
    private String Create_Date;
    /**
     * Column is "completed_date", not a lowercased form of the field name.
     */
    @ReportColumnName(value="completed_date")
    private String Complete_Date;
    @ReportColumnName(value="latest_update_date")
    private String Latest_Update_Date;
    @ReportColumnName(value="document_list")
    private String Document_List;
    @ReportColumnName(value="signer_list")
    private String Signer_List;
    @ReportColumnName(value="package_attribute")
    private String Package_Attribute;
    /**
     * Stored as text, not a boolean, so any value read in is kept unchanged.
     */
    @ReportColumnName(value="trashed")
    private String Trashed;

    public String getSender_Id() {
        return Sender_Id;
    }

    public String getFirst_Name() {
        return First_Name;
    }

    public String getLast_Name() {
        return Last_Name;
    }

    public String getEmail() {
        return Email;
    }

    public String getSender_Type() {
        return Sender_Type;
    }

    public String getPackage_ID() {
        return Package_ID;
    }

    public String getPackage_Name() {
        return Package_Name;
    }

    public String getStatus() {
        return Status;
    }

    public String getCreate_Date() {
        return Create_Date;
    }

    public String getComplete_Date() {
        return Complete_Date;
    }

    public String getLatest_Update_Date() {
        return Latest_Update_Date;
    }

    public String getDocument_List() {
        return Document_List;
    }

    public String getSigner_List() {
        return Signer_List;
    }

    public String getPackage_Attribute() {
        return Package_Attribute;
    }

    public String getTrashed() {
        return Trashed;
    }

    /**
     * Setters take parameters named exactly like the fields, so the this. prefix is what makes
     * each assignment reach the field.
     */
    public void setSender_Id(String Sender_Id) {
        this.Sender_Id = Sender_Id;
    }

    public void setFirst_Name(String First_Name) {
        this.First_Name = First_Name;
    }

    public void setLast_Name(String Last_Name) {
        this.Last_Name = Last_Name;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public void setSender_Type(String Sender_Type) {
        this.Sender_Type = Sender_Type;
    }

    public void setPackage_ID(String Package_ID) {
        this.Package_ID = Package_ID;
    }

    public void setPackage_Name(String Package_Name) {
        this.Package_Name = Package_Name;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public void setCreate_Date(String Create_Date) {
        this.Create_Date = Create_Date;
    }

    public void setComplete_Date(String Complete_Date) {
        this.Complete_Date = Complete_Date;
    }

    public void setLatest_Update_Date(String Latest_Update_Date) {
        this.Latest_Update_Date = Latest_Update_Date;
    }

    public void setDocument_List(String Document_List) {
        this.Document_List = Document_List;
    }

    public void setSigner_List(String Signer_List) {
        this.Signer_List = Signer_List;
    }

    public void setPackage_Attribute(String Package_Attribute) {
        this.Package_Attribute = Package_Attribute;
    }

    public void setTrashed(String Trashed) {
        this.Trashed = Trashed;
    }

    /**
     * All fifteen parameters are Strings taken in field declaration order, so the compiler will
     * not catch two swapped arguments; for example passing a date in the Status position still
     * compiles.
     */
    public ReportVo(String Sender_Id, String First_Name, String Last_Name, String Email, String Sender_Type, String Package_ID, String Package_Name, String Status, String Create_Date, String Complete_Date, String Latest_Update_Date, String Document_List, String Signer_List, String Package_Attribute, String Trashed) {
        this.Sender_Id = Sender_Id;
        this.First_Name = First_Name;
        this.Last_Name = Last_Name;
        this.Email = Email;
        this.Sender_Type = Sender_Type;
        this.Package_ID = Package_ID;
        this.Package_Name = Package_Name;
        this.Status = Status;
        this.Create_Date = Create_Date;
        this.Complete_Date = Complete_Date;
        this.Latest_Update_Date = Latest_Update_Date;
        this.Document_List = Document_List;
        this.Signer_List = Signer_List;
        this.Package_Attribute = Package_Attribute;
        this.Trashed = Trashed;
    }

    /**
     * Leaves all fields null until setters run.
     */
    public ReportVo() {
    }

    /**
     * Reads each value through its getter and lists all fifteen fields in declaration order; null
     * values appear as "null".
     */
    @Override
    public String toString() {
        return "ReportVo(Sender_Id=" + this.getSender_Id() + ", First_Name=" + this.getFirst_Name() + ", Last_Name=" + this.getLast_Name() + ", Email=" + this.getEmail() + ", Sender_Type=" + this.getSender_Type() + ", Package_ID=" + this.getPackage_ID() + ", Package_Name=" + this.getPackage_Name() + ", Status=" + this.getStatus() + ", Create_Date=" + this.getCreate_Date() + ", Complete_Date=" + this.getComplete_Date() + ", Latest_Update_Date=" + this.getLatest_Update_Date() + ", Document_List=" + this.getDocument_List() + ", Signer_List=" + this.getSigner_List() + ", Package_Attribute=" + this.getPackage_Attribute() + ", Trashed=" + this.getTrashed() + ")";
    }
}
