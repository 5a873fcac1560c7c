/*
 * Builds a record of a session, its date, a count, an enabled flag and a status snapshot from a
 * context object, and supplies a filter that sorts items into pass, reject or exceptional
 * outcomes. Nearly every value comes from methods and fields that MemberRegistry looks up by a
 * numeric id plus a per-call key and that are then invoked or read reflectively. Each reflective
 * call unwraps InvocationTargetException, so the callee's own exception reaches the caller. Keys
 * travel either whole as a long or split into a short, an int and a short, and the accessors
 * reassemble the split form before the lookup. Text constants are kept encoded in static arrays
 * filled by the static initializer and are decoded on demand by decode, which fail also uses to
 * build its messages; many branches depend on whether FlowGuard.tokens() returns null.
 */
package com.intellij.ide.cache;

import com.intellij.common.feature.FeatureGate;
import com.intellij.ide.access.Filter;
import com.intellij.ide.access.Record;
import com.intellij.ide.access.Session;
import com.intellij.ide.buildinfo.Descriptor;
import com.intellij.ide.buildinfo.Error;
import com.intellij.ide.buildinfo.Expiry;
import com.intellij.ide.buildinfo.Item;
import com.intellij.ide.buildinfo.Node;
import com.intellij.ide.buildinfo.Path2;
import com.intellij.ide.buildinfo.Snapshot;
import com.intellij.ide.buildinfo.Status;
import com.intellij.ide.buildinfo.Stop;
import com.intellij.ide.buildinfo.Text;
import com.intellij.ide.buildinfo.Token;
import com.intellij.ide.buildinfo.Wrapper;
import com.jetbrains.codeWithMe.model.MemberRegistry;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements Record with every instance field fixed in the constructor; the accessors do not read
 * those fields directly but go through MemberRegistry with a key the caller passes, so each result
 * depends on that key.
 */
public final class CacheEntry implements Record {
    /**
     * Set from a static resolver call that combines two values the context yields; the cast to
     * Session fails with ClassCastException if the resolver returns anything else.
     */
    private final Session session;
    /**
     * Holds the context's date, or the current time when that date is null and FlowGuard.tokens()
     * is non-null; when tokens are null a null date stays null.
     */
    private final Date timestamp;
    /**
     * Holds the context's count, replaced by the fallback result only when tokens are non-null and
     * the count is exactly zero, and left at zero if the fallback throws.
     */
    private final int count;
    /**
     * A Snapshot built last in the constructor from the session, the date, the text and a path
     * under the cache directory.
     */
    private final Status status;
    /**
     * Formatted from the raw context date, not from timestamp, so it is the empty string whenever
     * the context date is null, even when timestamp was set to the current time.
     */
    private final String formattedDate;
    /**
     * Unboxed from a Boolean getter on the context, so a null return from that getter throws
     * NullPointerException during construction.
     */
    private final boolean enabled;
    /**
     * Fourteen encoded constants filled once by the static initializer; decode reads a slot from
     * here the first time that slot is needed.
     */
    private static final String[] encryptedStrings;
    /**
     * Same length as encryptedStrings; slot i holds the decoded, interned text of slot i once
     * decode has run for it, and null before that.
     */
    private static final String[] decodedStrings;

