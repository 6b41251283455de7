/*
 * Unsigned multi-precision arithmetic on int arrays of 32-bit words stored least significant
 * first, each with an explicit word count: addition, subtraction, schoolbook and one-level
 * Karatsuba multiplication and squaring, long division, Montgomery multiplication and reduction,
 * and two modular exponentiations built on them. Several methods leave results in instance
 * buffers: add in sumBuffer, sub in diffBuffer, the Karatsuba methods in productBuffer and div in
 * remainder, so callers copy a result out before the next call overwrites it. With R = 2^(32 *
 * modulusLen), montInit supplies the Montgomery factor and leaves R^2 mod the modulus in
 * remainder; both exponentiations call it first and then read that buffer.
 */
package com.dalleria.crypto;

public final class KSBigInt {
  /**
   * Sizes the shared buffers for operands of up to RSA_INT_SIZE words, with one spare word for a
   * carry and twice that plus one for full products.
   */
  public KSBigInt() {
    this.diffBuffer = new int[RSA_INT_SIZE + 1];
    this.sumBuffer = new int[RSA_INT_SIZE + 1];
    this.productBuffer = new int[RSA_INT_SIZE * 2 + 1];
    this.remainder = new int[RSA_INT_SIZE + 1];
  }

  /**
   * Adds two magnitudes into sumBuffer and returns the trimmed word count, at least 1. The shorter
   * operand is added over its own length, then only the carry runs through the rest of the longer
   * one. Example: {0xFFFFFFFF} + {1} gives 0x100000000, so word 0 is 0, the carry 1 lands in word
   * 1 and the length is 2.
   */
  public int add(int left[], int leftLen, int right[], int rightLen) {
    int longer[];
    int shorter[];
    int longLen;
    int shortLen;
    if (leftLen >= rightLen) {
      longer = left;
      shorter = right;
      longLen = leftLen;
      shortLen = rightLen;
    } else {
      shorter = left;
      longer = right;
      longLen = rightLen;
      shortLen = leftLen;
    }
    // One word more than the longer operand, for a final carry.
    int size = longLen + 1;
    int pos = 0;
    long carry = 0L;
    for (; pos < shortLen; pos++) {
      // Masking turns each signed int into its unsigned value in a long, so two words plus a carry
      // never exceed 33 bits.
      long shortWord = UINT32_MASK & (long) shorter[pos];
      long longWord = UINT32_MASK & (long) longer[pos];
      long sum = carry + (shortWord + longWord);
      carry = sum >>> 32;
      sumBuffer[pos] = (int) (UINT32_MASK & sum);
    }

    for (; pos < size - 1; pos++) {
      long longWord = UINT32_MASK & (long) longer[pos];
      long sum = carry + longWord;
      carry = sum >>> 32;
      sumBuffer[pos] = (int) (UINT32_MASK & sum);
    }

    if (carry != 0L) {
      sumBuffer[pos] = (int) carry;
    } else {
      sumBuffer[pos] = 0;
    }
    for (; sumBuffer[size - 1] == 0 && size > 1; size--)
      ;
    return size;
  }

  /**
   * Schoolbook product in a new array of leftLen + rightLen words, not trimmed; the shared buffers
   * are untouched.
   */
  public int[] mult(int left[], int leftLen, int right[], int rightLen) {
    int product[] = new int[leftLen + rightLen];
    for (int i = 0; i < leftLen; i++) {
      long carry = 0L;
      for (int j = 0; j < rightLen; j++) {
        long rightWord = UINT32_MASK & (long) right[j];
        long leftWord = UINT32_MASK & (long) left[i];
        int idx = i + j;
        // The largest value here is (2^32 - 1)^2 + 2(2^32 - 1) = 2^64 - 1, which fits a long read
        // as unsigned through the >>> shift.
        long sum = carry + (rightWord * leftWord + (UINT32_MASK & (long) product[idx]));
        carry = sum >>> 32;
        product[idx] = (int) (UINT32_MASK & sum);
      }

      // Row i wrote only up to word i + rightLen - 1 and earlier rows stop lower, so this word is
      // still zero and takes the row's last carry.
      product[i + rightLen] = (int) (UINT32_MASK & carry);
    }

    return product;
  }

