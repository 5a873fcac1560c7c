/*
 * Checks two things. A LicenseData copy made by clone keeps its id, product dates and flags, and
 * renaming the copy leaves the original's holder as it was. Building a LicenseData with the full
 * constructor, or a ProductData after F.V is called with a value, ends in a LinkageError.
 */
package com.jetbrains.ls.data

import com.intellij.ide.V.F
import java.util.Date
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LicenseDataTest {
  private val paidUpTo = Date(1_800_000_000_000)

  @Test
  fun `a copy of the licence keeps holder, products and dates and changes apart from it`() {
    val product = ProductData("II", null, paidUpTo, false, emptyMap())
    val licence = LicenseData().apply {
      licenseId = "L1"
      licenseeName = "Holder"
      products = listOf(product)
      autoProlongated = true
      trial = true
    }
    val copy = licence.clone()
    copy.licenseeName = "Other"

    assertEquals("Holder", licence.licenseeName)
    assertEquals("L1", copy.licenseId)
    assertEquals(paidUpTo, copy.products.single().paidUpTo)
    assertEquals(true, copy.autoProlongated)
    assertEquals(true, copy.trial)
  }

  @Test
  fun `a licence or product built while the state is set stops at the hidden property table`() {
    assertThrows<LinkageError> {
      LicenseData("L1", "Holder", null, null, null, null, false, false, emptyList(), null, 7, null, false, false)
    }
    // The finally block makes the F.V(null) call run even when the assertion above throws.
    F.V("set")
    try {
      assertThrows<LinkageError> { ProductData("II", null, paidUpTo, false, emptyMap()) }
    }
    finally {
      F.V(null)
    }
  }
}
