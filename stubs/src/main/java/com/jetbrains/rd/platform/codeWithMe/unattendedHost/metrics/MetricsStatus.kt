// Stand-in for the IDE host: the status of the host's resource metrics.
package com.jetbrains.rd.platform.codeWithMe.unattendedHost.metrics

enum class MetricsStatus { NORMAL, WARNING, WARNING_RESOURCES_LOW, DANGER, DANGER_RESOURCES_CRITICAL }
