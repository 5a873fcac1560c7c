// Stand-in for the IDE host: the base of a project view pane, a tree of nodes with a selection.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.SelectInTarget;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public abstract class AbstractProjectViewPane implements Disposable {
  /** A pane that selects its elements asynchronously. */
  public interface ProjectViewPaneWithAsyncSelect {
    ActionCallback selectCB(Object element, VirtualFile file, boolean requestFocus);
  }

  protected final Project myProject;
  protected JTree myTree;
  private final List<TreePath> myExpandedPaths = new ArrayList<>();

  protected AbstractProjectViewPane(Project project) {
    myProject = project;
  }

  public abstract String getId();
  public abstract int getWeight();
  public abstract String getTitle();
  public abstract Icon getIcon();
  public abstract JComponent createComponent();
  public abstract SelectInTarget createSelectInTarget();
  public abstract ActionCallback updateFromRoot(boolean restoreExpandedPaths);
  public abstract void select(Object element, VirtualFile file, boolean requestFocus);

  public boolean supportsManualOrder() { return false; }
  public boolean supportsAbbreviatePackageNames() { return true; }
  public boolean supportsCompactDirectories() { return true; }
  public boolean supportsFlattenModules() { return true; }
  public boolean supportsHideEmptyMiddlePackages() { return true; }
  public boolean supportsShowExcludedFiles() { return true; }
  public boolean supportsShowLibraryContents() { return true; }
  public boolean supportsShowModules() { return true; }
  public boolean supportsFoldersAlwaysOnTop() { return true; }
  public boolean supportsSortByType() { return true; }
  public boolean supportsSortByTime() { return true; }

  public final Project getProject() { return myProject; }

  public JTree getTree() { return myTree; }

  /** The user objects of the selected paths (the last component, unwrapped from a DefaultMutableTreeNode). */
  public final List<Object> getSelectedUserObjects() {
    List<Object> result = new ArrayList<>();
    TreePath[] paths = myTree == null ? null : myTree.getSelectionPaths();
    if (paths == null) return result;
    for (TreePath path : paths) {
      Object last = path.getLastPathComponent();
      result.add(last instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)last).getUserObject() : last);
    }
    return result;
  }

  protected final <T> List<T> getSelectedNodes(Class<T> nodeClass) {
    List<T> result = new ArrayList<>();
    for (Object object : getSelectedUserObjects()) {
      if (nodeClass.isInstance(object)) result.add(nodeClass.cast(object));
    }
    return result;
  }

  /**
   * This stub's uiDataSnapshot puts only the project into the sink, while the IDE's pane also
   * hands out its selection.
   */
  public void uiDataSnapshot(DataSink sink) {
    sink.set(com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT, myProject);
  }

  protected void saveExpandedPaths() {
    myExpandedPaths.clear();
    if (myTree == null || myTree.getModel().getRoot() == null) return;
    Enumeration<TreePath> expanded = myTree.getExpandedDescendants(new TreePath(myTree.getModel().getRoot()));
    while (expanded != null && expanded.hasMoreElements()) myExpandedPaths.add(expanded.nextElement());
  }

  protected void restoreExpandedPaths() {
    if (myTree == null) return;
    for (TreePath path : myExpandedPaths) myTree.expandPath(path);
  }

  @Override
  public void dispose() {
    myTree = null;
  }
}