  /**
   * Writes minuend minus subtrahend into diffBuffer and returns its trimmed length; equal inputs
   * give a single zero word and length 1, a smaller minuend gives -1. Both lengths must exclude
   * leading zero words, since compare ranks by length first.
   */
  public int sub(int minuend[], int minuendLen, int subtrahend[], int subtrahendLen) {
    int order = compare(minuend, minuendLen, subtrahend, subtrahendLen);
    if (order == 1) {
      // minuend + ~subtrahend + 1
      int i;
      long carry = 1L;
      for (i = 0; i < subtrahendLen; i++) {
        // Subtraction as addition of the complement: carry 1 means no borrow, carry 0 means a
        // borrow is pending.
        long notWord = UINT32_MASK & ~(long) subtrahend[i];
        long sum = carry + (notWord + (UINT32_MASK & (long) minuend[i]));
        carry = sum >>> 32;
        diffBuffer[i] = (int) (UINT32_MASK & sum);
      }

      // Example: {0, 1} minus {1}: word 0 gives 0xFFFFFFFF with carry 0, then word 1 becomes 0 and
      // the borrow stops, so the trimmed result is {0xFFFFFFFF} of length 1.
      for (; i < minuendLen; i++) {
        int word = minuend[i];
        if (carry != 0L)
          diffBuffer[i] = word;
        else
          diffBuffer[i] = word - 1;
        // a borrow only passes through zero words
        if (carry == 0L && word == 0)
          carry = 0L;
        else
          carry = 1L;
      }

      diffBuffer[i] = 0;
      int size;
      for (size = minuendLen; diffBuffer[size - 1] == 0 && size > 1; size--)
        ;
      return size;
    }
    if (order == 0) {
      diffBuffer[0] = 0;
      return 1;
    }
    return -1;
  }

  /**
   * Counts significant bytes: leading zero words are dropped, then the highest nonzero byte of the
   * top word sets the count. Example: len 2 with top word 0x00012345 gives 2 * 4 - 1 = 7.
   */
  public static int getByteLength(int words[], int len) {
    int top;
    for (top = len - 1; words[top] == 0 && len >= 0; top = len - 1)
      len--;
    if ((words[top] & 0xFF000000) != 0)
      return len << 2;
    if ((words[top] & 0xFF0000) != 0)
      return (len << 2) - 1;
    if ((words[top] & 0xFF00) != 0)
      return (len << 2) - 2;
    else
      return (len << 2) - 3;
  }

  /**
   * Returns 1, -1 or 0. A longer length wins without reading any word, so callers pass trimmed
   * lengths; equal lengths are compared from the top word down as unsigned values.
   */
  public int compare(int left[], int leftLen, int right[], int rightLen) {
    if (leftLen > rightLen)
      return 1;
    if (leftLen < rightLen)
      return -1;
    for (int i = leftLen - 1; i >= 0; i--) {
      if ((UINT32_MASK & (long) left[i]) > (UINT32_MASK & (long) right[i]))
        return 1;
      if ((UINT32_MASK & (long) left[i]) < (UINT32_MASK & (long) right[i]))
        return -1;
    }
    return 0;
  }

  /**
   * Left-to-right binary exponentiation in Montgomery form: each exponent bit below the top one
   * squares the accumulator, and a set bit also multiplies by the base. Example: exponent 5
   * (binary 101) starts at base, squares to base^2 for bit 1, then squares to base^4 and
   * multiplies to base^5 for bit 0.
   */
  public int[] modExp(int base[], int baseLen, int exponent[], int exponentLen, int modulus[], int modulusLen) {
    int result[] = new int[RSA_INT_SIZE + 1];
    // Must precede the next line, which reads the R^2 mod modulus that montInit leaves in
    // remainder.
    int montFactor = montInit(modulus, modulusLen);
    // remainder holds R^2 mod modulus here, which brings the base into Montgomery form
    multKaratsuba(base, remainder, modulusLen);
    // Reducing base * R^2 divides by R once, leaving base * R mod modulus.
    int montBase[] = montReduction(productBuffer, modulus, montFactor, modulusLen);
    // Starting at the base accounts for the exponent's top set bit.
    System.arraycopy(montBase, 0, result, 0, modulusLen);
    int word;
    for (word = exponentLen - 1; exponent[word] == 0; word = exponentLen - 1)
      exponentLen--;

    int bit;
    // Finds the top set bit; the inner loop pre-decrements, so that bit is not processed again.
    for (bit = 31; (exponent[word] & 1L << bit) == 0L; bit--)
      ;
    for (; word >= 0; word--) {
      for (bit--; bit >= 0; bit--) {
        sqrKaratsuba(result, modulusLen);
        result = montReduction(productBuffer, modulus, montFactor, modulusLen);
        if ((exponent[word] & 1L << bit) != 0L) {
          multKaratsuba(montBase, result, modulusLen);
          result = montReduction(productBuffer, modulus, montFactor, modulusLen);
        }
      }
      // With the pre-decrement, the next word is scanned from bit 31.
      bit = 32;
    }

    // Reducing a buffer holding only the result multiplies it by R^-1, taking it out of Montgomery
    // form.
    for (int i = 0; i < productBuffer.length; i++)
      productBuffer[i] = 0;

    System.arraycopy(result, 0, productBuffer, 0, modulusLen);
    result = montReduction(productBuffer, modulus, montFactor, modulusLen);
    return result;
  }

