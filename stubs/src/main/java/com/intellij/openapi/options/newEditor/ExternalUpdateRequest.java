// Stand-in for the IDE host: asks the settings dialog to check a page again after it changed from outside.
package com.intellij.openapi.options.newEditor;

import com.intellij.openapi.options.Configurable;
import com.intellij.util.messages.Topic;

public interface ExternalUpdateRequest {
  Topic<ExternalUpdateRequest> TOPIC = new Topic<>("settings page updated from outside", ExternalUpdateRequest.class);

  void requestUpdate(Configurable configurable);
}
