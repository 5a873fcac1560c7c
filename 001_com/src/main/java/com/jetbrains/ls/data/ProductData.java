/*
 * Describes one product within a license: a code, two nullable dates, a nullable extension flag
 * and a string property map, with plain getters and setters. Its full constructor may replace
 * ProductDataProperties' shared static array with a new four-slot array, which LicenseData's full
 * constructor reads later.
 */
package com.jetbrains.ls.data;

import com.intellij.ide.V.F;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ProductData {
  String code;
  Date fallbackDate;
  Date paidUpTo;
  Boolean extended;
  Map<String, String> properties;

  public ProductData() {
  }

  public ProductData(String code,
                     Date fallbackDate,
                     Date paidUpTo,
                     Boolean extended,
                     Map<String, String> properties) {
    this.code = code;
    this.fallbackDate = fallbackDate;
    this.paidUpTo = paidUpTo;
    this.extended = extended;
    this.properties = properties;
    // This runs on every full construction, so each new ProductData can overwrite the array a
    // previous one stored; the no-arg constructor never touches it.
    if (F.X() != null) {
      ProductDataProperties.setDecodedStrings(new String[4]);
    }
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  @Nullable
  public Date getFallbackDate() {
    return fallbackDate;
  }

  public void setFallbackDate(Date fallbackDate) {
    this.fallbackDate = fallbackDate;
  }

  @Nullable
  public Date getPaidUpTo() {
    return paidUpTo;
  }

  public void setPaidUpTo(Date paidUpTo) {
    this.paidUpTo = paidUpTo;
  }

  @Nullable
  public Boolean getExtended() {
    return extended;
  }

  public void setExtended(Boolean extended) {
    this.extended = extended;
  }

  /**
   * This returns the stored map itself, so a caller's edits change this product's properties.
   */
  public Map<String, String> getProperties() {
    return properties;
  }

  public void setProperties(Map<String, String> properties) {
    this.properties = properties;
  }
}
