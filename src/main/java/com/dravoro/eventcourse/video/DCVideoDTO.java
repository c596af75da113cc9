/*
 * Plain holder with no checks. Unlike the matrice DTOs it is not Serializable, so it cannot be
 * passed as a Serializable extra or written to an object file as they are.
 */
package com.dravoro.eventcourse.video;

/**
 * One video of the feed: its title, its address and its thumbnail's address.
 */
public class DCVideoDTO {

    private String nom;
    private String lien;
    private String imageURLString;

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getLien() {
        return lien;
    }

    public void setLien(String lien) {
        this.lien = lien;
    }

    public String getImageURLString() {
        return imageURLString;
    }

    public void setImageURLString(String imageURLString) {
        this.imageURLString = imageURLString;
    }
}
