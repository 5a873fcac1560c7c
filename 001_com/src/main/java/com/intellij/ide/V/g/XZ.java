/*
 * Implements the Z interface: it builds Xt objects, reads the release build date and build time
 * from the application info, and returns a checker lambda that takes an object and either returns
 * a boolean or throws. Most calls go through reflection: m.d is given a long constant plus the
 * caller's key or seed, the Method it returns is invoked on arguments packed by m.a or m.d, and an
 * InvocationTargetException is unwrapped so the underlying throwable surfaces. Error messages come
 * from a small static string table, filled once by the static initializer and decoded lazily, one
 * slot at a time, by $getString. Every body ends in a catch that passes the throwable to rethrow$,
 * which lets checked throwables escape methods that do not declare them.
 */
package com.intellij.ide.V.g;

import com.intellij.openapi.application.ex.ApplicationInfoEx;
import com.intellij.openapi.application.impl.ApplicationInfoImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Declared abstract, so only subclasses are ever created; the reflective calls below take a long
 * key or seed from the caller or from a local constant.
 */
public abstract class XZ implements com.intellij.ide.V.Z {
  /**
   * Maps a small integer onto a base of two million in steps of 100, e.g. tail 3 gives 2000000 +
   * 300 = 2000300 and tail 0 gives 2000000; negative tails fall below the base, and tails above
   * 21454836 overflow int and wrap to negative values.
   */
  public static int V(int tail) {
    return 2000000 + tail * 100;
  }

  @Override
  public Xt V(String productCode, long release, String version, String baseline, int eap, String build, long expiryTime, String key, String checksum) {
    // Arguments are passed on in a different order than they arrive (build moves after the masked
    // expiry time), and expiryTime is XORed with a fixed constant; XORing the stored value with
    // the same constant again yields the caller's original expiryTime.
    return new Xt(productCode, release, version, baseline, eap, expiryTime ^ 0x44CCE27D5DA2l, build, key, checksum);
  }

  protected static ApplicationInfoEx currentAppInfo() {
    // Reads the application info directly, without the reflective lookup that V(long) and X(long)
    // go through.
    return ApplicationInfoImpl.getShadowInstance();
  }

