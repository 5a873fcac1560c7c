// Stand-in for the IDE host: an icon that turns while it is painted.
package com.intellij.ui;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class AnimatedIcon implements Icon {
  private static final int SIZE = 16;

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    // Unlike IntelliJ's icon, which cycles through frames, this stub just draws a rotating arc.
    int angle = (int)(System.currentTimeMillis() / 10 % 360);
    g.drawArc(x + 1, y + 1, SIZE - 2, SIZE - 2, -angle, 270);
    if (c != null) c.repaint(50, x, y, SIZE, SIZE);
  }

  @Override
  public int getIconWidth() {
    return SIZE;
  }

  @Override
  public int getIconHeight() {
    return SIZE;
  }

  public static final class Default extends AnimatedIcon {
    public static final AnimatedIcon INSTANCE = new Default();
  }
}
