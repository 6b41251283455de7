/*
 * Unsigned multi-word integer arithmetic on int arrays of 32-bit words, least significant word
 * first: addition, subtraction, comparison, schoolbook and Karatsuba multiplication and squaring,
 * long division, modular reduction and Montgomery modular exponentiation, plus a static routine
 * that XORs the characters of a string. The word primitives addWithCarry and mulAdd return their
 * results through the fields sumWord, carry, lowWord and highWord. Larger routines return sums,
 * differences, remainders and Karatsuba products through the shared buffers sumBuf, differenceBuf,
 * remainderBuf and workBuf and return only a length, so each result must be read or copied before
 * the next call replaces it. For exponentiation, computeInverse runs first: it yields the
 * Montgomery word constant and leaves R^2 mod the modulus in remainderBuf, which moves the base
 * into Montgomery form before the square-and-multiply or sliding-window loop, and a final
 * reduction moves the result back out.
 */
package com.dalleria.mvaccine.crypto;

public final class ErrorMessages {
    /**
     * SIGN_BIT selects the top bit of a word, the bit that a one-bit left shift carries into the
     * next word.
     */
    static final int SIGN_BIT = 0x80000000;
    static final int WORD_BITS = 32;
    /**
     * MAX_LIMBS and LIMB_CAPACITY are both 65; the arrays sized from them hold 65 or 66 words, or
     * 131 words for double-width products, which bounds the operand sizes.
     */
    public static final int MAX_LIMBS = 65;
    static final int ALL_ONES = 0xFFFFFFFF;
    public static final int LIMB_CAPACITY = 65;
    static final int LOW_16_BITS = 0xFFFF;
    static final int LONG_BITS = 64;

    /**
     * highWord and lowWord hold the upper and lower 32 bits of the last mulAdd result; callers
     * read them right after each call, before the next mulAdd overwrites them.
     */
    int highWord;
    /**
     * carry and sumWord hold the carry bit (0 or 1) and the low word of the last addWithCarry;
     * sumWide keeps the same truncated sum.
     */
    int carry;
    int sumWide;
    int lowWord;
    int sumWord;

    /**
     * differenceBuf receives the words of every subtractWithLength and sumBuf those of every
     * addMagnitudes; only lengths are returned, so callers copy the words out before the next add
     * or subtract.
     */
    int[] differenceBuf = new int[LIMB_CAPACITY];
    int[] sumBuf = new int[LIMB_CAPACITY];
    /**
     * workBuf receives the double-width products of montgomerySetup and computeInverseWords and
     * the quotient copied by computeInverse, and it is the input that modPowLeftToRight passes to
     * montgomeryMultiplyCore.
     */
    int[] workBuf = new int[2 * LIMB_CAPACITY + 1];
    /**
     * remainderBuf receives the remainder of divideWithRemainder; after computeInverse it holds
     * 2^(64*len) mod the modulus, the R^2 value used to enter Montgomery form.
     */
    int[] remainderBuf = new int[LIMB_CAPACITY + 1];

    /**
     * Adds two unsigned magnitudes into sumBuf and returns the trimmed length; the longer operand
     * is picked first, so the first loop adds word pairs and the second only ripples the carry
     * through the remaining words of the longer one.
     */
    public int addMagnitudes(int[] a, int aLen, int[] b, int bLen) {
        reset();
        int[] big;
        int[] small;
        int bigLen;
        int smallLen;
        if (aLen >= bLen) {
            big = a;
            bigLen = aLen;
            small = b;
            smallLen = bLen;
        } else {
            big = b;
            bigLen = bLen;
            small = a;
            smallLen = aLen;
        }
        int outLen = bigLen + 1;
        int i = 0;
        int carryIn = 0;
        // Each word takes two addWithCarry calls: the small word plus the incoming carry, then
        // that partial sum plus the big word. Both carries cannot be 1 at once, because the first
        // carries only when the small word is 0xFFFFFFFF with carry 1, which leaves a zero partial
        // sum, so carryIn stays 0 or 1.
        while (i < smallLen) {
            addWithCarry(small[i], carryIn);
            int s1 = sumWord;
            int c1 = carry;
            addWithCarry(big[i], s1);
            sumBuf[i] = sumWord;
            int c2 = carry;
            carryIn = c1 + c2;
            i++;
        }
        while (i < outLen - 1) {
            addWithCarry(big[i], carryIn);
            sumBuf[i] = sumWord;
            carryIn = carry;
            i++;
        }
        // The final carry fills the extra word one place above the longer operand. Example:
        // [0xFFFFFFFF] plus [1] gives sumBuf [0, 1] and length 2.
        if (carryIn != 0) {
            sumBuf[i] = carryIn;
        } else {
            sumBuf[i] = 0;
        }
        // Leading zero words are trimmed but one word is always kept, so a zero sum has length 1.
        while (sumBuf[outLen - 1] == 0 && outLen > 1) {
            outLen--;
        }
        return outLen;
    }