  /**
   * Long division producing one 32-bit quotient digit per step. It returns a new quotient array of
   * dividendLen * 4 words, leaves the divisorLen remainder words in the shared remainder buffer,
   * and rewrites dividend in place, which needs a spare word at index dividendLen whenever a shift
   * is applied. Both operands are first shifted left until the divisor's top bit is set.
   */
  public int[] div(int dividend[], int dividendLen, int divisor[], int divisorLen) {
    int norm[] = new int[RSA_INT_SIZE + 1];
    int work[] = new int[(2 * RSA_INT_SIZE) + 1];
    int quotient[] = new int[dividendLen << 2];
    int estimate[] = new int[3];
    System.arraycopy(divisor, 0, norm, 0, divisorLen);
    int top;
    // Trims the divisor; top indexes its highest nonzero word.
    for (top = divisorLen - 1; norm[top] == 0; top = divisorLen - 1)
      divisorLen--;

    // shift the divisor left until its top bit is set
    int shift = 0;
    while ((norm[top] & SIGN_BIT) == 0) {
      for (int k = top; k >= 0; k--) {
        // Words are shifted from the top down, so word k + 1 is already shifted and its low bit is
        // free for the bit leaving word k.
        if ((norm[k] & SIGN_BIT) != 0)
          norm[k + 1] ^= 1;
        norm[k] <<= 1;
      }
      shift++;
    }

    if (shift > 0) {
      dividend[dividendLen] = 0;
      for (int k = dividendLen - 1; k >= 0; k--) {
        // The same shift on the dividend, top word first; shift is 1 to 31 here, so both shift
        // amounts stay in range.
        dividend[k + 1] ^= dividend[k] >>> 32 - shift;
        dividend[k] <<= shift;
      }

      dividendLen++;
    }
    int pos;
    // pos indexes the dividend's top nonzero word and drops by one per quotient digit.
    for (pos = dividendLen - 1; dividend[pos] == 0; pos = dividendLen - 1)
      dividendLen--;

    if (dividendLen >= divisorLen) {
      for (int k = 0; k < divisorLen; k++)
        work[k + dividendLen - divisorLen] = norm[k];
    }
    int head[] = new int[3];
    for (; pos >= divisorLen; pos--) {
      int q = pos - divisorLen;
      // Equal leading words would overflow the 64-by-32 division, so the digit starts at its
      // largest value, 0xFFFFFFFF.
      if (dividend[pos] == norm[top])
        quotient[q] = -1;
      else
        quotient[q] = div64(quotient[q], dividend[pos], dividend[pos - 1], norm[top]);
      // Reading norm[divisorLen - 2] and dividend[pos - 2] needs a divisor of at least two
      // significant words.
      int second = divisorLen - 2;
      // estimate is the digit times the divisor's top two words, a three-word number checked
      // against the dividend's top three words in head.
      long low = (UINT32_MASK & (long) quotient[q]) * (UINT32_MASK & (long) norm[second]);
      estimate[0] = (int) (UINT32_MASK & low);
      long high = (low >>> 32) + (UINT32_MASK & (long) quotient[q]) * (UINT32_MASK & (long) norm[top]);
      estimate[1] = (int) (UINT32_MASK & high);
      estimate[2] = (int) (high >>> 32);
      System.arraycopy(dividend, pos - 2, head, 0, 3);
      // lower the trial digit while it overshoots the leading dividend words
      while (compare(estimate, 3, head, 3) > 0) {
        quotient[q]--;
        low = (UINT32_MASK & (long) quotient[q]) * (UINT32_MASK & (long) norm[second]);
        estimate[0] = (int) (UINT32_MASK & low);
        high = (low >>> 32) + (UINT32_MASK & (long) quotient[q]) * (UINT32_MASK & (long) norm[top]);
        estimate[1] = (int) (UINT32_MASK & high);
        estimate[2] = (int) (high >>> 32);
      }

      // Builds digit * divisor at word offset q in work as a carry chain: each step adds the high
      // half the previous step left, and work[q] is cleared to start it. Words below q are never
      // written and stay zero.
      work[q] = 0;
      for (int k = 0; k < divisorLen; k++) {
        int idx = k + pos - divisorLen;
        long sum = (UINT32_MASK & (long) quotient[q]) * (UINT32_MASK & (long) norm[k])
            + (UINT32_MASK & (long) work[idx]);
        work[idx] = (int) (UINT32_MASK & sum);
        work[idx + 1] = (int) (sum >>> 32);
      }

      // Subtracts work from the dividend by complement addition; a final carry of 0 means the
      // result went negative.
      long carry = 1L;
      for (int k = 0; k <= pos; k++) {
        long sum = carry + ((UINT32_MASK & ~(long) work[k]) + (UINT32_MASK & (long) dividend[k]));
        dividend[k] = (int) (UINT32_MASK & sum);
        carry = sum >>> 32;
      }

      // the trial digit was one too large: add the divisor back
      if (carry == 0L) {
        // Adds the divisor back at offset q; dropping the carry out of the top word cancels the
        // earlier wrap-around.
        for (int k = 0; k < divisorLen; k++)
          work[k + pos - divisorLen] = norm[k];

        for (int k = 0; k <= pos; k++) {
          long sum = carry + ((UINT32_MASK & (long) work[k]) + (UINT32_MASK & (long) dividend[k]));
          dividend[k] = (int) (UINT32_MASK & sum);
          carry = sum >>> 32;
        }

        quotient[q]--;
      }
    }

    // The low divisorLen dividend words, shifted right to undo the normalization; each word's low
    // bits move into the top of the word below.
    System.arraycopy(dividend, 0, remainder, 0, divisorLen);
    if (shift != 0) {
      remainder[0] >>>= shift;
      for (int i = 1; i < divisorLen; i++) {
        remainder[i - 1] ^= remainder[i] << 32 - shift;
        remainder[i] >>>= shift;
      }

    }
    return quotient;
  }

