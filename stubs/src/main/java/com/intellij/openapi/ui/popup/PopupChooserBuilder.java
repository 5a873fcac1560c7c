// Stand-in for the IDE host: builds a popup around a table, list or tree and calls back with the chosen items.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.ui.GenericListComponentUpdater;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ActiveComponent;
import com.intellij.ui.JBSplitter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.popup.AbstractPopup;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.Processor;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

public class PopupChooserBuilder<T> implements IPopupChooserBuilder<T> {
  private final JComponent myChooserComponent;
  private final List<JBPopupListener> myListeners = new ArrayList<>();
  private String myTitle;
  private String myAdText;
  private Function<? super T, String> myItemsNamer;
  private JComponent mySouthComponent;
  private JComponent myEastComponent;
  private Dimension myMinSize;
  private JBSplitter myContentSplitter;
  private boolean myRequestFocus = true, myAutoselectOnMouseMove = true, myAutoPackHeightOnFiltering = true;
  private int myVisibleRowCount = 15;

  public PopupChooserBuilder(JTable table) { myChooserComponent = table; }
  public PopupChooserBuilder(JList<T> list) { myChooserComponent = list; }
  public PopupChooserBuilder(JTree tree) { myChooserComponent = tree; }

  public PopupChooserBuilder<T> setTitle(String title) { myTitle = title; return this; }
  /**
   * The callback is dropped here, so choosing an item calls nothing; the IDE's builder calls it
   * with the chosen item.
   */
  public IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback) { return this; }
  /**
   * Also dropped here; the IDE calls it with the set of chosen items.
   */
  public IPopupChooserBuilder<T> setItemsChosenCallback(Consumer<? super Set<T>> callback) { return this; }
  public PopupChooserBuilder<T> setItemChosenCallback(Runnable runnable) { return this; }
  public PopupChooserBuilder<T> setSouthComponent(JComponent cmp) { mySouthComponent = cmp; return this; }
  public PopupChooserBuilder<T> setCouldPin(Processor<? super JBPopup> callback) { return this; }
  public PopupChooserBuilder<T> setRequestFocus(boolean requestFocus) { myRequestFocus = requestFocus; return this; }
  /**
   * Ignored here, unlike the IDE, which makes the popup resizable on request.
   */
  public PopupChooserBuilder<T> setResizable(boolean forceResizable) { return this; }
  public PopupChooserBuilder<T> setMovable(boolean forceMovable) { return this; }
  /**
   * Ignored here; the IDE stores and restores the popup's size under this key.
   */
  public PopupChooserBuilder<T> setDimensionServiceKey(String key) { return this; }
  public PopupChooserBuilder<T> setUseDimensionServiceForXYLocation(boolean use) { return this; }
  public PopupChooserBuilder<T> setCommandButton(ActiveComponent commandButton) { return this; }
  public PopupChooserBuilder<T> setModalContext(boolean modalContext) { return this; }
  public PopupChooserBuilder<T> setMinSize(Dimension dimension) { myMinSize = dimension; return this; }
  public PopupChooserBuilder<T> registerKeyboardAction(KeyStroke keyStroke, ActionListener actionListener) {
    myChooserComponent.registerKeyboardAction(actionListener, keyStroke, JComponent.WHEN_FOCUSED);
    return this;
  }
  public PopupChooserBuilder<T> setCancelKeyEnabled(boolean enabled) { return this; }
  public PopupChooserBuilder<T> setCancelCallback(Computable<Boolean> callback) { return this; }
  public PopupChooserBuilder<T> setCancelOnClickOutside(boolean cancelOnClickOutside) { return this; }
  public PopupChooserBuilder<T> setSettingButton(Component button) { return this; }
  public PopupChooserBuilder<T> addListener(JBPopupListener listener) { myListeners.add(listener); return this; }
  @SuppressWarnings("unchecked")
  public PopupChooserBuilder<T> setFilteringEnabled(Function<Object, String> namer) { myItemsNamer = (Function<? super T, String>)(Function<?, String>)namer; return this; }
  public PopupChooserBuilder<T> setNamerForFiltering(Function<? super T, String> namer) { myItemsNamer = namer; return this; }
  public PopupChooserBuilder<T> setFilterAlwaysVisible(boolean state) { return this; }
  public PopupChooserBuilder<T> setAutoSelectIfEmpty(boolean autoSelect) { return this; }
  /**
   * Ignored here, so the list keeps its own selection mode, while the IDE's builder sets this one
   * on it.
   */
  public IPopupChooserBuilder<T> setSelectionMode(int selection) { return this; }
  @SuppressWarnings("unchecked")
  public IPopupChooserBuilder<T> setSelectedValue(T preselection, boolean shouldScroll) {
    if (myChooserComponent instanceof JList) ((JList<T>)myChooserComponent).setSelectedValue(preselection, shouldScroll);
    return this;
  }
  public IPopupChooserBuilder<T> setItemSelectedCallback(Consumer<? super T> c) { return this; }
  public Function<? super T, String> getItemsNamer() { return myItemsNamer; }
  public IPopupChooserBuilder<T> setFont(Font f) { myChooserComponent.setFont(f); return this; }
  @SuppressWarnings("unchecked")
  public IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer) {
    if (myChooserComponent instanceof JList) ((JList<T>)myChooserComponent).setCellRenderer(renderer);
    return this;
  }
  public JScrollPane getScrollPane() { return new JBScrollPane(myChooserComponent); }
  public JComponent getChooserComponent() { return myChooserComponent; }

  /** A popup with the chooser (in its scroll pane) in the centre and the south and east components around it. */
  @Override
  public JBPopup createPopup() {
    // Neither the items namer nor the visible row count is applied here, so this popup has no
    // typed filtering, unlike the IDE's.
    JPanel contentPane = new JPanel(new BorderLayout());
    addCenterComponentToContentPane(contentPane, getScrollPane());
    if (mySouthComponent != null) contentPane.add(mySouthComponent, BorderLayout.SOUTH);
    if (myEastComponent != null) contentPane.add(myEastComponent, BorderLayout.EAST);
    AbstractPopup popup = new AbstractPopup(contentPane);
    if (myTitle != null) popup.setCaption(myTitle);
    if (myAdText != null) popup.setAdText(myAdText, 0);
    popup.setRequestFocus(myRequestFocus);
    popup.setMinimumSize(myMinSize);
    for (JBPopupListener listener : myListeners) popup.addListener(listener);
    return popup;
  }

  public PopupChooserBuilder<T> setEastComponent(JComponent cmp) { myEastComponent = cmp; return this; }
  /**
   * Null here, where the IDE gives an updater that replaces the list's items.
   */
  public GenericListComponentUpdater<T> getBackgroundUpdater() { return null; }
  public IPopupChooserBuilder<T> withHintUpdateSupply() { return this; }
  public PopupChooserBuilder<T> setAlpha(float alpha) { return this; }
  public PopupChooserBuilder<T> addAdditionalChooseKeystroke(KeyStroke keyStroke) { return this; }
  public PopupChooserBuilder<T> setMayBeParent(boolean mayBeParent) { return this; }
  public JComponent getPreferableFocusComponent() { return myChooserComponent; }
  public void addCenterComponentToContentPane(JPanel contentPane, JComponent component) {
    contentPane.add(myContentSplitter != null ? myContentSplitter : component, BorderLayout.CENTER);
  }
  public PopupChooserBuilder<T> setContentSplitter(JBSplitter splitter) { myContentSplitter = splitter; return this; }
  public PopupChooserBuilder<T> setAdText(String ad) { return setAdText(ad, 0); }
  public IPopupChooserBuilder<T> setAccessibleName(String title) { return this; }
  public int getVisibleRowCount() { return myVisibleRowCount; }
  public IPopupChooserBuilder<T> setVisibleRowCount(int visibleRowCount) { myVisibleRowCount = visibleRowCount; return this; }
  public PopupChooserBuilder<T> setCloseOnEnter(boolean closeOnEnter) { return this; }
  public PopupChooserBuilder<T> setFocusOwners(Component[] focusOwners) { return this; }
  /**
   * The alignment is dropped here.
   */
  public PopupChooserBuilder<T> setAdText(String ad, int alignment) { myAdText = ad; return this; }
  public PopupChooserBuilder<T> setAutoselectOnMouseMove(boolean doAutoSelect) { myAutoselectOnMouseMove = doAutoSelect; return this; }
  public boolean isAutoselectOnMouseMove() { return myAutoselectOnMouseMove; }
  public PopupChooserBuilder<T> setCancelOnWindowDeactivation(boolean cancelOnWindowDeactivation) { return this; }
  public IPopupChooserBuilder<T> setCancelOnOtherWindowOpen(boolean cancelOnWindow) { return this; }
  public IPopupChooserBuilder<T> setAutoPackHeightOnFiltering(boolean autoPackHeightOnFiltering) { myAutoPackHeightOnFiltering = autoPackHeightOnFiltering; return this; }
  public boolean isAutoPackHeightOnFiltering() { return myAutoPackHeightOnFiltering; }
}
