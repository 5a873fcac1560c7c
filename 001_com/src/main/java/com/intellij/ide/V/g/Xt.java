package com.intellij.ide.V.g;

// A product's licence descriptor: what it is, which build it covers and until when.
public class Xt {
  final String productCode;
  final long release;
  final String version;
  final String baseline;
  final int eap;
  final long expiryTime;
  final String build;
  final String key;
  final String checksum;

  public Xt(String productCode, long release, String version, String baseline, int eap, long expiryTime, String build,
            String key, String checksum) {
    this.productCode = productCode;
    this.release = release;
    this.version = version;
    this.baseline = baseline;
    this.eap = eap;
    this.expiryTime = expiryTime;
    this.build = build;
    this.key = key;
    this.checksum = checksum;
  }
}