  /**
   * The div path passes a copy of value with the spare word div's normalization shift writes;
   * the result is always modulusLen words.
   */
  public int[] modReduction(int value[], int valueLen, int modulus[], int modulusLen) {
    int result[];
    int i;
    // Values below the modulus are returned as a copy of valueLen words with no division.
    if (compare(value, valueLen, modulus, modulusLen) < 0) {
      result = new int[valueLen];
      System.arraycopy(value, 0, result, 0, valueLen);
      return result;
    } else {
      // The quotient is discarded; only the remainder div leaves behind is used.
      div(java.util.Arrays.copyOf(value, valueLen + 1), valueLen, modulus, modulusLen);
      i = modulusLen;
      result = new int[i];
      System.arraycopy(remainder, 0, result, 0, i);
      return result;
    }
  }

  /**
   * Whole array lengths are used, so a leading zero word counts as significant in the comparison.
   */
  public int[] modReduction(int value[], int modulus[]) {
    return modReduction(value, value.length, modulus,
        modulus.length);
  }

  public int[] sqr(int value[]) {
    return sqr(value, value.length);
  }

  /**
   * Squares the first len words into a new array of 2 * len words: each cross product is summed
   * once, the sum is doubled, then the squares are added. Example with {a, b}: a * b accumulates
   * at words 1 and 2, doubles to 2ab, then a^2 is added at words 0 and 1 and b^2 at words 2 and 3.
   */
  public int[] sqr(int value[], int len) {
    int size = len * 2;
    int result[] = new int[size];
    for (int i = 0; i < size; i++)
      result[i] = 0;

    // cross products value[i] * value[k] for i < k
    for (int k = 1; k < len; k++) {
      long carry = 0L;
      // Row k adds value[i] * value[k] at word k + i; its last carry goes to word 2k, which no
      // earlier row reached.
      for (int i = 0; i < k; i++) {
        long product = (UINT32_MASK & (long) value[i]) * (UINT32_MASK & (long) value[k]);
        int idx = k + i;
        long sum = carry + (product + (UINT32_MASK & (long) result[idx]));
        carry = sum >>> 32;
        result[idx] = (int) (UINT32_MASK & sum);
      }

      result[k << 1] = (int) carry;
    }

    // double the cross products
    for (int k = size - 2; k > 0; k--) {
      if ((result[k] & SIGN_BIT) != 0)
        result[k + 1] ^= 1;
      result[k] <<= 1;
    }

    // add the squares value[k] * value[k]
    long carry = 0L;
    for (int k = 0; k < len; k++) {
      long square = (UINT32_MASK & (long) value[k]) * (UINT32_MASK & (long) value[k]);
      int idx = k << 1;
      long sum = carry + (square + (UINT32_MASK & (long) result[idx]));
      result[idx] = (int) (UINT32_MASK & sum);
      long high = (sum >>> 32) + (UINT32_MASK & (long) result[idx + 1]);
      result[idx + 1] = (int) (UINT32_MASK & high);
      carry = high >>> 32;
    }

    return result;
  }

  public int[] div(int dividend[], int divisor[]) {
    return div(dividend, dividend.length, divisor,
        divisor.length);
  }

