/*
 * Builds IDE notification data from XML message text, shows it as a notification with actions or
 * as a dialog, and schedules runnables and callbacks around application readiness, disposal and
 * modality. Nearly every step goes through a reflective call picked by a numeric id and a 64-bit
 * key; each InvocationTargetException is unwrapped, and every throwable leaves unchecked through
 * sneakyThrow. Constant strings sit masked in a 21-slot table filled by the static block, and
 * decodeString decodes and caches them one slot at a time. A static flag, set true during class
 * initialization and read through V() and X(), steers most branches, and the comments below trace
 * them with that flag set. Keys travel either as one long or as a short and two ints that rebuild
 * the same long.
 */
package com.intellij.ide.V.c;

import com.intellij.V.x.X;
import com.intellij.diagnostic.LoadingState;
import com.intellij.ide.AppLifecycleListener;
import com.intellij.ide.V.g.XN;
import com.intellij.ide.V.g.XS;
import com.intellij.ide.ui.InProductNotificationDialog;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.notification.NotificationsManager;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.util.concurrency.AppExecutorUtil;
import com.intellij.util.ui.EdtInvocationManager;
import com.jetbrains.codeWithMe.model.m;

import java.awt.KeyboardFocusManager;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.NotNull;

public final class Vn {
  /**
   * Branch flag shared by every method. The static block sets it true through V(boolean), V()
   * returns it and X() returns its negation; V(boolean) is public, so other code can change it.
   */
  private static boolean active;
  /**
   * Masked strings produced by the static block, indexed by the slot that decodeString computes;
   * the array has 21 entries.
   */
  private static final String[] encryptedStrings;
  /**
   * Cache for decodeString. A null entry means the slot has not been decoded yet, and a filled
   * entry is returned as it is on later calls.
   */
  private static final String[] decodedStrings;

