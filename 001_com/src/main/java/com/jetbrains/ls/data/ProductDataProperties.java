/*
 * Holds ten property-key constants that are filled once by a static initializer, which unpacks two
 * encoded strings, plus a mutable static array slot that other classes in the package read and
 * write. The initializer resets that slot to null before unpacking.
 */
package com.jetbrains.ls.data;

public class ProductDataProperties {
  public static final String TRIAL;

  @Deprecated
  public static final String USERS;

  public static final String ASSET_DATA_ID;
  public static final String CURRENT_USERS;
  public static final String UPCOMING_USERS;
  public static final String UPCOMING_USERS_DATE;
  public static final String QODANA_PLAN;
  public static final String QODANA_CUSTOMER_CODE;
  public static final String QODANA_CUSTOMER_COUNTRY;
  public static final String QODANA_LICENSEE_EMAIL;

  /**
   * This stays null after class initialization until setDecodedStrings stores an array.
   */
  private static String[] decodedStrings;

  // The constants are packed into two XOR-encoded strings; each chunk is followed by the length of the next one.
  static {
    // There is one slot per constant, filled in decoding order and assigned to the constants by
    // index below.
    String[] strings = new String[10];
    int decodedStringsCounter = 0;
    setDecodedStrings(null);
    String packedStrings = "";
    int packedLength = packedStrings.length();
    int substringLength = 5;
    // The position starts at -1 because the loop increments it before reading. The first chunk
    // covers chars 0 to 4 and leaves the position at 5; if 5 is still inside the string, the char
    // at 5 gives the next chunk's length, and that chunk starts at 6.
    int position = -1;
    int key = 32;
    boolean lastGroup = false;
    while (true) {
      position++;
      strings[decodedStringsCounter++] = decodeUTF16String(packedStrings.substring(position, position + substringLength), key);
      position += substringLength;
      if (position < packedLength) {
        substringLength = packedStrings.charAt(position);
        continue;
      }
      // When the first packed string runs out, the loop switches to the second, which has its own
      // first-chunk length and key. Running out a second time ends the loop.
      if (lastGroup) {
        break;
      }
      packedStrings = "";
      packedLength = packedStrings.length();
      substringLength = 19;
      position = -1;
      key = 21;
      lastGroup = true;
    }
    // The index order of the constants follows the order of the chunks across both packed strings.
    TRIAL = strings[0];
    USERS = strings[1];
    ASSET_DATA_ID = strings[2];
    CURRENT_USERS = strings[3];
    UPCOMING_USERS = strings[4];
    UPCOMING_USERS_DATE = strings[5];
    QODANA_PLAN = strings[6];
    QODANA_CUSTOMER_CODE = strings[7];
    QODANA_CUSTOMER_COUNTRY = strings[8];
    QODANA_LICENSEE_EMAIL = strings[9];
  }

  public static void setDecodedStrings(String[] decodedStrings) {
    ProductDataProperties.decodedStrings = decodedStrings;
  }

  public static String[] getDecodedStrings() {
    return decodedStrings;
  }

  private static String decodeUTF16String(String s, int key) {
    char[] utf16Chars = s.toCharArray();
    for (int i = 0, len = utf16Chars.length; i < len; i++) {
      // The char is XORed with the caller's key (32 or 21) and one of seven values chosen by i %
      // 7. Because XOR undoes itself, applying it twice restores the input.
      utf16Chars[i] = (char)(utf16Chars[i] ^ key ^ switch (i % 7) {
        case 0 -> 126;
        case 1 -> 107;
        case 2 -> 98;
        case 3 -> 23;
        case 4 -> 113;
        case 5 -> 91;
        default -> 99;
      });
    }
    return new String(utf16Chars).intern();
  }

}