    // Returns the quotient and leaves the remainder in remainderBuf; a is modified in place.
    public int[] divideWithRemainder(int[] a, int aLen, int[] b, int bLen) {
        // Each call allocates its own scratch arrays; the quotient gets aLen*4 words, and a needs
        // a spare word at index aLen for the normalization shift, which mod provides.
        int[] tmpB = new int[ErrorMessages.MAX_LIMBS + 1];
        int[] product = new int[2 * ErrorMessages.MAX_LIMBS + 1];
        int[] res = new int[aLen << 2];
        int[] estimate = new int[3];
        reset();
        System.arraycopy(b, 0, tmpB, 0, bLen);
        // normalize b
        while (tmpB[bLen - 1] == 0) {
            bLen--;
        }
        int shift = 0;
        // The divisor is shifted left one bit at a time until the high bit of its top word is set,
        // and shift counts the bits. The XOR moves each word's top bit into the low bit of the
        // word above, which that word's own shift has already cleared. Example: a top word of
        // 0x00010000 gives shift 15.
        while ((tmpB[bLen - 1] & 0x80000000) == 0) {
            for (int i = bLen - 1; i >= 0; i--) {
                if ((tmpB[i] & 0x80000000) != 0) {
                    tmpB[i + 1] ^= 0x01;
                }
                tmpB[i] <<= 1;
            }
            shift++;
        }
        // The dividend is shifted by the same count, into its spare word, so the quotient does not
        // change; here 32 - shift lies in 1..31, because Java masks shift counts and a shift of 32
        // would move nothing.
        if (shift > 0) {
            a[aLen] = 0;
            int i = aLen - 1;
            while (i >= 0) {
                a[i + 1] ^= a[i] >>> (32 - shift);
                a[i] <<= shift;
                i--;
            }
            aLen++;
        }
        // The shifted dividend is trimmed again, because its new top word may be zero.
        while (a[aLen - 1] == 0) {
            aLen--;
        }
        // Puts the normalized divisor at the top of product, which then serves as scratch for each
        // quotient word times the divisor.
        if (aLen >= bLen) {
            for (int i = 0; i < bLen; i++) {
                product[i + aLen - bLen] = tmpB[i];
            }
        }
        int[] top = new int[3];
        int pos = aLen - 1;
        // Each pass fixes quotient word q = pos - bLen from the top dividend words, working down
        // from the most significant end as in schoolbook long division.
        while (pos >= bLen) {
            int q = pos - bLen;
            // When the top words match, the quotient word is capped at 0xFFFFFFFF; otherwise it is
            // estimated from the top two dividend words divided by the top divisor word.
            if (a[pos] == tmpB[bLen - 1]) {
                res[q] = ALL_ONES;
            } else {
                res[q] = computeQuotientDigit(res[q], a[pos], a[pos - 1], tmpB[bLen - 1]);
            }
            // The estimate is checked against the top three dividend words. q times the top two
            // divisor words is built from two mulAdd calls, with the first high word chained into
            // the second, and q is lowered while that product exceeds them. This reads tmpB[bLen -
            // 2], so the divisor needs at least two words.
            mulAdd(res[q], tmpB[bLen - 2], 0);
            estimate[0] = lowWord;
            int high = highWord;
            mulAdd(res[q], tmpB[bLen - 1], high);
            estimate[1] = lowWord;
            estimate[2] = highWord;
            System.arraycopy(a, pos - 2, top, 0, 3);
            while (compareMagnitudes(estimate, 3, top, 3) > 0) {
                res[q]--;
                mulAdd(res[q], tmpB[bLen - 2], 0);
                estimate[0] = lowWord;
                int retryHigh = highWord;
                mulAdd(res[q], tmpB[bLen - 1], retryHigh);
                estimate[1] = lowWord;
                estimate[2] = highWord;
            }
            // q times the divisor is built in product from index q upward; each mulAdd adds the
            // high word that the previous step left in product, so the chain carries without extra
            // adds. Words of product below q stay zero.
            product[q] = 0;
            for (int j = 0; j < bLen; j++) {
                mulAdd(res[q], tmpB[j], product[j + pos - bLen]);
                product[j + pos - bLen] = lowWord;
                product[j + pos - bLen + 1] = highWord;
            }
            // Subtracts product from a in two's complement by adding ~product with an initial
            // carry of 1. A final carry of 0 means the subtraction borrowed, so the estimate was
            // one too large.
            int carryIn = 1;
            for (int j = 0; j <= pos; j++) {
                addWithCarry(~product[j], carryIn);
                int partial = sumWord;
                int firstCarry = carry;
                addWithCarry(a[j], partial);
                a[j] = sumWord;
                carryIn = firstCarry + carry;
            }
            // On a borrow the divisor is added back at the same offset and q is lowered by one,
            // which restores a nonnegative partial remainder.
            if (carryIn == 0) {
                for (int j = 0; j < bLen; j++) {
                    product[j + pos - bLen] = tmpB[j];
                }
                for (int j = 0; j <= pos; j++) {
                    addWithCarry(product[j], carryIn);
                    int partial = sumWord;
                    int firstCarry = carry;
                    addWithCarry(a[j], partial);
                    a[j] = sumWord;
                    carryIn = firstCarry + carry;
                }
                res[q]--;
            }
            pos--;
        }
        // The remainder is the low bLen words of a, shifted right by shift to undo the
        // normalization; the low bits of each word move into the top of the word below.
        System.arraycopy(a, 0, remainderBuf, 0, bLen);
        if (shift != 0) {
            remainderBuf[0] >>>= shift;
            for (int i = 1; i < bLen; i++) {
                remainderBuf[i - 1] ^= remainderBuf[i] << (32 - shift);
                remainderBuf[i] >>>= shift;
            }
        }
        return res;
    }

    // Counts the significant bytes of the first count words.
    public static int bitLength(int[] a, int count) {
        // Zero top words are skipped but one word is kept; the result is 4 bytes per word minus
        // the zero high bytes of the top word. Example: [0x12345678, 0x00001234] gives 8 - 2 = 6,
        // and a zero value gives 1.
        while (count > 1 && a[count - 1] == 0) {
            count--;
        }
        if ((a[count - 1] & 0xFF000000) != 0) {
            return count << 2;
        } else if ((a[count - 1] & 0xFF0000) != 0) {
            return (count << 2) - 1;
        } else if ((a[count - 1] & 0xFF00) != 0) {
            return (count << 2) - 2;
        } else {
            return (count << 2) - 3;
        }
    }

    public int[] square(int[] m) {
        return square(m, m.length);
    }

    /**
     * Clears the primitive result fields so that no stale carry or product from an earlier call
     * enters a new operation.
     */
    void reset() {
        lowWord = sumWord = carry = highWord = sumWide = 0;
    }

    /**
     * Computes operandX * operandY + previousProduct as an unsigned 64-bit value from 16-bit
     * halves, so every partial product fits in 32 bits without a long multiply. The total never
     * exceeds 2^64 - 2^32, so nothing is lost. Example: three arguments of 0xFFFFFFFF give
     * highWord 0xFFFFFFFF and lowWord 0.
     */
    public void mulAdd(int operandX, int operandY, int previousProduct) {
        int xHigh = operandX >>> 16;
        int xLow = operandX & LOW_16_BITS;
        int yHigh = operandY >>> 16;
        int yLow = operandY & LOW_16_BITS;
        // xLow * yLow can reach (2^16 - 1)^2, which overflows a signed int, so it is masked to its
        // unsigned value; adding the low 16 bits of previousProduct still stays below 2^32.
        int productLow = (int) ((xLow * yLow & 0xFFFFFFFFL) + (previousProduct & LOW_16_BITS));
        int midProduct1 = yLow * xHigh;
        int midProduct2 = xLow * yHigh;
        // productMid collects bits 16 to 47: the carry out of productLow, the low halves of both
        // cross products and the high half of previousProduct.
        int productMid = (productLow >>> 16) + (midProduct1 & LOW_16_BITS) + (midProduct2 & LOW_16_BITS) + (previousProduct >>> 16);
        lowWord = (productMid << 16) ^ (productLow & LOW_16_BITS);
        highWord = (int) ((xHigh * yHigh & 0xFFFFFFFFL) + (productMid >>> 16) + (midProduct1 >>> 16)
                + (midProduct2 >>> 16));
    }