  /**
   * Sliding-window exponentiation in Montgomery form: a table of odd base powers lets each window
   * of up to windowBits bits, ending on a set bit, cost its squarings plus one table
   * multiplication, while zero bits between windows cost one squaring each.
   */
  public int[] modExpWindowMont(int base[], int baseLen, int exponent[], int exponentLen, int modulus[], int modulusLen) {
    // Table entry counts for window widths 2 to 7, indexed by windowBits - 2.
    int tableSizes[] = {
        2, 4, 8, 16, 32, 64
    };
    int table[][] = new int[64][];
    // One byte per exponent bit at index word * 32 + bit; ones counts the set bits.
    byte bits[] = new byte[exponentLen * 32];
    int ones = 0;
    for (int word = exponentLen - 1; word >= 0; word--) {
      for (int bit = 31; bit >= 0; bit--)
        if ((exponent[word] & 1 << bit) != 0) {
          ones++;
          bits[word * 32 + bit] = 1;
        }

    }

    int pos;
    for (pos = exponentLen * 32 - 1; bits[pos] == 0 && pos > 0; pos--)
      ;
    int windowBits;
    // More than 100 set bits selects 5-bit windows and 16 table entries, otherwise 4-bit windows
    // and 8 entries.
    if (ones > 100)
      windowBits = 5;
    else
      windowBits = 4;
    int montFactor = montInit(modulus, modulusLen);
    int rrLen;
    // Copies montInit's R^2 mod modulus without leading zero words, since montMult iterates over
    // its operands' array lengths.
    for (rrLen = remainder.length; remainder[rrLen - 1] == 0 && rrLen > 1; rrLen--)
      ;
    int rr[] = new int[rrLen];
    System.arraycopy(remainder, 0, rr, 0, rrLen);
    int montBase[];
    // Both branches give base * R mod modulus. A base above the modulus is first reduced to base *
    // R^-1, then each montMult with rr multiplies by R: once back to base, once more to base * R.
    if (compare(base, base.length, modulus, modulus.length) > 0) {
      montBase = montReduction(base, modulus, montFactor, modulusLen);
      montBase = montMult(montBase, rr, modulus, montFactor, modulusLen);
      montBase = montMult(montBase, rr, modulus, montFactor, modulusLen);
    } else {
      montBase = montMult(base, rr, modulus, montFactor, modulusLen);
    }
    table[0] = montBase;
    int square[] = montSquare(table[0], modulus, montFactor, modulusLen);
    // Reducing R^2 gives R mod modulus, the Montgomery form of 1.
    int acc[] = montReduction(remainder, modulus, montFactor, modulusLen);
    // table[k] holds the odd power base^(2k+1)
    for (int k = 1; k < tableSizes[windowBits - 2]; k++)
      table[k] = montMult(table[k - 1], square, modulus, montFactor, modulusLen);

    // Example with 4-bit windows and next bits 1100: value 12 loses two trailing zeros, becoming 3
    // with width 2, so acc is squared twice and multiplied by table[1] = base^3; the two zero bits
    // are then squared one at a time by the else branch.
    while (pos >= 0)
      if (bits[pos] != 0) {
        int width = 1;
        byte value = 1;
        for (; width < windowBits; width++) {
          int next = pos - width;
          if (next < 0)
            break;
          value = (byte) ((byte) (value << 1) ^ bits[next]);
        }

        // drop trailing zero bits so the window ends on a set bit
        for (; (value & 1) == 0; value >>>= 1)
          width--;

        for (int k = 0; k < width; k++)
          acc = montSquare(acc, modulus, montFactor, modulusLen);

        // value is odd, so value >>> 1 = k selects table[k] = base^value.
        acc = montMult(acc, table[value >>> 1], modulus, montFactor, modulusLen);
        pos -= width;
      } else {
        pos--;
        acc = montSquare(acc, modulus, montFactor, modulusLen);
      }

    // A final reduction multiplies by R^-1, leaving the plain result.
    acc = montReduction(acc, modulus, montFactor, modulusLen);
    return acc;
  }

  /**
   * Montgomery product left * right * R^-1 mod modulus, with montFactor = -modulus[0]^-1 mod 2^32
   * from montInit. Each round adds left[i] * right and a multiple of the modulus that zeroes the
   * lowest word, then shifts the accumulator down one word; modulusLen rounds divide by R. Operand
   * lengths come from the arrays and should fit in modulusLen words.
   */
  public int[] montMult(int left[], int right[], int modulus[], int montFactor, int modulusLen) {
    int size = modulusLen + 1;
    int acc[] = new int[size];
    int i;
    for (i = 0; i < left.length; i++) {
      long first = (UINT32_MASK & (long) left[i]) * (UINT32_MASK & (long) right[0]) + (UINT32_MASK & (long) acc[0]);
      // factor * modulus[0] is -first mod 2^32, so the round's low word sums to zero and only its
      // carry survives, joined by first's high half.
      long factor = montFactor * first & UINT32_MASK;
      long carry = ((UINT32_MASK & (long) modulus[0]) * factor + (first & UINT32_MASK) >>> 32) + (first >>> 32);
      int j;
      for (j = 1; j < right.length; j++) {
        long product = (UINT32_MASK & (long) left[i]) * (UINT32_MASK & (long) right[j]) + (UINT32_MASK & (long) acc[j]);
        long sum = carry + ((UINT32_MASK & (long) modulus[j]) * factor + (product & UINT32_MASK));
        // Storing at j - 1 is the one-word shift that divides by 2^32.
        acc[j - 1] = (int) (UINT32_MASK & sum);
        carry = (sum >>> 32) + (product >>> 32);
      }

      for (; j < modulusLen; j++) {
        long sum = carry + ((UINT32_MASK & (long) modulus[j]) * factor + (UINT32_MASK & (long) acc[j]));
        acc[j - 1] = (int) (UINT32_MASK & sum);
        carry = sum >>> 32;
      }

      long sum = carry + (UINT32_MASK & (long) acc[j]);
      acc[j - 1] = (int) (UINT32_MASK & sum);
      acc[j] = (int) (sum >>> 32 & UINT32_MASK);
    }

    // remaining reduction steps when left is shorter than the modulus
    for (; i < modulusLen; i++) {
      // Sign extension of acc[0] leaves the low 32 bits of the product unchanged, and only those
      // are kept.
      long factor = (long) acc[0] * montFactor & UINT32_MASK;
      long carry = (UINT32_MASK & (long) modulus[0]) * factor + (UINT32_MASK & (long) acc[0]) >>> 32;
      int j;
      for (j = 1; j < modulusLen; j++) {
        long sum = carry + ((UINT32_MASK & (long) modulus[j]) * factor + (UINT32_MASK & (long) acc[j]));
        acc[j - 1] = (int) sum;
        carry = sum >>> 32;
      }

      long sum = carry + (UINT32_MASK & (long) acc[j]);
      acc[j - 1] = (int) sum;
      acc[j] = (int) (sum >>> 32);
    }

    for (; acc[size - 1] == 0 && size > 1; size--)
      ;
    if (compare(acc, size, modulus, modulusLen) >= 0) {
      int diffLen = sub(acc, size, modulus, modulusLen);
      int result[] = new int[diffLen];
      System.arraycopy(diffBuffer, 0, result, 0, diffLen);
      return result;
    } else {
      int result[] = new int[size];
      System.arraycopy(acc, 0, result, 0, size);
      return result;
    }
  }

