/*
 * Covers three pieces of the Lux frontend, under a fresh application per test. The first is the
 * LuxClientService application service and the wire statistics it holds. The second is the failure
 * of a LuxFrontendPanel built for a backend panel model, and of loading AreaPainter. The third is
 * toModel, which turns a GraphicsConfiguration into the LxGraphicsConfiguration the backend gets.
 */
package com.jetbrains.thinclient.lux

import com.intellij.openapi.application.ApplicationImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.platform.split.connection.X.c.WireStatsMode
import com.intellij.platform.split.connection.X.c.WireStats
import com.jetbrains.rd.framework.RdId
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxGraphics
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.ide.model.LxRect
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.unattendedHost.toModel
import java.awt.GraphicsConfiguration
import java.awt.Rectangle
import java.awt.geom.AffineTransform
import java.awt.image.BufferedImage
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class LuxFrontendTest {
  @BeforeEach
  fun newApplication() = ApplicationManager.setApplication(ApplicationImpl())

  @AfterEach
  fun exit() = ApplicationManager.getApplication().exit(true, true, false)

  @Test
  fun `the client service is registered and keeps one wire statistics record per entity`() {
    val service = LuxClientService.getInstance()
    // getInstance must return the same object on each call.
    assertSame(service, LuxClientService.getInstance())

    // In PerEntity mode, getEntityStats is expected to give back the same record for the same RdId
    // and different records for different ids.
    service.wireStats = WireStats(WireStatsMode.PerEntity)
    val stats = service.wireStats!!
    assertEquals(WireStatsMode.PerEntity, stats.mode())
    assertSame(stats.getEntityStats(RdId(1)), stats.getEntityStats(RdId(1)))
    assertNotSame(stats.getEntityStats(RdId(1)), stats.getEntityStats(RdId(2)))
  }

  @Test
  fun `a panel for a backend model stops at the adapter's hidden string table, the area painter at its own`() {
    val lifetime = LifetimeDefinition()
    val model = LxPanel(RdId(7), "frame", LuxLayoutSource.Frontend, LxGraphics())
    // Creating the panel for a frame model must fail with ExceptionInInitializerError, raised
    // while a class it needs is being initialized.
    assertThrows<ExceptionInInitializerError> { LuxFrontendPanel(lifetime, model) }
    lifetime.terminate()

    assertThrows<ExceptionInInitializerError> {
      // Class.forName with initialize set to true runs AreaPainter's static initializer, which is
      // where this error is expected.
      Class.forName("com.jetbrains.thinclient.lux.service.AreaPainter", true, javaClass.classLoader)
    }
  }

  @Test
  fun `a graphics configuration goes to the backend with its bounds and scale`() {
    // A 1x1 image's graphics gives a real configuration to borrow the device and color models
    // from; toModel reads only the bounds and the default transform.
    val image = BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().deviceConfiguration
    val gc = object : GraphicsConfiguration() {
      override fun getDevice() = image.device
      override fun getColorModel() = image.colorModel
      override fun getColorModel(transparency: Int) = image.getColorModel(transparency)
      // toModel copies scaleX and scaleY of this transform, so a scale of 2.0 by 1.5 must come out
      // as 2.0 and 1.5.
      override fun getDefaultTransform() = AffineTransform.getScaleInstance(2.0, 1.5)
      override fun getNormalizingTransform() = AffineTransform()
      // x=1920, y=0, width 1280, height 800 are copied field by field into LxRect, which the
      // assertion below compares by equals.
      override fun getBounds() = Rectangle(1920, 0, 1280, 800)
    }
    val model = toModel(gc)
    assertEquals(LxRect(1920, 0, 1280, 800), model.bounds)
    assertEquals(2.0, model.scaleX)
    assertEquals(1.5, model.scaleY)
  }
}
