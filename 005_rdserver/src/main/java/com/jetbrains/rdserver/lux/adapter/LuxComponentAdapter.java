package com.jetbrains.rdserver.lux.adapter;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.jetbrains.rd.util.lifetime.Lifetime;
import com.jetbrains.rd.util.lifetime.LifetimeKt;
import com.jetbrains.rdserver.lux.services.LuxHostConnection;
import com.jetbrains.rdserver.lux.services.LuxHostService;
import com.jetbrains.rdserver.lux.util.LuxFlushAwareAlarm;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

/**
 * A host window shown on the client through lux: registered with the lux host service for its lifetime,
 * bound to the controller's connection, it collects the window's draw operations and flushes them to that connection.
 */
public abstract class LuxComponentAdapter {
  private final Window window;
  private final Lifetime lifetime;
  private final Disposable disposable = Disposer.newDisposable();
  private final int luxId;
  private final List<Object> drawOperations = new ArrayList<>();
  private volatile LuxHostConnection connection;
  private LuxFlushAwareAlarm flushAlarm;

  protected LuxComponentAdapter(Window window, Lifetime lifetime) {
    this.window = window;
    this.lifetime = lifetime;
    lifetime.onTermination(() -> {
      Disposer.dispose(disposable);
      return null;
    });
    luxId = LuxHostService.getInstance().register(lifetime, this);
  }

  public Window getWindow() {
    return window;
  }

  public Lifetime getLifetime() {
    return lifetime;
  }

  /** Disposed when the adapter's lifetime ends. */
  public Disposable getDisposable() {
    return disposable;
  }

  public int getLuxId() {
    return luxId;
  }

  public boolean isBound() {
    return connection != null;
  }

  /** Shows the window through {@code connection} until the adapter's or the connection's lifetime ends. */
  public synchronized void bindTo(LuxHostConnection connection) {
    if (!LifetimeKt.isAlive(lifetime) || !LifetimeKt.isAlive(connection.getLifetime()) || this.connection == connection) return;
    this.connection = connection;
    if (flushAlarm == null) flushAlarm = new LuxFlushAwareAlarm(this);
    Runnable unbind = () -> {
      synchronized (this) {
        if (this.connection == connection) this.connection = null;
      }
    };
    lifetime.onTermination(() -> { unbind.run(); return null; });
    connection.getLifetime().onTermination(() -> { unbind.run(); return null; });
  }

  /** Keeps a draw operation of the window until the next flush. */
  public synchronized void collect(Object drawOperation) {
    drawOperations.add(drawOperation);
  }

  public synchronized int drawOperationsCollected() {
    return drawOperations.size();
  }

  /** Sends the collected draw operations to the bound connection. */
  public synchronized void flush() {
    LuxHostConnection bound = connection;
    if (bound == null || drawOperations.isEmpty()) return;
    bound.send(luxId, new ArrayList<>(drawOperations));
    drawOperations.clear();
    if (flushAlarm != null) flushAlarm.notifyFlush();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(luxId=" + luxId + ", window=" + window.getName() + ")";
  }
}
