/*
 * Holds one runner's result, with every field kept as a String behind a plain getter and setter
 * and no validation or conversion. Ranking, count and time values are therefore shown exactly as
 * they were set. Being Serializable lets a record travel as an Intent extra and be read back with
 * getSerializableExtra, which is how the detail fragment receives it. The list adapter, the detail
 * view and the share message each read a different subset of the fields.
 */
package com.dravoro.eventcourse.resultat;

import java.io.Serializable;

public class DCCoureurDTO implements Serializable {

    /**
     * An explicit value stops the runtime from computing one from the class structure. Adding or
     * removing fields therefore does not by itself make earlier serialized records unreadable.
     */
    private static final long serialVersionUID = 0L;

    /**
     * Overall ranking, shown as the row's ranking in the list, before "SUR" in the detail view and
     * as the finishing position in the share message.
     */
    private String GENERAL;

    /**
     * Bib number, shown only in the detail view's bib-and-time line.
     */
    private String DOSSARD;

    /**
     * Finishing time text, read by the list row, the detail view and the share message.
     */
    private String TEMPS;

    private String NOM;

    private String PRENOM;

    private String TOTAL_CAT;

    private String CLASS_CAT;

    private String CAT;

    /**
     * Free-text extras; the detail view writes each one into its text view only when it is
     * non-null.
     */
    private String LIBRE1;

    private String LIBRE2;

    private String LIBRE3;

    private String LIBRE4;

    private String LIBRE5;

    /**
     * Count shown after the ranking in the detail view's "X SUR Y" line.
     */
    private String nbResultat;

    /**
     * Race name, read only by the share message.
     */
    private String course;

    public String getGENERAL() {
        return GENERAL;
    }

    public void setGENERAL(String GENERAL) {
        this.GENERAL = GENERAL;
    }

    public String getDOSSARD() {
        return DOSSARD;
    }

    public void setDOSSARD(String DOSSARD) {
        this.DOSSARD = DOSSARD;
    }

    public String getTEMPS() {
        return TEMPS;
    }

    public void setTEMPS(String TEMPS) {
        this.TEMPS = TEMPS;
    }

    public String getNOM() {
        return NOM;
    }

    public void setNOM(String NOM) {
        this.NOM = NOM;
    }

    public String getPRENOM() {
        return PRENOM;
    }

    public void setPRENOM(String PRENOM) {
        this.PRENOM = PRENOM;
    }

    public String getTOTAL_CAT() {
        return TOTAL_CAT;
    }

    public void setTOTAL_CAT(String TOTAL_CAT) {
        this.TOTAL_CAT = TOTAL_CAT;
    }

    public String getCLASS_CAT() {
        return CLASS_CAT;
    }

    public void setCLASS_CAT(String CLASS_CAT) {
        this.CLASS_CAT = CLASS_CAT;
    }

    public String getCAT() {
        return CAT;
    }

    public void setCAT(String CAT) {
        this.CAT = CAT;
    }

    public String getLIBRE1() {
        return LIBRE1;
    }

    public void setLIBRE1(String LIBRE1) {
        this.LIBRE1 = LIBRE1;
    }

    public String getLIBRE2() {
        return LIBRE2;
    }

    public void setLIBRE2(String LIBRE2) {
        this.LIBRE2 = LIBRE2;
    }

    public String getLIBRE3() {
        return LIBRE3;
    }

    public void setLIBRE3(String LIBRE3) {
        this.LIBRE3 = LIBRE3;
    }

    public String getLIBRE4() {
        return LIBRE4;
    }

    public void setLIBRE4(String LIBRE4) {
        this.LIBRE4 = LIBRE4;
    }

    public String getLIBRE5() {
        return LIBRE5;
    }

    public void setLIBRE5(String LIBRE5) {
        this.LIBRE5 = LIBRE5;
    }

    public String getNbResultat() {
        return nbResultat;
    }

    public void setNbResultat(String nbResultat) {
        this.nbResultat = nbResultat;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }
}