  /**
   * One Karatsuba level: with operands split at half = len / 2 words, the product is LL + (LL + HH
   * - (lowLeft - highLeft)(lowRight - highRight)) * 2^(32 * half) + HH * 2^(32 * len), built in
   * productBuffer from three half-size multiplications; the return value is its 2 * len word
   * length.
   */
  public int multKaratsuba(int left[], int right[], int len) {
    int leftHigh[] = new int[(RSA_INT_SIZE + 1) / 2];
    int rightHigh[] = new int[(RSA_INT_SIZE + 1) / 2];
    int partial[] = new int[2 * RSA_INT_SIZE + 1];
    int half = len >>> 1;
    for (int i = 0; i < productBuffer.length; i++)
      productBuffer[i] = 0;

    System.arraycopy(left, half, leftHigh, 0, half);
    System.arraycopy(right, half, rightHigh, 0, half);
    int highProduct[] = mult(leftHigh, half, rightHigh, half);
    System.arraycopy(highProduct, 0, productBuffer, len, half * 2);
    highProduct = mult(left, half, right, half);
    System.arraycopy(highProduct, 0, productBuffer, 0, 2 * half);
    // the high halves are replaced by |low - high|; negative is the sign of their product
    int leftDiffLen;
    int negative;
    // Each difference is taken larger minus smaller so sub never returns -1; negative flips for
    // each operand whose high half is larger, ending as the sign of the difference product.
    if (compare(left, half, leftHigh, half) >= 0) {
      leftDiffLen = sub(left, half, leftHigh, half);
      // Words of leftHigh above leftDiffLen keep old high words, but the later mult reads only
      // leftDiffLen words.
      System.arraycopy(diffBuffer, 0, leftHigh, 0, leftDiffLen);
      negative = 0;
    } else {
      leftDiffLen = sub(leftHigh, half, left, half);
      System.arraycopy(diffBuffer, 0, leftHigh, 0, leftDiffLen);
      negative = 1;
    }
    int rightDiffLen;
    if (compare(right, half, rightHigh, half) >= 0) {
      rightDiffLen = sub(right, half, rightHigh, half);
      System.arraycopy(diffBuffer, 0, rightHigh, 0, rightDiffLen);
    } else {
      rightDiffLen = sub(rightHigh, half, right, half);
      System.arraycopy(diffBuffer, 0, rightHigh, 0, rightDiffLen);
      negative ^= 1;
    }
    int highPart[] = new int[len];
    int productLen = 2 * len;
    int temp[] = new int[productLen];
    // LL + HH is formed in partial, then added into productBuffer at word offset half.
    System.arraycopy(productBuffer, 0, temp, 0, len);
    System.arraycopy(productBuffer, len, highPart, 0, len);
    int sumLen = add(highPart, len, temp, len);
    System.arraycopy(sumBuffer, 0, partial, 0, sumLen);
    System.arraycopy(productBuffer, half, temp, 0, len + half);
    int midLen = add(temp, len + half, partial, sumLen);
    System.arraycopy(sumBuffer, 0, productBuffer, half, midLen);
    int diffProduct[] = mult(leftHigh, leftDiffLen, rightHigh, rightDiffLen);
    System.arraycopy(productBuffer, half, temp, 0, len + half);
    // A negative difference product is added and a nonnegative one subtracted, finishing the
    // middle term.
    if (negative != 0) {
      int addLen = add(temp, len + half, diffProduct, leftDiffLen + rightDiffLen);
      System.arraycopy(sumBuffer, 0, productBuffer, half, addLen);
    } else {
      int subLen = sub(temp, len + half, diffProduct, leftDiffLen + rightDiffLen);
      System.arraycopy(diffBuffer, 0, productBuffer, half, subLen);
      // the difference's length leaves out its leading zero words, which must not keep older words
      java.util.Arrays.fill(productBuffer, half + subLen, half + len + half, 0);
    }
    return productLen;
  }

