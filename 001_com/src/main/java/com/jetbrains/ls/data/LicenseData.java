/*
 * Mutable license record holding licensee and assignee details, a list of ProductData entries, a
 * hash, a grace period and several nullable Boolean flags, exposed through bean-style getters and
 * setters and a shallow clone. Auto-prolongation lives in two fields that the setter and the full
 * constructor write together, while the getter reads only isAutoProlongated. The full constructor
 * also reads the shared static array in ProductDataProperties, which ProductData's constructor may
 * replace, and acts on it only after every field is assigned.
 */
package com.jetbrains.ls.data;

import com.intellij.ide.V.F;

import java.util.List;

public class LicenseData implements Cloneable {
  String licenseId;
  String licenseeName;
  String licenseeType;
  String assigneeName;
  String assigneeEmail;
  String licenseRestriction;
  /**
   * These flags are Boolean wrappers that stay null unless set, so callers must check for null
   * before unboxing them.
   */
  Boolean checkConcurrentUse;
  List<ProductData> products;
  String metadata;
  String hash;
  /**
   * This is a primitive, so it reads as 0 when nothing sets it.
   */
  int gracePeriodDays;
  @Deprecated
  Boolean autoProlongated;
  Boolean isAutoProlongated;
  Boolean isTrial;
  Boolean isAiAllowed;

  public String getLicenseId() {
    return licenseId;
  }

  public void setLicenseId(String licenseId) {
    this.licenseId = licenseId;
  }

  public String getLicenseeName() {
    return licenseeName;
  }

  public void setLicenseeName(String licenseeName) {
    this.licenseeName = licenseeName;
  }

  public String getLicenseeType() {
    return licenseeType;
  }

  public void setLicenseeType(String licenseeType) {
    this.licenseeType = licenseeType;
  }

  public String getAssigneeName() {
    return assigneeName;
  }

  public void setAssigneeName(String assigneeName) {
    this.assigneeName = assigneeName;
  }

  public String getAssigneeEmail() {
    return assigneeEmail;
  }

  public void setAssigneeEmail(String assigneeEmail) {
    this.assigneeEmail = assigneeEmail;
  }

  public String getLicenseRestriction() {
    return licenseRestriction;
  }

  public void setLicenseRestriction(String licenseRestriction) {
    this.licenseRestriction = licenseRestriction;
  }

  public Boolean getCheckConcurrentUse() {
    return checkConcurrentUse;
  }

  public void setCheckConcurrentUse(Boolean checkConcurrentUse) {
    this.checkConcurrentUse = checkConcurrentUse;
  }

  public List<ProductData> getProducts() {
    return products;
  }

  public void setProducts(List<ProductData> products) {
    this.products = products;
  }

  public String getMetadata() {
    return metadata;
  }

  public void setMetadata(String metadata) {
    this.metadata = metadata;
  }

  public String getHash() {
    return hash;
  }

  public void setHash(String hash) {
    this.hash = hash;
  }

  public int getGracePeriodDays() {
    return gracePeriodDays;
  }

  public void setGracePeriodDays(int gracePeriodDays) {
    this.gracePeriodDays = gracePeriodDays;
  }

  /**
   * This reads isAutoProlongated, not the deprecated field; the two hold the same value only when
   * written through the setter below or the full constructor.
   */
  public Boolean getAutoProlongated() {
    return isAutoProlongated;
  }

  /**
   * Both fields are written so that code still reading the deprecated field sees the same value as
   * the getter.
   */
  public void setAutoProlongated(Boolean autoProlongated) {
    isAutoProlongated = autoProlongated;
    this.autoProlongated = autoProlongated;
  }

  public Boolean getTrial() {
    return isTrial;
  }

  public void setTrial(Boolean trial) {
    isTrial = trial;
  }

  public Boolean getAiAllowed() {
    return isAiAllowed;
  }

  public void setAiAllowed(Boolean aiAllowed) {
    isAiAllowed = aiAllowed;
  }

  @Override
  public LicenseData clone() {
    try {
      return (LicenseData)super.clone();
    }
    catch (CloneNotSupportedException e) {
      // The class implements Cloneable, so this branch is unreachable and the AssertionError marks
      // that.
      throw new AssertionError(cloneFailureMessage, e);
    }
  }

  public LicenseData() {
  }

  public LicenseData(String licenseId,
                     String licenseeName, String licenseeType,
                     String assigneeName, String assigneeEmail, String licenseRestriction,
                     Boolean checkConcurrentUse,
                     Boolean isAutoProlongated,
                     List<ProductData> products,
                     String hash,
                     int gracePeriodDays,
                     String metadata,
                     Boolean isTrial,
                     Boolean isAIAllowed) {
    this.licenseId = licenseId;
    this.licenseeName = licenseeName;
    // This is whatever array the last setDecodedStrings call stored, or null if none has been
    // stored since ProductDataProperties was initialized.
    String[] decodedStrings = ProductDataProperties.getDecodedStrings();
    this.licenseeType = licenseeType;
    this.assigneeName = assigneeName;
    this.assigneeEmail = assigneeEmail;
    this.licenseRestriction = licenseRestriction;
    this.checkConcurrentUse = checkConcurrentUse;
    this.isAutoProlongated = isAutoProlongated;
    this.autoProlongated = isAutoProlongated;
    this.products = products;
    this.metadata = metadata;
    this.hash = hash;
    this.gracePeriodDays = gracePeriodDays;
    this.isTrial = isTrial;
    this.isAiAllowed = isAIAllowed;
    // This runs only after some call, such as a ProductData constructor, has stored a non-null
    // array.
    if (decodedStrings != null) {
      F.V("");
    }
  }

  /**
   * This is assigned once in the static block below and used only as the clone failure message.
   */
  private static final String cloneFailureMessage;

  // The message is stored XOR-encoded and decoded on class load.
  static {
    char[] chars = "".toCharArray();
    // Each char is XORed with the key and one of seven values chosen by i % 7. For example, for i
    // = 9, i % 7 is 2, so the char is XORed with 64 ^ 91 = 27.
    for (int i = 0, length = chars.length, key = 64; i < length; i++) {
      chars[i] = (char)(chars[i] ^ key ^ switch (i % 7) {
        case 0 -> 26;
        case 1 -> 18;
        case 2 -> 91;
        case 3 -> 38;
        case 4 -> 29;
        case 5 -> 20;
        default -> 124;
      });
    }
    // intern returns the pooled canonical instance of the decoded text.
    cloneFailureMessage = new String(chars).intern();
  }
}
