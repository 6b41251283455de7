/*
 * Builds an on-screen keypad view. setup fills a character sequence from the mode's code table,
 * adds blank keys either at random or copied from a given layout, inflates a layout resource,
 * derives a scale from the screen metrics, then buildKeyboard creates KeyButton views row by row
 * and a bottom row of function keys. measureLayout must run before buildKeyboard, because key
 * sizes, gaps and width snapping read the keyScale and keyEdges it sets. placeKey records each
 * character key's geometry in keyViews, which findKeyAt scans while onInterceptTouchEvent follows
 * a finger sliding across keys; both taps and slides end in the listener's onKey. Backgrounds come
 * from ids loaded by loadBackgroundIds, swapped by hand on touch or set as state lists when
 * backgroundMode is 1.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.util.DebugLogger;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Relative layout that owns the keypad's key views; it receives clicks from key buttons and
 * intercepts touch events to highlight and deliver the key under a moving finger.
 */
public class KeypadViewDialog extends RelativeLayout
  implements View.OnClickListener, View.OnTouchListener
{
  View inflatedView;
  /**
   * Encoded characters in display order, with ' ' marking blank keys; buildKeyboard reads it left
   * to right across the rows through one running index.
   */
  StringBuffer keyChars;
  /**
   * Filled by measureLayout with run lengths from 1 to the column count; it is null before that,
   * and snapWidth then leaves widths as they are.
   */
  Map<Integer, Integer> keyEdges;
  /**
   * Character keys keyed by the decoded character that placeKey receives; a repeated character
   * replaces the earlier entry, so only the last one is hit-tested.
   */
  Map<Integer, Object> keyViews = new HashMap();
  /**
   * Drawable resource ids set by loadBackgroundIds; they stay 0 until buildKeyboard calls it.
   */
  private int normalBackground;
  private int specialBackground;
  private int pressedBackground;
  private int normalBackgroundMode4;
  private int pressedBackgroundMode4;
  /**
   * Scaled size of a character key, taken once from the first key placeKey sees and reused for
   * every later key.
   */
  int keyWidth = 0;
  int keyHeight = 0;
  /**
   * Scaled width of the row-3 function key at column 0; placeKey shifts row-3 columns by two when
   * it exceeds 1.5 key widths.
   */
  int shiftKeyWidth = 0;
  /**
   * Last touch position in this view's coordinates, tested against the key hit boxes.
   */
  int touchX = 0;
  int touchY = 0;
  /**
   * keyIndex of the highlighted key, with 0 meaning none; the highlight is repainted only when the
   * index changes.
   */
  int previousKeyId = 0;
  int currentKeyId = 0;
  String packageName;
  Resources resources;
  LayoutInflater layoutInflater;
  Context context;
  DeviceChecker screenInfo;
  /**
   * Cleared when buildKeyboard refuses to build because KeypadView.verifyState is not 2.
   */
  private boolean valid = true;
  /**
   * Copied from TransKeyDialog.dummyString in buildKeyboard; in mode 9, characters found in it
   * become inert keys.
   */
  private String keyOrder = "";
  IKeypadActionListener keypadListener;
  /**
   * Key under the finger at ACTION_DOWN, and whether the finger later crossed a different key;
   * together they decide whether ACTION_UP is a tap or a slide.
   */
  protected KeyButton pressedKey;
  protected boolean touchMoved;
  /**
   * Per-row tally of mode-9 inert keys, bucketed by key index at the thresholds 8, 18, 27 and 31.
   */
  private int[] rowKeyCounts = new int[4];
  /**
   * Selects the code table, the layout tables and the column count: mode 4 gives four columns and
   * three character rows, modes 5 to 9 give eleven columns and four rows.
   */
  public int keypadMode;
  /**
   * Number of blank keys shuffleLayout aims to insert.
   */
  int targetLength = 4;

  /**
   * Screen size in pixels and density from DeviceChecker; keyScale converts intrinsic image pixels
   * to on-screen pixels.
   */
  int screenWidth = 0; int screenHeight = 0; float rawDensity = 0.0F; float density = 1.0F; float keyScale = 0.0F;
  private float screenRatio = 0.0F;
  private float contentWidth = 0.0F;
  /**
   * Spacing in pixels: measureLayout sets keyMargin and the gaps from one rounded keyGap, while
   * edgeMargin is the fixed left and right inset.
   */
  int rowTopOffset = 0;
  int keyMargin = 0;
  int edgeMargin = 0;
  int keyGap      = 0;  
  int keyGapMode4 = 0;
  int keyGapOther = 0;
  int maxLength = 0;
  boolean wrapped = false;
  /**
   * Extra bottom margin under row 3, also added to the y of rows past 3; applyMargins caps it at
   * 50.
   */
  int extraBottomOffset = 0;
  /**
   * rowSpacing is added above every row, and firstRowTopOffset is added again above row 0.
   */
  private int rowSpacing = 0;
  private int firstRowTopOffset = 0;
  /**
   * Chooses readable content descriptions from labelForChar instead of one fixed description per
   * key.
   */
  private boolean accessibleLabels = false;
  private boolean uppercaseOnly = false;
  /**
   * When set, the KEY_CLEAR button gets no pressed-state image.
   */
  boolean suppressCancelPressed = false;
  /**
   * Width available to the keypad; 0, or a value above the screen width, means the screen width.
   */
  int layoutWidth = 0;
  /**
   * Turns off click sound effects on every key created.
   */
  boolean muteClicks = false;
  /**
   * A value of 1 leaves pressed feedback to StateListDrawables and lets touches go straight to the
   * buttons; any other value makes onInterceptTouchEvent highlight keys by hand.
   */
  int backgroundMode = 0;
  /**
   * Picks the other image for the row-3 column-0 function key in modes 6 and 8.
   */
  boolean alternateLabel = false;
  /**
   * Selects an image-name suffix for some bottom-row keys; the suffix is used only if that
   * resource exists.
   */
  int labelVariant = 0;
  /**
   * Builds the bottom row from an ordered map of image index to key code instead of the static
   * tables.
   */
  private boolean compactKeys = false;

  /**
   * Grid constants; the same numbers (11 columns, 4-unit gaps, a 480 by 800 reference screen)
   * appear as literals in measureLayout and shuffleLayout.
   */
  private final int columnCount = 11;

  private final int defaultMarginUnits = 4;

  private final int rowCount = 4;

  private final int spacingUnits = 4;

  private final int buttonUnits = 10;

  private final float referenceWidth = 480.0F;

  private final float referenceHeight = 800.0F;
  /**
   * Key currently drawn pressed by the manual highlight, kept so it can be reset when the finger
   * moves on or lifts.
   */
  private KeyButton lastHoverKey = null;
  private static final String EMPTY_TEXT = "";
  private static final String EMPTY_LABEL = "";
  /**
   * Negative key codes mark function keys, while character keys use their non-negative index;
   * setKeyBackground and applyKeyImage tell the two apart by sign. KEY_SPACER (-9) marks blank
   * keys, which onInterceptTouchEvent does not highlight.
   */
  public static final int KEY_SHIFT = -1;
  public static final int KEY_SPECIAL = -3;
  public static final int KEY_CLEAR = -2;
  public static final int KEY_BACKSPACE = -8;
  public static final int KEY_DELETE = -7;
  public static final int KEY_CLOSE = -6;
  public static final int KEY_ENTER = -5;
  public static final int KEY_DONE = -4;
  public static final int KEY_SPACER = -9;

  /**
   * A bottom-row entry with this code is skipped when the row is built.
   */
  public static final int KEY_SYMBOL = -10;

  /**
   * Per-mode character tables; setup casts each int to a char, and buildKeyboard uses each table's
   * length to cap how many real keys it places.
   */
  private static int[] charCodes4 = new int[0];

  private static int[] charCodes5 = new int[0];

  private static int[] charCodes6 = new int[0];

  private static int[] charCodes7 = new int[0];

  private static int[] charCodes8 = new int[0];

  private static int[] charCodes9 = new int[0];

  /**
   * Image names for blank keys; applyKeyImage uses the spacerNameDefault image for both the normal
   * and pressed states.
   */
  static String spacerNameMode4 = "";

  static String spacerNameDefault = "";

  /**
   * Resource names of the row layouts: indexes 0 to 3 are character rows and 4 is the bottom
   * function row.
   */
  static final String[] rowViewNames = { PopupWindows.decode(""), DeviceChecker.decode(""),
    PopupWindows.decode(""), DeviceChecker.decode(""),
    PopupWindows.decode("") };

  /**
   * Image-name prefixes, indexed by the prefix fields that follow; a key's image name is a prefix
   * followed by a number.
   */
  static String[] keyNamePrefixes = { DeviceChecker.decode(""),
    PopupWindows.decode(""), DeviceChecker.decode(""),
    PopupWindows.decode(""), DeviceChecker.decode(""),
    PopupWindows.decode(""), DeviceChecker.decode("") };
  static int prefixLower = 0;
  static int prefixUpper = 1;
  static int prefixNumber = 2;
  static int prefixSymbol = 3;
  static int prefixNumberMode4 = 4;
  static int prefixRow = 5;
  static int prefixRowMode4 = 6;
  /**
   * Bottom-row tables of {image index, key code} pairs as buildKeyboard reads them; the first two
   * entries of layoutDefault also supply the row-3 function keys.
   */
  static final int[][] layoutDefault = new int[0][0];
  static final int[][] layoutMode9 = new int[0][0];
  static final int[][] layoutMode4 = new int[0][0];

  /**
   * Evaluated during class initialisation after the code tables above, so it holds their lengths
   * for modes 5 to 9 in that order.
   */
  static int[] modeSizes = { charCodes5.length, charCodes6.length, charCodes7.length,
    charCodes8.length, charCodes9.length };

  /**
   * Sets layout width, row spacing, first-row offset and label options, then builds a randomly
   * shuffled keypad; the fields are assigned before setup because setup lays out the keys at once.
   */
  public KeypadViewDialog(Context paramContext, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean, int paramInt4, boolean paramBoolean2, int paramInt5, int paramInt6, int paramInt7, boolean paramBoolean3, boolean paramBoolean4, int paramInt8)
  {
    super(paramContext);
    this.layoutWidth = paramInt4;
    this.rowSpacing = paramInt6;
    this.firstRowTopOffset = paramInt7;
    this.firstRowTopOffset = paramInt7;
    this.accessibleLabels = paramBoolean3;
    this.uppercaseOnly = paramBoolean4;
    this.labelVariant = paramInt8;

    setup(paramInt1, paramInt2, null, paramInt3, paramBoolean, paramBoolean2, paramInt5);
  }

  /**
   * Variant that also takes the bottom offset, cancel-pressed suppression, the alternate label and
   * the compact bottom row, then builds a shuffled keypad.
   */
  public KeypadViewDialog(Context paramContext, int paramInt1, int paramInt2, int paramInt3, boolean paramBoolean1, int paramInt4, int paramInt5, int paramInt6, boolean paramBoolean2, int paramInt7, boolean paramBoolean3, int paramInt8, boolean paramBoolean4, boolean paramBoolean5, boolean paramBoolean6, int paramInt9, boolean paramBoolean7)
  {
    super(paramContext);
    this.extraBottomOffset = paramInt4;
    this.suppressCancelPressed = paramBoolean2;
    this.rowSpacing = paramInt5;
    this.firstRowTopOffset = paramInt6;
    this.accessibleLabels = paramBoolean4;
    this.uppercaseOnly = paramBoolean5;
    this.labelVariant = paramInt9;
    this.alternateLabel = paramBoolean6;
    this.layoutWidth = paramInt7;
    this.compactKeys = paramBoolean7;
    setup(paramInt1, paramInt2, null, paramInt3, paramBoolean1, paramBoolean3, paramInt8);
  }

  /**
   * Rebuilds a keypad using the blank positions of the given StringBuffer instead of random ones;
   * the first-row offset and label options keep their defaults.
   */
  public KeypadViewDialog(Context paramContext, int paramInt1, int paramInt2, StringBuffer paramStringBuffer, int paramInt3, boolean paramBoolean1, int paramInt4, int paramInt5, boolean paramBoolean2, int paramInt6, boolean paramBoolean3, int paramInt7, boolean paramBoolean4)
  {
    super(paramContext);
    this.extraBottomOffset = paramInt4;
    this.rowSpacing = paramInt5;
    this.suppressCancelPressed = paramBoolean2;
    this.layoutWidth = paramInt6;
    this.compactKeys = paramBoolean4;

    setup(paramInt1, paramInt2, paramStringBuffer, paramInt3, paramBoolean1, paramBoolean3, paramInt7);
  }

  /**
   * Minimal variant that reproduces a given blank layout with only the width and compact-row
   * options set.
   */
  public KeypadViewDialog(Context paramContext, int paramInt1, int paramInt2, StringBuffer paramStringBuffer, int paramInt3, boolean paramBoolean1, int paramInt4, boolean paramBoolean2, int paramInt5, boolean paramBoolean3)
  {
    super(paramContext);
    this.layoutWidth = paramInt4;
    this.compactKeys = paramBoolean3;

    setup(paramInt1, paramInt2, paramStringBuffer, paramInt3, paramBoolean1, paramBoolean2, paramInt5);
  }

  // Inserts blank keys at random positions of the key sequence.
  private void shuffleLayout()
  {
    // Blanks are counted by how much keyChars grows: i tracks its length, and j is the starting
    // length plus targetLength.
    int i = this.keyChars.length();
    int j = i + this.targetLength; int k = 0;
    try
    {
      // If the generator cannot be obtained, the error is logged and no blanks are inserted.
      SecureRandom localSecureRandom = SecureRandom.getInstance(PopupWindows.decode(""));

      // Modes 5 and 6 always insert five blanks, whatever targetLength is: one in slots 0–10, one
      // in 11–21, two within 22–32 and one in 33–40. nextInt(n) returns 0 to n-1, and each insert
      // shifts later characters right.
      if ((this.keypadMode == 5) || 
        (this.keypadMode == 6))
      {
        k = localSecureRandom.nextInt(11);
        this.keyChars.insert(0 + k, ' ');

        k = localSecureRandom.nextInt(11);
        this.keyChars.insert(11 + k, ' ');

        k = localSecureRandom.nextInt(10);
        this.keyChars.insert(11 + 11 + k, ' ');

        k = localSecureRandom.nextInt(11);
        this.keyChars.insert(11 + 11 + k, ' ');

        k = localSecureRandom.nextInt(8);
        this.keyChars.insert(11 + 11 + 11 + k, ' ');
      }
      else if ((this.keypadMode == 7) || 
        (this.keypadMode == 8))
      {
        // Modes 7 and 8 put one blank in the first 11 slots, then loop, placing the rest at 11+k
        // with k below the original length minus 11. The loop sets i to the new length, so
        // targetLength 4 gives one blank before the loop and three in it; targetLength 1 still
        // gives two, and 0 gives one.
        k = localSecureRandom.nextInt(11);
        this.keyChars.insert(0 + k, ' ');

        int m = i - 11;
        while (i < j)
        {
          k = localSecureRandom.nextInt(m);
          this.keyChars.insert(11 + k, ' ');

          int i1 = this.keyChars.length();
          if (i < i1) {
            i = i1;
          }
        }
      }
      else
      {
        // Other modes insert targetLength blanks at any index before the current last character; a
        // targetLength of 0 or less adds none.
        while (i < j)
        {
          k = localSecureRandom.nextInt(i);
          this.keyChars.insert(k, ' ');

          int n = this.keyChars.length();
          if (i < n) {
            i = n;
          }
        }
      }
    } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
      DebugLogger.debug(DeviceChecker.decode(""), localNoSuchAlgorithmException
        .getStackTrace().toString());
    }

    // Mode 9 always gets an extra appended sequence, even when no blanks were inserted.
    if (this.keypadMode == 9)
      this.keyChars.append(PopupWindows.decode(""));
  }

  /**
   * Shared constructor body: stores the options, fills keyChars from the mode's code table, adds
   * blanks, inflates the keypad layout, then measures and builds the keys. A mode outside 4 to 9
   * leaves keyChars empty.
   */
  private void setup(int paramInt1, int paramInt2, StringBuffer paramStringBuffer, int paramInt3, boolean paramBoolean1, boolean paramBoolean2, int paramInt4)
  {
    this.keypadMode = paramInt1;
    this.targetLength = paramInt2;
    // 50 is only the starting capacity; StringBuffer grows as blanks are inserted.
    this.keyChars = new StringBuffer(50);
    this.maxLength = paramInt3;
    this.wrapped = paramBoolean1;
    this.muteClicks = paramBoolean2;
    this.backgroundMode = paramInt4;
    int i;
    switch (paramInt1)
    {
    case 4:
      for (i = 0; i < charCodes4.length; i++) {
        this.keyChars.append((char)charCodes4[i]);
      }
      break;
    case 5:
      for (i = 0; i < charCodes5.length; i++) {
        this.keyChars.append((char)charCodes5[i]);
      }
      break;
    case 6:
      for (i = 0; i < charCodes6.length; i++) {
        this.keyChars.append((char)charCodes6[i]);
      }
      break;
    case 7:
      for (i = 0; i < charCodes7.length; i++) {
        this.keyChars.append((char)charCodes7[i]);
      }
      break;
    case 8:
      for (i = 0; i < charCodes8.length; i++) {
        this.keyChars.append((char)charCodes8[i]);
      }
      break;
    case 9:
      for (i = 0; i < charCodes9.length; i++) {
        this.keyChars.append((char)charCodes9[i]);
      }
      break;
    }

    this.context = getContext();
    this.resources = getResources();
    this.packageName = this.context.getPackageName();

    // A null layout means a fresh random arrangement; otherwise the blanks are copied so the same
    // positions appear again.
    if (paramStringBuffer == null)
      shuffleLayout();
    else {
      spacesC(paramStringBuffer, this.keyChars);
    }

    // -2 is WRAP_CONTENT, so the view sizes itself to the inflated layout.
    setLayoutParams(new LayoutParams(-2, -2));

    i = this.resources.getIdentifier(PopupWindows.decode(""), DeviceChecker.decode(""), 
      this.packageName);

    this.layoutInflater = 
      ((LayoutInflater)this.context.getSystemService(PopupWindows.decode("")));

    this.inflatedView = this.layoutInflater.inflate(i, null);

    addView(this.inflatedView, new FrameLayout.LayoutParams(
      -2, 
      -2));

    // measureLayout comes first because buildKeyboard's sizes, gaps and snapWidth all read the
    // keyScale and keyEdges set there.
    measureLayout();
    buildKeyboard();

    setOnTouchListener(this);
  }

  // Copies the blank positions of a given layout into the key sequence.
  private void spacesC(StringBuffer paramStringBuffer1, StringBuffer paramStringBuffer2)
  {
    int i = paramStringBuffer1.length();
    // Scanning in ascending order keeps the indexes aligned: every earlier blank is already
    // inserted, so a blank at index j in the source lands at index j in the target. Example:
    // source "a b" and target "ab" give "a b".
    for (int j = 0; j < i; j++)
      if (paramStringBuffer1.charAt(j) == ' ')
        paramStringBuffer2.insert(j, ' ');
  }

  /**
   * Creates all key views, first the character rows from keyChars and then the bottom row of
   * function keys; when the verification state is not 2 it returns early with no keys and sets
   * valid to false.
   */
  protected void buildKeyboard()
  {
    if (KeypadView.verifyState != 2)
    {
      // Toast duration 1 is LENGTH_LONG.
      Toast.makeText(this.context, 
        PopupWindows.decode(""), 
        1).show();
      this.valid = false;
      return;
    }
    this.keyOrder = TransKeyDialog.dummyString;

    // Rows of {image index, key code}; the compact option swaps in a table built from an
    // insertion-ordered map, so the bottom row follows the order of the put calls.
    int[][] arrayOfInt = layoutDefault;

    if (this.compactKeys)
    {
      LinkedHashMap localLinkedHashMap = new LinkedHashMap();
      localLinkedHashMap.put(1, Integer.valueOf(KEY_CLOSE));
      localLinkedHashMap.put(0, Integer.valueOf(KEY_BACKSPACE));
      localLinkedHashMap.put(2, Integer.valueOf(KEY_CLEAR));
      localLinkedHashMap.put(3, Integer.valueOf(KEY_SHIFT));
      localLinkedHashMap.put(4, Integer.valueOf(KEY_DONE));
      localLinkedHashMap.put(9, Integer.valueOf(KEY_SYMBOL));
      localLinkedHashMap.put(5, Integer.valueOf(KEY_ENTER));

      arrayOfInt = Utils.convertMapToArray(localLinkedHashMap);
    }

    int j;
    if (this.keypadMode == 4) {
      arrayOfInt = layoutMode4;
      this.resources.getIdentifier(spacerNameMode4, DeviceChecker.decode(""), 
        this.packageName);
      j = 4;
    }
    else {
      if (this.keypadMode == 9) {
        if (this.compactKeys)
        {
          LinkedHashMap localLinkedHashMap2 = new LinkedHashMap();
          localLinkedHashMap2.put(1, Integer.valueOf(KEY_CLOSE));
          localLinkedHashMap2.put(0, Integer.valueOf(KEY_BACKSPACE));
          localLinkedHashMap2.put(2, Integer.valueOf(KEY_SPECIAL));
          localLinkedHashMap2.put(3, Integer.valueOf(KEY_SHIFT));
          localLinkedHashMap2.put(4, Integer.valueOf(KEY_DONE));
          localLinkedHashMap2.put(9, Integer.valueOf(KEY_SYMBOL));
          localLinkedHashMap2.put(5, Integer.valueOf(KEY_ENTER));

          arrayOfInt = Utils.convertMapToArray(localLinkedHashMap2);
        }
        else {
          arrayOfInt = layoutMode9;
        }
      }
      this.resources.getIdentifier(spacerNameDefault, PopupWindows.decode(""), 
        this.packageName);
      j = 11;
    }
    // k caps the number of real keys at the mode's code-table length; blanks do not count toward
    // it.
    int k = 0;
    switch (this.keypadMode)
    {
    case 4:
      k = charCodes4.length;
      break;
    case 5:
      k = charCodes5.length;
      break;
    case 6:
      k = charCodes6.length;
      break;
    case 7:
      k = charCodes7.length;
      break;
    case 8:
      k = charCodes8.length;
      break;
    case 9:
      k = charCodes9.length;
    }

    loadBackgroundIds();

    // str7 holds the image name of the key being built, i1 counts the function keys put in row 3,
    // n counts the real character keys placed, and i4 is the read position in keyChars.
    String str7 = null;
    int i1 = 0;
    int n = 0;
    int i4 = 0;

    // Mode 4 stops after three rows; the other modes fill four.
    for (int i2 = 0; (i2 < 4) && ((this.keypadMode != 4) || (i2 != 3)); i2++)
    {
      LinearLayout localLinearLayout = 
        (LinearLayout)findViewById(this.resources.getIdentifier(rowViewNames[i2], DeviceChecker.decode(""), 
        this.packageName));
      for (int i6 = 0; i6 < j; 
        i6++)
      {
        // localLayoutParams1 is for the row-3 function keys and localLayoutParams2 for character
        // and blank keys; applyMargins fills both for this column and row.
        LinearLayout.LayoutParams localLayoutParams1 = 
          new LinearLayout.LayoutParams(
          -2, 
          -2);

        LinearLayout.LayoutParams localLayoutParams2 = 
          new LinearLayout.LayoutParams(
          -2, 
          -2);

        applyMargins(localLayoutParams1, localLayoutParams2, 
          i6, i2);

        // Row 3 holds a function key at column 0, then character keys, then a function key at
        // column 8 that ends the row. The column-0 function key does not use up its column, so a
        // character key follows it in the same pass.
        if (i2 == 3)
        {
          KeyButton localKeyButton3;
          if (i6 == 0) {
            if ((this.keypadMode == 6) || 
              (this.keypadMode == 8))
            {
              if (this.alternateLabel)
                str7 = keyNamePrefixes[prefixRow] + 
                  PopupWindows.decode("");
              else
                str7 = keyNamePrefixes[prefixRow] + 
                  DeviceChecker.decode("");
            }
            else {
              str7 = keyNamePrefixes[prefixRow] + 
                PopupWindows.decode("");
            }

            // The key code comes from layoutDefault[0], and the scaled width is snapped to a whole
            // number of key slots.
            localKeyButton3 = new KeyButton(this.context, 
              layoutDefault[0][1]);
            Rect localRect4 = applyKeyImage(localKeyButton3, str7, str7 + 
              DeviceChecker.decode(""));
            localKeyButton3.setOnClickListener(this);

            localLayoutParams1.width = snapWidth(
              Math.round(localRect4.right * this.keyScale));
            localLayoutParams1.height = Math.round(localRect4.bottom * 
              this.keyScale);
            localKeyButton3.setLayoutParams(localLayoutParams1);
            localKeyButton3.setFocusable(false);

            if ((this.keypadMode == 6) || 
              (this.keypadMode == 8))
              localKeyButton3.setContentDescription(PopupWindows.decode(""));
            else {
              localKeyButton3.setContentDescription(DeviceChecker.decode(""));
            }

            localLinearLayout.addView(localKeyButton3);
            if (this.muteClicks) {
              localKeyButton3.setSoundEffectsEnabled(false);
            }
            // The bottom-row loop starts at table entry i1, so it skips one table entry for each
            // key put here.
            i1++;
            // Saved for placeKey, which shifts the row-3 character positions past this key.
            this.shiftKeyWidth = Math.round((localRect4.right - localRect4.left) * this.keyScale);
          }
          if (i6 == 8)
          {
            str7 = keyNamePrefixes[prefixRow] + 
              layoutDefault[1][0];
            KeyButton localKeyButton1 = new KeyButton(this.context, 
              layoutDefault[1][1]);
            Rect localRect1 = applyKeyImage(localKeyButton1, str7, str7 + 
              PopupWindows.decode(""));
            localKeyButton1.setOnClickListener(this);

            localLayoutParams1.width = snapWidth(
              Math.round(localRect1.right * this.keyScale));
            localLayoutParams1.height = Math.round(localRect1.bottom * 
              this.keyScale);
            localKeyButton1.setLayoutParams(localLayoutParams1);
            localKeyButton1.setFocusable(false);

            if (this.accessibleLabels)
              localKeyButton1.setContentDescription(DeviceChecker.decode(""));
            else {
              localKeyButton1.setContentDescription(PopupWindows.decode(""));
            }

            localLinearLayout.addView(localKeyButton1);
            if (this.muteClicks) {
              localKeyButton1.setSoundEffectsEnabled(false);
            }
            i1++;
            // Ends row 3 after column 8.
            break;
          }
        }

        // When the characters run out, the current row ends and later rows get no character keys.
        if (i4 >= this.keyChars.length()) break;
        char c2 = this.keyChars.charAt(i4);

        i4++;

        // A blank becomes an inert spacer with code -9: it gets a touch listener but no click
        // listener, and onInterceptTouchEvent clears the highlight over it.
        if (c2 == ' ')
        {
          KeyButton localObject = new KeyButton(this.context, -9);

          if (this.keypadMode == 4) {
            str7 = spacerNameMode4;
          }
          else {
            str7 = spacerNameDefault;
          }

          Rect localRect2 = applyKeyImage(localObject, str7, str7);
          localObject.setOnTouchListener(this);

          // Spacer widths are snapped; character key widths are not.
          localLayoutParams2.width = snapWidth(Math.round(localRect2.right * this.keyScale));
          localLayoutParams2.height = Math.round(localRect2.bottom * this.keyScale);
          localObject.setLayoutParams(localLayoutParams2);

          if (this.accessibleLabels)
            localObject.setContentDescription("");
          else {
            localObject.setContentDescription("");
          }
          localLinearLayout.addView(localObject);
        }
        else
        {
          // Ends the row once the mode's number of real keys has been placed.
          if (k <= n) break;

          // Characters stay encoded in keyChars and are decoded here only to choose the image and
          // the placement.
          char c1 = (char)TransKeyCipher.DEC_WORD(c2);

          // The image number depends on the character class: letters use their offset in the
          // alphabet, so 'c' gives the lower-case prefix plus 2, while digits and symbols use n,
          // the number of real keys placed before this one.
          if (Character.isLowerCase(c1))
          {
            str7 = keyNamePrefixes[prefixLower] + (c1 - 'a');
          }
          else {
            if (Character.isUpperCase(c1))
            {
              str7 = keyNamePrefixes[prefixUpper] + (c1 - 'A');
            }
            else { if (Character.isDigit(c1))
              {
                if (this.keypadMode == 4) {
                  str7 = 
                    keyNamePrefixes[prefixNumberMode4] + n;
                }
                else {
                  str7 = keyNamePrefixes[prefixNumber] + 
                    n;
                }
              }
              else if (!Character.isSpace(c1))
              {
                // Symbols at positions below 10, or from 21 on, use the symbol prefix, with 11
                // subtracted from 21 on (n = 23 gives 12); positions 10 to 20 use the number
                // prefix.
                if ((n < 10) || (n >= 21))
                {
                  int i5 = n;
                  if (n >= 21)
                    i5 -= 11;
                  str7 = keyNamePrefixes[prefixSymbol] + 
                    i5;
                }
                else {
                  str7 = keyNamePrefixes[prefixNumber] + 
                    n;
                }
              }
            }
          }
          // The key code is n, the key's position among the real keys, not its character.
          KeyButton localKeyButton2 = new KeyButton(this.context, n);

          if (this.accessibleLabels) {
            localKeyButton2.setContentDescription(labelForChar(String.valueOf(c1)));
          }
          else localKeyButton2.setContentDescription(DeviceChecker.decode(""));

          // Characters outside the mode-9 set become clickable keys; those in it keep a spacer
          // image, are counted per row and get code -9.
          if (!containsKeyChar(c1).booleanValue()) {
            localKeyButton2.setClickable(true);
            localKeyButton2.setOnTouchListener(this);
            localKeyButton2.setOnClickListener(this);
          }
          else {
            str7 = spacerNameDefault;

            // Buckets by position: 0–8 row 0, 9–18 row 1, 19–27 row 2, 28–31 row 3; higher
            // positions are not counted.
            if (localKeyButton2.keyCode <= 8) {
              this.rowKeyCounts[0] += 1;
            }
            else if (localKeyButton2.keyCode <= 18) {
              this.rowKeyCounts[1] += 1;
            }
            else if (localKeyButton2.keyCode <= 27) {
              this.rowKeyCounts[2] += 1;
            }
            else if (localKeyButton2.keyCode <= 31) {
              this.rowKeyCounts[3] += 1;
            }
            localKeyButton2.keyCode = -9;
          }
          Rect localRect3 = applyKeyImage(
            localKeyButton2, 
            str7, 
            str7 + PopupWindows.decode(""));

          localLayoutParams2.width = Math.round(localRect3.right * this.keyScale);
          localLayoutParams2.height = Math.round(localRect3.bottom * this.keyScale);
          localKeyButton2.setLayoutParams(localLayoutParams2);
          localKeyButton2.setFocusable(false);
          localLinearLayout.addView(localKeyButton2);
          n++;

          // Passes the decoded character as the map key, together with the grid row and column
          // from which placeKey computes the hit box.
          placeKey(localKeyButton2, c1, str7, i2, i6);

          if (this.muteClicks)
            localKeyButton2.setSoundEffectsEnabled(false);
        }
      }
    }
    // Bottom function row: entries from i1 on; the first key is inset by edgeMargin, later ones by
    // the mode's gap, and the last one is also inset on the right.
    LinearLayout localLinearLayout2 = (LinearLayout)findViewById(this.resources.getIdentifier(rowViewNames[4], DeviceChecker.decode(""), 
      this.packageName));
    int i3 = 0;

    for (int i7 = i1; i7 < arrayOfInt.length; i7++)
    {
      // A KEY_SYMBOL entry is skipped by moving on to the next entry.
      if (arrayOfInt[i7][1] == KEY_SYMBOL) {
        i7++;
      }
      LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(-2, -2);

      localLayoutParams3.bottomMargin = (localLayoutParams3.topMargin = this.keyMargin);

      if (i3 == 0)
      {
        i3 = 1;
        localLayoutParams3.leftMargin = this.edgeMargin;
        localLayoutParams3.rightMargin = 0;
      }
      else
      {
        if (this.keypadMode == 4) {
          localLayoutParams3.leftMargin = this.keyGapMode4;
          localLayoutParams3.rightMargin = 0;
        }
        else {
          localLayoutParams3.leftMargin = this.keyGapOther;
          localLayoutParams3.rightMargin = 0;
        }
        i3++;
      }

      // The image name is the row prefix followed by the entry's image index.
      String str5;
      if (this.keypadMode == 4)
        str5 = keyNamePrefixes[prefixRowMode4] + 
          arrayOfInt[i7][0];
      else {
        str5 = keyNamePrefixes[prefixRow] + 
          arrayOfInt[i7][0];
      }
      KeyButton localKeyButton4 = new KeyButton(this.context, arrayOfInt[i7][1]);

      String str6 = str5;

      // For ten specific names a labelVariant suffix is tried; the suffixed name replaces the base
      // name only if that resource exists, and otherwise the base image is kept.
      if ((str5.equals(PopupWindows.decode(""))) || 
        (str5.equals(DeviceChecker.decode(""))) || 
        (str5.equals(PopupWindows.decode(""))) || 
        (str5.equals(DeviceChecker.decode(""))) || 
        (str5.equals(PopupWindows.decode(""))) || 
        (str5.equals(DeviceChecker.decode(""))) || 
        (str5.equals(PopupWindows.decode(""))) || 
        (str5.equals(DeviceChecker.decode(""))) || 
        (str5.equals(PopupWindows.decode(""))) || 
        (str5.equals(DeviceChecker.decode(""))))
      {
        switch (this.labelVariant)
        {
        case 2:
          str6 = str5 + DeviceChecker.decode("");
          break;
        case 1:
          str6 = str5 + PopupWindows.decode("");
          break;
        case 4:
          str6 = str5 + PopupWindows.decode("");
          break;
        case 5:
          str6 = str5 + PopupWindows.decode("");
          break;
        case 6:
          str6 = str5 + DeviceChecker.decode("");
          break;
        case 7:
          str6 = str5 + DeviceChecker.decode("");
          break;
        case 3:
          str6 = str5 + PopupWindows.decode("");
          break;
        case 8:
          str6 = str5 + DeviceChecker.decode("");
          break;
        case 9:
          str6 = str5 + PopupWindows.decode("");
          break;
        case 10:
          str6 = str5 + DeviceChecker.decode("");
          break;
        case 11:
          str6 = str5 + PopupWindows.decode("");
          break;
        case 12:
          str6 = str5 + DeviceChecker.decode("");
          break;
        case 13:
          str6 = str5 + PopupWindows.decode("");
          break;
        case 14:
          str6 = str5 + DeviceChecker.decode("");
          break;
        default:
          str6 = str5;
        }
      }
      else
      {
        str6 = str5;
      }
      if (this.resources.getIdentifier(str6, PopupWindows.decode(""), this.packageName) != 0) {
        str5 = str6;
      }
      Rect localRect5 = applyKeyImage(localKeyButton4, str5, str5 + 
        DeviceChecker.decode(""));
      localKeyButton4.setOnClickListener(this);

      if (i7 == arrayOfInt.length - 1) {
        localLayoutParams3.rightMargin = this.edgeMargin;
      }
      localLayoutParams3.width = snapWidth(
        Math.round(localRect5.right * this.keyScale));
      localLayoutParams3.height = Math.round(localRect5.bottom * this.keyScale);
      localKeyButton4.setLayoutParams(localLayoutParams3);

      localKeyButton4.setFocusable(false);

      // Named function keys get fixed descriptions; with accessibleLabels only KEY_DONE gets one
      // more, and otherwise every remaining code shares one generic description.
      if (localKeyButton4.keyCode == KEY_SHIFT)
        localKeyButton4.setContentDescription(PopupWindows.decode(""));
      else if (localKeyButton4.keyCode == KEY_CLEAR)
        localKeyButton4.setContentDescription(DeviceChecker.decode(""));
      else if (localKeyButton4.keyCode == KEY_SPECIAL)
        localKeyButton4.setContentDescription(PopupWindows.decode(""));
      else if (localKeyButton4.keyCode == KEY_ENTER)
        localKeyButton4.setContentDescription(DeviceChecker.decode(""));
      else if (localKeyButton4.keyCode == KEY_SYMBOL)
        localKeyButton4.setContentDescription(PopupWindows.decode(""));
      else if (localKeyButton4.keyCode == KEY_BACKSPACE) {
        localKeyButton4.setContentDescription(DeviceChecker.decode(""));
      }

      if (this.accessibleLabels) {
        if (localKeyButton4.keyCode == KEY_DONE)
          localKeyButton4.setContentDescription(PopupWindows.decode(""));
      }
      else if ((localKeyButton4.keyCode != KEY_SHIFT) && (localKeyButton4.keyCode != KEY_CLEAR) && (localKeyButton4.keyCode != KEY_SPECIAL) && (localKeyButton4.keyCode != KEY_ENTER) && (localKeyButton4.keyCode != KEY_SYMBOL) && (localKeyButton4.keyCode != KEY_BACKSPACE))
      {
        localKeyButton4.setContentDescription(PopupWindows.decode(""));
      }
      localLinearLayout2.addView(localKeyButton4);

      // Only backspace is long-clickable.
      if (arrayOfInt[i7][1] == KEY_BACKSPACE) {
        localKeyButton4.setLongClickable(true);
      }

      if (this.muteClicks)
        localKeyButton4.setSoundEffectsEnabled(false);
    }
  }

  /**
   * Fills the margins for column paramInt1 of row paramInt2: paramLayoutParams1 for row-3 function
   * keys, paramLayoutParams2 for character keys. Both get keyMargin plus rowSpacing on top, and
   * character keys in row 0 also get firstRowTopOffset.
   */
  private void applyMargins(LinearLayout.LayoutParams paramLayoutParams1, LinearLayout.LayoutParams paramLayoutParams2, int paramInt1, int paramInt2)
  {
    paramLayoutParams2.topMargin = this.keyMargin + this.rowSpacing;
    paramLayoutParams2.bottomMargin = 0;
    paramLayoutParams1.topMargin = this.keyMargin + this.rowSpacing;
    paramLayoutParams1.bottomMargin = 0;

    if (paramInt2 == 0)
    {
      paramLayoutParams2.topMargin += this.firstRowTopOffset;
    }

    // The first column is inset by edgeMargin, except for character keys in row 3 outside mode 4,
    // which follow the function key and so take a gap instead.
    if (paramInt1 == 0)
    {
      paramLayoutParams1.leftMargin = this.edgeMargin;
      paramLayoutParams1.rightMargin = 0;

      if ((paramInt2 == 3) && (this.keypadMode != 4)) {
        paramLayoutParams2.leftMargin = this.keyGap;
        paramLayoutParams2.rightMargin = 0;
      }
      else {
        paramLayoutParams2.leftMargin = this.edgeMargin;
        paramLayoutParams2.rightMargin = 0;
      }
    }
    else if (this.keypadMode == 4) {
      paramLayoutParams2.leftMargin = this.keyGapMode4;
      paramLayoutParams2.rightMargin = 0;
      paramLayoutParams1.leftMargin = this.keyGapOther;
      paramLayoutParams1.rightMargin = 0;
    }
    else {
      paramLayoutParams2.leftMargin = this.keyGap;
      paramLayoutParams2.rightMargin = 0;
      paramLayoutParams1.leftMargin = this.keyGapOther;
      paramLayoutParams1.rightMargin = 0;
    }
    // Row 3 also gets extraBottomOffset as its bottom margin when the screen size is known and the
    // offset is at least 1. Values of 50 or more are capped at 50, and the cap is written back to
    // the field.
    if (paramInt2 == 3)
    {
      DebugLogger.debug("", PopupWindows.decode("") + this.screenWidth + DeviceChecker.decode("") + this.screenHeight + PopupWindows.decode("") + this.extraBottomOffset);

      if ((this.screenHeight != 0) && (this.screenWidth != 0) && (this.extraBottomOffset >= 1)) {
        if (this.extraBottomOffset >= 50) {
          this.extraBottomOffset = 50;
          DebugLogger.debug("", 
            DeviceChecker.decode("") + this.extraBottomOffset);

          paramLayoutParams1.bottomMargin = (paramLayoutParams2.bottomMargin = this.extraBottomOffset);
        } else {
          DebugLogger.debug("", PopupWindows.decode("") + this.extraBottomOffset);

          paramLayoutParams1.bottomMargin = (paramLayoutParams2.bottomMargin = this.extraBottomOffset);
        }
      }
    }
  }

  /**
   * Reads the screen metrics and derives keyScale so that a full row of keys fits the available
   * width; returns the screen width.
   */
  protected int measureLayout()
  {
    this.screenInfo = new DeviceChecker();
    this.screenInfo.init(this.context);
    this.screenInfo.loadMetrics();
    this.screenHeight = this.screenInfo.getScreenHeight();
    this.screenWidth = this.screenInfo.getScreenWidth();
    this.rawDensity = this.screenInfo.getRawDensity();
    this.density = this.screenInfo.getDensity();
    int i = this.screenWidth;
    // screenRatio compares the width with 480 in portrait and 800 in landscape; for example, 1080
    // in portrait gives 2.25.
    if (this.screenInfo.isPortrait())
      this.screenRatio = (i / 480.0F);
    else {
      this.screenRatio = (i / 800.0F);
    }
    int j = 11;

    if (this.keypadMode == 4) {
      j = 4;
    }

    this.keyGap = ((int)(4 * this.density / 1.5F));
    this.edgeMargin = 4;

    if ((this.layoutWidth == 0) || (this.layoutWidth > this.screenWidth))
      this.layoutWidth = this.screenWidth;
    this.keyGap = 4;

    // The reference key width m comes from a number-key image, the mode-4 one in mode 4.
    int k = 
      this.resources
      .getIdentifier(this.keypadMode == 4 ? keyNamePrefixes[prefixNumberMode4] + DeviceChecker.decode("") : keyNamePrefixes[prefixNumber] + DeviceChecker.decode(""), 
      PopupWindows.decode(""), this.packageName);

    int m = this.resources.getDrawable(k).getIntrinsicWidth();
    // The available width n removes 10 density units on each side and both edge margins; keyScale
    // is n divided by an unscaled row of j keys and j-1 gaps of 4. Example: width 1080, density 3,
    // m 40, j 11 give n = 1012 and a row of 480, so keyScale is about 2.11, the gap 8 and the key
    // width 84.
    float n = this.layoutWidth - 
      this.density * 10.0F * 2.0F - 
      this.edgeMargin * 2;

    int i1 = j * m + this.keyGap * (j - 1);
    this.keyScale = (n / i1);
    this.keyGap = Math.round(4 * this.keyScale);
    // The same rounded gap serves as the mode-4 gap, the other gap and the vertical key margin.
    this.keyGapMode4 = (this.keyGapOther = this.keyMargin = this.keyGap);

    int i2 = Math.round(m * this.keyScale);
    this.keyEdges = new HashMap();
    // Right edge of each run of 1..j keys, used to snap key widths.
    for (int i3 = 0; i3 < j; i3++) {
      // With key width 84 and gap 8, a run of 1 gives 84, 2 gives 176 and 3 gives 268.
      this.keyEdges.put(Integer.valueOf(i3 + 1), Integer.valueOf(Math.round(i2 * (i3 + 1) + this.keyGap * i3)));
    }
    // Full row width including the edge insets; in the example, 84*11 + 8*10 + 8 = 1012.
    this.contentWidth = (i2 * j + this.keyGap * (j - 1) + this.edgeMargin * 2);
    return this.screenWidth;
  }

  /**
   * Rounds a width to a nearby run edge from keyEdges, so that wide function keys line up with the
   * character grid; the width comes back unchanged before measureLayout or beyond the edges
   * checked.
   */
  private int snapWidth(int keyWidth)
  {
    if (this.keyEdges == null)
      return keyWidth;
    // Finds the first edge not smaller than the width, then returns that edge or the previous one,
    // whichever is closer, with ties going to the smaller. With edges 84, 176 and 268, a width of
    // 200 gives 176 and 50 gives 84.
    for (int i = 1; i < this.keyEdges.size();
      i++)
    {
      if (this.keyEdges.get(Integer.valueOf(i)) != null) {
        if (((Integer)this.keyEdges.get(Integer.valueOf(i))).intValue() >= keyWidth) {
          if (i == 1)
          {
            return ((Integer)this.keyEdges.get(Integer.valueOf(i))).intValue(); }
          if (((Integer)this.keyEdges.get(Integer.valueOf(i))).intValue() - 
            keyWidth < keyWidth - ((Integer)this.keyEdges.get(Integer.valueOf(i - 1))).intValue())
          {
            return ((Integer)this.keyEdges.get(Integer.valueOf(i))).intValue(); }
          return ((Integer)this.keyEdges.get(Integer.valueOf(i - 1))).intValue();
        }
      }
    }
    return keyWidth;
  }

  /**
   * Returns a new ARGB_8888 copy of the bitmap with corners rounded by the given radius. It draws
   * a filled rounded rectangle on a transparent canvas, then draws the source with SRC_IN, so only
   * pixels inside that shape keep the source; the input bitmap is not changed.
   */
  public static Bitmap roundCorners(Bitmap paramBitmap, float paramFloat)
  {
    int i = paramBitmap.getWidth();
    int j = paramBitmap.getHeight();
    Bitmap localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    Paint localPaint = new Paint();
    Rect localRect = new Rect(0, 0, i, j);
    RectF localRectF = new RectF(localRect);
    localPaint.setAntiAlias(true);
    localCanvas.drawARGB(0, 0, 0, 0);
    localPaint.setColor(-12434878);
    localCanvas.drawRoundRect(localRectF, paramFloat, paramFloat, localPaint);
    localPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    localCanvas.drawBitmap(paramBitmap, localRect, localRect, localPaint);
    return localBitmap;
  }

  /**
   * Manual highlight used when backgroundMode is not 1: sets the pressed or normal background on
   * character keys. Null keys and keys with a negative code (function keys and spacers) are left
   * as they are.
   */
  private void setKeyBackground(KeyButton KeyButton, boolean paramBoolean)
  {
    if (KeyButton == null)
      return;
    if (KeyButton.keyCode >= 0) {
      if (paramBoolean) {
        if (this.keypadMode == 4) {
          KeyButton.setBackgroundResource(this.pressedBackgroundMode4);
        }
        else {
          KeyButton.setBackgroundResource(this.pressedBackground);
        }
      }
      else {
        if (this.keypadMode == 4) {
          KeyButton.setBackgroundResource(this.normalBackgroundMode4);
        }
        else if ((this.keypadMode != 9) && (KeyButton.keyCode < 10)) {
          KeyButton.setBackgroundResource(this.normalBackground);
        }
        else {
          KeyButton.setBackgroundResource(this.specialBackground);
        }
      }
    }
  }

  /**
   * Decodes a resource image, rounds it with radius 12 and wraps it; the decoded original is
   * recycled because only the rounded copy is returned.
   */
  public static Drawable loadRoundedDrawable(Resources paramResources, int paramInt) {
    Bitmap localBitmap1 = BitmapFactory.decodeResource(paramResources, paramInt);
    Bitmap localBitmap2 = roundCorners(localBitmap1, 12.0F);
    BitmapDrawable localBitmapDrawable = new BitmapDrawable(paramResources, localBitmap2);
    localBitmap1.recycle();
    return localBitmapDrawable;
  }

  /**
   * Gives a character key a StateListDrawable so the platform switches backgrounds on press;
   * 16842919 is android.R.attr.state_pressed, and its negative matches the not-pressed state.
   * Backgrounds are chosen by the same rules as setKeyBackground.
   */
  private void applyStateBackground(KeyButton paramKeyButton) {
    if (paramKeyButton == null)
      return;
    if (paramKeyButton.keyCode < 0) {
      return;
    }
    if (this.keypadMode == 4) {
      Drawable localDrawable1 = this.resources.getDrawable(this.normalBackgroundMode4);
      Drawable localDrawable2 = this.resources.getDrawable(this.pressedBackgroundMode4);
      StateListDrawable localStateListDrawable1 = new StateListDrawable();
      localStateListDrawable1.addState(new int[] { -16842919 }, 
        localDrawable1);
      localStateListDrawable1.addState(new int[] { 16842919 }, 
        localDrawable2);
      paramKeyButton.setBackgroundDrawable(localStateListDrawable1);
      return;
    }

    int localObject1 = this.keypadMode != 9 && paramKeyButton.keyCode < 10 ? 
      this.normalBackground : this.specialBackground;

    Drawable localObject2 = this.resources.getDrawable(localObject1);
    Drawable localObject3 = this.resources.getDrawable(this.pressedBackground);
    StateListDrawable localStateListDrawable = new StateListDrawable();
    localStateListDrawable.addState(new int[] { -16842919 }, 
      localObject2);
    localStateListDrawable.addState(new int[] { 16842919 }, 
      localObject3);
    paramKeyButton.setBackgroundDrawable(localStateListDrawable);
  }

  /**
   * Loads the named image onto the key and returns its intrinsic size in image pixels for the
   * caller to scale. Function and spacer keys get a two-state background from the two names;
   * character keys get the image as foreground over a mode-chosen background. A missing resource
   * makes getDrawable throw, which is logged and yields an empty rect.
   */
  private Rect applyKeyImage(KeyButton paramKeyButton, String paramString1, String paramString2) {
    // Spacer images have no pressed variant, so both states use the same name.
    if (paramString1.equals(spacerNameDefault)) {
      paramString2 = paramString1;
    }

    try
    {
      int i = this.resources.getIdentifier(paramString1, DeviceChecker.decode(""), this.packageName);
      Drawable localDrawable = this.resources.getDrawable(i);
      if (localDrawable == null) {
        return null;
      }

      if ((paramKeyButton.keyCode < 0) || (paramString1.equals(spacerNameDefault))) {
        StateListDrawable localStateListDrawable = new StateListDrawable();

        int j = this.resources.getIdentifier(paramString2, 
          PopupWindows.decode(""), 
          this.packageName);

        Drawable localDrawable2 = this.resources.getDrawable(j);

        if (localDrawable != null) {
          localStateListDrawable.addState(new int[] { -16842919 }, 
            localDrawable);
        }

        // With suppressCancelPressed, KEY_CLEAR keeps its normal image while pressed.
        if ((!this.suppressCancelPressed) || (paramKeyButton.keyCode != KEY_CLEAR))
        {
          if (localDrawable2 != null) {
            localStateListDrawable.addState(new int[] { 16842919 }, 
              localDrawable2);
          }
        }
        paramKeyButton.setBackgroundDrawable(localStateListDrawable);
      }
      else {
        if (this.backgroundMode == 1)
          applyStateBackground(paramKeyButton);
        else {
          setKeyBackground(paramKeyButton, false);
        }

        paramKeyButton.setImageDrawable(localDrawable);
      }

      return new Rect(0, 0, 
        localDrawable.getIntrinsicWidth(), 
        localDrawable.getIntrinsicHeight());
    }
    catch (Exception localException)
    {
      DebugLogger.error("", DeviceChecker.decode("") + localException.toString());
    }return new Rect(0, 0, 0, 0);
  }

  /**
   * Resolves the five background ids by name; getIdentifier returns 0 for a name it cannot find.
   */
  private void loadBackgroundIds()
  {
    this.normalBackground = 
      this.resources.getIdentifier(DeviceChecker.decode(""), PopupWindows.decode(""), 
      this.packageName);

    this.specialBackground = 
      this.resources.getIdentifier(DeviceChecker.decode(""), PopupWindows.decode(""), 
      this.packageName);

    this.pressedBackground = 
      this.resources.getIdentifier(DeviceChecker.decode(""), PopupWindows.decode(""), 
      this.packageName);

    this.normalBackgroundMode4 = 
      this.resources.getIdentifier(DeviceChecker.decode(""), PopupWindows.decode(""), 
      this.packageName);

    this.pressedBackgroundMode4 = 
      this.resources.getIdentifier(DeviceChecker.decode(""), PopupWindows.decode(""), 
      this.packageName);
  }

  public int getKeypadMode()
  {
    return this.keypadMode;
  }

  /**
   * Scans keyViews one by one for a key whose hit box contains the point, edges included; where
   * boxes overlap, the first in HashMap iteration order wins, and null means no key.
   */
  public KeyButton findKeyAt(int x, int y) {
    Iterator localIterator = this.keyViews.entrySet().iterator();
    while (localIterator.hasNext()) {
      java.util.Map.Entry localEntry = (java.util.Map.Entry)localIterator.next();
      KeyButton localKeyButton = (KeyButton)localEntry.getValue();
      if ((x >= localKeyButton.hitLeft) && (x <= localKeyButton.hitRight) && 
        (y >= localKeyButton.hitTop) && (y <= localKeyButton.hitBottom)) {
        return localKeyButton;
      }
    }

    return null;
  }

  /**
   * Follows the finger across character keys to draw a manual pressed highlight and, on lifting
   * after a slide, delivers the key under the finger. It returns false or super's result and never
   * takes the gesture from the children, so plain taps still reach onClick.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent)
  {
    DebugLogger.info("", DeviceChecker.decode("") + paramMotionEvent);

    // With state-list backgrounds the buttons draw their own pressed state, so nothing is tracked
    // here.
    if (this.backgroundMode == 1)
      return super.onInterceptTouchEvent(paramMotionEvent);

    this.touchX = ((int)paramMotionEvent.getX());
    this.touchY = ((int)paramMotionEvent.getY());
    KeyButton localKeyButton = findKeyAt(this.touchX, this.touchY);

    // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP; DOWN falls through into the
    // MOVE handling so the first key is highlighted at once.
    switch (paramMotionEvent.getAction())
    {
    case 0:
      this.pressedKey = localKeyButton;
      this.touchMoved = false;
      // falls through
    case 2:
      if (this.pressedKey != localKeyButton)
        this.touchMoved = true;
      // Over a spacer the previous highlight is cleared, but lastHoverKey is kept.
      if ((localKeyButton != null) && (localKeyButton.keyCode == -9))
      {
        setKeyBackground(this.lastHoverKey, false);
        return false; }
      if (localKeyButton != null) {
        this.currentKeyId = localKeyButton.keyIndex;

        // Backgrounds are repainted only when keyIndex changes, not on every move event.
        if (this.previousKeyId != this.currentKeyId) {
          this.previousKeyId = this.currentKeyId;

          setKeyBackground(this.lastHoverKey, false);
          setKeyBackground(localKeyButton, true);

          this.lastHoverKey = localKeyButton;
        }
      }
      else {
        this.previousKeyId = 0;
        this.currentKeyId = 0;
        setKeyBackground(this.lastHoverKey, false);
        this.lastHoverKey = null;
      }
      break;
    case 1:
      // A tap that starts and ends on the same key without leaving it is left to the button's own
      // click, which calls onClick. Otherwise the key under the lift point goes to onKey, so
      // sliding onto a key selects it; lifting away from every key sends nothing.
      if ((localKeyButton == this.pressedKey) && (!this.touchMoved))
        return false;
      this.touchX = ((int)paramMotionEvent.getX());
      this.touchY = ((int)paramMotionEvent.getY());

      KeyButton localKeyButton1 = findKeyAt(this.touchX, this.touchY);
      if (localKeyButton1 != null) {
        this.keypadListener.onKey(localKeyButton1);
        setKeyBackground(localKeyButton1, false);
        this.lastHoverKey = null;
      } else {
        setKeyBackground(this.lastHoverKey, false);
        this.lastHoverKey = null;
      }
      this.previousKeyId = 0;
      this.currentKeyId = 0;
    }

    return super.onInterceptTouchEvent(paramMotionEvent);
  }

  /**
   * Returns false and consumes nothing, so spacers and character keys keep their normal touch and
   * click handling.
   */
  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    return false;
  }

  /**
   * Tap path: clears any manual highlight and forwards the key to the listener. Spacers and mode-9
   * inert keys have no click listener, so they never arrive here.
   */
  @Override
  public void onClick(View paramView)
  {
    if ((this.keypadListener != null) && (
      (paramView instanceof KeyButton)))
    {
      KeyButton localKeyButton = (KeyButton)paramView;
      setKeyBackground(localKeyButton, false);
      this.lastHoverKey = null;
      this.previousKeyId = 0;
      this.currentKeyId = 0;
      this.keypadListener.onKey(localKeyButton);
    }
  }

  /**
   * Unscaled intrinsic size of a named image; any failure to look it up yields an empty rect.
   */
  public Rect getImageBounds(String paramString)
  {
    int i = this.resources.getIdentifier(paramString, DeviceChecker.decode(""), 
      getContext().getPackageName());
    try
    {
      Drawable localDrawable = this.resources.getDrawable(i);
      if (localDrawable == null)
      {
        return null;
      }

      Rect localRect = new Rect();
      localRect.left = 0;
      localRect.right = localDrawable.getIntrinsicWidth();
      localRect.top = 0;
      localRect.bottom = localDrawable.getIntrinsicHeight();

      return localRect;
    } catch (Exception localException) {
    }
    return new Rect(0, 0, 0, 0);
  }

  /**
   * Searches the bottom row for the KEY_DONE button and returns null if there is none; every child
   * is cast to KeyButton.
   */
  protected KeyButton findDoneKey()
  {
    LinearLayout localLinearLayout = 
      (LinearLayout)findViewById(this.resources.getIdentifier(rowViewNames[4], DeviceChecker.decode(""), 
      this.packageName));

    int i = localLinearLayout.getChildCount();

    for (int j = 0; j < i; j++) {
      KeyButton localKeyButton = (KeyButton)localLinearLayout.getChildAt(j);
      if (localKeyButton.keyCode == KEY_DONE) {
        return localKeyButton;
      }
    }
    return null;
  }

  /**
   * Receives keys from both taps and slides; it must be set before a slide ends, since the
   * ACTION_UP handling calls it without a null check.
   */
  public void setKeypadActionListener(IKeypadActionListener paramIKeypadActionListener) {
    this.keypadListener = paramIKeypadActionListener;
  }

  /**
   * Maps a one-character string to its spoken description by comparing it with fixed strings in
   * order; a character that matches none is returned as its own label.
   */
  private String labelForChar(String c) {
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode("")))
      return PopupWindows.decode("");
    if (c.equals(DeviceChecker.decode(""))) {
      return PopupWindows.decode("");
    }
    return c;
  }

  /**
   * False when buildKeyboard declined to build the keys.
   */
  public boolean isValid()
  {
    return this.valid;
  }

  /**
   * Computes the on-screen hit box of a character key from its row and column and registers the
   * key in keyViews under paramInt1, which buildKeyboard passes as the decoded character.
   */
  public void placeKey(KeyButton paramKeyButton, int paramInt1, String paramString, int paramInt2, int paramInt3)
  {
    int i;
    int j;
    // The key size is taken once, from the first key's image, and used for every character key.
    if ((this.keyWidth == 0) || (this.keyHeight == 0)) {
      Rect localRect = getImageBounds(paramString);

      i = localRect.right - localRect.left;
      j = localRect.bottom - localRect.top;

      this.keyWidth = Math.round(i * this.keyScale);
      this.keyHeight = Math.round(j * this.keyScale);
    }

    // Row 3 starts after its function key, which counts as two columns when wider than 1.5 keys
    // and one column otherwise.
    if (paramInt2 == 3) {
      if (this.shiftKeyWidth > 1.5F * this.keyWidth)
        paramInt3 += 2;
      else {
        paramInt3++;
      }
    }

    // x = edgeMargin + column * (key width + gap). Example: width 84, gap 8, inset 4, row 3 column
    // 2 after a wide shift key becomes column 4, so x = 4 + 336 + 32 = 372.
    if (this.keypadMode == 4) {
      i = this.edgeMargin + this.keyWidth * paramInt3 + 
        this.keyGapMode4 * paramInt3;
    }
    else {
      i = this.edgeMargin + this.keyWidth * paramInt3 + 
        this.keyGap * paramInt3;
    }

    // y stacks rows of keyHeight plus keyMargin after one keyMargin, adding rowSpacing once for
    // each row up to and including this one, and firstRowTopOffset is added for every row.
    // Example: height 100, margin 8, spacing 0, row 3 give 8 + 300 + 24 = 332.
    j = this.rowTopOffset + this.keyMargin + 
      this.keyHeight * paramInt2 + 
      this.keyMargin * paramInt2 + this.rowSpacing * (paramInt2 + 1);

    if (paramInt2 > 3) {
      j += this.extraBottomOffset;
    }
    paramKeyButton.setGeometry(paramInt1, i, j + this.firstRowTopOffset, 
      this.keyWidth, this.keyHeight, paramInt2, paramInt3, paramString);

    this.keyViews.put(new Integer(paramInt1), paramKeyButton);
  }

  // True when the character is one of the dummy keys of the keypad mode 9 layout.
  private Boolean containsKeyChar(char paramChar)
  {
    // A null keyOrder, or any mode other than 9, gives false; otherwise the result is a substring
    // test for the single character.
    if (this.keyOrder == null)
      return Boolean.valueOf(false);
    if (this.keypadMode == 9) {
      return Boolean.valueOf(this.keyOrder.contains(Character.toString(paramChar)));
    }
    return Boolean.valueOf(false);
  }

  /**
   * Screen width divided by the 480 or 800 reference, as set by measureLayout.
   */
  public float getScreenRatio() {
    return this.screenRatio;
  }

  /**
   * Factor from image pixels to screen pixels; 0 before measureLayout runs.
   */
  public float getKeyScale() {
    return this.keyScale;
  }

  /**
   * Full row width including the edge insets, as set by measureLayout.
   */
  public float getContentWidth() {
    return this.contentWidth;
  }

}