  /**
   * Montgomery reduction: returns value * R^-1 mod modulus in modulusLen words, reading at most 2
   * * modulusLen words of value. Each round adds a modulus multiple that zeroes the next low word,
   * so the upper words end up holding the sum divided by R exactly.
   */
  public int[] montReduction(int value[], int modulus[], int montFactor, int modulusLen) {
    int work[] = new int[(modulusLen * 2) + 1];
    int copyLen = value.length < modulusLen * 2 ? value.length : 2 * modulusLen;
    System.arraycopy(value, 0, work, 0, copyLen);
    for (int i = 0; i < modulusLen; i++) {
      // int multiplication wraps mod 2^32; with montInit's factor, work[i] + factor * modulus[0]
      // is 0 mod 2^32.
      int factor = work[i] * montFactor & ALL_BITS;
      int j = 0;
      long carry = 0L;
      for (; j < modulusLen; j++) {
        long product = (UINT32_MASK & (long) modulus[j]) * (UINT32_MASK & (long) factor);
        long sum = carry + (product + (UINT32_MASK & (long) work[i + j]));
        work[i + j] = (int) (UINT32_MASK & sum);
        carry = sum >>> 32;
      }

      // The carry runs upward until absorbed; work has one word beyond 2 * modulusLen for it.
      for (; carry != 0L; j++) {
        carry += UINT32_MASK & (long) work[i + j];
        work[i + j] = (int) (UINT32_MASK & carry);
        carry >>>= 32;
      }

    }

    int upperLen = modulusLen + 1;
    int upper[] = new int[upperLen];
    System.arraycopy(work, modulusLen, upper, 0, upperLen);
    System.arraycopy(upper, 0, work, 0, upperLen);
    // a carry into work[modulusLen] means the value passed R, so above the modulus too
    if (work[modulusLen] != 0 || compare(work, modulusLen, modulus, modulusLen) >= 0) {
      // Subtracts the modulus by complement addition over modulusLen words; the carry word at
      // index modulusLen is left out of the result.
      long carry = 1L;
      for (int j = 0; j < modulusLen; j++) {
        long notWord = UINT32_MASK & ~(long) modulus[j];
        long sum = carry + (notWord + (UINT32_MASK & (long) work[j]));
        work[j] = (int) (UINT32_MASK & sum);
        carry = sum >>> 32;
      }

    }
    int result[] = new int[modulusLen];
    System.arraycopy(work, 0, result, 0, modulusLen);
    return result;
  }

  public int montInit(int modulus[]) {
    return montInit(modulus, modulus.length);
  }

  /**
   * Returns -modulus[0]^-1 mod 2^32, which needs an odd modulus[0], and leaves R^2 mod modulus in
   * remainder by dividing 2^(64 * modulusLen) by the modulus; the quotient is copied over
   * productBuffer.
   */
  public int montInit(int modulus[], int modulusLen) {
    int inverse = 0;
    int candidate = 1;
    int step = 2;
    // builds the inverse of modulus[0] modulo 2^32 one bit at a time
    for (int bit = 2; bit <= 32; bit++) {
      long low = UINT32_MASK & modulus[0] * candidate;
      // Keeps the product's low bit bits; the shift is 32 - bit, which is 0 for bit 32.
      long mask = ALL_BITS >>> 32 - bit;
      if ((mask & low) >= (UINT32_MASK & step))
        candidate += step;
      inverse = candidate;
      step <<= 1;
    }

    int power[] = new int[productBuffer.length];
    for (int k = 0; k < modulusLen * 2; k++)
      power[k] = 0;

    // Setting word 2 * modulusLen makes power 2^(64 * modulusLen) = R^2; the zero words above give
    // div its spare word.
    power[modulusLen << 1] = 1;
    // dividing 2^(64 * modulusLen) leaves R^2 mod modulus in remainder
    int quotient[] = div(power, (modulusLen << 1) + 1, modulus, modulusLen);
    System.arraycopy(quotient, 0, productBuffer, 0, productBuffer.length);
    // Negating makes value + factor * modulus end in a zero word in the Montgomery routines.
    return -inverse;
  }

  public int[] montSquare(int value[], int modulus[], int montFactor, int modulusLen) {
    return montMult(value, value, modulus, montFactor, modulusLen);
  }

  public int[] modExp(int base[], int exponent[], int modulus[]) {
    return modExp(base, base.length, exponent, exponent.length, modulus, modulus.length);
  }