    /**
     * Squares the first n words of x into a new 2n-word array. The cross products x[i]*x[j] with j
     * < i are summed once and doubled by a one-bit left shift, and then the squares x[i]^2 are
     * added at the even positions.
     */
    public int[] square(int[] x, int n) {
        int[] result = new int[2 * n];
        int arrayLen;
        reset();
        arrayLen = 2 * n;
        for (int i = 0; i < arrayLen; i++) {
            result[i] = 0;
        }
        // Row i adds x[j]*x[i] for each j < i at index i + j, keeping a running carry that is
        // written to index 2i when the row ends.
        for (int i = 1; i < n; i++) {
            int carryIn = 0;
            for (int j = 0; j < i; j++) {
                mulAdd(x[j], x[i], result[i + j]);
                int productLow = lowWord;
                int productHigh = highWord;
                addWithCarry(productLow, carryIn);
                result[i + j] = sumWord;
                carryIn = carry + productHigh;
            }
            result[i << 1] = carryIn;
        }
        // The doubling walks down from index 2n - 2, so each word's top bit is XORed into the
        // already-shifted word above, whose low bit is zero; index 0 holds no cross product and is
        // left alone.
        for (int i = (n << 1) - 2; i > 0; i--) {
            if ((result[i] & 0x80000000) != 0) {
                result[i + 1] ^= 0x01;
            }
            result[i] <<= 1;
        }
        // Each square x[i]^2 lands at indices 2i and 2i + 1, and carryOut ripples into the next
        // pair.
        int carryOut = 0;
        for (int i = 0; i < n; i++) {
            mulAdd(x[i], x[i], result[i << 1]);
            int productLow = lowWord;
            int productHigh = highWord;
            addWithCarry(productLow, carryOut);
            result[i << 1] = sumWord;
            carryOut = carry + productHigh;
            addWithCarry(result[1 + (i << 1)], carryOut);
            result[1 + (i << 1)] = sumWord;
            carryOut = carry;
        }
        return result;
    }

    public int[] divideWithRemainder(int[] left, int[] right) {
        return divideWithRemainder(left, left.length, right, right.length);
    }

    /**
     * Returns dividend mod modulus as a new array of modulusLen words, or a copy of the dividend
     * when it compares smaller. compareMagnitudes ranks by length first, so both lengths should
     * count only significant words.
     */
    public int[] mod(int[] dividend, int dividendLen, int[] modulus, int modulusLen) {
        if (compareMagnitudes(dividend, dividendLen, modulus, modulusLen) < 0) {
            int[] bufA = new int[dividendLen];
            System.arraycopy(dividend, 0, bufA, 0, dividendLen);
            return bufA;
        }
        // a copy with the spare word that the normalization shift writes
        divideWithRemainder(java.util.Arrays.copyOf(dividend, dividendLen + 1), dividendLen, modulus, modulusLen);
        int[] rem = new int[modulusLen];
        System.arraycopy(remainderBuf, 0, rem, 0, modulusLen);
        return rem;
    }

    /**
     * Builds the schoolbook product in a new leftLen + rightLen array: row i adds left[i]*right[j]
     * at index i + j through mulAdd, and the row's final carry goes to index i + rightLen, above
     * every word that row has touched.
     */
    public int[] multiply(int[] left, int leftLen, int[] right, int rightLen) {
        int[] result = new int[leftLen + rightLen];
        reset();
        for (int i = 0; i < leftLen; i++) {
            int carryLow = 0;
            for (int j = 0; j < rightLen; j++) {
                mulAdd(left[i], right[j], result[i + j]);
                int productLow = lowWord;
                int productHigh = highWord;
                addWithCarry(productLow, carryLow);
                result[i + j] = sumWord;
                carryLow = carry + productHigh;
            }
            result[i + rightLen] = carryLow;
        }
        return result;
    }

    public int subtractLength(int[] a, int[] b) {
        return subtractWithLength(a, a.length, b, b.length);
    }

    /**
     * Writes minuend minus subtrahend into differenceBuf and returns its trimmed length, but only
     * when compareMagnitudes ranks the minuend larger. Equal operands give one zero word and
     * length 1, and a smaller minuend returns -1 and leaves differenceBuf as it was.
     */
    public int subtractWithLength(int[] minuend, int minuendLen, int[] subtrahend, int subtrahendLen) {
        reset();
        int order = compareMagnitudes(minuend, minuendLen, subtrahend, subtrahendLen);
        switch (order) {
            case 1: {
                int i = 0;
                // A carryIn of 1 means no borrow; starting at 1 supplies the +1 that turns
                // ~subtrahend into its two's complement.
                int carryIn = 1;
                while (i < subtrahendLen) {
                    addWithCarry(~subtrahend[i], carryIn);
                    int partial = sumWord;
                    int firstCarry = carry;
                    addWithCarry(minuend[i], partial);
                    differenceBuf[i] = sumWord;
                    carryIn = carry + firstCarry;
                    i++;
                }
                // Beyond the subtrahend, a pending borrow decrements the minuend word, and the
                // borrow continues only through words that were 0 and wrapped. Example: [0, 0, 1]
                // minus [1] gives [0xFFFFFFFF, 0xFFFFFFFF, 0], trimmed to length 2.
                while (i < minuendLen) {
                    differenceBuf[i] = (carryIn != 0) ? minuend[i] : minuend[i] - 1;
                    carryIn = (carryIn != 0 || minuend[i] != 0) ? 1 : 0;
                    i++;
                }
                while (differenceBuf[minuendLen - 1] == 0 && minuendLen > 1) {
                    minuendLen--;
                }
                return minuendLen;
            }

            case 0:
                differenceBuf[0] = 0;
                return 1;

            default:
                return -1;
        }
    }