  /**
   * Returns a Date derived from the major release build date. The key is passed to every m.d
   * lookup, so a different key can resolve different methods.
   */
  @Override
  @NotNull
  public Date V(long key) {
    try {
      try {
        Object[] infoArgs = com.jetbrains.codeWithMe.model.m.d();
        Method infoGetter = com.jetbrains.codeWithMe.model.m.d(-5670474413487752273L, key);
        ApplicationInfoEx info;
        try {
          // Invoked with a null receiver, so the resolved Method must be static; its result is
          // cast to ApplicationInfoEx, and a ClassCastException results if it returns anything
          // else.
          info = (ApplicationInfoEx) infoGetter.invoke(null, infoArgs);
        } catch (InvocationTargetException e) {
          // Rethrowing the target exception, rather than the reflective wrapper, lets callers see
          // the same throwable they would get from a direct call.
          throw e.getTargetException();
        }
        // The Calendar becomes the receiver of the second reflective call, whose result is cast to
        // Date and returned as is.
        Calendar buildDate = info.getMajorReleaseBuildDate();
        Object[] timeArgs = com.jetbrains.codeWithMe.model.m.d();
        Method timeGetter = com.jetbrains.codeWithMe.model.m.d(-5637259717458344386L, key);
        Date date;
        try {
          date = (Date) timeGetter.invoke(buildDate, timeArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        return date;
      } catch (IllegalStateException e) {
        // passThrough returns the same exception object, so an IllegalStateException reaches the
        // outer catch unchanged and is rethrown from there like any other throwable.
        throw passThrough(e);
      }
    } catch (Throwable undeclared$) {
      // rethrow$ never returns normally; the throw keyword only tells the compiler that this path
      // ends here.
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Converts the application build time to a Date: the Calendar from getBuildTime is turned into
   * an Instant, and a static factory resolved through m.d receives the packed Instant and produces
   * the result.
   */
  @Override
  public Date X(long key) {
    try {
      Object[] infoArgs = com.jetbrains.codeWithMe.model.m.d();
      Method infoGetter = com.jetbrains.codeWithMe.model.m.d(1308901428281366731L, key);
      ApplicationInfoEx info;
      try {
        // As in V(long), the info getter is invoked statically and its result cast to
        // ApplicationInfoEx before getBuildTime is called on it.
        info = (ApplicationInfoEx) infoGetter.invoke(null, infoArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
      Object[] dateArgs = com.jetbrains.codeWithMe.model.m.a(info.getBuildTime().toInstant());
      Method dateFactory = com.jetbrains.codeWithMe.model.m.d(1309054638800375369L, key);
      try {
        // Null receiver again, so the Date factory must be static; its return value is passed back
        // to the caller with no null check.
        return (Date) dateFactory.invoke(null, dateArgs);
      } catch (InvocationTargetException e) {
        throw e.getTargetException();
      }
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * Returns a fresh lambda on each call. The lambda keeps no state between calls, reads T.V()
   * every time, and ends in one of three ways: it returns a boolean, it throws an exception built
   * here (A, a, s or j), or it rethrows whatever a reflective call raised.
   */
  @Override
  public com.intellij.ide.V.U V() {
    return x -> {
      try {
        // Every key below is this seed XORed with its own constant, and the seed itself is passed
        // to each m.d lookup, so the key values and the method lookups are tied to the same seed.
        long seed = 34360049135260L;
        long messageKey = seed ^ 0x47cb4cac695aL;
        long infoKey = seed ^ 0x18c86c6e7283L;
        long sourceKey = seed ^ 0x283df0865aecL;
        // Each split key is cut into three parts: bits 48 to 63, bits 16 to 47 and bits 0 to 15.
        // For example, 0x0001_2345_6789_ABCDL gives high 0x0001, mid 0x23456789 and low 0xABCD;
        // the high part is later cast to short and the three parts are passed together.
        int sourceHigh = (int) (sourceKey >>> 48);
        int sourceMid = (int) (sourceKey << 16 >>> 32);
        int sourceLow = (int) (sourceKey << 48 >>> 48);
        long textKey = seed ^ 0x40c309eab137L;
        int textHigh = (int) (textKey >>> 48);
        int textMid = (int) (textKey << 16 >>> 32);
        int textLow = (int) (textKey << 48 >>> 48);
        long visitKey = seed ^ 0x5e9e8ed10eedL;
        long wrapKey = seed ^ 0x304b356e5359L;
        int wrapHigh = (int) (wrapKey >>> 48);
        int wrapMid = (int) (wrapKey << 16 >>> 32);
        int wrapLow = (int) (wrapKey << 48 >>> 48);
        long checkKey = seed ^ 0x2dbfaeb918aL;
        int checkHigh = (int) (checkKey >>> 48);
        int checkMid = (int) (checkKey << 16 >>> 32);
        int checkLow = (int) (checkKey << 48 >>> 48);
        long matchKey = seed ^ 0x2755f85f40a3L;
        int matchHigh = (int) (matchKey >>> 48);
        int matchMid = (int) (matchKey << 16 >>> 32);
        int matchLow = (int) (matchKey << 48 >>> 48);
        long idKey = seed ^ 0x68e6e9d6cc47L;
        long digestKey = seed ^ 0x6d45f0cc4678L;
        long expectedKey = seed ^ 0x4bbf143dc466L;
        long dateKey = seed ^ 0x56c6853f159L;
        int dateHigh = (int) (dateKey >>> 48);
        int dateMid = (int) (dateKey << 16 >>> 32);
        int dateLow = (int) (dateKey << 48 >>> 48);
        long errorKey = seed ^ 0x4eb2f8fc3bf0L;
        int errorHigh = (int) (errorKey >>> 48);
        int errorMid = (int) (errorKey << 16 >>> 32);
        int errorLow = (int) (errorKey << 48 >>> 48);
        // When T.V() yields null, none of the checks below run, and the lambda answers only
        // whether x is a w; in that state null x also gives false.
        String[] state = T.V();
        if (state == null) {
          return x instanceof com.intellij.V.x.w;
        }
        // A null x returns false before any instanceof test or reflective call could dereference
        // it.
        if (x == null) {
          return false;
        }
        if (x instanceof com.intellij.V.x.w) {
          // The message text is one decoded table entry, formatted by a static method with
          // messageKey and an empty argument array; an A carrying it is thrown unconditionally for
          // every w.
          Object[] messageArgs = com.jetbrains.codeWithMe.model.m.a($getString(-310766970 - -16198, 310766970 - 24771,
              (int) seed), messageKey, new Object[0]);
          Method format = com.jetbrains.codeWithMe.model.m.d(-1152946412848569913L, seed);
          String message;
          try {
            message = (String) format.invoke(null, messageArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          throw new A(message);
        }
        // A VH passes through four visits in turn; any one of them can end the call with an
        // exception, and a VH that gets through all of them still reaches the Xt and final checks
        // below, because those tests are separate if statements rather than else branches.
        if (x instanceof VH) {
          VH node = (VH) x;
          Object[] infoArgs = com.jetbrains.codeWithMe.model.m.a(infoKey);
          Method infoGetter = com.jetbrains.codeWithMe.model.m.d(-1155769290667141742L, seed);
          XI info;
          try {
            // The XI obtained from the node through a reflective getter is the receiver for the
            // Xx, Xb and X5 visits that follow.
            info = (XI) infoGetter.invoke(node, infoArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] sourceArgs = com.jetbrains.codeWithMe.model.m.a((short) sourceHigh, sourceMid, sourceLow);
          Method sourceGetter = com.jetbrains.codeWithMe.model.m.d(-1198332099356746958L, seed);
          Object source;
          try {
            // The receiver is this object, so the text obtained from the source depends on the
            // concrete subclass; the same source-to-text pair is looked up again in the Xt branch.
            source = sourceGetter.invoke(this, sourceArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] textArgs = com.jetbrains.codeWithMe.model.m.a((short) textHigh, textMid, textLow);
          Method textGetter = com.jetbrains.codeWithMe.model.m.d(-1219510876041653633L, seed);
          String text;
          try {
            text = (String) textGetter.invoke(source, textArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] acceptArgs = com.jetbrains.codeWithMe.model.m.a(new Xx(text), visitKey);
          Method acceptVisit = com.jetbrains.codeWithMe.model.m.d(-1155673890282712227L, seed);
          Object accepted;
          try {
            accepted = acceptVisit.invoke(info, acceptArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Only an exact Boolean.TRUE counts as accepted; null, FALSE or any other result throws
          // an a with a different table message than the w branch.
          if (!Boolean.TRUE.equals(accepted)) {
            Object[] messageArgs = com.jetbrains.codeWithMe.model.m.a($getString(-310766970 - -16199,
                -310766970 - -3070, (int) seed), messageKey, new Object[0]);
            Method format = com.jetbrains.codeWithMe.model.m.d(-1152946412848569913L, seed);
            String message;
            try {
              message = (String) format.invoke(null, messageArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            throw new a(message);
          }
          // Packs a null, an empty Class array and the value of a static field read through m.c
          // into one argument list for a static factory; whatever that factory returns is cast to
          // Function, so anything else fails with ClassCastException.
          Object[] functionArgs = com.jetbrains.codeWithMe.model.m.a(null, new Class[]{},
              com.jetbrains.codeWithMe.model.m.c(-1307111741783842345L, seed).get(null));
          Method functionFactory = com.jetbrains.codeWithMe.model.m.d(-1420368706763507607L, seed);
          Object created;
          try {
            created = functionFactory.invoke(null, functionArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Function function = (Function) created;
          // The Xb visit collects data from the original info, the Function maps the result, and
          // the mapped value is wrapped in a new XI together with the wrap key parts.
          Object[] collectArgs = com.jetbrains.codeWithMe.model.m.a(new Xb(), visitKey);
          Method collectVisit = com.jetbrains.codeWithMe.model.m.d(-1155673890282712227L, seed);
          Object collected;
          try {
            collected = collectVisit.invoke(info, collectArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          Object[] applyArgs = com.jetbrains.codeWithMe.model.m.a(collected);
          Method apply = com.jetbrains.codeWithMe.model.m.d(-1194759280990923912L, seed);
          Object mapped;
          try {
            mapped = apply.invoke(function, applyArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          XI mappedInfo = new XI(mapped, (short) wrapHigh, wrapMid, wrapLow);
          Object[] rejectArgs = com.jetbrains.codeWithMe.model.m.a(new Xq(), visitKey);
          Method rejectVisit = com.jetbrains.codeWithMe.model.m.d(-1155673890282712227L, seed);
          Object rejected;
          try {
            rejected = rejectVisit.invoke(mappedInfo, rejectArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // Unlike the accept visit, here Boolean.TRUE causes the rejection; any other result,
          // including null, lets the call continue.
          if (Boolean.TRUE.equals(rejected)) {
            Object[] messageArgs = com.jetbrains.codeWithMe.model.m.a($getString(-310766970 - -16200,
                -310766970 - 673, (int) seed), messageKey, new Object[0]);
            Method format = com.jetbrains.codeWithMe.model.m.d(-1152946412848569913L, seed);
            String message;
            try {
              message = (String) format.invoke(null, messageArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            throw new a(message);
          }
          Object[] flagArgs = com.jetbrains.codeWithMe.model.m.a(new X5(), visitKey);
          Method flagVisit = com.jetbrains.codeWithMe.model.m.d(-1155673890282712227L, seed);
          Object flagged;
          try {
            flagged = flagVisit.invoke(info, flagArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          // The check method on x is consulted only when the X5 visit returns TRUE, and a true
          // result then throws s before the Xt branch or final check can run.
          if (Boolean.TRUE.equals(flagged)) {
            Object[] checkArgs = com.jetbrains.codeWithMe.model.m.a((short) checkHigh, checkMid, checkLow);
            Method checkMethod = com.jetbrains.codeWithMe.model.m.d(-1217334583255497187L, seed);
            boolean checked;
            try {
              checked = (Boolean) checkMethod.invoke(x, checkArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            if (checked) {
              throw new s();
            }
          }
        }
        // A non-VH Xt, or a VH that is also an Xt and passed the checks above, is tested here;
        // when the match method returns false, the digest comparison is skipped entirely.
        if (x instanceof Xt) {
          Xt descriptor = (Xt) x;
          Object[] matchArgs = com.jetbrains.codeWithMe.model.m.a((short) matchHigh, matchMid, matchLow);
          Method matchMethod = com.jetbrains.codeWithMe.model.m.d(-1205084416118495599L, seed);
          boolean matched;
          try {
            // The result is unboxed into a boolean, so a null from the reflected method throws
            // NullPointerException, which the outer catch rethrows.
            matched = (Boolean) matchMethod.invoke(descriptor, matchArgs);
          } catch (InvocationTargetException e) {
            throw e.getTargetException();
          }
          if (matched) {
            Object[] idArgs = com.jetbrains.codeWithMe.model.m.a(idKey);
            Method idGetter = com.jetbrains.codeWithMe.model.m.d(-1392209180548441853L, seed);
            String id;
            try {
              id = (String) idGetter.invoke(descriptor, idArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // The id read from the descriptor is passed to the X7 constructor, and the digest is
            // then read back from the parsed X7 through another reflective getter.
            X7 parsed = new X7(id);
            Object[] digestArgs = com.jetbrains.codeWithMe.model.m.a(digestKey);
            Method digestGetter = com.jetbrains.codeWithMe.model.m.d(-1347423101698094649L, seed);
            String digest;
            try {
              digest = (String) digestGetter.invoke(parsed, digestArgs);
            } catch (InvocationTargetException e) {
              throw e.getTargetException();
            }
            // A null digest leaves same as false, so it fails exactly like a digest that differs
            // from the expected value.
            boolean same = false;
            if (digest != null) {
              Object[] sourceArgs = com.jetbrains.codeWithMe.model.m.a((short) sourceHigh, sourceMid, sourceLow);
              Method sourceGetter = com.jetbrains.codeWithMe.model.m.d(-1198332099356746958L, seed);
              Object source;
              try {
                source = sourceGetter.invoke(this, sourceArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              Object[] textArgs = com.jetbrains.codeWithMe.model.m.a((short) textHigh, textMid, textLow);
              Method textGetter = com.jetbrains.codeWithMe.model.m.d(-1219510876041653633L, seed);
              Object text;
              try {
                text = textGetter.invoke(source, textArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              // The expected value comes from a static factory given expectedKey and the text from
              // the subclass source; String.equals is case-sensitive and compares every character.
              Object[] expectedArgs = com.jetbrains.codeWithMe.model.m.a(expectedKey, text);
              Method expectedFactory = com.jetbrains.codeWithMe.model.m.d(-1382109106927776527L, seed);
              String expected;
              try {
                expected = (String) expectedFactory.invoke(null, expectedArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              same = digest.equals(expected);
            }
            if (!same) {
              Object[] messageArgs = com.jetbrains.codeWithMe.model.m.a($getString(-310766970 - -16201,
                  -310766970 - -23074, (int) seed), messageKey, new Object[0]);
              Method format = com.jetbrains.codeWithMe.model.m.d(-1152946412848569913L, seed);
              String message;
              try {
                message = (String) format.invoke(null, messageArgs);
              } catch (InvocationTargetException e) {
                throw e.getTargetException();
              }
              throw new a(message);
            }
          }
        }
        // Every path that reaches this point runs the same check method on x, and a false result
        // makes the lambda return true.
        Object[] checkArgs = com.jetbrains.codeWithMe.model.m.a((short) checkHigh, checkMid, checkLow);
        Method checkMethod = com.jetbrains.codeWithMe.model.m.d(-1217334583255497187L, seed);
        boolean checked;
        try {
          checked = (Boolean) checkMethod.invoke(x, checkArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        if (!checked) {
          return true;
        }
        // On a true check, an Xy throws s without a date; any other type goes on to supply one.
        if (x instanceof Xy) {
          throw new s();
        }
        Object[] dateArgs = com.jetbrains.codeWithMe.model.m.a((short) dateHigh, dateMid, dateLow);
        Method dateGetter = com.jetbrains.codeWithMe.model.m.d(-1155650604359028606L, seed);
        Date date;
        try {
          date = (Date) dateGetter.invoke(x, dateArgs);
        } catch (InvocationTargetException e) {
          throw e.getTargetException();
        }
        // The date is read from x reflectively and carried by the thrown j together with the three
        // error key parts, so this path never returns normally.
        throw new j(date, (short) errorHigh, errorMid, errorLow);
      } catch (Throwable undeclared$) {
        // Exceptions built above, and those raised inside reflected calls, all leave the lambda
        // through rethrow$ unchanged, even checked ones that the lambda's signature does not
        // declare.
        throw rethrow$(undeclared$);
      }
    };
  }

  /**
   * Encoded entries, one per slot, set once by the static initializer and never written
   * afterwards.
   */
  private static final String[] $stringData;

  /**
   * Decoded strings, same length as $stringData; a null slot means not yet decoded, so each entry
   * is decoded at most once under single-threaded use.
   */
  private static final String[] $stringCache;

  // Decodes the table entry selected by the keys and caches the result.
  private static String $getString(int $index, int $len, int $key) {
    // The slot is the low 16 bits of index XOR key XOR a constant; callers must pick index and key
    // so that it lands within the seven entries, or the array access throws.
    int slot = ($index ^ $key ^ 0xffffbf50) & 0xffff;
    if ($stringCache[slot] == null) {
      // The first character of the entry is decoded along with the rest, and its low byte also
      // selects the start value $st.
      char[] $chars = $stringData[slot].toCharArray();
      int $st;
      // Each byte value from 0 to 254 maps to its own start value, and the default covers byte
      // value 255.
      switch ($chars[0] & 0xFF) {
        case 0: $st = 192; break;
        case 1: $st = 166; break;
        case 2: $st = 237; break;
        case 3: $st = 82; break;
        case 4: $st = 66; break;
        case 5: $st = 252; break;
        case 6: $st = 47; break;
        case 7: $st = 46; break;
        case 8: $st = 89; break;
        case 9: $st = 83; break;
        case 10: $st = 23; break;
        case 11: $st = 232; break;
        case 12: $st = 95; break;
        case 13: $st = 8; break;
        case 14: $st = 60; break;
        case 15: $st = 126; break;
        case 16: $st = 165; break;
        case 17: $st = 218; break;
        case 18: $st = 191; break;
        case 19: $st = 132; break;
        case 20: $st = 193; break;
        case 21: $st = 133; break;
        case 22: $st = 49; break;
        case 23: $st = 0; break;
        case 24: $st = 11; break;
        case 25: $st = 81; break;
        case 26: $st = 159; break;
        case 27: $st = 183; break;
        case 28: $st = 219; break;
        case 29: $st = 41; break;
        case 30: $st = 147; break;
        case 31: $st = 59; break;
        case 32: $st = 180; break;
        case 33: $st = 67; break;
        case 34: $st = 176; break;
        case 35: $st = 42; break;
        case 36: $st = 84; break;
        case 37: $st = 164; break;
        case 38: $st = 169; break;
        case 39: $st = 173; break;
        case 40: $st = 51; break;
        case 41: $st = 172; break;
        case 42: $st = 92; break;
        case 43: $st = 122; break;
        case 44: $st = 248; break;
        case 45: $st = 24; break;
        case 46: $st = 35; break;
        case 47: $st = 4; break;
        case 48: $st = 249; break;
        case 49: $st = 145; break;
        case 50: $st = 104; break;
        case 51: $st = 16; break;
        case 52: $st = 48; break;
        case 53: $st = 28; break;
        case 54: $st = 32; break;
        case 55: $st = 216; break;
        case 56: $st = 54; break;
        case 57: $st = 227; break;
        case 58: $st = 163; break;
        case 59: $st = 198; break;
        case 60: $st = 63; break;
        case 61: $st = 195; break;
        case 62: $st = 85; break;
        case 63: $st = 77; break;
        case 64: $st = 190; break;
        case 65: $st = 40; break;
        case 66: $st = 233; break;
        case 67: $st = 254; break;
        case 68: $st = 250; break;
        case 69: $st = 43; break;
        case 70: $st = 114; break;
        case 71: $st = 224; break;
        case 72: $st = 251; break;
        case 73: $st = 238; break;
        case 74: $st = 167; break;
        case 75: $st = 55; break;
        case 76: $st = 31; break;
        case 77: $st = 93; break;
        case 78: $st = 99; break;
        case 79: $st = 100; break;
        case 80: $st = 97; break;
        case 81: $st = 124; break;
        case 82: $st = 73; break;
        case 83: $st = 179; break;
        case 84: $st = 56; break;
        case 85: $st = 70; break;
        case 86: $st = 175; break;
        case 87: $st = 71; break;
        case 88: $st = 206; break;
        case 89: $st = 65; break;
        case 90: $st = 149; break;
        case 91: $st = 15; break;
        case 92: $st = 242; break;
        case 93: $st = 214; break;
        case 94: $st = 211; break;
        case 95: $st = 162; break;
        case 96: $st = 136; break;
        case 97: $st = 235; break;
        case 98: $st = 58; break;
        case 99: $st = 231; break;
        case 100: $st = 3; break;
        case 101: $st = 186; break;
        case 102: $st = 116; break;
        case 103: $st = 129; break;
        case 104: $st = 6; break;
        case 105: $st = 101; break;
        case 106: $st = 110; break;
        case 107: $st = 96; break;
        case 108: $st = 20; break;
        case 109: $st = 209; break;
        case 110: $st = 170; break;
        case 111: $st = 178; break;
        case 112: $st = 22; break;
        case 113: $st = 194; break;
        case 114: $st = 222; break;
        case 115: $st = 44; break;
        case 116: $st = 188; break;
        case 117: $st = 199; break;
        case 118: $st = 140; break;
        case 119: $st = 143; break;
        case 120: $st = 90; break;
        case 121: $st = 255; break;
        case 122: $st = 115; break;
        case 123: $st = 221; break;
        case 124: $st = 131; break;
        case 125: $st = 243; break;
        case 126: $st = 33; break;
        case 127: $st = 220; break;
        case 128: $st = 25; break;
        case 129: $st = 146; break;
        case 130: $st = 62; break;
        case 131: $st = 185; break;
        case 132: $st = 12; break;
        case 133: $st = 142; break;
        case 134: $st = 139; break;
        case 135: $st = 109; break;
        case 136: $st = 240; break;
        case 137: $st = 234; break;
        case 138: $st = 5; break;
        case 139: $st = 208; break;
        case 140: $st = 30; break;
        case 141: $st = 205; break;
        case 142: $st = 45; break;
        case 143: $st = 226; break;
        case 144: $st = 200; break;
        case 145: $st = 144; break;
        case 146: $st = 78; break;
        case 147: $st = 74; break;
        case 148: $st = 177; break;
        case 149: $st = 112; break;
        case 150: $st = 118; break;
        case 151: $st = 236; break;
        case 152: $st = 68; break;
        case 153: $st = 217; break;
        case 154: $st = 106; break;
        case 155: $st = 125; break;
        case 156: $st = 76; break;
        case 157: $st = 207; break;
        case 158: $st = 152; break;
        case 159: $st = 69; break;
        case 160: $st = 105; break;
        case 161: $st = 137; break;
        case 162: $st = 130; break;
        case 163: $st = 1; break;
        case 164: $st = 228; break;
        case 165: $st = 13; break;
        case 166: $st = 34; break;
        case 167: $st = 229; break;
        case 168: $st = 230; break;
        case 169: $st = 182; break;
        case 170: $st = 160; break;
        case 171: $st = 253; break;
        case 172: $st = 39; break;
        case 173: $st = 72; break;
        case 174: $st = 215; break;
        case 175: $st = 18; break;
        case 176: $st = 151; break;
        case 177: $st = 107; break;
        case 178: $st = 113; break;
        case 179: $st = 239; break;
        case 180: $st = 61; break;
        case 181: $st = 245; break;
        case 182: $st = 108; break;
        case 183: $st = 14; break;
        case 184: $st = 134; break;
        case 185: $st = 88; break;
        case 186: $st = 141; break;
        case 187: $st = 212; break;
        case 188: $st = 120; break;
        case 189: $st = 37; break;
        case 190: $st = 184; break;
        case 191: $st = 161; break;
        case 192: $st = 155; break;
        case 193: $st = 213; break;
        case 194: $st = 225; break;
        case 195: $st = 79; break;
        case 196: $st = 171; break;
        case 197: $st = 21; break;
        case 198: $st = 223; break;
        case 199: $st = 244; break;
        case 200: $st = 153; break;
        case 201: $st = 94; break;
        case 202: $st = 117; break;
        case 203: $st = 50; break;
        case 204: $st = 204; break;
        case 205: $st = 189; break;
        case 206: $st = 128; break;
        case 207: $st = 80; break;
        case 208: $st = 150; break;
        case 209: $st = 168; break;
        case 210: $st = 135; break;
        case 211: $st = 2; break;
        case 212: $st = 102; break;
        case 213: $st = 181; break;
        case 214: $st = 246; break;
        case 215: $st = 64; break;
        case 216: $st = 98; break;
        case 217: $st = 156; break;
        case 218: $st = 7; break;
        case 219: $st = 247; break;
        case 220: $st = 123; break;
        case 221: $st = 75; break;
        case 222: $st = 53; break;
        case 223: $st = 29; break;
        case 224: $st = 138; break;
        case 225: $st = 103; break;
        case 226: $st = 201; break;
        case 227: $st = 119; break;
        case 228: $st = 187; break;
        case 229: $st = 174; break;
        case 230: $st = 121; break;
        case 231: $st = 158; break;
        case 232: $st = 19; break;
        case 233: $st = 111; break;
        case 234: $st = 157; break;
        case 235: $st = 9; break;
        case 236: $st = 154; break;
        case 237: $st = 26; break;
        case 238: $st = 17; break;
        case 239: $st = 241; break;
        case 240: $st = 196; break;
        case 241: $st = 52; break;
        case 242: $st = 197; break;
        case 243: $st = 27; break;
        case 244: $st = 10; break;
        case 245: $st = 148; break;
        case 246: $st = 203; break;
        case 247: $st = 210; break;
        case 248: $st = 202; break;
        case 249: $st = 86; break;
        case 250: $st = 87; break;
        case 251: $st = 91; break;
        case 252: $st = 57; break;
        case 253: $st = 36; break;
        case 254: $st = 38; break;
        default: $st = 127; break;
      }
      // Both starting keys come from len XOR key, less $st, taken modulo 256. For example, mixed
      // 0x1234 with $st 0x40 gives evenKey 0x34 - 0x40 + 256 = 244 and oddKey 0x12 - 0x40 + 256 =
      // 210.
      int mixed = $len ^ $key;
      int evenKey = (mixed & 0xff) - $st;
      if (evenKey < 0) {
        evenKey += 256;
      }
      int oddKey = ((mixed & 0xffff) >>> 8) - $st;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Characters at even and odd positions use separate rolling keys. After each XOR, that key
      // is rotated right by three bits within one byte and XORed with the character just decoded,
      // so every character depends on all earlier ones at the same parity and the entries must be
      // decoded from the start.
      for (int $i = 0; $i < $chars.length; $i++) {
        if ($i % 2 == 0) {
          $chars[$i] = (char) ($chars[$i] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ $chars[$i]) & 0xff;
        } else {
          $chars[$i] = (char) ($chars[$i] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ $chars[$i]) & 0xff;
        }
      }
      // The result is interned, so equal decoded text shares one String instance.
      $stringCache[slot] = new String($chars).intern();
    }
    return $stringCache[slot];
  }

  // Fills the encoded string table from two length-prefixed blocks.
  static {
    String[] decoded = new String[7];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char partLength = '\u001f';
    int offset = -1;
    int key = 106;
    boolean secondBlock = false;
    // Each pass takes one part of partLength characters after a one-character length prefix, XORs
    // the part and appends it to decoded; after the first block runs out, the state is reset for
    // the second block and the loop stops once that block is used up too.
    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + partLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0: mask = 123; break;
          case 1: mask = 74; break;
          case 2: mask = 19; break;
          case 3: mask = 122; break;
          case 4: mask = 33; break;
          case 5: mask = 18; break;
          default: mask = 71; break;
        }
        // Each character is XORed with key XOR a mask that repeats every seven characters, so
        // position 7 uses the same mask as position 0.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      offset += partLength;
      if (offset < dataLength) {
        // The character right after a part gives the length of the next part, which is why offset
        // is advanced past it at the top of the next pass.
        partLength = data.charAt(offset);
        continue;
      }
      if (secondBlock) {
        break;
      }
      data = "";
      dataLength = "".length();
      partLength = '\u0017';
      offset = -1;
      key = 89;
      secondBlock = true;
    }
    // The table and its cache are both seven entries long, matching the range that $getString's
    // slot must fall into.
    $stringData = decoded;
    $stringCache = new String[7];
  }

  /**
   * Formats a table entry with two more table entries as its arguments and always throws the
   * result as an IllegalStateException; skipCount is not read.
   */
  private static void throwInitError(int skipCount) {
    long seed = 6388162660247L;
    String message = String.format($getString(-1546363860 - -(char) -9065, 1546363860 - (char) -429, (int) seed),
        $getString(-1546363860 - -(char) -9066, -1546363860 - -(char) -22848, (int) seed),
        $getString(-1546363860 - -(char) -9067, 1546363860 - (char) -3854, (int) seed));
    throw new IllegalStateException(message);
  }

  /**
   * Returns its argument unchanged; it lets V(long) write throw in front of the call.
   */
  private static Exception passThrough(Exception $ex) {
    return $ex;
  }

  /**
   * The cast to T is unchecked and erased at run time, so any throwable, checked or not, is thrown
   * as is; the RuntimeException return type only lets callers write throw rethrow$(...), since the
   * method never returns.
   */
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