  /**
   * Karatsuba squaring: the middle term LL + HH - (low - high)^2 needs no sign tracking, since the
   * square is never negative, so it is always subtracted. The result goes to productBuffer and 2 *
   * len is returned.
   */
  public int sqrKaratsuba(int value[], int len) {
    int diff[] = new int[(RSA_INT_SIZE + 1) / 2];
    int partial[] = new int[2 * RSA_INT_SIZE + 1];
    int half = len >>> 1;
    for (int i = 0; i < partial.length; i++)
      partial[i] = 0;

    for (int i = 0; i < 2 * len; i++)
      productBuffer[i] = 0;

    int lowSquare[] = sqr(value, half);
    System.arraycopy(lowSquare, 0, productBuffer, 0, 2 * half);
    int high[] = new int[half];
    System.arraycopy(value, half, high, 0, half);
    System.arraycopy(sqr(high, half), 0, productBuffer, len, 2 * half);
    if (compare(value, half, high, half) >= 0) {
      int diffLen = sub(value, half, high, half);
      // diff is freshly allocated, so its words above diffLen stay zero when sqr reads half words.
      System.arraycopy(diffBuffer, 0, diff, 0, diffLen);
    } else {
      int diffLen = sub(high, half, value, half);
      System.arraycopy(diffBuffer, 0, diff, 0, diffLen);
    }
    int midLen = len + half;
    int temp[] = new int[midLen];
    System.arraycopy(productBuffer, len, temp, 0, len);
    // LL sits in productBuffer's low len words and HH in temp; their sum goes to partial.
    int sumLen = add(productBuffer, len, temp, len);
    System.arraycopy(sumBuffer, 0, partial, 0, sumLen);
    System.arraycopy(productBuffer, half, temp, 0, midLen);
    int addLen = add(temp, midLen, partial, sumLen);
    System.arraycopy(sumBuffer, 0, productBuffer, half, addLen);
    System.arraycopy(sqr(diff, half), 0, partial, 0, 2 * half);
    System.arraycopy(productBuffer, half, temp, 0, midLen);
    // The subtrahend length 2 * half is untrimmed, but midLen is longer, so compare still ranks
    // temp as larger.
    int subLen = sub(temp, midLen, partial, 2 * half);
    System.arraycopy(diffBuffer, 0, productBuffer, half, subLen);
    // the difference's length leaves out its leading zero words, which must not keep older words
    java.util.Arrays.fill(productBuffer, half + subLen, half + midLen, 0);
    return 2 * len;
  }

  /**
   * Adds 1 in place; only when every word wraps to zero does it return a new array one word longer
   * ending in 1, so callers must use the returned array. Example: {0xFFFFFFFF} becomes {0, 1}.
   */
  public int[] increments(int words[]) {
    int carry = 1;
    int i;
    for (i = 0; carry == 1 && i < words.length; i++) {
      words[i]++;
      if (words[i] != 0)
        carry = 0;
    }

    if (carry > 0) {
      if (i >= words.length) {
        int grown[] = new int[words.length + 1];
        System.arraycopy(words, 0, grown, 0, words.length);
        words = grown;
      }
      words[i] = 1;
    }

    return words;
  }

  public int sqrKaratsuba(int value[]) {
    return sqrKaratsuba(value, value.length);
  }

  // divides the 64-bit value high:low by divisor, one quotient bit per step
  public int div64(int quotient, int high, int low, int divisor) {
    // Expects the divisor's top bit set, as div's normalization gives: a remainder with top bit
    // clear is then below the divisor, so only a set top bit needs a comparison. pending marks
    // that the next shift pushes a 1 out of high, making the true remainder at least 2^32, so the
    // divisor is subtracted right after that shift.
    int pending;
    if ((high & SIGN_BIT) != 0)
      pending = 1;
    else
      pending = 0;
    for (int bit = 1; bit <= 32; bit++) {
      high <<= 1;
      // Brings in low's bits from the top, one per step: step 1 reads bit 31.
      high = high ^ low >>> 32 - bit & 1;
      // After 32 shifts, none of the starting quotient's bits remain.
      quotient <<= 1;
      if (pending != 0) {
        quotient ^= 1;
        // Wrapping mod 2^32 gives the right remainder, since the true value was 2^32 + high.
        high -= divisor;
        pending = 0;
      }
      if ((high & SIGN_BIT) != 0)
        if ((UINT32_MASK & high) >= (divisor & UINT32_MASK)) {
          quotient ^= 1;
          high -= divisor;
        } else {
          pending = 1;
        }
    }

    return quotient;
  }

  static final int ALL_BITS = -1;
  static final int BITS_PER_INT = 32;
  static final int BITS_PER_LONG = 64;
  static final int LOW16_MASK = 65535;

  /**
   * Masks a sign-extended int to its unsigned 32-bit value.
   */
  static final long UINT32_MASK = 0xFFFFFFFFL;

  static final int SIGN_BIT = 0x80000000;

  public static final int BIGINT_MAX_SIZE = 65;

  /**
   * Largest operand size in words that the shared buffers are sized for.
   */
  public static final int RSA_INT_SIZE = 65;
  /**
   * Result buffer of sub.
   */
  int diffBuffer[];
  /**
   * Result buffer of add.
   */
  int sumBuffer[];
  /**
   * Result buffer of the Karatsuba methods, also the input modExp hands to montReduction.
   */
  int productBuffer[];
  /**
   * Remainder from div; after montInit, R^2 mod the modulus.
   */
  int remainder[];

}
