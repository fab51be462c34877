/*
 * Describes a patient or specialist: images, rating and rating count, specialties, sex, status,
 * online flag and products. Identity rests only on externUserId, so equals and hashCode match
 * users in lists and hash sets regardless of which profile fields were loaded. ExternUserGroupVO
 * compares this id against an owner id to decide how a group is named.
 */
package com.zenrolia.mediktor.lib.model.vo;

import com.zenrolia.mediktor.lib.model.support.ExternUserStatus;
import com.zenrolia.mediktor.lib.model.support.Sex;
import com.zenrolia.mediktor.lib.model.vl.ExternUserProductVL;
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL;

/**
 * A user of the service: the patient or a specialist. Equal ids mean the same user.
 */
public class ExternUserVO extends GenericVO {
    private String externUserId;
    private String fullName;
    private String imageFace;
    private String imageBack;
    /**
     * Boxed, so null is possible, and auto-unboxing a null throws NullPointerException.
     */
    private Double valuation;
    private Integer valuationCount;
    private SpecialtyVL specialties;
    private Sex sex;
    private ExternUserStatus status;
    private boolean online;
    private ExternUserProductVL externUserProducts;

    public String getExternUserId() { return externUserId; }
    public void setExternUserId(String externUserId) { this.externUserId = externUserId; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
    public String getImageFace() { return imageFace; }
    public void setImageFace(String imageFace) { this.imageFace = imageFace; }
    public String getImageBack() { return imageBack; }
    public void setImageBack(String imageBack) { this.imageBack = imageBack; }
    public Double getValuation() { return valuation; }
    public void setValuation(Double valuation) { this.valuation = valuation; }
    public Integer getValuationCount() { return valuationCount; }
    public void setValuationCount(Integer valuationCount) { this.valuationCount = valuationCount; }
    public SpecialtyVL getSpecialties() { return specialties; }
    public void setSpecialties(SpecialtyVL specialties) { this.specialties = specialties; }
    public Sex getSex() { return sex; }
    public void setSex(Sex sex) { this.sex = sex; }
    public ExternUserStatus getStatus() { return status; }
    public void setStatus(ExternUserStatus status) { this.status = status; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }
    public ExternUserProductVL getExternUserProducts() { return externUserProducts; }
    public void setExternUserProducts(ExternUserProductVL externUserProducts) { this.externUserProducts = externUserProducts; }

    @Override
    public boolean equals(Object o) {
        // Users without an id are never equal, not even to themselves, so contains or indexOf
        // cannot find them. Subclass instances with the same id compare equal.
        return o instanceof ExternUserVO && externUserId != null && externUserId.equals(((ExternUserVO) o).externUserId);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and every user without an id hashes
        // to 0.
        return externUserId == null ? 0 : externUserId.hashCode();
    }
}
