// Stand-in for the IDE host: a popup holding a content component; showing, cancelling and disposing tell its listeners.
package com.intellij.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.PopupShowOptions;
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder;
import com.intellij.openapi.ui.popup.StackingPopupDispatcher;
import com.intellij.ui.CaptionPanel;
import com.intellij.ui.TitlePanel;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import org.jetbrains.annotations.NotNull;

public class AbstractPopup implements JBPopup {
  private final JComponent myContent;
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private CaptionPanel myCaption = new CaptionPanel();
  private String myAdText;
  private Runnable myFinalRunnable;
  private boolean myRequestFocus;
  private boolean myModalContext;
  private boolean mySpeedSearchAlwaysShown;
  private String mySpeedSearchEmptyText;
  private Dimension myMinimumSize;
  private Dimension mySize;
  private Project myProject;
  private Point myLocation;
  private Component myOwner;
  private boolean myVisible;
  private boolean myDisposed;
  private boolean myOk;

  public AbstractPopup() {
    this(new JPanel());
  }

  public AbstractPopup(JComponent content) {
    myContent = content;
  }

  public static Window getCurrentWindow(Project project) {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }

  public Project getProject() { return myProject; }
  public JComponent getComponent() { return getContent(); }
  public JComponent getContent() { return myContent; }
  public CaptionPanel getTitle() { return myCaption; }
  public void setCaption(String title) {
    TitlePanel panel = new TitlePanel(null, null);
    panel.setText(title);
    myCaption = panel;
  }
  public void setAdText(String s, int alignment) { myAdText = s; }
  public String getAdText() { return myAdText; }
  public boolean isModalContext() { return myModalContext; }
  public void setFinalRunnable(Runnable finalRunnable) { myFinalRunnable = finalRunnable; }
  public void setRequestFocus(boolean requestFocus) { myRequestFocus = requestFocus; }
  public void setMinimumSize(Dimension size) { myMinimumSize = size; }
  public void setSpeedSearchAlwaysShown() { mySpeedSearchAlwaysShown = true; }
  public void setSpeedSearchEmptyText(String text) { mySpeedSearchEmptyText = text; }
  public void setOk(boolean ok) { myOk = ok; }
  public boolean isOk() { return myOk; }
  public void setShowHints(boolean show) { }
  public boolean isPersistent() { return false; }
  /**
   * Here focus is assumed whenever the popup is visible and asked for focus, while IntelliJ checks
   * the actual focus owner.
   */
  public boolean isFocused() { return myVisible && myRequestFocus; }
  public boolean isNativePopup() { return false; }
  public boolean canShow() { return !myVisible && !myDisposed; }
  /**
   * Does nothing in this stub, while IntelliJ moves the shown popup so that it fits on the screen.
   */
  public void moveToFitScreen() { }

  @Override
  public boolean isVisible() { return myVisible; }

  public void addListener(JBPopupListener listener) { myListeners.add(listener); }
  public void removeListener(JBPopupListener listener) { myListeners.remove(listener); }

  public Dimension getSize() { return mySize != null ? mySize : myContent.getPreferredSize(); }
  public void setSize(Dimension size) { mySize = size; }
  public void pack(boolean width, boolean height) { mySize = null; }

  public Point getBestPositionFor(DataContext dataContext) {
    Component component = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
    return component == null ? new Point() : new Point(0, component.getHeight());
  }

  public void showInCenterOf(Component aComponent) {
    myLocation = new Point((aComponent.getWidth() - getSize().width) / 2, (aComponent.getHeight() - getSize().height) / 2);
    show(aComponent);
  }
  public void showUnderneathOf(Component aComponent) { showUnderneathOf(aComponent, true); }
  public void showUnderneathOf(Component aComponent, boolean useAlignment) {
    myLocation = new Point(0, aComponent.getHeight());
    show(aComponent);
  }
  public void show(RelativePoint point) {
    myLocation = point.getPoint();
    show(point.getComponent());
  }
  public void showInBestPositionFor(DataContext dataContext) {
    Component component = dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT);
    myLocation = getBestPositionFor(dataContext);
    show(component);
  }
  public void showInBestPositionFor(Editor editor) { show(editor.getContentComponent()); }
  public void showInScreenCoordinates(Component owner, Point point) {
    myLocation = point;
    show(owner);
  }
  public void showInFocusCenter() { show(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()); }
  public void showCenteredInCurrentWindow(Project project) {
    myProject = project;
    show(getCurrentWindow(project));
  }
  public void showImpl(PopupShowOptionsBuilder showOptions) {
    PopupShowOptions options = showOptions.build();
    myLocation = new Point(options.getScreenX(), options.getScreenY());
    show(options.getOwner());
  }
  /**
   * Unlike IntelliJ, where showing opens a popup window at the owner, this stub opens no window:
   * it only records the owner, notifies listeners and the dispatcher, and marks itself visible.
   */
  public void show(@NotNull Component owner) {
    if (!canShow()) return;
    myOwner = owner;
    for (JBPopupListener listener : new ArrayList<>(myListeners)) listener.beforeShown(new LightweightWindowEvent(this, false));
    beforeShow();
    myVisible = true;
    StackingPopupDispatcher.getInstance().onPopupShown(this);
  }
  protected void beforeShow() { }

  @Override
  public void cancel() { cancel(null); }
  public void cancel(InputEvent e) {
    if (!myVisible) return;
    myVisible = false;
    StackingPopupDispatcher.getInstance().onPopupHidden(this);
    for (JBPopupListener listener : new ArrayList<>(myListeners)) listener.onClosed(new LightweightWindowEvent(this, myOk));
    Runnable finalRunnable = myFinalRunnable;
    myFinalRunnable = null;
    if (finalRunnable != null) finalRunnable.run();
  }

  @Override
  public void dispose() {
    if (myDisposed) return;
    cancel(null);
    myDisposed = true;
  }
  public boolean isDisposed() { return myDisposed; }
}
