/*
 * A specialty's name and image; ExternUserVO holds its specialties as a SpecialtyVL of these.
 */
package com.zenrolia.mediktor.lib.model.vo;

public class SpecialtyVO extends GenericVO {
    private String name;
    private String image;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
}