  static {
    // Holds the unmasked segments in order; more than 21 segments would overflow the array.
    String[] strings = new String[21];
    int count = 0;
    String data = "";
    int length = data.length();
    // Sets the branch flag before any method can read it, so V() answers true from the first call
    // on.
    V(true);
    // Length of the first segment of the first part; the lengths of later segments are read from
    // the data itself.
    int segmentLength = 11;
    // Starts at -1 because each pass increments first, which steps over the length character that
    // precedes every segment after the first.
    int position = -1;
    // Per-part key; each character is XORed with this key combined with the mask for its position.
    int key = 23;
    boolean secondPart = false;

    // The data holds length-prefixed segments; each one is unmasked into one string.
    while (true) {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        // The mask repeats every seven characters, so characters 0, 7, 14 and so on share one
        // value. Because XOR undoes itself, applying key ^ mask once restores a character that was
        // masked the same way.
        switch (index % 7) {
          case 0:
            mask = 84;
            break;
          case 1:
            mask = 46;
            break;
          case 2:
            mask = 109;
            break;
          case 3:
            mask = 56;
            break;
          case 4:
            mask = 40;
            break;
          case 5:
            mask = 47;
            break;
          default:
            mask = 48;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      // Interning makes equal strings share one instance.
      strings[count++] = new String(chars).intern();

      // Moves to the length character that follows this segment; if it lies inside the data, its
      // char value becomes the length of the next segment.
      position += segmentLength;
      if (position < length) {
        segmentLength = data.charAt(position);
        continue;
      }
      // After the second part the loop ends; after the first it switches to the second part's
      // data, key and first length and starts again at -1.
      if (secondPart) {
        break;
      }

      data = "";
      length = data.length();
      segmentLength = 24;
      position = -1;
      key = 66;
      secondPart = true;
    }

    encryptedStrings = strings;
    // Same size as the masked table, so every slot has a cache entry.
    decodedStrings = new String[21];
  }

  /**
   * Replaces the area's forward and backward focus traversal key sets, each built from a single
   * keystroke parsed from a decoded string. Only the low 32 bits of the key reach decodeString.
   * KeyStroke.getKeyStroke(String) returns null for text it cannot parse.
   */
  public static void V(long key, JTextArea area) {
    try {
      Object[] args = m.a(KeyStroke.getKeyStroke(decodeString(-958777050 - -(char) -26897,
        958777050 - (char) -18257, (int) key)));
      Set focusKeys;
      try {
        // The reflective result is cast to Set and used as the forward traversal keys.
        focusKeys = (Set) m.d(-7942390762892743306L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        // Unwrapping rethrows the callee's own exception instead of the reflective wrapper, and
        // the outer catch passes it on unchecked. The same pattern follows every reflective call
        // in this class.
        throw e.getTargetException();
      }
      area.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, focusKeys);

      args = m.a(KeyStroke.getKeyStroke(decodeString(-958777050 - -(char) -26898,
        958777050 - 19139, (int) key)));
      try {
        focusKeys = (Set) m.d(-7942390762892743306L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // 1 is the value of KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, so the two calls cover
      // both directions.
      area.setFocusTraversalKeys(1, focusKeys);
    } catch (Throwable t) {
      // sneakyThrow lets checked throwables leave a method that declares none.
      throw sneakyThrow(t);
    }
  }

  public static void V(@NlsContexts.NotificationTitle String title, @NlsContexts.NotificationContent String content,
                       NotificationType type, short keyHigh, int keyMiddle, int keyLow) {
    try {
      // the three parts form the call key
      long key = (long) keyHigh << 48 | (long) keyMiddle << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      // With keyHigh 1, keyMiddle 2 and keyLow 3 the joined key is 0x0001000000020003. The short
      // fills bits 48-63, the int fills bits 16-47 and the low 16 bits of keyLow fill bits 0-15.
      // Each XOR with a constant below derives a separate key for one call.
      long parseKey = key ^ 0x3c9399f15c45L;
      long notifyKey = key ^ 0xf7cc1e5aad1L;
      long kindKey = key ^ 0x474e3137c82L;
      long titleKey = key ^ 0x71ef534bfd6L;
      long contentKey = key ^ 0x7cd3a195b1caL;
      long typeKey = key ^ 0x9b9548805d1L;
      // inactive is true only when the branch flag is clear; with the flag set, the null checks on
      // descriptor and kind below take effect.
      boolean inactive = X();

      // Title and content are passed on with a derived key; these arguments match the parameter
      // list of private V(long, String, String), which yields null for text it cannot parse.
      Object[] args = m.a(parseKey, title, content);
      XS descriptor;
      try {
        descriptor = (XS) m.d(2851013184838861096L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object kindValue = descriptor;
      // A negative keyHigh skips both the null check and the kind lookup.
      if (keyHigh >= 0) {
        if (!inactive && descriptor == null) {
          // the content could not be parsed: show it as it is
          args = m.a(title, content, type, notifyKey,
                     (Function<Notification, Notification>) notification -> notification);
          try {
            // The identity function adds nothing, so this notification carries only the caller's
            // title, content and type, with no actions.
            m.d(2859407481392697365L, key).invoke(null, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Returning here keeps the descriptor reads below from running on a null descriptor.
          return;
        }
        args = m.a(kindKey);
        try {
          // The kind read from the descriptor later supplies the notification type.
          kindValue = m.d(2859441626703586459L, key).invoke(descriptor, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }
      com.intellij.ide.V.g.Q kind = (com.intellij.ide.V.g.Q) kindValue;

      // Title and content come from the descriptor rather than the arguments, so the parsed text
      // is what gets shown once parsing has succeeded.
      args = m.a(titleKey);
      String notificationTitle;
      try {
        notificationTitle = (String) m.d(2859538160479040686L, key).invoke(descriptor, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = m.a(contentKey);
      String notificationContent;
      try {
        notificationContent = (String) m.d(2859578847691418179L, key).invoke(descriptor, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      Object typeValue = kind;
      // If the descriptor has no kind, the caller's type is kept; otherwise the kind supplies its
      // own type. A negative keyLow skips both choices.
      if (keyLow >= 0) {
        if (!inactive && kind == null) {
          typeValue = type;
        } else {
          args = m.a(typeKey);
          try {
            typeValue = m.d(2859659577956579454L, key).invoke(kind, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        }
      }
      NotificationType notificationType = (NotificationType) typeValue;

      // The notification call receives a function that decorates the notification; here it
      // attaches one action for each entry of the descriptor's action list.
      args = m.a(notificationTitle, notificationContent, notificationType, notifyKey,
                 (Function<Notification, Notification>) notification -> {
        try {
          long lambdaKey = 43434304972726L;
          long actionsKey = lambdaKey ^ 0x2500d8a0d54bL;
          // The lambda derives its keys from a fixed base. (k >>> 48) takes bits 48-63, (k << 16
          // >>> 32) takes bits 16-47 and (k << 48 >>> 48) takes bits 0-15, so joining the three
          // parts as at the top of this method gives k back.
          int actionsKeyHigh = (int) (actionsKey >>> 48);
          int actionsKeyMiddle = (int) (actionsKey << 16 >>> 32);
          int actionsKeyLow = (int) (actionsKey << 48 >>> 48);
          long actionKey = lambdaKey ^ 0x703d87612f6bL;
          // With the flag set, every action is added; with it clear, the function returns after
          // the first one.
          boolean addAll = V();

          Object[] lambdaArgs = m.a((short) actionsKeyHigh, actionsKeyMiddle, actionsKeyLow);
          Object actions;
          try {
            actions = m.d(-6490936921119888966L, lambdaKey).invoke(descriptor, lambdaArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          lambdaArgs = m.d();
          Iterator iterator;
          try {
            iterator = (Iterator) m.d(-6418850119467867520L, lambdaKey).invoke(actions, lambdaArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          while (true) {
            lambdaArgs = m.d();
            boolean hasNext;
            try {
              // A false answer from this call ends the loop; otherwise the next call yields the
              // next action entry.
              hasNext = (Boolean) m.d(-6419053796000500247L, lambdaKey).invoke(iterator, lambdaArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!hasNext) {
              break;
            }
            lambdaArgs = m.d();
            Object next;
            try {
              next = m.d(-6418980256281683385L, lambdaKey).invoke(iterator, lambdaArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            XN actionSpec = (XN) next;
            lambdaArgs = m.a(actionKey);
            NotificationAction action;
            try {
              // Each entry is turned into a NotificationAction before it is added. addAction
              // returns the notification, which then becomes the function's result.
              action = (NotificationAction) m.d(-6490828781050028356L, lambdaKey).invoke(actionSpec, lambdaArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Notification result = notification.addAction(action);
            if (!addAll) {
              return result;
            }
          }
          return notification;
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      try {
        // The same call as the fallback above, now with the parsed values and the decorating
        // function.
        m.d(2859407481392697365L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Parses XML text into a descriptor. Any failure, such as malformed XML, a wrong root name or an
   * exception from a lookup, yields null instead of an exception. Only the low 32 bits of key
   * select strings, while the sign of the full long gates the branches.
   */
  private static XS V(@NlsContexts.NotificationTitle long key, @NlsContexts.NotificationTitle String title,
                      String xml) {
    @NlsSafe boolean active = V();
    try {
      // JDOMUtil.load parses the string, and a parse error lands in the catch at the end, which
      // returns null.
      @NlsSafe Element element = JDOMUtil.load(xml);
      // A root with any other name falls through to the null at the end of this block.
      if (decodeString(1986627990 - 20283, 1986627990 - 27505, (int) key).equals(element.getName())) {
        Namespace namespace = element.getNamespace();
        // With the flag set, a missing id child makes the whole message invalid; otherwise the
        // body is read from its own child element.
        String id = element.getChildText(decodeString(1986627990 - 20284, -1986627990 - -(char) -31317, (int) key),
                                         namespace);
        // Starts as the id, so with the flag clear the id text also serves as the body.
        String body = id;
        if (active) {
          if (body == null) {
            return null;
          }
          body = element.getChildText(decodeString(1986627990 - 20281, -1986627990 - -8376, (int) key), namespace);
        }
        // Missing type text leaves typeName null, which equals none of the names below, so kind
        // ends up null.
        String typeName = element.getChildText(decodeString(1986627990 - 20282, 1986627990 - 29865, (int) key),
                                               namespace);

        com.intellij.ide.V.g.Q kind;
        resolveKind:
        {
          // With the flag set and a non-negative key, typeName is compared with three names in
          // turn. The first match selects its associated value, and no match leaves kind null.
          boolean matches = decodeString(1986627990 - 20279, -1986627990 - -10083, (int) key).equals(typeName);
          if (key >= 0L && active) {
            if (matches) {
              kind = (com.intellij.ide.V.g.Q) m.c(8928503517103267149L, key).get(null);
              break resolveKind;
            }
            matches = decodeString(1986627990 - 20280, -1986627990 - -7640, (int) key).equals(typeName);
          }
          if (active) {
            if (matches) {
              kind = (com.intellij.ide.V.g.Q) m.c(8928407796330814691L, key).get(null);
              if (key >= 0L) {
                break resolveKind;
              }
            } else {
              matches = decodeString(1986627990 - 20293, 1986627990 - 27164, (int) key).equals(typeName);
            }
          }
          if (matches) {
            kind = (com.intellij.ide.V.g.Q) m.c(8928897594665687269L, key).get(null);
            if (active) {
              break resolveKind;
            }
          }
          // Reached when none of the names matched.
          kind = null;
        }

        // If this element is absent, a call with no arguments supplies the list after the loop
        // instead.
        Element actionsElement = element.getChild(decodeString(1986627990 - 20294, 1986627990 - 24501, (int) key),
                                                  namespace);
        Object actionsValue = actionsElement;
        List actions;
        collectActions:
        {
          // Actions are collected only for a positive key.
          if (key > 0L) {
            if (actionsValue != null) {
              // A fresh list for each message; entries keep the order of the child elements.
              actions = new ArrayList<>();
              List children = actionsElement.getChildren(decodeString(1986627990 - 20291, -1986627990 - -4350,
                                                                      (int) key), namespace);
              Object[] args = m.d();
              Iterator iterator;
              try {
                iterator = (Iterator) m.d(8707556043237134762L, key).invoke(children, args);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // With the flag set, the loop runs until the iterator is exhausted; the while
              // condition matters only when the flag is clear.
              do {
                args = m.d();
                boolean hasNext;
                try {
                  hasNext = (Boolean) m.d(8712714365339216874L, key).invoke(iterator, args);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                if (!hasNext) {
                  break;
                }
                args = m.d();
                Object next;
                try {
                  next = m.d(8712218358032712772L, key).invoke(iterator, args);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
                Element actionElement = (Element) next;
                String label = actionElement.getChildText(decodeString(1986627990 - 20292,
                                                                       -1986627990 - -(char) -31004, (int) key),
                                                          namespace);
                if (!active) {
                  break collectActions;
                }
                String value = label;
                if (active) {
                  // An entry without label text is skipped rather than rejected, so one incomplete
                  // entry does not drop the others.
                  if (value == null) {
                    continue;
                  }
                  value = actionElement.getChildText(decodeString(1986627990 - 20289, -1986627990 - -28301,
                                                                  (int) key), namespace);
                }
                // An entry that has a label but no value text is also skipped; each complete entry
                // becomes a c built from its label and value.
                if (key >= 0L && value != null) {
                  args = m.a(new c(label, value));
                  try {
                    m.d(8708814689096399206L, key).invoke(actions, args);
                  } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                  }
                }
              } while (active);
              // With the flag set, the built list is kept, even when it is empty.
              if (key < 0L || active) {
                break collectActions;
              }
            }
            // Reached when the actions element is missing; the result of this call with no
            // arguments becomes the list.
            Object[] args = m.d();
            try {
              actionsValue = m.d(8663049019324145947L, key).invoke(null, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          actions = (List) actionsValue;
        }
        // Stores the caller's title rather than a title from the XML, and keeps the id next to the
        // body.
        return new J(kind, body, title, id, actions);
      }
      return null;
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * Presents a parsed message either as a dialog or as a notification with actions. With the flag
   * set and a positive key, the gate is asked first: false goes straight to the notification. True
   * reads a number from the descriptor, and only a non-negative number combined with
   * InProductNotificationDialog.enabled() leads to the dialog, after which the method returns.
   */
  public static void V(X gate, long key, XS descriptor) {
    try {
      long checkKey = key ^ 0x78689dfbc8b6L;
      long stateKey = key ^ 0x3332cf23af32L;
      long titleKey = key ^ 0x3dd262012b9dL;
      long contentKey = key ^ 0x461f36a02581L;
      long kindKey = key ^ 0x3eb87426e8c9L;
      long typeKey = key ^ 0x3375c3bd919aL;
      long notifyKey = key ^ 0x35b056d03e9aL;
      boolean active = V();

      Object titleValue;
      resolveTitle:
      {
        skipDialog:
        {
          Object[] args = m.a(checkKey);
          int state;
          try {
            // The gate's boolean is stored as 0 or 1 so that the same variable can later hold the
            // descriptor's number and then the enabled check.
            state = ((Boolean) m.d(-5479558345961606071L, key).invoke(gate, args)).booleanValue() ? 1 : 0;
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (active) {
            if (state == 0) {
              break skipDialog;
            }
            titleValue = descriptor;
            if (key < 0L) {
              break resolveTitle;
            }
            args = m.a(stateKey);
            try {
              state = (Integer) m.d(-5483904002081068358L, key).invoke(descriptor, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
          }
          // A negative number from the descriptor skips the dialog; otherwise the dialog setting
          // decides.
          if (key > 0L) {
            if (state < 0) {
              break skipDialog;
            }
            state = InProductNotificationDialog.enabled() ? 1 : 0;
          }
          if (state == 0) {
            break skipDialog;
          }

          // The dialog code is wrapped in a runnable and handed to the application together with
          // ModalityState.nonModal().
          Application application = ApplicationManager.getApplication();
          args = m.a((Runnable) () -> {
            try {
              long dialogKey = 84728102958834L;
              Object[] dialogArgs = m.a(dialogKey ^ 0x68fafbf4a87bL);
              int id;
              try {
                id = (Integer) m.d(-5427935322052071949L, dialogKey).invoke(descriptor, dialogArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              dialogArgs = m.d();
              long timestamp;
              try {
                timestamp = (Long) m.d(-5249362392734282525L, dialogKey).invoke(null, dialogArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // The dialog gets no parent, an id read from the descriptor and a long from a static
              // call; handleAction is called right after show.
              InProductNotificationDialog dialog = new InProductNotificationDialog(null, id, timestamp);
              dialog.show();
              dialog.handleAction();
            } catch (Throwable t) {
              throw sneakyThrow(t);
            }
          }, ModalityState.nonModal());
          try {
            m.d(-5739337134024766716L, key).invoke(application, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (!active) {
            break skipDialog;
          }
          // On this path the dialog replaces the notification, so nothing else is shown.
          return;
        }
        // The dialog was skipped, so the notification's title is read from the descriptor.
        Object[] args = m.a(titleKey);
        try {
          titleValue = m.d(-5484218851426869019L, key).invoke(descriptor, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      Object[] args = m.a(contentKey);
      Object contentValue;
      try {
        contentValue = m.d(-5484125391483585016L, key).invoke(descriptor, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      // Content and kind are read next, and the notification type is then read from the kind.
      args = m.a(kindKey);
      Object kind;
      try {
        kind = m.d(-5483697905878142768L, key).invoke(descriptor, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      args = m.a(typeKey);
      Object typeValue;
      try {
        typeValue = m.d(-5484056201630012363L, key).invoke(kind, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }

      // The same decorating function as in the six-argument V: one action for each descriptor
      // entry.
      args = m.a(titleValue, contentValue, typeValue, notifyKey,
                 (Function<Notification, Notification>) notification -> {
        try {
          long lambdaKey = 78448795207967L;
          long actionsKey = lambdaKey ^ 0x45d946633be2L;
          int actionsKeyHigh = (int) (actionsKey >>> 48);
          int actionsKeyMiddle = (int) (actionsKey << 16 >>> 32);
          int actionsKeyLow = (int) (actionsKey << 48 >>> 48);
          long actionKey = lambdaKey ^ 0x10e419a2c1c2L;
          // firstOnly is X(), so with the flag set it is false and every action is added.
          boolean firstOnly = X();

          Object[] lambdaArgs = m.a((short) actionsKeyHigh, actionsKeyMiddle, actionsKeyLow);
          Object actions;
          try {
            actions = m.d(5423160350909237011L, lambdaKey).invoke(descriptor, lambdaArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          lambdaArgs = m.d();
          Iterator iterator;
          try {
            iterator = (Iterator) m.d(5206945167007222825L, lambdaKey).invoke(actions, lambdaArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          while (true) {
            lambdaArgs = m.d();
            boolean hasNext;
            try {
              hasNext = (Boolean) m.d(5207164252838140736L, lambdaKey).invoke(iterator, lambdaArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (!hasNext) {
              break;
            }
            lambdaArgs = m.d();
            Object next;
            try {
              next = m.d(5206816129386181870L, lambdaKey).invoke(iterator, lambdaArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            XN actionSpec = (XN) next;
            lambdaArgs = m.a(actionKey);
            NotificationAction action;
            try {
              action = (NotificationAction) m.d(5423056624990449685L, lambdaKey).invoke(actionSpec, lambdaArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            Notification result = notification.addAction(action);
            if (firstOnly) {
              return result;
            }
          }
          return notification;
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      try {
        // Shows the notification with the values read above and the decorating function.
        m.d(-5483804103992408994L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Expires earlier matching notifications and then publishes a new one built from the arguments.
   * All of this happens inside a VH lambda handed on with a derived key. The caller's function is
   * invoked with a new V8, and its result is cast to Notification and published.
   */
  public static void V(@NlsContexts.NotificationTitle String title, @NlsContexts.NotificationContent String content,
                       NotificationType type, long key, Function function) {
    try {
      // Nothing is expired or shown until this lambda is invoked.
      Object[] args = m.a(key ^ 0x6856c42388aeL, (VH) application -> {
        try {
          long callbackKey = 81543838476382L;
          long expireKey = callbackKey ^ 0x74393676a14dL;
          long notificationKey = callbackKey ^ 0x19f4f44b91d1L;
          // The notification key is split into a short and two ints, the form that the
          // six-argument V joins back into one long.
          int keyHigh = (int) (notificationKey >>> 48);
          int keyMiddle = (int) (notificationKey << 16 >>> 32);
          int keyLow = (int) (notificationKey << 48 >>> 48);

          // expire earlier notifications with the same type, title and content
          Object[] callbackArgs = m.a((Predicate<Notification>) notification -> {
            try {
              long predicateKey = 87882429998370L;
              boolean inactive = X();
              // Type, title and content are all compared by the same two-argument call; with the
              // flag set, the first mismatch returns false and only a match on all three returns
              // true.
              Object[] predicateArgs = m.a(type, notification.getType());
              boolean matches;
              try {
                matches = (Boolean) m.d(-6579138682843708574L, predicateKey).invoke(null, predicateArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              if (!inactive) {
                if (!matches) {
                  return false;
                }
                predicateArgs = m.a(title, notification.getTitle());
                try {
                  matches = (Boolean) m.d(-6579138682843708574L, predicateKey).invoke(null, predicateArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              if (!inactive) {
                if (!matches) {
                  return false;
                }
                predicateArgs = m.a(content, notification.getContent());
                try {
                  matches = (Boolean) m.d(-6579138682843708574L, predicateKey).invoke(null, predicateArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              }
              return matches;
            } catch (Throwable t) {
              throw sneakyThrow(t);
            }
          }, expireKey);
          try {
            m.d(-6196464387706554771L, callbackKey).invoke(null, callbackArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }

          // Created only after the expiry call has returned.
          callbackArgs = m.a(new V8(title, content, (short) keyHigh, keyMiddle, keyLow, type));
          Object created;
          try {
            created = m.d(-6221430782650739270L, callbackKey).invoke(function, callbackArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The cast throws ClassCastException if the function returns anything other than a
          // Notification.
          Notifications.Bus.notify((Notification) created);
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      try {
        m.d(-8160489058467727437L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * With the flag set and a positive key, each V8 notification returned by the notifications
   * manager is tested, and those the predicate accepts are expired.
   */
  public static void V(Predicate predicate, long key) {
    try {
      // Asks for V8 instances with a null project.
      V8[] notifications = NotificationsManager.getNotificationsManager().getNotificationsOfType(V8.class, null);
      int length = notifications.length;
      boolean active = V();
      int index = 0;
      while (index < length) {
        V8 notification = notifications[index];
        if (key > 0L && active) {
          Object[] args = m.a(notification);
          boolean matches;
          try {
            matches = (Boolean) m.d(640571794240551114L, key).invoke(predicate, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (matches) {
            notification.expire();
          }
          index++;
        }
        // With the flag clear, the loop stops after its first pass.
        if (!active) {
          break;
        }
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Wraps the consumer and runnable in a VD and hands it on with a key derived by XOR.
   */
  public static void V(Consumer consumer, Runnable runnable, long key) {
    try {
      Object[] args = m.a(key ^ 0x68fe54766d9aL, new VD(consumer, runnable));
      try {
        m.d(7778876298247819911L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Hands the application to a callback on the event dispatch thread once the application is
   * ready. A zero or negative key returns at once. With the flag set, a null callback is first
   * reported through a static call given code 0.
   */
  public static void X(@NotNull long key, @NotNull VH callback) {
    try {
      boolean inactive = X();
      if (key <= 0L) {
        return;
      }
      if (!inactive && callback == null) {
        Object[] args = m.a(0);
        try {
          m.d(419221068779249359L, key).invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // SwingUtilities.invokeLater queues the check on the event dispatch thread, so it runs after
      // this method returns.
      SwingUtilities.invokeLater(() -> {
        try {
          long lambdaKey = 106272263462498L;
          long scheduleKey = lambdaKey ^ 0x6fee393d5678L;
          long disposedKey = lambdaKey ^ 0x5a35d66d946L;
          boolean active = V();
          Application application = ApplicationManager.getApplication();
          boolean disposed;
          check:
          {
            // Ready means that an application exists and LoadingState.APP_READY has occurred; only
            // then is disposal checked.
            if (active && application != null) {
              if (LoadingState.APP_READY.isOccurred()) {
                disposed = application.isDisposed();
                break check;
              }
            }
            // the application is not ready yet: try again later
            Object[] args = m.a(application == null ? 3000L : 100L, scheduleKey, (Runnable) () -> {
              try {
                long retryKey = 20417967887433L;
                Object[] retryArgs = m.a(retryKey ^ 0x59b007e713c6L, callback);
                try {
                  // The retry derives its key from a fixed base and passes the same callback to a
                  // static call.
                  m.d(1560549537403448539L, retryKey).invoke(null, retryArgs);
                } catch (InvocationTargetException e) {
                  throw e.getTargetException();
                }
              } catch (Throwable t) {
                throw sneakyThrow(t);
              }
            });
            try {
              // The delay is 3000 while no application exists and 100 once one exists but is not
              // ready yet; with the flag set, this pass stops after scheduling the retry.
              m.d(6629891345072804166L, lambdaKey).invoke(null, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (active) {
              return;
            }
            disposed = application.isDisposed();
          }

          // A disposed application triggers a separate callback call with its own key; with the
          // flag set, the call that passes the application is then skipped.
          if (disposed) {
            Object[] args = m.a(disposedKey);
            try {
              m.d(6630080849673108827L, lambdaKey).invoke(callback, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (active) {
              return;
            }
          }
          Object[] args = m.a(application);
          try {
            // The callback receives the ready application, which is not disposed.
            m.d(6660968466628615184L, lambdaKey).invoke(callback, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Hands the runnable to the application's executor service once the application is ready, and
   * otherwise retries after three seconds. With a non-negative key, a null runnable is reported
   * through a static call given code 1.
   */
  public static void H(@NotNull long key, @NotNull Runnable runnable) {
    try {
      if (key >= 0L && runnable == null) {
        Object[] args = m.a(1);
        try {
          m.d(677358193329787512L, key).invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      LoadingState state = LoadingState.APP_READY;
      // Zero or negative keys end here, after the null check, so such calls neither run nor
      // schedule the runnable.
      if (key <= 0L) {
        return;
      }
      if (state.isOccurred()) {
        Application application = ApplicationManager.getApplication();
        // This repeated check never returns, because the earlier check has already returned for
        // these keys.
        if (key <= 0L) {
          return;
        }
        if (application != null) {
          // The runnable goes to the shared pooled executor through a reflective call on that
          // executor.
          ExecutorService executor = AppExecutorUtil.getAppExecutorService();
          Object[] args = m.a(runnable);
          try {
            m.d(751342241904910945L, key).invoke(executor, args);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          return;
        }
      }

      // the application is not ready yet: try again in three seconds
      ScheduledExecutorService scheduler = AppExecutorUtil.getAppScheduledExecutorService();
      Object[] args = m.a((Runnable) () -> {
        try {
          // The retry derives its key from a fixed base and passes the same runnable to a static
          // call.
          long retryKey = 37659704018161L;
          Object[] retryArgs = m.a(retryKey ^ 0x4386daf4cfc9L, runnable);
          try {
            m.d(-4138516061609244102L, retryKey).invoke(null, retryArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      }, 3000L, TimeUnit.MILLISECONDS);
      try {
        // The scheduled executor receives the retry runnable, the delay 3000 and
        // TimeUnit.MILLISECONDS.
        m.d(757353389417933648L, key).invoke(scheduler, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * With a non-negative keyHigh, runs the runnable at once if the application is already disposed.
   * Otherwise, once the application is ready, it subscribes an o wrapping the runnable to
   * AppLifecycleListener.TOPIC. Before readiness it schedules a retry after 3000.
   */
  public static void X(@NotNull Runnable runnable, short keyHigh, int keyMiddle, int keyLow) {
    try {
      // Joined the same way as in the six-argument V.
      long key = (long) keyHigh << 48 | (long) keyMiddle << 32 >>> 16 | (long) keyLow << 48 >>> 48;
      long retryKey = key ^ 0x58a8c44545c3L;
      // A null runnable is reported through a static call given code 2; the method carries on if
      // that call returns.
      if (runnable == null) {
        Object[] args = m.a(2);
        try {
          m.d(5730623367230723225L, key).invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      LoadingState state = LoadingState.APP_READY;
      // A negative keyLow returns without running, subscribing or scheduling anything.
      if (keyLow < 0) {
        return;
      }
      schedule:
      {
        if (!state.isOccurred()) {
          break schedule;
        }
        Application application = ApplicationManager.getApplication();
        if (keyHigh >= 0) {
          if (application == null) {
            break schedule;
          }
          application = ApplicationManager.getApplication();
          // With a disposed application, the runnable runs at once on the calling thread instead
          // of being subscribed.
          if (application.isDisposed()) {
            runnable.run();
            return;
          }
        }
        // simpleConnect opens a connection on the application's message bus, and the o instance is
        // registered for AppLifecycleListener.TOPIC.
        application.getMessageBus().simpleConnect().subscribe(AppLifecycleListener.TOPIC, new o(runnable));
        return;
      }

      // the application is not ready yet: try again in three seconds
      Object[] args = m.a(3000L, retryKey, (Runnable) () -> {
        try {
          long lambdaKey = 68634813762756L;
          long callKey = lambdaKey ^ 0x698dc44ac11dL;
          // The retry splits its key into the short and two ints that this method takes, and
          // passes the same runnable along.
          Object[] retryArgs = m.a(runnable, (short) (int) (callKey >>> 48), (int) (callKey << 16 >>> 32),
                                   (int) (callKey << 48 >>> 48));
          try {
            m.d(-8284546192018157880L, lambdaKey).invoke(null, retryArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });
      try {
        // The delay 3000, the retry key and the retry runnable go to a static call.
        m.d(5744671503676883709L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Hands the runnable, ModalityState.nonModal() and a derived key to a static call and returns
   * its Boolean. The argument order matches V(Runnable, ModalityState, long) below.
   */
  public static boolean V(long key, Runnable runnable) {
    try {
      Object[] args = m.a(runnable, ModalityState.nonModal(), key ^ 0x71a6dd682b37L);
      try {
        return (Boolean) m.d(-1213604778839922060L, key).invoke(null, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Runs the runnable on the event dispatch thread and reports whether it ran. The answer is true
   * unless, with the flag set, an application exists whose current modality does not accept the
   * requested state; in that case the runnable is skipped and false is returned.
   */
  public static boolean V(Runnable runnable, @NotNull ModalityState state, long key) {
    try {
      long holderKey = key ^ 0x74e0533c685cL;
      long readKey = key ^ 0x1fba8aebffcfL;
      // A null state is reported through a static call given code 3; the lambda later passes the
      // state to accepts.
      if (state == null) {
        Object[] args = m.a(3);
        try {
          m.d(-4300647316224565425L, key).invoke(null, args);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
      }

      // The V7 holder starts at TRUE with its own key. The lambda writes through it because Java
      // lambdas cannot reassign a captured local.
      com.jetbrains.V.X.V7 result = new com.jetbrains.V.X.V7<>(Boolean.TRUE, holderKey);
      // invokeAndWaitIfNeeded runs the lambda directly when already on the event dispatch thread
      // and otherwise waits for it, so the holder is read only after the lambda has finished.
      EdtInvocationManager.invokeAndWaitIfNeeded(() -> {
        try {
          long lambdaKey = 3555293831049L;
          long writeKey = lambdaKey ^ 0x9b84bd0d11cL;
          boolean active = V();
          Application application = ApplicationManager.getApplication();
          // Without an application the modality check is skipped and the runnable always runs.
          if (application != null && !ModalityState.current().accepts(state)) {
            // the current modality does not accept the requested one: report failure
            Object[] args = m.a(Boolean.FALSE, writeKey);
            try {
              m.d(-7076386488533249964L, lambdaKey).invoke(result, args);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // With the flag set, the runnable is skipped once failure has been recorded.
            if (active) {
              return;
            }
          }
          runnable.run();
        } catch (Throwable t) {
          throw sneakyThrow(t);
        }
      });

      // TRUE remains unless the lambda wrote FALSE.
      Object[] args = m.a(readKey);
      Object value;
      try {
        value = m.d(-4301676450419946488L, key).invoke(result, args);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      return (Boolean) value;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Always throws IllegalArgumentException with a message formatted from decoded strings. The
   * argument only chooses which strings fill the first and third format arguments.
   */
  private static void V(int argument) {
    long key = 95466355207752L;
    // A fixed key, truncated to int, selects the slot of every string in this method.
    String format = decodeString(2117173710 - (char) -27611, -2117173710 - -(char) -28440, (int) key);
    Object[] args = new Object[3];

    // Code 3 picks its own first argument; every other value, including unknown ones, uses the
    // default.
    switch (argument) {
      case 3:
        args[0] = decodeString(2117173710 - (char) -27613, 2117173710 - (char) -574, (int) key);
        break;
      default:
        args[0] = decodeString(2117173710 - (char) -27612, -2117173710 - -(char) -6119, (int) key);
        break;
    }

    args[1] = decodeString(2117173710 - (char) -27622, -2117173710 - -(char) -26843, (int) key);

    // Codes 1, 2 and 3 each have their own third argument; every other value shares the default.
    switch (argument) {
      case 1:
        args[2] = decodeString(2117173710 - (char) -27624, 2117173710 - (char) -18699, (int) key);
        break;
      case 2:
        args[2] = decodeString(2117173710 - (char) -27625, 2117173710 - (char) -21991, (int) key);
        break;
      case 3:
        args[2] = decodeString(2117173710 - (char) -27618, -2117042640 + -(char) -277, (int) key);
        break;
      default:
        args[2] = decodeString(2117173710 - (char) -27623, 2117173710 - (char) -27642, (int) key);
        break;
    }

    // Reached on every path, so this method never returns normally.
    throw new IllegalArgumentException(String.format(format, args));
  }

  /**
   * Sets the branch flag that V() and X() read; the static block calls it with true.
   */
  public static void V(boolean value) {
    active = value;
  }

  public static boolean V() {
    return active;
  }

  /**
   * Negation of V(), used where a branch needs the flag to be clear.
   */
  public static boolean X() {
    return !V();
  }

  /**
   * Decodes one entry of the masked table and caches it. index and key, together with a fixed
   * constant, pick the slot; seed and key pick the two starting bytes; the entry's first character
   * picks a shift. Later calls for the same slot return the cached string whatever seed is passed.
   */
  private static String decodeString(int index, int seed, int key) {
    // Only the low 16 bits are kept, and the result must fall in 0..20, or the array access throws
    // ArrayIndexOutOfBoundsException.
    int slot = (index ^ key ^ 0x43ec) & 0xffff;
    if (decodedStrings[slot] == null) {
      char[] chars = encryptedStrings[slot].toCharArray();
      int shift;
      // Only the low byte of the first character selects the shift, giving 256 cases with the
      // default as the last one.
      switch (chars[0] & 0xff) {
        case 0: shift = 17; break;
        case 1: shift = 163; break;
        case 2: shift = 234; break;
        case 3: shift = 217; break;
        case 4: shift = 5; break;
        case 5: shift = 85; break;
        case 6: shift = 31; break;
        case 7: shift = 130; break;
        case 8: shift = 1; break;
        case 9: shift = 176; break;
        case 10: shift = 46; break;
        case 11: shift = 210; break;
        case 12: shift = 178; break;
        case 13: shift = 199; break;
        case 14: shift = 228; break;
        case 15: shift = 253; break;
        case 16: shift = 212; break;
        case 17: shift = 67; break;
        case 18: shift = 58; break;
        case 19: shift = 2; break;
        case 20: shift = 126; break;
        case 21: shift = 183; break;
        case 22: shift = 54; break;
        case 23: shift = 193; break;
        case 24: shift = 50; break;
        case 25: shift = 133; break;
        case 26: shift = 174; break;
        case 27: shift = 235; break;
        case 28: shift = 154; break;
        case 29: shift = 88; break;
        case 30: shift = 42; break;
        case 31: shift = 241; break;
        case 32: shift = 83; break;
        case 33: shift = 27; break;
        case 34: shift = 8; break;
        case 35: shift = 75; break;
        case 36: shift = 105; break;
        case 37: shift = 128; break;
        case 38: shift = 101; break;
        case 39: shift = 37; break;
        case 40: shift = 192; break;
        case 41: shift = 134; break;
        case 42: shift = 173; break;
        case 43: shift = 51; break;
        case 44: shift = 196; break;
        case 45: shift = 90; break;
        case 46: shift = 16; break;
        case 47: shift = 242; break;
        case 48: shift = 142; break;
        case 49: shift = 98; break;
        case 50: shift = 107; break;
        case 51: shift = 246; break;
        case 52: shift = 113; break;
        case 53: shift = 116; break;
        case 54: shift = 226; break;
        case 55: shift = 89; break;
        case 56: shift = 20; break;
        case 57: shift = 7; break;
        case 58: shift = 49; break;
        case 59: shift = 25; break;
        case 60: shift = 184; break;
        case 61: shift = 9; break;
        case 62: shift = 204; break;
        case 63: shift = 28; break;
        case 64: shift = 243; break;
        case 65: shift = 26; break;
        case 66: shift = 191; break;
        case 67: shift = 48; break;
        case 68: shift = 232; break;
        case 69: shift = 39; break;
        case 70: shift = 129; break;
        case 71: shift = 231; break;
        case 72: shift = 202; break;
        case 73: shift = 153; break;
        case 74: shift = 86; break;
        case 75: shift = 13; break;
        case 76: shift = 106; break;
        case 77: shift = 109; break;
        case 78: shift = 137; break;
        case 79: shift = 119; break;
        case 80: shift = 117; break;
        case 81: shift = 146; break;
        case 82: shift = 140; break;
        case 83: shift = 122; break;
        case 84: shift = 148; break;
        case 85: shift = 24; break;
        case 86: shift = 218; break;
        case 87: shift = 125; break;
        case 88: shift = 189; break;
        case 89: shift = 171; break;
        case 90: shift = 141; break;
        case 91: shift = 111; break;
        case 92: shift = 30; break;
        case 93: shift = 6; break;
        case 94: shift = 18; break;
        case 95: shift = 12; break;
        case 96: shift = 71; break;
        case 97: shift = 120; break;
        case 98: shift = 110; break;
        case 99: shift = 244; break;
        case 100: shift = 73; break;
        case 101: shift = 155; break;
        case 102: shift = 139; break;
        case 103: shift = 201; break;
        case 104: shift = 223; break;
        case 105: shift = 182; break;
        case 106: shift = 238; break;
        case 107: shift = 214; break;
        case 108: shift = 250; break;
        case 109: shift = 168; break;
        case 110: shift = 233; break;
        case 111: shift = 63; break;
        case 112: shift = 145; break;
        case 113: shift = 248; break;
        case 114: shift = 41; break;
        case 115: shift = 74; break;
        case 116: shift = 14; break;
        case 117: shift = 239; break;
        case 118: shift = 185; break;
        case 119: shift = 255; break;
        case 120: shift = 11; break;
        case 121: shift = 227; break;
        case 122: shift = 136; break;
        case 123: shift = 156; break;
        case 124: shift = 225; break;
        case 125: shift = 57; break;
        case 126: shift = 59; break;
        case 127: shift = 245; break;
        case 128: shift = 36; break;
        case 129: shift = 240; break;
        case 130: shift = 95; break;
        case 131: shift = 124; break;
        case 132: shift = 68; break;
        case 133: shift = 4; break;
        case 134: shift = 247; break;
        case 135: shift = 229; break;
        case 136: shift = 160; break;
        case 137: shift = 161; break;
        case 138: shift = 55; break;
        case 139: shift = 87; break;
        case 140: shift = 65; break;
        case 141: shift = 213; break;
        case 142: shift = 159; break;
        case 143: shift = 187; break;
        case 144: shift = 93; break;
        case 145: shift = 3; break;
        case 146: shift = 186; break;
        case 147: shift = 35; break;
        case 148: shift = 207; break;
        case 149: shift = 197; break;
        case 150: shift = 149; break;
        case 151: shift = 21; break;
        case 152: shift = 66; break;
        case 153: shift = 221; break;
        case 154: shift = 29; break;
        case 155: shift = 230; break;
        case 156: shift = 34; break;
        case 157: shift = 82; break;
        case 158: shift = 92; break;
        case 159: shift = 169; break;
        case 160: shift = 108; break;
        case 161: shift = 15; break;
        case 162: shift = 249; break;
        case 163: shift = 114; break;
        case 164: shift = 216; break;
        case 165: shift = 198; break;
        case 166: shift = 215; break;
        case 167: shift = 94; break;
        case 168: shift = 188; break;
        case 169: shift = 135; break;
        case 170: shift = 56; break;
        case 171: shift = 164; break;
        case 172: shift = 222; break;
        case 173: shift = 96; break;
        case 174: shift = 43; break;
        case 175: shift = 78; break;
        case 176: shift = 115; break;
        case 177: shift = 190; break;
        case 178: shift = 166; break;
        case 179: shift = 112; break;
        case 180: shift = 118; break;
        case 181: shift = 144; break;
        case 182: shift = 150; break;
        case 183: shift = 132; break;
        case 184: shift = 123; break;
        case 185: shift = 219; break;
        case 186: shift = 45; break;
        case 187: shift = 151; break;
        case 188: shift = 99; break;
        case 189: shift = 206; break;
        case 190: shift = 100; break;
        case 191: shift = 32; break;
        case 192: shift = 62; break;
        case 193: shift = 53; break;
        case 194: shift = 22; break;
        case 195: shift = 76; break;
        case 196: shift = 158; break;
        case 197: shift = 84; break;
        case 198: shift = 79; break;
        case 199: shift = 208; break;
        case 200: shift = 72; break;
        case 201: shift = 205; break;
        case 202: shift = 97; break;
        case 203: shift = 157; break;
        case 204: shift = 33; break;
        case 205: shift = 69; break;
        case 206: shift = 195; break;
        case 207: shift = 70; break;
        case 208: shift = 211; break;
        case 209: shift = 52; break;
        case 210: shift = 61; break;
        case 211: shift = 203; break;
        case 212: shift = 38; break;
        case 213: shift = 152; break;
        case 214: shift = 162; break;
        case 215: shift = 10; break;
        case 216: shift = 170; break;
        case 217: shift = 147; break;
        case 218: shift = 104; break;
        case 219: shift = 172; break;
        case 220: shift = 175; break;
        case 221: shift = 47; break;
        case 222: shift = 77; break;
        case 223: shift = 103; break;
        case 224: shift = 237; break;
        case 225: shift = 64; break;
        case 226: shift = 23; break;
        case 227: shift = 91; break;
        case 228: shift = 60; break;
        case 229: shift = 0; break;
        case 230: shift = 179; break;
        case 231: shift = 224; break;
        case 232: shift = 121; break;
        case 233: shift = 254; break;
        case 234: shift = 102; break;
        case 235: shift = 177; break;
        case 236: shift = 81; break;
        case 237: shift = 200; break;
        case 238: shift = 181; break;
        case 239: shift = 138; break;
        case 240: shift = 220; break;
        case 241: shift = 40; break;
        case 242: shift = 236; break;
        case 243: shift = 80; break;
        case 244: shift = 44; break;
        case 245: shift = 19; break;
        case 246: shift = 127; break;
        case 247: shift = 209; break;
        case 248: shift = 180; break;
        case 249: shift = 194; break;
        case 250: shift = 165; break;
        case 251: shift = 167; break;
        case 252: shift = 252; break;
        case 253: shift = 143; break;
        case 254: shift = 251; break;
        default: shift = 131; break;
      }

      // seed and key are combined once: the low byte feeds the even positions and the second byte
      // feeds the odd ones.
      int mixed = seed ^ key;
      // Subtracting the shift can go negative, and adding 256 wraps it back into 0..255. For a low
      // byte of 10 and a shift of 17, 10 - 17 = -7, and -7 + 256 = 249.
      int evenKey = (mixed & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // (mixed & 0xffff) >>> 8 is the second-lowest byte; for mixed 0x1234 it is 0x12.
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }

      // even and odd positions use separate rolling keys fed by the decoded characters
      for (int i = 0; i < chars.length; i++) {
        // The update rotates the key right by three bits within one byte and then XORs in the
        // character just written, so a change in one character alters every later character of the
        // same parity. A key of 1 rotates to 32 before that XOR.
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
        } else {
          chars[i] = (char) (chars[i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
        }
      }
      // Interned and cached, so every later call for this slot returns the same instance.
      decodedStrings[slot] = new String(chars).intern();
    }
    return decodedStrings[slot];
  }

  /**
   * Rethrows any throwable, checked or not, without wrapping it. The cast to T is erased at run
   * time, so no ClassCastException occurs. The RuntimeException return type lets callers write
   * throw sneakyThrow(t), which tells the compiler that the path ends there; the method itself
   * never returns.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