    static {
        // Each decoded segment takes the next slot, so the two blobs together must yield exactly
        // fourteen segments or the writes run past the array.
        String[] strings = new String[14];
        int index = 0;
        String blob = "";
        int blobLength = "".length();
        // Sets only the first segment's length; every later length is read from the char that
        // directly follows the previous segment.
        char segmentLength = '\b';
        int pos = -1;
        // Paired with one of seven masks that cycle with the character index, so characters 0 and
        // 7 of a segment use the same XOR value.
        int key = 79;
        boolean lastBlob = false;
        while (true) {
            // The pre-increment moves -1 to 0 at the start of a blob and otherwise steps over the
            // length char that precedes the next segment.
            pos++;
            char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The effective XOR value for a character is key ^ mask, with the mask chosen by
                // the index modulo 7 and restarting at 0 for each segment.
                switch (i % 7) {
                    case 0:
                        mask = 40;
                        break;
                    case 1:
                        mask = 12;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 60;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 75;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                // XOR is its own inverse, so applying the same key ^ mask again would give back
                // the stored characters.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            } while (++i < chars.length);
            // Interning makes equal texts share one instance, which decode relies on when it
            // interns its own results.
            strings[index++] = new String(chars).intern();
            // After advancing past the segment, the char now at pos gives the next segment's
            // length, and the loop head steps past it.
            if ((pos += segmentLength) < blobLength) {
                segmentLength = blob.charAt(pos);
                continue;
            }
            // Stops only after the second blob runs out; running out of the first blob switches
            // blobs instead.
            if (lastBlob) {
                break;
            }
            // continue with the second blob, which uses another key
            blob = "";
            blobLength = "".length();
            segmentLength = '\u0015';
            // Reset to -1 so the pre-increment at the loop head starts the second blob at index 0,
            // read with the new key.
            pos = -1;
            key = 76;
            lastBlob = true;
        }
        // The arrays are published only once the loop has finished.
        encryptedStrings = strings;
        // Every slot starts null; decode fills slots only when they are asked for.
        decodedStrings = new String[14];
    }

    /**
     * Requires a non-null context and cacheDir; fail(0) and fail(1) each end in an exception when
     * one is missing. The seed is XORed with a fixed constant for each reflective call to form
     * that call's key, and fields are assigned in the order session, timestamp, formattedDate,
     * enabled, count, status, because later steps read fields back from this object and a field
     * not yet assigned reads as null or zero.
     */
    public CacheEntry(@NotNull Context context, @Nullable String text, @NotNull File cacheDir, long seed) {
        try {
            long firstKey = seed ^ 0x1ffa748ada6bL;
            long secondKey = seed ^ 0x12c5e727b619L;
            long resolveKey = seed ^ 0x5f761f1b5309L;
            long dateKey = seed ^ 0x4ec08e0bd94L;
            long enabledKey = seed ^ 0x14ace82cbaa6L;
            // Splits a 64-bit key into its top 16 bits, its middle 32 bits and its bottom 16 bits;
            // for example the key 0x0001_2345_6789_ABCD gives high 0x0001, mid 0x23456789 and low
            // 0xABCD.
            int enabledHigh = (int) (enabledKey >>> 48);
            int enabledMid = (int) (enabledKey << 16 >>> 32);
            int enabledLow = (int) (enabledKey << 48 >>> 48);
            long countKey = seed ^ 0x56ce0b2d1e8dL;
            int countHigh = (int) (countKey >>> 48);
            int countMid = (int) (countKey << 16 >>> 32);
            int countLow = (int) (countKey << 48 >>> 48);
            long fallbackKey = seed ^ 0x6dad34808cf2L;
            int fallbackHigh = (int) (fallbackKey >>> 48);
            int fallbackMid = (int) (fallbackKey << 16 >>> 32);
            int fallbackLow = (int) (fallbackKey << 48 >>> 48);
            long nameKey = seed ^ 0x18c78d8062c5L;
            int nameHigh = (int) (nameKey >>> 48);
            int nameMid = (int) (nameKey << 16 >>> 32);
            int nameLow = (int) (nameKey << 48 >>> 48);
            long snapshotKey = seed ^ 0x6b44e1b36e87L;
            int snapshotHigh = (int) (snapshotKey >>> 48);
            int snapshotMid = (int) (snapshotKey << 16 >>> 32);
            int snapshotLow = (int) (snapshotKey << 48 >>> 48);
            // Read once here, so the same result decides both the date default and the count
            // fallback below.
            String[] tokens = FlowGuard.tokens();
            if (context == null) {
                fail(0);
            }
            if (cacheDir == null) {
                fail(1);
            }
            // Arguments are packed with the derived key, the Method is found by id and seed, and
            // it is then invoked on the context.
            Object[] firstArgs = MemberRegistry.args(firstKey);
            Method firstGetter = MemberRegistry.method(4359963501416583920L, seed);
            Object first;
            try {
                first = firstGetter.invoke(context, firstArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Object[] secondArgs = MemberRegistry.args(secondKey);
            Method secondGetter = MemberRegistry.method(4128092334741755612L, seed);
            Object second;
            try {
                second = secondGetter.invoke(context, secondArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // Both context values go to a static call, since the receiver is null, whose result
            // becomes the session.
            Object[] resolveArgs = MemberRegistry.args(first, second, resolveKey);
            Method resolver = MemberRegistry.method(4591343447165763075L, seed);
            Session resolved;
            try {
                resolved = (Session) resolver.invoke(null, resolveArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            session = resolved;
            Object[] dateArgs = MemberRegistry.args(dateKey);
            Method dateGetter = MemberRegistry.method(4128001016769728494L, seed);
            Date date;
            try {
                date = (Date) dateGetter.invoke(context, dateArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            Date effectiveDate = date;
            // With non-null tokens a null date becomes now; with null tokens the raw date,
            // possibly null, is kept.
            if (tokens != null) {
                effectiveDate = effectiveDate != null ? date : new Date();
            }
            timestamp = effectiveDate;
            // Uses the raw date and a fixed US locale, so the text does not vary with the default
            // locale; the pattern comes from decode.
            String formatted = date != null
                    ? new SimpleDateFormat(decode(-1762629360 + -(char) -1655, -1762629360 + -(char) -90, (int) seed),
                    Locale.US).format(date) : "";
            formattedDate = formatted;
            // The high part is narrowed to short, so values above 0x7FFF wrap to negative; the
            // receiving side's <<48 shift discards the sign bits again when it rebuilds the key.
            Object[] enabledArgs = MemberRegistry.args((short) enabledHigh, enabledMid, enabledLow);
            Method enabledGetter = MemberRegistry.method(4359592300118717812L, seed);
            boolean enabledValue;
            try {
                enabledValue = (Boolean) enabledGetter.invoke(context, enabledArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            enabled = enabledValue;
            Object[] countArgs = MemberRegistry.args((short) countHigh, countMid, countLow);
            Method countGetter = MemberRegistry.method(4127092257834436780L, seed);
            int countValue;
            try {
                countValue = (Integer) countGetter.invoke(context, countArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The fallback runs only when tokens are non-null and the count read is exactly zero,
            // and its static call receives a date-typed field read from this object.
            if (tokens != null && countValue == 0) {
                try {
                    Object[] fallbackArgs = MemberRegistry.args((short) fallbackHigh, fallbackMid, fallbackLow,
                            MemberRegistry.field(4127034175553027142L, seed).get(this));
                    Method fallback = MemberRegistry.method(4364609519508938913L, seed);
                    try {
                        countValue = (Integer) fallback.invoke(null, fallbackArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                } catch (Throwable ignored) {
                    // keep the zero count
                }
            }
            count = countValue;
            // Runs after session and timestamp are set, so a lookup of either field sees its value
            // instead of null.
            Object sessionValue = MemberRegistry.field(4127915401627364494L, seed).get(this);
            Object[] nameArgs = MemberRegistry.args((short) nameHigh, nameMid, nameLow);
            Method nameGetter = MemberRegistry.method(4386846152526725517L, seed);
            String name;
            try {
                // Invoked on the value just read; if that value is null and the method is an
                // instance method, Method.invoke throws NullPointerException.
                name = (String) nameGetter.invoke(sessionValue, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The file name is a decoded prefix, the session name and a decoded suffix, joined
            // under cacheDir; a null name becomes the text "null" through string concatenation.
            String absolutePath = new File(cacheDir,
                    decode(-1762629360 + -(char) -1654, -1762760430 - -(char) -16747, (int) seed) + name
                    + decode(-1762629360 + -(char) -1653, -1762760430 - -(char) -12202, (int) seed)).getAbsolutePath();
            // Built last because it reads the session and date fields back from this object; the
            // date field and the absolute path are each passed twice, and the snapshot key travels
            // split into short, int and short.
            status = new Snapshot((short) snapshotHigh, snapshotMid,
                    (Session) MemberRegistry.field(4127915401627364494L, seed).get(this),
                    (Date) MemberRegistry.field(4127034175553027142L, seed).get(this),
                    (Date) MemberRegistry.field(4127034175553027142L, seed).get(this), text,
                    snapshotLow, absolutePath, absolutePath);
        } catch (Throwable e) {
            // Passes the original throwable on unchanged, checked or not, so construction fails
            // with the real cause.
            throw rethrow(e);
        }
    }

    /**
     * Rebuilds the 64-bit key from its three parts and reads a boolean field chosen by that key;
     * for example high 0x0001, mid 0x23456789 and low 0xABCD reassemble to 0x0001_2345_6789_ABCD.
     */
    @Override
    public boolean isEnabled(short high, int mid, int low) {
        try {
            // The shifts strip sign extension: casting a negative short or int to long fills the
            // upper bits with ones, which <<48 or <<32 then pushes out before the parts are ORed.
            return MemberRegistry.field(-9199829127815713076L, (long) high << 48 | (long) mid << 32 >>> 16 | (long) low << 48 >>> 48)
                    .getBoolean(this);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds an Item for the given name from the session's name and a date field; unlike the other
     * members it swallows every failure and returns null, so callers must expect a null result.
     */
    @Override
    public FeatureGate createItem(String name, long seed) {
        long nameKey = seed ^ 0xfc42ddd75ccL;
        int nameHigh = (int) (nameKey >>> 48);
        int nameMid = (int) (nameKey << 16 >>> 32);
        int nameLow = (int) (nameKey << 48 >>> 48);
        // This key goes to Item whole rather than split.
        long itemKey = seed ^ 0x2d537d1dd971L;
        try {
            // If the value read here is null, the name call below throws, and the method returns
            // null.
            Object sessionValue = MemberRegistry.field(3332762870495705991L, seed).get(this);
            Object[] nameArgs = MemberRegistry.args((short) nameHigh, nameMid, nameLow);
            Method nameGetter = MemberRegistry.method(3163816494982764164L, seed);
            String sessionName;
            try {
                sessionName = (String) nameGetter.invoke(sessionValue, nameArgs);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
            // The same Date field is passed to Item twice.
            return new Item(name, itemKey, sessionName, (Date) MemberRegistry.field(3336952596352019279L, seed).get(this),
                    (Date) MemberRegistry.field(3336952596352019279L, seed).get(this));
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Forwards its arguments to Descriptor with two changes: the seed is XORed with a fixed
     * constant, and path moves to follow that derived value, so Descriptor receives name, id,
     * title, description, order, derived key, path, mimeType, extra.
     */
    @Override
    public Descriptor createDescriptor(String name, long id, String title, String description, int order, String path,
                                       long seed, String mimeType, String extra) {
        return new Descriptor(name, id, title, description, order, seed ^ 0x44cce27d5da2L, path, mimeType, extra);
    }

    /**
     * Returns a filter whose outcome depends on the item's runtime type: when FlowGuard.tokens()
     * is null only Wrapper items pass; otherwise Wrapper and Node items either pass or raise Stop,
     * Error or Expiry, Descriptor items either fail or raise Error, and anything else fails.
     */
    @Override
    public Filter matcher() {
        return item -> {
            try {
                // A fixed seed is used because the lambda receives only the item; every key below
                // derives from it.
                long seed = 89581751537766L;
                long checkKey = seed ^ 0x4ce28814ef70L;
                int checkHigh = (int) (checkKey >>> 48);
                int checkMid = (int) (checkKey << 16 >>> 32);
                int checkLow = (int) (checkKey << 48 >>> 48);
                long holderKey = seed ^ 0x56f11e910c79L;
                long nameKey = seed ^ 0xefa7b15cfcdL;
                int nameHigh = (int) (nameKey >>> 48);
                int nameMid = (int) (nameKey << 16 >>> 32);
                int nameLow = (int) (nameKey << 48 >>> 48);
                long compareKey = seed ^ 0x10a7fc2e7017L;
                long dateKey = seed ^ 0x4b551aac8fa3L;
                int dateHigh = (int) (dateKey >>> 48);
                int dateMid = (int) (dateKey << 16 >>> 32);
                int dateLow = (int) (dateKey << 48 >>> 48);
                long expiryKey = seed ^ 0x8b8a03450aL;
                int expiryHigh = (int) (expiryKey >>> 48);
                int expiryMid = (int) (expiryKey << 16 >>> 32);
                int expiryLow = (int) (expiryKey << 48 >>> 48);
                long validKey = seed ^ 0x696c8aa03e59L;
                int validHigh = (int) (validKey >>> 48);
                int validMid = (int) (validKey << 16 >>> 32);
                int validLow = (int) (validKey << 48 >>> 48);
                long pathKey = seed ^ 0x26df9b29b2bdL;
                long canonicalKey = seed ^ 0x237c82333882L;
                long sessionKey = seed ^ 0x660482792416L;
                int sessionHigh = (int) (sessionKey >>> 48);
                int sessionMid = (int) (sessionKey << 16 >>> 32);
                int sessionLow = (int) (sessionKey << 48 >>> 48);
                long expectedKey = seed ^ 0x58666c2ba9cL;
                // Fetched on each call of the filter rather than once when matcher() runs.
                String[] tokens = FlowGuard.tokens();
                // Tested first, so an item that matches several of the tested types is handled by
                // the Wrapper branch.
                boolean matches = item instanceof Wrapper;
                if (tokens == null) {
                    return matches;
                }
                if (matches) {
                    Object[] checkArgs = MemberRegistry.args((short) checkHigh, checkMid, checkLow);
                    Method check = MemberRegistry.method(-7934948248203200281L, seed);
                    boolean checked;
                    try {
                        checked = (Boolean) check.invoke(item, checkArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // A false check lets the item pass; a true check aborts the filter with Stop
                    // instead of returning false.
                    if (!checked) {
                        return true;
                    }
                    throw new Stop();
                }
                if (item instanceof Node) {
                    Node node = (Node) item;
                    // The comparison result is checked with equals, so a null or non-Boolean
                    // result counts as a mismatch.
                    Boolean expected = Boolean.TRUE;
                    Object[] holderArgs = MemberRegistry.args(holderKey);
                    Method holderGetter = MemberRegistry.method(-7993977517188469912L, seed);
                    Object holder;
                    try {
                        holder = holderGetter.invoke(node, holderArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The session value read from this object supplies the name that the holder is
                    // compared against, wrapped in Text.
                    Object sessionValue = MemberRegistry.field(-7763824149234368122L, seed).get(this);
                    Object[] nameArgs = MemberRegistry.args((short) nameHigh, nameMid, nameLow);
                    Method nameGetter = MemberRegistry.method(-7932770335912317819L, seed);
                    String name;
                    try {
                        name = (String) nameGetter.invoke(sessionValue, nameArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] compareArgs = MemberRegistry.args(new Text(name), compareKey);
                    Method compare = MemberRegistry.method(-7994884941135598169L, seed);
                    Object result;
                    try {
                        result = compare.invoke(holder, compareArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Error here is the imported buildinfo type, not java.lang.Error, because a
                    // single-type import shadows the java.lang name.
                    if (!expected.equals(result)) {
                        throw new Error(decode(1618714500 - (char) -8968, -1618583430 + -(char) -725, (int) seed));
                    }
                    Object[] checkArgs = MemberRegistry.args((short) checkHigh, checkMid, checkLow);
                    Method check = MemberRegistry.method(-7934948248203200281L, seed);
                    boolean checked;
                    try {
                        checked = (Boolean) check.invoke(item, checkArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The same check as in the Wrapper branch, but reached only after the name
                    // comparison returned TRUE.
                    if (!checked) {
                        return true;
                    }
                    Boolean expectedToken = Boolean.TRUE;
                    // The holder is fetched a second time instead of reusing the first one, so the
                    // Token comparison works on whatever the getter returns now.
                    Object[] tokenHolderArgs = MemberRegistry.args(holderKey);
                    Method tokenHolderGetter = MemberRegistry.method(-7993977517188469912L, seed);
                    Object tokenHolder;
                    try {
                        tokenHolder = tokenHolderGetter.invoke(node, tokenHolderArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] tokenArgs = MemberRegistry.args(new Token(), compareKey);
                    Method tokenCompare = MemberRegistry.method(-7994884941135598169L, seed);
                    Object tokenResult;
                    try {
                        tokenResult = tokenCompare.invoke(tokenHolder, tokenArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Here a TRUE result raises Stop, the reverse of the name check, where
                    // anything other than TRUE raised Error.
                    if (expectedToken.equals(tokenResult)) {
                        throw new Stop();
                    }
                    // Reached only when the check was true and the Token comparison was not TRUE;
                    // the item's date, possibly null, goes into the Expiry that is thrown.
                    Object[] dateArgs = MemberRegistry.args((short) dateHigh, dateMid, dateLow);
                    Method dateGetter = MemberRegistry.method(-7995010992909480328L, seed);
                    Date date;
                    try {
                        date = (Date) dateGetter.invoke(item, dateArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The Node branch never returns false: each of its paths returns true or
                    // throws.
                    throw new Expiry(date, (short) expiryHigh, expiryMid, expiryLow);
                }
                // Items of none of the three tested types are rejected without an exception.
                if (!(item instanceof Descriptor)) {
                    return false;
                }
                Descriptor descriptor = (Descriptor) item;
                Object[] validArgs = MemberRegistry.args((short) validHigh, validMid, validLow);
                Method validCheck = MemberRegistry.method(-7945229202497038229L, seed);
                boolean valid;
                try {
                    valid = (Boolean) validCheck.invoke(descriptor, validArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // An invalid descriptor is rejected before its path is looked at.
                if (!valid) {
                    return false;
                }
                Object[] pathArgs = MemberRegistry.args(pathKey);
                Method pathGetter = MemberRegistry.method(-7901654498909607943L, seed);
                String path;
                try {
                    path = (String) pathGetter.invoke(descriptor, pathArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                // Wraps the descriptor's path in Path2 and fetches its canonical form
                // reflectively; a null canonical form skips the comparison and leads straight to
                // the Error below.
                Path2 location = new Path2(path);
                Object[] canonicalArgs = MemberRegistry.args(canonicalKey);
                Method canonicalGetter = MemberRegistry.method(-7802851484489599171L, seed);
                String canonical;
                try {
                    canonical = (String) canonicalGetter.invoke(location, canonicalArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
                if (canonical != null) {
                    Object[] sessionArgs = MemberRegistry.args((short) sessionHigh, sessionMid, sessionLow);
                    Method sessionGetter = MemberRegistry.method(-7763873385516808034L, seed);
                    Object currentSession;
                    try {
                        // Unlike the Node branch, the session here comes from invoking a method on
                        // the enclosing CacheEntry, which is what this means inside the lambda,
                        // rather than from reading a field.
                        currentSession = sessionGetter.invoke(this, sessionArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    Object[] nameArgs = MemberRegistry.args((short) nameHigh, nameMid, nameLow);
                    Method nameGetter = MemberRegistry.method(-7932770335912317819L, seed);
                    Object sessionName;
                    try {
                        sessionName = nameGetter.invoke(currentSession, nameArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // The expected path comes from a static call given a derived key and the
                    // session name.
                    Object[] expectedArgs = MemberRegistry.args(expectedKey, sessionName);
                    Method expectedPathGetter = MemberRegistry.method(-7914076689414245877L, seed);
                    String expectedPath;
                    try {
                        expectedPath = (String) expectedPathGetter.invoke(null, expectedArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getTargetException();
                    }
                    // Only an exact string match rejects the item without an exception; any
                    // difference falls through to the Error.
                    if (canonical.equals(expectedPath)) {
                        return false;
                    }
                }
                throw new Error(decode(1618714500 - (char) -8967, -1618714500 - -(char) -17187, (int) seed));
            } catch (Throwable e) {
                throw rethrow(e);
            }
        };
    }

    /**
     * Uses the same key reassembly as isEnabled, here picking a field that is cast to Status; a
     * key that finds a field of another type throws ClassCastException.
     */
    @Override
    public Status getStatus(short high, int mid, int low) {
        try {
            return (Status) MemberRegistry.field(7954321420762853547L, (long) high << 48 | (long) mid << 32 >>> 16 | (long) low << 48 >>> 48)
                    .get(this);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Takes the key whole and reads the chosen field as an int; Field.getInt throws
     * IllegalArgumentException if the field's type cannot widen to int.
     */
    @Override
    public int getCount(long key) {
        try {
            return MemberRegistry.field(785602218405330727L, key).getInt(this);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    @NotNull
    public Session getSession(short high, int mid, int low) {
        try {
            long key = (long) high << 48 | (long) mid << 32 >>> 16 | (long) low << 48 >>> 48;
            Session current = (Session) MemberRegistry.field(-5740052032741415536L, key).get(this);
            if (current == null) {
                Object[] failArgs = MemberRegistry.args(2);
                Method reporter = MemberRegistry.method(-5739669483042160751L, key);
                try {
                    reporter.invoke(null, failArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            return current;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    @NotNull
    public Date getTimestamp(long key) {
        try {
            Date date = (Date) MemberRegistry.field(-5280730026678701129L, key).get(this);
            // The key serves both as the lookup key and as the switch for the null check, so any
            // key above zero turns the check on.
            if (key > 0L && date == null) {
                Object[] failArgs = MemberRegistry.args(3);
                Method reporter = MemberRegistry.method(-5280516154046269058L, key);
                try {
                    reporter.invoke(null, failArgs);
                } catch (InvocationTargetException e) {
                    throw e.getTargetException();
                }
            }
            return date;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds a message from a decoded format and decoded arguments, then ends by throwing
     * IllegalStateException for codes 2 and 3 and IllegalArgumentException for every other code.
     */
    private static void fail(int code) {
        long key = 45997979363318L;
        String[] tokens = FlowGuard.tokens();
        String format;
        // Codes 2 and 3 share one format string; all other codes share another.
        switch (code) {
            case 2:
            case 3:
                format = decode(-1120386360 - 3503, -1120386360 - 9086, (int) key);
                break;
            default:
                format = decode(-1120386360 - 3502, -1120386360 - -5888, (int) key);
                break;
        }
        int size;
        // With tokens non-null, codes 2 and 3 get two format arguments and other codes three; with
        // tokens null the array length equals the code.
        if (tokens == null) {
            size = code;
        } else {
            switch (code) {
                case 2:
                case 3:
                    size = 2;
                    break;
                default:
                    size = 3;
                    break;
            }
        }
        Object[] args = new Object[size];
        if (tokens != null) {
            // The first argument is filled only when tokens are non-null: code 1 has its own text,
            // codes 2 and 3 share one, and other codes share a third.
            switch (code) {
                case 1:
                    args[0] = decode(-1120386360 - 3505, 1120386360 + 2183, (int) key);
                    break;
                case 2:
                case 3:
                    args[0] = decode(-1120386360 - 3506, -1120386360 - 15408, (int) key);
                    break;
                default:
                    args[0] = decode(-1120386360 - 3504, 1120386360 + 13035, (int) key);
                    break;
            }
        }
        // For the second argument, codes 2 and 3 each have their own text; other codes get a third
        // text, swapped for code 2's text when tokens are null.
        switch (code) {
            case 2:
                args[1] = decode(-1120386360 - 3508, -1120386360 - -11906, (int) key);
                break;
            case 3:
                args[1] = decode(-1120386360 - 3509, -1120386360 - 13424, (int) key);
                break;
            default:
                args[1] = decode(-1120386360 - 3507, -1120386360 - 3527, (int) key);
                if (tokens == null) {
                    args[1] = decode(-1120386360 - 3508, -1120386360 - -11906, (int) key);
                }
                break;
        }
        // Only codes other than 2 and 3 get a third argument.
        switch (code) {
            case 2:
            case 3:
                break;
            default:
                args[2] = decode(-1120386360 - 3510, -1120386360 - 3155, (int) key);
                break;
        }
        // String.format ignores arguments beyond those the format refers to.
        String message = String.format(format, args);
        switch (code) {
            case 2:
            case 3:
                throw new IllegalStateException(message);
            default:
                throw new IllegalArgumentException(message);
        }
    }

    // Strings are decoded on first use and cached.
    private static String decode(int offset, int length, int key) {
        // Maps offset and key to a slot with XOR and a 16-bit mask; callers must pass values that
        // land in 0 to 13, since both arrays have fourteen slots and any other index throws
        // ArrayIndexOutOfBoundsException.
        int idx = (offset ^ key ^ 0x52e9) & 0xffff;
        // The cache is checked first, so the keys for a slot are derived only once; the first
        // call's length and key decide the text that every later call for that slot receives.
        if (CacheEntry.decodedStrings[idx] != null) {
            return CacheEntry.decodedStrings[idx];
        }
        char[] data = CacheEntry.encryptedStrings[idx].toCharArray();
        int shift;
        // The low byte of the first stored char picks a shift from a fixed table; each byte value
        // from 0 to 254 has its own case and 255 takes the default.
        switch (data[0] & 0xff) {
            case 0: shift = 28; break;
            case 1: shift = 172; break;
            case 2: shift = 203; break;
            case 3: shift = 212; break;
            case 4: shift = 246; break;
            case 5: shift = 229; break;
            case 6: shift = 156; break;
            case 7: shift = 15; break;
            case 8: shift = 179; break;
            case 9: shift = 121; break;
            case 10: shift = 37; break;
            case 11: shift = 165; break;
            case 12: shift = 13; break;
            case 13: shift = 226; break;
            case 14: shift = 39; break;
            case 15: shift = 161; break;
            case 16: shift = 70; break;
            case 17: shift = 216; break;
            case 18: shift = 75; break;
            case 19: shift = 222; break;
            case 20: shift = 210; break;
            case 21: shift = 243; break;
            case 22: shift = 188; break;
            case 23: shift = 197; break;
            case 24: shift = 92; break;
            case 25: shift = 173; break;
            case 26: shift = 91; break;
            case 27: shift = 253; break;
            case 28: shift = 108; break;
            case 29: shift = 208; break;
            case 30: shift = 98; break;
            case 31: shift = 52; break;
            case 32: shift = 30; break;
            case 33: shift = 170; break;
            case 34: shift = 140; break;
            case 35: shift = 74; break;
            case 36: shift = 34; break;
            case 37: shift = 58; break;
            case 38: shift = 65; break;
            case 39: shift = 23; break;
            case 40: shift = 95; break;
            case 41: shift = 245; break;
            case 42: shift = 26; break;
            case 43: shift = 159; break;
            case 44: shift = 29; break;
            case 45: shift = 73; break;
            case 46: shift = 36; break;
            case 47: shift = 149; break;
            case 48: shift = 69; break;
            case 49: shift = 125; break;
            case 50: shift = 150; break;
            case 51: shift = 189; break;
            case 52: shift = 80; break;
            case 53: shift = 169; break;
            case 54: shift = 254; break;
            case 55: shift = 171; break;
            case 56: shift = 68; break;
            case 57: shift = 130; break;
            case 58: shift = 21; break;
            case 59: shift = 97; break;
            case 60: shift = 9; break;
            case 61: shift = 227; break;
            case 62: shift = 1; break;
            case 63: shift = 184; break;
            case 64: shift = 85; break;
            case 65: shift = 61; break;
            case 66: shift = 77; break;
            case 67: shift = 215; break;
            case 68: shift = 155; break;
            case 69: shift = 105; break;
            case 70: shift = 201; break;
            case 71: shift = 193; break;
            case 72: shift = 142; break;
            case 73: shift = 115; break;
            case 74: shift = 47; break;
            case 75: shift = 236; break;
            case 76: shift = 123; break;
            case 77: shift = 18; break;
            case 78: shift = 235; break;
            case 79: shift = 88; break;
            case 80: shift = 228; break;
            case 81: shift = 67; break;
            case 82: shift = 131; break;
            case 83: shift = 119; break;
            case 84: shift = 0; break;
            case 85: shift = 45; break;
            case 86: shift = 56; break;
            case 87: shift = 94; break;
            case 88: shift = 168; break;
            case 89: shift = 87; break;
            case 90: shift = 111; break;
            case 91: shift = 160; break;
            case 92: shift = 112; break;
            case 93: shift = 196; break;
            case 94: shift = 241; break;
            case 95: shift = 118; break;
            case 96: shift = 221; break;
            case 97: shift = 213; break;
            case 98: shift = 233; break;
            case 99: shift = 40; break;
            case 100: shift = 141; break;
            case 101: shift = 180; break;
            case 102: shift = 133; break;
            case 103: shift = 132; break;
            case 104: shift = 163; break;
            case 105: shift = 93; break;
            case 106: shift = 238; break;
            case 107: shift = 158; break;
            case 108: shift = 48; break;
            case 109: shift = 43; break;
            case 110: shift = 225; break;
            case 111: shift = 205; break;
            case 112: shift = 50; break;
            case 113: shift = 166; break;
            case 114: shift = 114; break;
            case 115: shift = 63; break;
            case 116: shift = 153; break;
            case 117: shift = 54; break;
            case 118: shift = 204; break;
            case 119: shift = 239; break;
            case 120: shift = 195; break;
            case 121: shift = 110; break;
            case 122: shift = 17; break;
            case 123: shift = 38; break;
            case 124: shift = 231; break;
            case 125: shift = 255; break;
            case 126: shift = 211; break;
            case 127: shift = 3; break;
            case 128: shift = 12; break;
            case 129: shift = 206; break;
            case 130: shift = 11; break;
            case 131: shift = 175; break;
            case 132: shift = 144; break;
            case 133: shift = 152; break;
            case 134: shift = 202; break;
            case 135: shift = 10; break;
            case 136: shift = 71; break;
            case 137: shift = 217; break;
            case 138: shift = 106; break;
            case 139: shift = 181; break;
            case 140: shift = 176; break;
            case 141: shift = 177; break;
            case 142: shift = 135; break;
            case 143: shift = 126; break;
            case 144: shift = 107; break;
            case 145: shift = 5; break;
            case 146: shift = 192; break;
            case 147: shift = 42; break;
            case 148: shift = 76; break;
            case 149: shift = 167; break;
            case 150: shift = 194; break;
            case 151: shift = 100; break;
            case 152: shift = 53; break;
            case 153: shift = 224; break;
            case 154: shift = 249; break;
            case 155: shift = 102; break;
            case 156: shift = 90; break;
            case 157: shift = 120; break;
            case 158: shift = 252; break;
            case 159: shift = 84; break;
            case 160: shift = 230; break;
            case 161: shift = 242; break;
            case 162: shift = 41; break;
            case 163: shift = 174; break;
            case 164: shift = 55; break;
            case 165: shift = 66; break;
            case 166: shift = 113; break;
            case 167: shift = 60; break;
            case 168: shift = 237; break;
            case 169: shift = 59; break;
            case 170: shift = 124; break;
            case 171: shift = 232; break;
            case 172: shift = 14; break;
            case 173: shift = 46; break;
            case 174: shift = 251; break;
            case 175: shift = 223; break;
            case 176: shift = 250; break;
            case 177: shift = 128; break;
            case 178: shift = 151; break;
            case 179: shift = 164; break;
            case 180: shift = 143; break;
            case 181: shift = 103; break;
            case 182: shift = 138; break;
            case 183: shift = 185; break;
            case 184: shift = 139; break;
            case 185: shift = 219; break;
            case 186: shift = 146; break;
            case 187: shift = 99; break;
            case 188: shift = 234; break;
            case 189: shift = 81; break;
            case 190: shift = 6; break;
            case 191: shift = 145; break;
            case 192: shift = 157; break;
            case 193: shift = 82; break;
            case 194: shift = 96; break;
            case 195: shift = 51; break;
            case 196: shift = 240; break;
            case 197: shift = 248; break;
            case 198: shift = 64; break;
            case 199: shift = 33; break;
            case 200: shift = 83; break;
            case 201: shift = 49; break;
            case 202: shift = 22; break;
            case 203: shift = 89; break;
            case 204: shift = 178; break;
            case 205: shift = 35; break;
            case 206: shift = 104; break;
            case 207: shift = 187; break;
            case 208: shift = 16; break;
            case 209: shift = 244; break;
            case 210: shift = 20; break;
            case 211: shift = 32; break;
            case 212: shift = 4; break;
            case 213: shift = 19; break;
            case 214: shift = 190; break;
            case 215: shift = 24; break;
            case 216: shift = 183; break;
            case 217: shift = 25; break;
            case 218: shift = 247; break;
            case 219: shift = 182; break;
            case 220: shift = 8; break;
            case 221: shift = 147; break;
            case 222: shift = 122; break;
            case 223: shift = 186; break;
            case 224: shift = 198; break;
            case 225: shift = 31; break;
            case 226: shift = 79; break;
            case 227: shift = 57; break;
            case 228: shift = 62; break;
            case 229: shift = 44; break;
            case 230: shift = 27; break;
            case 231: shift = 220; break;
            case 232: shift = 134; break;
            case 233: shift = 162; break;
            case 234: shift = 2; break;
            case 235: shift = 116; break;
            case 236: shift = 101; break;
            case 237: shift = 200; break;
            case 238: shift = 109; break;
            case 239: shift = 214; break;
            case 240: shift = 117; break;
            case 241: shift = 154; break;
            case 242: shift = 209; break;
            case 243: shift = 136; break;
            case 244: shift = 137; break;
            case 245: shift = 7; break;
            case 246: shift = 148; break;
            case 247: shift = 78; break;
            case 248: shift = 218; break;
            case 249: shift = 207; break;
            case 250: shift = 72; break;
            case 251: shift = 191; break;
            case 252: shift = 129; break;
            case 253: shift = 199; break;
            case 254: shift = 127; break;
            default: shift = 86; break;
        }
        // The two low bytes of length ^ key, each reduced by the shift modulo 256, start two
        // running keys; for example, mixed 0x1234 with shift 0x20 gives keyA 0x34 - 0x20 = 0x14
        // and keyB 0x12 - 0x20 + 256 = 0xF2.
        int mixed = length ^ key;
        int keyA = (mixed & 0xff) - shift;
        if (keyA < 0) {
            keyA += 256;
        }
        int keyB = ((mixed & 0xffff) >>> 8) - shift;
        if (keyB < 0) {
            keyB += 256;
        }
        // Even positions use keyA and odd positions keyB; after each char its key is rotated right
        // by three bits within a byte and XORed with the char just produced, so for example keyA
        // 0x14 rotates to 0x82, and each output char affects the next char on the same track.
        for (int i = 0; i < data.length; ++i) {
            if (i % 2 == 0) {
                data[i] = (char) (data[i] ^ keyA);
                keyA = ((keyA >>> 3 | keyA << 5) ^ data[i]) & 0xff;
            } else {
                data[i] = (char) (data[i] ^ keyB);
                keyB = ((keyB >>> 3 | keyB << 5) ^ data[i]) & 0xff;
            }
        }
        // Stores and returns the interned result, so repeated calls for the same slot give the
        // identical String instance.
        return CacheEntry.decodedStrings[idx] = new String(data).intern();
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type variable is erased and never checked at runtime, so a checked
        // exception gets past the compiler; the RuntimeException return type lets callers write
        // throw rethrow(e), which the compiler treats as ending the path.
        throw (T) thrown;
    }
}