    /**
     * Adds two words as unsigned values. The carry out of bit 31 is set when both top bits are
     * set, or when they differ and the top bit of the sum is clear. Example: 0x80000000 plus
     * 0x80000000 gives sumWord 0 and carry 1.
     */
    public void addWithCarry(int left, int right) {
        sumWide = (int) ((0xFFFFFFFFL & left) + (0xFFFFFFFFL & right));
        int sum = sumWide;
        carry = ((left & right) | ((left ^ right) & ~sum)) >>> 31;
        sumWord = sum;
    }

    public int[] mod(int[] value, int[] encrypted) {
        return mod(value, value.length, encrypted, encrypted.length);
    }

    public int addLength(int[] a, int[] b) {
        return addMagnitudes(a, a.length, b, b.length);
    }

    public int[] modWhole(int[] a, int[] b) {
        return mod(a, a.length, b, b.length);
    }

    public int compareTo(int[] a, int[] b) {
        return compareMagnitudes(a, a.length, b, b.length);
    }

    /**
     * Returns 1, 0 or -1 from comparing unsigned magnitudes. A longer length always ranks larger,
     * even with zero top words, so callers trim first. Equal lengths are compared from the top
     * word down, each word widened to long so it compares unsigned. Example: [5, 0] with length 2
     * ranks above [7] with length 1.
     */
    public int compareMagnitudes(int[] a, int aLen, int[] b, int bLen) {
        if (aLen > bLen) {
            return 1;
        }
        if (aLen < bLen) {
            return -1;
        }
        for (int i = aLen - 1; i >= 0; i--) {
            if ((a[i] & 0xFFFFFFFFL) > (b[i] & 0xFFFFFFFFL)) {
                return 1;
            }
            if ((a[i] & 0xFFFFFFFFL) < (b[i] & 0xFFFFFFFFL)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Sliding-window Montgomery exponentiation. It builds a table of odd powers of the base in
     * Montgomery form, then scans the exponent from its top set bit. Each zero bit gives one
     * squaring; each window that starts at a one bit gives one squaring per window bit and then a
     * product with the table entry for the window's odd value.
     */
    public int[] modPowBinary(int[] base, int baseLen, int[] exponent, int exponentLen,
                              int[] modulus, int modulusLen) {
        int[] tableSizes = {2, 4, 8, 16};
        int[][] T_pre = new int[64][];
        // e_bytes holds one byte per exponent bit, at index word*32 + bit, set to 1 for set bits,
        // so windows can be read one bit at a time.
        byte[] e_bytes = new byte[exponentLen * 32];

        int bitCount = 0;
        for (int i = exponentLen - 1; i >= 0; --i) {
            for (int bit = 31; bit >= 0; --bit) {
                if ((exponent[i] & (1 << bit)) != 0) {
                    ++bitCount;
                    e_bytes[i * 32 + bit] = 1;
                }
            }
        }
        // bitPos starts at the top bit of the whole exponent array and moves down to its highest
        // set bit.
        int bitPos = 32 * exponent.length - 1;
        while (e_bytes[bitPos] == 0 && bitPos > 0) {
            --bitPos;
        }
        // Windows are 5 bits long when more than 100 exponent bits are set, and 4 bits otherwise.
        int p_max = (bitCount > 100) ? 5 : 4;
        // computeInverse also leaves R^2 mod modulus in remainderBuf, with R = 2^(32*modulusLen);
        // its trimmed copy moves values into Montgomery form.
        int n0 = computeInverse(modulus, modulusLen);
        int rN_inner_len = remainderBuf.length;
        while (remainderBuf[rN_inner_len - 1] == 0 && rN_inner_len > 1) {
            --rN_inner_len;
        }
        int[] rN_inner = new int[rN_inner_len];
        System.arraycopy(remainderBuf, 0, rN_inner, 0, rN_inner_len);
        // A base that compares above the modulus is first reduced by montgomeryMultiplyCore, which
        // gives base/R, and two products with R^2 bring it to base*R; a smaller base needs only
        // one product with R^2.
        if (compareTo(base, modulus) > 0) {
            T_pre[0] = montgomeryProduct(
                    montgomeryProduct(montgomeryMultiplyCore(base, modulus, n0, modulusLen), rN_inner, modulus,
                            n0, modulusLen),
                    rN_inner, modulus, n0, modulusLen);
        } else {
            T_pre[0] = montgomeryProduct(base, rN_inner, modulus, n0, modulusLen);
        }

        // rN_pow is the Montgomery square of the base, so each table step multiplies by base^2 and
        // moves from one odd power to the next.
        int[] rN_pow = montgomeryReduce(T_pre[0], modulus, n0, modulusLen);
        // Reducing R^2 once gives R mod modulus, the Montgomery form of 1, which starts the
        // accumulator.
        int[] rNRes = montgomeryMultiplyCore(remainderBuf, modulus, n0, modulusLen);
        // T_pre[i] holds the odd power 2i + 1: a window of p_max bits needs 2^(p_max - 1) of them
        for (int i = 1; i < tableSizes[p_max - 2]; ++i) {
            T_pre[i] = montgomeryProduct(T_pre[i - 1], rN_pow, modulus, n0, modulusLen);
        }
        while (bitPos >= 0) {
            if (e_bytes[bitPos] == 0) {
                --bitPos;
                rNRes = montgomeryReduce(rNRes, modulus, n0, modulusLen);
                continue;
            }
            // Reads up to p_max bits starting at the current set bit, then drops trailing zeros so
            // the window value is odd. Example: bits 1100 with p_max 4 give 12, shifted to 3 with
            // i_p 2; the two zero bits are later handled as plain squarings.
            int i_p = 1;
            byte e_val = 1;
            while ((i_p < p_max) && (bitPos - i_p >= 0)) {
                e_val = (byte) ((e_val << 1) ^ e_bytes[bitPos - i_p]);
                ++i_p;
            }
            while ((e_val & 1) == 0) {
                e_val = (byte) (e_val >>> 1);
                --i_p;
            }
            // The accumulator is squared once per window bit and then multiplied by T_pre[e_val
            // >>> 1], since index k holds the power 2k + 1; for example, e_val 11 uses index 5.
            for (int step = 0; step < i_p; step++) {
                rNRes = montgomeryReduce(rNRes, modulus, n0, modulusLen);
            }
            rNRes = montgomeryProduct(rNRes, T_pre[e_val >>> 1], modulus, n0, modulusLen);
            bitPos -= i_p;
        }
        // A last reduction multiplies by R^-1 to move the result out of Montgomery form.
        return montgomeryMultiplyCore(rNRes, modulus, n0, modulusLen);
    }

    /**
     * Left-to-right binary exponentiation in Montgomery form. For each bit below the exponent's
     * top set bit, the accumulator is squared by Karatsuba into workBuf and reduced; a set bit
     * then also multiplies in the Montgomery base the same way.
     */
    public int[] modPowLeftToRight(int[] base, int baseLen, int[] exponent, int exponentLen,
                                   int[] modulus, int modulusLen) {
        int[] acc = new int[ErrorMessages.MAX_LIMBS + 1];
        int n0 = computeInverse(modulus, modulusLen);
        // remainderBuf holds R^2 mod modulus here, which brings the base into Montgomery form
        computeInverseWords(base, remainderBuf, modulusLen);
        // The Karatsuba product of base and R^2, reduced once, gives base*R mod modulus, and this
        // value also serves as the multiplier for set bits.
        int[] montBase = montgomeryMultiplyCore(workBuf, modulus, n0, modulusLen);
        System.arraycopy(montBase, 0, acc, 0, modulusLen);
        while (exponent[exponentLen - 1] == 0) {
            exponentLen--;
        }
        // The empty loop finds the top set bit; the accumulator already equals the base for that
        // bit, so scanning resumes one bit lower.
        int word = exponentLen - 1;
        int bit;
        for (bit = 31; (exponent[word] & 1L << bit) == 0L; bit--) {
        }
        for (; word >= 0; word--) {
            bit--;
            for (; bit >= 0; bit--) {
                montgomerySetup(acc, modulusLen);
                acc = montgomeryMultiplyCore(workBuf, modulus, n0, modulusLen);
                if ((exponent[word] & 1L << bit) != 0L) {
                    computeInverseWords(montBase, acc, modulusLen);
                    acc = montgomeryMultiplyCore(workBuf, modulus, n0, modulusLen);
                }
            }
            // Each lower word restarts at bit 32 because the bit-- at the top of the loop moves it
            // to bit 31.
            bit = 32;
        }
        // workBuf is cleared above modulusLen so the final reduction sees only acc and gives
        // acc*R^-1, the ordinary value.
        for (int i = 0; i < 2 * ErrorMessages.MAX_LIMBS + 1; i++) {
            workBuf[i] = 0;
        }
        System.arraycopy(acc, 0, workBuf, 0, modulusLen);
        return montgomeryMultiplyCore(workBuf, modulus, n0, modulusLen);
    }

    // Karatsuba squaring of rho into workBuf; returns the length of the square.
    public int montgomerySetup(int[] rho, int length) {
        // tmp holds WORD_BITS + 1 = 33 words for the difference of the halves, which bounds the
        // half length.
        int[] tmp = new int[ErrorMessages.WORD_BITS + 1];
        int[] partialSum = new int[2 * ErrorMessages.MAX_LIMBS + 1];
        // rho is split into a low and a high half of length/2 words each. The square is low^2 at
        // offset 0 plus high^2 at offset length, plus the middle term 2*low*high at offset
        // length/2, found as low^2 + high^2 - (low - high)^2. Example: length 4 gives 2-word
        // halves and a middle term added at word 2.
        int originalLength = length >>> 1;
        for (int i = 0; i < 2 * ErrorMessages.MAX_LIMBS + 1; i++) {
            partialSum[i] = 0;
        }
        int t_len = 2 * length;
        for (int i = 0; i < t_len; i++) {
            workBuf[i] = 0;
        }
        int[] rN_sq = square(rho, originalLength);
        int originalSqLen = 2 * originalLength;
        System.arraycopy(rN_sq, 0, workBuf, 0, originalSqLen);
        int[] highHalf = new int[originalLength];
        System.arraycopy(rho, originalLength, highHalf, 0, originalLength);
        System.arraycopy(square(highHalf, originalLength), 0, workBuf, length, originalSqLen);

        // The difference of the halves is taken as a magnitude, larger minus smaller, because only
        // its square is needed and the sign cancels.
        if (compareMagnitudes(rho, originalLength, highHalf, originalLength) >= 0) {
            int diffLen = subtractWithLength(rho, originalLength, highHalf, originalLength);
            System.arraycopy(differenceBuf, 0, tmp, 0, diffLen);
        } else {
            int diffLen = subtractWithLength(highHalf, originalLength, rho, originalLength);
            System.arraycopy(differenceBuf, 0, tmp, 0, diffLen);
        }

        // middle first receives high^2 so that low^2 + high^2 can be formed in partialSum; it is
        // then reloaded with the words from offset length/2, and the sum is added there.
        int tmplen = length + originalLength;
        int[] middle = new int[tmplen];
        System.arraycopy(workBuf, length, middle, 0, length);
        int sumLen = addMagnitudes(workBuf, length, middle, length);
        System.arraycopy(sumBuf, 0, partialSum, 0, sumLen);
        System.arraycopy(workBuf, originalLength, middle, 0, tmplen);
        int midLen = addMagnitudes(middle, tmplen, partialSum, sumLen);
        System.arraycopy(sumBuf, 0, workBuf, originalLength, midLen);
        // The square of the difference is subtracted from the same span, which leaves 2*low*high
        // added in place.
        System.arraycopy(square(tmp, originalLength), 0, partialSum, 0, originalSqLen);
        System.arraycopy(workBuf, originalLength, middle, 0, tmplen);
        int resultLen = subtractWithLength(middle, tmplen, partialSum, originalSqLen);
        System.arraycopy(differenceBuf, 0, workBuf, originalLength, resultLen);
        // the difference's length leaves out its leading zero words, which must not keep older words
        java.util.Arrays.fill(workBuf, originalLength + resultLen, originalLength + tmplen, 0);
        return t_len;
    }

    // Squares a and reduces the square in Montgomery form modulo b.
    public int[] montgomeryReduce(int[] a, int[] b, int mod_q, int len) {
        // result has room for the full square of 2*a.length words plus one carry word; the square
        // is built as in square, but with 64-bit long arithmetic instead of mulAdd.
        int[] result = new int[(a.length << 1) + 1];

        for (int i = 1; i < a.length; i++) {
            long sumPrev = 0;
            for (int j = 0; j < i; j++) {
                long temp = sumPrev + ((a[i] & 0xFFFFFFFFL) * (a[j] & 0xFFFFFFFFL)
                        + (result[i + j] & 0xFFFFFFFFL));
                result[i + j] = (int) (temp & 0xFFFFFFFFL);
                sumPrev = temp >>> 32;
            }
            result[i << 1] = (int) (sumPrev & 0xFFFFFFFFL);
        }

        for (int i = (a.length - 1) << 1; i > 0; i--) {
            if ((result[i] & ErrorMessages.SIGN_BIT) != 0) {
                result[i + 1] ^= 0x01;
            }
            result[i] <<= 1;
        }

        long sumCurr = 0;
        for (int j = 0; j < a.length; j++) {
            long temp = sumCurr + ((a[j] & 0xFFFFFFFFL) * (a[j] & 0xFFFFFFFFL)
                    + (result[j << 1] & 0xFFFFFFFFL));
            result[j << 1] = (int) (temp & 0xFFFFFFFFL);

            temp = (temp >>> 32) + (result[1 + (j << 1)] & 0xFFFFFFFFL);
            result[1 + (j << 1)] = (int) (temp & 0xFFFFFFFFL);

            sumCurr = temp >>> 32;
        }

        // Each of the len rounds picks mu = result[0] * mod_q mod 2^32 so that adding mu * b
        // zeroes the low word, then writes every word one index lower to drop that zero. After len
        // rounds the value has been divided by 2^(32*len); mod_q is taken to be the constant that
        // computeInverse returns.
        for (int j = 0; j < len; j++) {
            long mu = ((result[0] & 0xFFFFFFFFL) * (mod_q & 0xFFFFFFFFL)) & 0xFFFFFFFFL;
            long temp = (b[0] & 0xFFFFFFFFL) * mu + (result[0] & 0xFFFFFFFFL) >>> 32;

            int i = 1;
            while (i < len) {
                long sum = temp + ((b[i] & 0xFFFFFFFFL) * mu + (result[i] & 0xFFFFFFFFL));
                result[i - 1] = (int) (sum & 0xFFFFFFFFL);
                i++;
                temp = sum >>> 32;
            }
            // The rest of the value only carries, and its upper bound shrinks by one word each
            // round as the value moves down.
            while (i <= (a.length << 1) - j) {
                long sum = temp + (result[i] & 0xFFFFFFFFL);
                result[i - 1] = (int) (sum & 0xFFFFFFFFL);
                i++;
                temp = sum >>> 32;
            }
            i--;
            result[i] = (int) (temp & 0xFFFFFFFFL);
        }

        // The reduced value has at most len + 1 words; when a is below b it is below 2b, so one
        // subtraction of b, done when it is at least b, brings it into range.
        int reduceLen = 1 + len;

        while (result[-1 + reduceLen] == 0 && reduceLen > 1) {
            reduceLen--;
        }

        if (compareMagnitudes(result, reduceLen, b, len) >= 0) {
            int lenA = subtractWithLength(result, reduceLen, b, len);
            int[] ret = new int[lenA];
            System.arraycopy(differenceBuf, 0, ret, 0, lenA);
            return ret;
        }
        int[] ret = new int[reduceLen];
        System.arraycopy(result, 0, ret, 0, reduceLen);
        return ret;
    }

    // Montgomery product of first and second modulo modulus.
    public int[] montgomeryProduct(int[] first, int[] second, int[] modulus, int mu, int modulusLen) {
        // tempProduct holds modulusLen + 1 words. Each round adds first[x] * second and factor *
        // modulus, with factor chosen to zero the low word, and shifts everything down one word.
        int resultLen = modulusLen + 1;
        int[] tempProduct = new int[resultLen];
        int x;

        // These rounds multiply and reduce together; once y passes second.length, the second inner
        // loop only adds factor * modulus.
        for (x = 0; x < first.length; x++) {
            long sum1 = (first[x] & 0xFFFFFFFFL) * (second[0] & 0xFFFFFFFFL) + (tempProduct[0] & 0xFFFFFFFFL);
            long factor = mu * sum1 & 0xFFFFFFFFL;
            // The low word of modulus[0] * factor + sum1 is zero by the choice of factor, so only
            // its carry and the high word of sum1 go on.
            long carryWord = ((modulus[0] & 0xFFFFFFFFL) * factor + (sum1 & 0xFFFFFFFFL) >>> 32) + (sum1 >>> 32);

            int y = 1;
            while (y < second.length) {
                long sum2 = (first[x] & 0xFFFFFFFFL) * (second[y] & 0xFFFFFFFFL) + (tempProduct[y] & 0xFFFFFFFFL);
                long temp = carryWord + ((modulus[y] & 0xFFFFFFFFL) * factor + (sum2 & 0xFFFFFFFFL));
                tempProduct[y - 1] = (int) (temp & 0xFFFFFFFFL);
                y++;
                carryWord = (temp >>> 32) + (sum2 >>> 32);
            }
            while (y < modulusLen) {
                long temp = carryWord + ((modulus[y] & 0xFFFFFFFFL) * factor + (tempProduct[y] & 0xFFFFFFFFL));
                tempProduct[y - 1] = (int) (temp & 0xFFFFFFFFL);
                y++;
                carryWord = temp >>> 32;
            }
            long last = carryWord + (tempProduct[y] & 0xFFFFFFFFL);
            tempProduct[y - 1] = (int) (last & 0xFFFFFFFFL);
            tempProduct[y] = (int) (last >>> 32 & 0xFFFFFFFFL);
        }

        // When first has fewer words than modulusLen, the remaining rounds only reduce, so every
        // product is divided by exactly 2^(32*modulusLen).
        while (x < modulusLen) {
            long factor = (long) tempProduct[0] * mu & ~0L;
            long carryWord = modulus[0] * factor + tempProduct[0] >>> 32;
            int y = 1;
            while (y < modulusLen) {
                long sum = carryWord + (modulus[y] * factor + tempProduct[y]);
                tempProduct[y - 1] = (int) sum;
                y++;
                carryWord = sum >>> 32;
            }
            long last = carryWord + tempProduct[y];
            tempProduct[y - 1] = (int) last;
            x++;
            tempProduct[y] = (int) (last >>> 32);
        }
        // The result is trimmed, and the modulus is subtracted once when the result compares at or
        // above it.
        while (tempProduct[resultLen - 1] == 0 && resultLen > 1) {
            resultLen--;
        }
        if (compareMagnitudes(tempProduct, resultLen, modulus, modulusLen) >= 0) {
            int len = subtractWithLength(tempProduct, resultLen, modulus, modulusLen);
            int[] result = new int[len];
            System.arraycopy(differenceBuf, 0, result, 0, len);
            return result;
        }
        int[] result = new int[resultLen];
        System.arraycopy(tempProduct, 0, result, 0, resultLen);
        return result;
    }

    // Returns -original[0]^-1 mod 2^32; dividing 2^(64*len) by original leaves
    // the quotient in workBuf and the remainder in remainderBuf.
    public int computeInverse(int[] original, int len) {
        int[] sq = new int[2 * ErrorMessages.MAX_LIMBS + 1];
        // The inverse of original[0] mod 2^32 is built bit by bit. Once factor is correct modulo
        // 2^(bitPos-1), bit bitPos-1 of original[0] * factor is set exactly when factor needs that
        // bit, so mask is added. This needs an odd original[0]. Example: 3 gives factor 0xAAAAAAAB
        // and a return value of 0x55555555.
        int factor = 1;
        int scaled;
        int mask = 2;
        for (int bitPos = 2; bitPos <= ErrorMessages.WORD_BITS; bitPos++) {
            scaled = 0xFFFFFFFF >>> (32 - bitPos);
            if ((original[0] * factor & scaled & 0xFFFFFFFFL) >=
                    (mask & 0xFFFFFFFFL))
                factor += mask;
            mask <<= 1;
        }
        for (int i = 0; i < len * 2; i++) {
            sq[i] = 0;
        }
        // sq has a single 1 at word 2*len, the value 2^(64*len), which is divided by original to
        // leave R^2 mod original in remainderBuf.
        int topIndex = len << 1;
        sq[topIndex] = 1;
        int[] divisionResult = divideWithRemainder(sq, topIndex + 1, original, len);
        System.arraycopy(divisionResult, 0, workBuf, 0, workBuf.length);
        // ~factor + 1 is the two's complement negation, -factor mod 2^32.
        return (~factor + 1);
    }

    // Karatsuba multiplication of left and right into workBuf; returns the length of the product.
    public int computeInverseWords(int[] left, int[] right, int arrayLen) {
        // leftHigh and rightHigh first take the high halves of the operands and are then
        // overwritten by the magnitudes of the half differences; each holds WORD_BITS + 1 = 33
        // words.
        int[] leftHigh = new int[WORD_BITS + 1];
        int[] rightHigh = new int[WORD_BITS + 1];
        int[] tempProduct = new int[2 * ErrorMessages.MAX_LIMBS + 1];
        // Write left = L0 + L1*B and right = R0 + R1*B, with halves of arrayLen >>> 1 words. L1*R1
        // goes to offset arrayLen and L0*R0 to offset 0, and the middle term L0*R1 + L1*R0, placed
        // at offset arrayLen/2, equals L0*R0 + L1*R1 - (L0 - L1)(R0 - R1).
        int arrayLenDiv2 = arrayLen >>> 1;

        for (int i = 0; i < workBuf.length; i++) {
            workBuf[i] = 0;
        }
        System.arraycopy(left, arrayLenDiv2, leftHigh, 0, arrayLenDiv2);
        System.arraycopy(right, arrayLenDiv2, rightHigh, 0, arrayLenDiv2);

        int[] multiplyResult = multiply(leftHigh, arrayLenDiv2, rightHigh, arrayLenDiv2);
        int twoTimesArrayLenDiv2 = arrayLenDiv2 * 2;
        System.arraycopy(multiplyResult, 0, workBuf, arrayLen, twoTimesArrayLenDiv2);
        System.arraycopy(multiply(left, arrayLenDiv2, right, arrayLenDiv2), 0, workBuf, 0, twoTimesArrayLenDiv2);

        int leftDiffLen;
        // sign records whether (L0 - L1)(R0 - R1) is negative, which is the case when exactly one
        // of the two differences had to be taken the other way round.
        int sign;
        if (compareMagnitudes(left, arrayLenDiv2, leftHigh, arrayLenDiv2) >= 0) {
            leftDiffLen = subtractWithLength(left, arrayLenDiv2, leftHigh, arrayLenDiv2);
            System.arraycopy(differenceBuf, 0, leftHigh, 0, leftDiffLen);
            sign = 0;
        } else {
            leftDiffLen = subtractWithLength(leftHigh, arrayLenDiv2, left, arrayLenDiv2);
            System.arraycopy(differenceBuf, 0, leftHigh, 0, leftDiffLen);
            sign = 1;
        }

        int rightDiffLen;
        if (compareMagnitudes(right, arrayLenDiv2, rightHigh, arrayLenDiv2) >= 0) {
            rightDiffLen = subtractWithLength(right, arrayLenDiv2, rightHigh, arrayLenDiv2);
            System.arraycopy(differenceBuf, 0, rightHigh, 0, rightDiffLen);
        } else {
            rightDiffLen = subtractWithLength(rightHigh, arrayLenDiv2, right, arrayLenDiv2);
            System.arraycopy(differenceBuf, 0, rightHigh, 0, rightDiffLen);
            sign ^= 1;
        }

        // L0*R0 plus L1*R1 is formed first and then added into workBuf at offset arrayLen/2,
        // across arrayLen + arrayLen/2 words.
        int[] upper = new int[arrayLen];
        int twoTimesArrayLen = arrayLen * 2;
        int[] scratch = new int[twoTimesArrayLen];
        System.arraycopy(workBuf, 0, scratch, 0, arrayLen);
        System.arraycopy(workBuf, arrayLen, upper, 0, arrayLen);

        int sumLen = addMagnitudes(upper, arrayLen, scratch, arrayLen);
        System.arraycopy(sumBuf, 0, tempProduct, 0, sumLen);

        int midLen = arrayLen + arrayLenDiv2;
        System.arraycopy(workBuf, arrayLenDiv2, scratch, 0, midLen);
        int addLen = addMagnitudes(scratch, midLen, tempProduct, sumLen);
        System.arraycopy(sumBuf, 0, workBuf, arrayLenDiv2, addLen);

        int[] crossProduct = multiply(leftHigh, leftDiffLen, rightHigh, rightDiffLen);
        System.arraycopy(workBuf, arrayLenDiv2, scratch, 0, midLen);

        // A negative difference product is added and a nonnegative one is subtracted, which
        // completes the middle term.
        if (sign != 0) {
            int resultLen = addMagnitudes(scratch, midLen, crossProduct, leftDiffLen + rightDiffLen);
            System.arraycopy(sumBuf, 0, workBuf, arrayLenDiv2, resultLen);
        } else {
            int resultLen = subtractWithLength(scratch, midLen, crossProduct, leftDiffLen + rightDiffLen);
            System.arraycopy(differenceBuf, 0, workBuf, arrayLenDiv2, resultLen);
            // the difference's length leaves out its leading zero words, which must not keep older words
            java.util.Arrays.fill(workBuf, arrayLenDiv2 + resultLen, arrayLenDiv2 + midLen, 0);
        }

        return twoTimesArrayLen;
    }

    // Montgomery reduction of first modulo second.
    public int[] montgomeryMultiplyCore(int[] first, int[] second, int modulus, int modulusLen) {
        // Here modulus is the word constant from computeInverse and second is the modulus array.
        // Only the first 2*modulusLen words of first are read, and the result is first * R^-1 mod
        // second, with R = 2^(32*modulusLen).
        int workLen = modulusLen * 2;
        int[] tmp = new int[workLen + 1];
        reset();

        System.arraycopy(first, 0, tmp, 0, first.length < workLen ? first.length : workLen);

        int carryIn = 0;
        // Round i picks u so that adding u * second at offset i zeroes word i; the carry left
        // after the row is rippled upward until it is zero.
        for (int i = 0; i < modulusLen; i++) {
            int u = (tmp[i] * modulus) & ALL_ONES;

            // Inner loop: multiply and add to tmp
            int j;
            for (j = 0; j < modulusLen; j++) {
                mulAdd(second[j], u, tmp[i + j]);
                int productLow = this.lowWord;
                int productHigh = this.highWord;

                addWithCarry(productLow, carryIn);
                tmp[i + j] = this.sumWord;
                carryIn = this.carry + productHigh;
            }

            while (carryIn != 0) {
                addWithCarry(tmp[i + j], carryIn);
                tmp[i + j] = this.sumWord;
                carryIn = this.carry;
                j++;
            }
        }

        // After modulusLen rounds the low words are zero, so the modulusLen + 1 words from index
        // modulusLen up hold the divided value and are moved down.
        int finalLen = modulusLen + 1;
        int[] high = new int[finalLen];
        System.arraycopy(tmp, modulusLen, high, 0, finalLen);
        System.arraycopy(high, 0, tmp, 0, finalLen);

        // a carry into tmp[modulusLen] means the value passed R, so above the modulus too
        if (tmp[modulusLen] != 0 || compareMagnitudes(tmp, modulusLen, second, modulusLen) >= 0) {
            // Subtracts by adding ~second with an initial carry of 1; only the low modulusLen
            // words are kept, so the word at tmp[modulusLen] is dropped.
            int borrow = 1;
            for (int i = 0; i < modulusLen; i++) {
                addWithCarry(~second[i], borrow);
                int partial = sumWord;
                int tmpBorrow = carry;

                addWithCarry(tmp[i], partial);
                tmp[i] = sumWord;
                borrow = tmpBorrow + carry;
            }
        }

        int[] result = new int[modulusLen];
        System.arraycopy(tmp, 0, result, 0, modulusLen);
        return result;
    }

    public int computeInverseFor(int[] modulus) {
        return computeInverse(modulus, modulus.length);
    }

    public int montgomerySetupFor(int[] modulus) {
        return montgomerySetup(modulus, modulus.length);
    }

    /**
     * Passes whole array lengths; the Karatsuba steps on this path split modulus.length with >>>
     * 1, so the square and product cover 2*(modulus.length >>> 1) words.
     */
    public int[] modPow(int[] base, int[] exponent, int[] modulus) {
        return modPowLeftToRight(base, base.length, exponent, exponent.length,
                modulus, modulus.length);
    }

    /**
     * Casts its argument to String and XORs the characters in pairs from the end: the last
     * character and every second one before it with 0x5D, the others with 0x7A. Example: for
     * length 3, indices 2 and 0 use 0x5D and index 1 uses 0x7A. A non-String argument fails the
     * cast.
     */
    public static String decodeString(Object s) {
        String str = (String) s;
        int len = str.length();
        char[] ch = new char[len];
        int i = len - 1;
        while (i >= 0) {
            char current = str.charAt(i);
            int prev = i - 1;
            ch[i] = (char) (current ^ 0x5D);
            if (prev < 0) {
                break;
            }
            i = prev - 1;
            ch[prev] = (char) (str.charAt(prev) ^ 0x7A);
        }
        return new String(ch);
    }

    // Estimates the quotient word of (high:low) divided by divisor, bit by bit.
    public int computeQuotientDigit(int quotient, int high, int low, int divisor) {
        // Binary long division over 32 steps: each step shifts the next bit of low into high and a
        // new bit into the quotient, and subtracts divisor once the partial remainder reaches it.
        // overflow marks a bit shifted out of high, which means the partial remainder is at least
        // 2^32 and so above divisor. It starts from high's top bit, and it is set again when
        // high's top bit is set but high is below divisor. Every bit of the incoming quotient is
        // shifted out.
        int overflow = high & 0x80000000;
        for (int bit = 1; bit <= 32; bit++) {
            high = (high << 1) ^ ((low >>> (32 - bit)) & 1);
            quotient <<= 1;

            if (overflow != 0) {
                quotient ^= 1;
                // The int subtraction wraps to the correct 32-bit remainder, because the true
                // partial remainder is below 2^32 + divisor.
                high -= divisor;
                overflow = 0;
            }

            if ((high & 0x80000000) != 0) {
                if ((high & 0xffffffffL) >= (0xffffffffL & divisor)) {
                    quotient ^= 1;
                    high -= divisor;
                } else {
                    overflow = 1;
                }
            }
        }
        return quotient;
    }

    // Another name of decodeString, used by the callers.
    public static String decode(Object o) {
        return decodeString(o);
    }

    // Another name of decodeString, used by the callers.
    public static String get(Object o) {
        return decodeString(o);
    }
}
