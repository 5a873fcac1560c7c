/*
 * Tests ForwardedPortValidator.validatePort, which returns null for a port that may be forwarded
 * and otherwise a PortForwardingResult giving the reason. The range check 1..65535 applies to
 * every port kind, including URL exposures. Conflicts are checked per side: a direct port is
 * compared with the backend side and a reversed port with the frontend side.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class ForwardedPortValidatorTest {
  /**
   * For a direct port, target is the backend port and counterpart is the frontend port.
   */
  private fun direct(target: Int, counterpart: Int? = null) =
    ForwardedPort(PortConfiguration.PerClientDirectPortForwarding, target, counterpart)

  /**
   * For a reversed port, target is the frontend port and counterpart is the backend port that
   * listens for it.
   */
  private fun reversed(target: Int, counterpart: Int? = null) =
    ForwardedPort(PortConfiguration.PerClientReversedPortForwarding, target, counterpart)

  @Test
  fun `a free port passes`() {
    val ports = listOf(direct(8080, 8080), reversed(5005, 5006))
    // 3000 is used nowhere, so both kinds pass.
    assertNull(ForwardedPortValidator.validatePort(ports, direct(3000)))
    assertNull(ForwardedPortValidator.validatePort(ports, reversed(3000)))
    // A URL exposure of 8080 passes even though a direct forward of 8080 exists, so URL exposures
    // are not checked against existing forwards here.
    assertNull(ForwardedPortValidator.validatePort(ports, ForwardedPort(PortConfiguration.UrlExposure("https://x"), 8080)))
  }

  @Test
  fun `a port out of range is refused for every kind`() {
    // 0 is below the lower bound, so it is refused.
    assertEquals(PortForwardingResult.PortOutOfValidRange(0, 1..65535), ForwardedPortValidator.validatePort(emptyList(), direct(0)))
    assertEquals(PortForwardingResult.PortOutOfValidRange(70000, 1..65535),
                 ForwardedPortValidator.validatePort(emptyList(), reversed(70000)))
    assertEquals(PortForwardingResult.PortOutOfValidRange(65536, 1..65535),
                 ForwardedPortValidator.validatePort(emptyList(), ForwardedPort(PortConfiguration.UrlExposure("u"), 65536)))
    // 65535 is the inclusive upper bound and passes.
    assertNull(ForwardedPortValidator.validatePortInRange(65535))
  }

  @Test
  fun `a port used on its side is already forwarded`() {
    // backend 8080 is forwarded directly; backend 9000 listens for a reversed port
    val ports = listOf(ForwardedPort(PortConfiguration.GlobalPortForwarding, 8080, 18080), reversed(5005, 9000))
    // Global forwarding of 8080 is checked on the backend side like a direct forward.
    assertEquals(PortForwardingResult.PortAlreadyForwarded(8080), ForwardedPortValidator.validatePort(ports, direct(8080)))
    // 9000 is the backend counterpart of the reversed forward, so a direct forward of it
    // conflicts.
    assertEquals(PortForwardingResult.PortAlreadyForwarded(9000), ForwardedPortValidator.validatePort(ports, direct(9000)))
    // frontend 5005 is forwarded back; frontend 18080 listens for a direct port
    assertEquals(PortForwardingResult.PortAlreadyForwarded(5005), ForwardedPortValidator.validatePort(ports, reversed(5005)))
    // 18080 is the frontend counterpart of the global forward, so a reversed forward of it
    // conflicts.
    assertEquals(PortForwardingResult.PortAlreadyForwarded(18080), ForwardedPortValidator.validatePort(ports, reversed(18080)))
    // the other side's numbers are free
    assertNull(ForwardedPortValidator.validatePort(ports, direct(5005)))
  }
}
