/*
 * Holds a shared table of integer values and integer arrays in public static fields; many arrays
 * list Android framework attribute IDs mixed with zero entries. No field is final, so values are
 * set at class initialization, but any code can reassign a field or write into an array, and every
 * reader then sees that change. The private constructor leaves only static access by class name.
 */
package com.WellaVik.mVaccine.ipc;

public final class AttrIds
{
     /**
      * Without final, these ints are not compile-time constants: callers read them at run time
      * instead of inlining them, and they cannot be used as switch case labels. Values repeat
      * across names (valA, valC and valAg all hold 1), so a value alone cannot tell these fields
      * apart.
      */
     public static int valA = 1;
     public static int valAA = 18;
     public static int valAB = 8;
     public static int valAC = 0;
     public static int valAb = 4;
     public static int valAc = 34;
     public static int valAg = 1;
     public static int valB = 115;
     public static int valBA = 16;
     public static int valBB = 24;
     public static int valBC = 21;
     public static int valBa = 37;
     public static int valBb = 6;
     public static int valBc = 13;
     public static int valBd = 4;
     public static int valBe = 13;
     public static int valBg = 5;
     public static int valC = 1;
     public static int valCA = 27;
     public static int valCB = 5;
     public static int valCC = 2;
     public static int valCD = 14;
     public static int valCa = 15;
     public static int valCb = 2;
     public static int valCc = 22;
     public static int valCd = 3;
     public static int valD = 2;
     public static int valDB = 8;
     public static int valDC = 1;
     public static int valDa = 20;
     public static int valDc = 62;
     public static int valDd = 9;
     public static int valE = 26;
     public static int valEA = 7;
     public static int valEB = 3;
     public static int valEC = 102;
     public static int valED = 0;
     public static int valEa = 0;
     public static int valEb = 106;
     public static int valEc = 16;
     public static int valEd = 67;
     public static int valF = 10;
     public static int valFA = 1;
     public static int valFB = 2;
     public static int valFC = 18;
     public static int valFa = 20;
     public static int valFc = 0;
     public static int valFd = 4;
     public static int valGA = 5;
     public static int valGB = 1;
     public static int valGC = 5;
     public static int valGF = 21;
     public static int valGa = 21;
     public static int valGb = 114;
     public static int valGc = 2;
     public static int valGd = 26;
     public static int valGf = 0;
     public static int valH = 27;
     public static int valHA = 6;
     public static int valHB = 3;
     public static int valHC = 19;
     public static int valHa = 19;
     public static int valHb = 5;
     public static int valHc = 10;
     public static int valHd = 1;
     public static int valHg = 6;
     public static int valI = 2;
     public static int valIA = 75;
     public static int valIB = 3;
     public static int valIC = 1;
     public static int valIE = 9;
     public static int valIa = 1;
     public static int valIb = 2;
     public static int valIc = 80;
     public static int valId = 12;
     public static int valJ = 3;
     public static int valJA = 5;
     public static int valJC = 6;
     public static int valJa = 0;
     public static int valJb = 3;
     public static int valJc = 8;
     public static int valJd = 28;
     public static int valJf = 17;
     public static int valK = 12;
     public static int valKB = 116;
     public static int valKC = 3;
     public static int valKE = 11;
     public static int valKa = 19;
     public static int valKb = 0;
     public static int valKd = 1;
     public static int valKe = 5;
     public static int valL = 4;
     public static int valLA = 1;
     public static int valLC = 7;
     public static int valLE = 81;
     public static int valLa = 2;
     public static int valLb = 24;
     public static int valLc = 96;
     public static int valLd = 9;
     public static int valLe = 52;
     public static int valLf = 14;
     public static int valM = 1;
     public static int valMA = 2;
     public static int valMB = 15;
     public static int valMC = 6;
     public static int valMD = 38;
     public static int valMa = 6;
     public static int valMb = 3;
     public static int valMc = 1;
     public static int valMd = 42;
     public static int valN = 23;
     public static int valNA = 5;
     public static int valNB = 11;
     public static int valNC = 15;
     public static int valND = 27;
     public static int valNE = 2;
     public static int valNa = 9;
     public static int valNb = 5;
     public static int valNc = 83;
     public static int valNd = 12;
     public static int valNf = 33;
     public static int valO = 18;
     public static int valOA = 6;
     public static int valOB = 71;
     public static int valOC = 0;
     public static int valOa = 3;
     public static int valOb = 84;
     public static int valOc = 35;
     public static int valOd = 11;
     public static int valOf = 103;
     public static int valP = 11;
     public static int valPB = 94;
     public static int valPC = 5;
     public static int valPF = 7;
     public static int valPa = 1;
     public static int valPb = 10;
     public static int valPc = 4;
     public static int valPd = 9;
     public static int valQ = 7;
     public static int valQB = 58;
     public static int valQa = 4;
     public static int valQb = 5;
     public static int valQc = 4;
     public static int valQd = 13;
     public static int valRA = 3;
     public static int valRB = 54;
     public static int valRC = 59;
     public static int valRa = 2;
     public static int valRb = 1;
     public static int valRc = 11;
     public static int valRd = 9;
     public static int valRe = 113;
     public static int valS = 7;
     public static int valSA = 77;
     public static int valSB = 0;
     public static int valSC = 117;
     public static int valSD = 4;
     public static int valSE = 19;
     public static int valSa = 100;
     public static int valSb = 5;
     public static int valSc = 2;
     public static int valSf = 2;
     public static int valT = 3;
     public static int valTA = 10;
     public static int valTB = 97;
     public static int valTC = 4;
     public static int valTa = 1;
     public static int valTb = 3;
     public static int valTc = 0;
     public static int valU = 17;
     public static int valUA = 14;
     public static int valUC = 31;
     public static int valUF = 66;
     public static int valUc = 0;
     public static int valUf = 64;
     public static int valV = 2;
     public static int valVA = 0;
     public static int valVB = 2;
     public static int valVC = 90;
     public static int valVE = 76;
     public static int valVF = 49;
     public static int valVa = 14;
     public static int valVb = 5;
     public static int valVc = 12;
     public static int valVd = 0;
     public static int valW = 16;
     public static int valWA = 3;
     public static int valWB = 0;
     public static int valWC = 0;
     public static int valWD = 1;
     public static int valWb = 1;
     public static int valWc = 0;
     public static int valWe = 70;
     public static int valX = 7;
     public static int valXA = 0;
     public static int valXC = 110;
     public static int valXD = 46;
     public static int valXa = 7;
     public static int valXb = 2;
     public static int valXc = 56;
     public static int valXf = 0;
     public static int valY = 1;
     public static int valYA = 3;
     public static int valYC = 4;
     public static int valYE = 11;
     public static int valYa = 7;
     public static int valYb = 0;
     public static int valYc = 4;
     public static int valZ = 22;
     public static int valZA = 7;
     public static int valZB = 32;
     public static int valZC = 2;
     public static int valZa = 48;
     public static int valZb = 3;
     public static int valZc = 74;
     public static int valZf = 10;
     public static int vala = 0;
     public static int valaA = 3;
     public static int valaB = 6;
     public static int valaC = 7;
     public static int valaE = 3;
     public static int valaa = 1;
     public static int valab = 40;
     public static int valac = 1;
     public static int valad = 8;
     /**
      * valAnyValid is an ordinary mutable int like its neighbours; only code that refers to it by
      * name depends on it.
      */
     public static int valAnyValid = 3;

     /**
      * Java names are case-sensitive, so valb and valB, or vala and valA, are separate fields with
      * different values (73 versus 115, 0 versus 1).
      */
     public static int valb = 73;
     public static int valbA = 0;
     public static int valbB = 3;
     public static int valbC = 0;
     public static int valba = 112;
     public static int valbb = 1;
     public static int valbc = 0;
     public static int valbd = 23;
     public static int valc = 12;
     public static int valcB = 10;
     public static int valcC = 3;
     public static int valca = 6;
     public static int valcb = 5;
     public static int valcd = 18;
     public static int vald = 22;
     public static int valdA = 69;
     public static int valdB = 0;
     public static int valdC = 3;
     public static int valda = 10;
     public static int valdb = 20;
     public static int valdd = 13;
     public static int vale = 4;
     public static int valeA = 4;
     public static int valeB = 78;
     public static int valeC = 101;
     public static int valea = 8;
     public static int valeb = 3;
     public static int valec = 85;
     public static int valed = 1;
     public static int valf = 29;
     public static int valfA = 0;
     public static int valfB = 47;
     public static int valfC = 2;
     public static int valfa = 0;
     public static int valfc = 1;
     public static int valfg = 5;
     public static int valg = 63;
     public static int valgA = 5;
     public static int valgB = 2;
     public static int valgC = 86;
     public static int valga = 95;
     public static int valgb = 3;
     public static int valgc = 2;
     public static int valgd = 5;
     public static int valgg = 45;
     public static int valh = 0;
     public static int valhB = 1;
     public static int valhC = 6;
     public static int valhD = 0;
     public static int valhF = 20;
     public static int valha = 57;
     public static int valhb = 10;
     public static int valhc = 7;
     public static int valhd = 25;
     public static int valhe = 13;
     public static int vali = 16;
     public static int valiA = 87;
     public static int valiB = 88;
     public static int valiC = 10;
     public static int valiD = 6;
     public static int valic = 10;
     public static int valid = 30;
     public static int valie = 4;
     public static int valj = 15;
     public static int valjA = 9;
     public static int valjB = 4;
     public static int valjC = 1;
     public static int valjD = 0;
     public static int valja = 79;
     public static int valjc = 0;
     public static int valje = 9;
     public static int valjf = 17;
     public static int valk = 7;
     public static int valkA = 1;
     public static int valkB = 14;
     public static int valkC = 0;
     public static int valkD = 0;
     public static int valkE = 12;
     public static int valka = 5;
     public static int valkb = 0;
     public static int valkc = 4;
     public static int valkd = 0;
     public static int vall = 1;
     public static int vallA = 15;
     public static int vallB = 120;
     public static int vallC = 6;
     public static int valla = 5;
     public static int vallb = 111;
     public static int vallc = 105;
     public static int valld = 99;
     public static int vallg = 0;
     public static int valmA = 6;
     public static int valmB = 1;
     public static int valmC = 119;
     public static int valma = 17;
     public static int valmb = 2;
     public static int valmc = 2;
     public static int valmd = 0;
     public static int valme = 24;
     public static int valmg = 1;
     public static int valn = 4;
     public static int valnB = 0;
     public static int valnD = 16;
     public static int valnE = 4;
     public static int valna = 6;
     public static int valnb = 0;
     public static int valnc = 0;
     public static int valnd = 0;
     public static int valo = 1;
     public static int valoA = 12;
     public static int valoB = 0;
     public static int valoC = 44;
     public static int valoa = 6;
     public static int valob = 1;
     public static int valoc = 11;
     public static int valod = 92;
     public static int valp = 2;
     public static int valpA = 8;
     public static int valpB = 2;
     public static int valpC = 8;
     public static int valpa = 50;
     public static int valpb = 1;
     public static int valpc = 4;
     public static int valpf = 6;
     public static int valq = 3;
     public static int valqA = 1;
     public static int valqB = 7;
     public static int valqC = 107;
     public static int valqE = 41;
     public static int valqF = 2;
     public static int valqb = 0;
     public static int valqc = 0;
     public static int valr = 9;
     public static int valrA = 2;
     public static int valrB = 61;
     public static int valrC = 28;
     public static int valrE = 36;
     public static int valrF = 3;
     public static int valra = 7;
     public static int valrb = 12;
     public static int valrc = 7;
     public static int valrd = 8;
     public static int valre = 4;
     public static int vals = 23;
     public static int valsA = 8;
     public static int valsB = 5;
     public static int valsC = 55;
     public static int valsD = 5;
     public static int valsa = 6;
     public static int valsc = 2;
     public static int valsd = 43;
     public static int valt = 53;
     public static int valtA = 1;
     public static int valtC = 8;
     public static int valtD = 109;
     public static int valta = 93;
     public static int valtb = 1;
     public static int valtc = 8;
     public static int valtd = 8;
     public static int valu = 8;
     public static int valuA = 1;
     public static int valuC = 13;
     public static int valuE = 9;
     public static int valua = 2;
     public static int valub = 91;
     public static int valuc = 9;
     public static int valv = 2;
     public static int valvA = 2;
     public static int valvB = 65;
     public static int valvC = 28;
     public static int valva = 3;
     public static int valvb = 51;
     public static int valvc = 3;
     public static int valw = 72;
     public static int valwA = 5;
     public static int valwB = 4;
     public static int valwC = 25;
     public static int valwF = 4;
     public static int valwa = 82;
     public static int valwb = 13;
     public static int valwc = 6;
     public static int valwf = 11;
     public static int valx = 0;
     public static int valxA = 1;
     public static int valxC = 104;
     public static int valxa = 4;
     public static int valxb = 21;
     public static int valxf = 2;
     public static int valy = 98;
     public static int valyA = 2;
     public static int valyB = 2;
     public static int valyC = 1;
     public static int valyD = 60;
     public static int valyF = 26;
     public static int valya = 89;
     public static int valyb = 3;
     public static int valyc = 68;
     public static int valyd = 22;
     public static int valye = 25;
     public static int valz = 4;
     public static int valzA = 108;
     public static int valzB = 11;
     public static int valzC = 1;
     public static int valza = 0;
     public static int valzb = 39;
     public static int valzc = 118;

     /**
      * Array fields hold references: reassigning a field swaps the array for every later reader,
      * while writing an element changes the one shared instance in place.
      */
     public static int[] valuB = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
     /**
      * valsb and valQC each hold one framework attribute ID; android.R.attr members are static
      * final ints, so their values are copied into these initializers at compile time.
      */
     public static int[] valsb = {
        android.R.attr.layout_gravity
    };
     public static int[] valQC = {
        android.R.attr.minWidth
    };
     /**
      * valR has length zero, so a loop over it runs no times and reading index 0 throws
      * ArrayIndexOutOfBoundsException.
      */
     public static int[] valR = new int[0];
     /**
      * valSd holds six zeros and valhA holds two.
      */
     public static int[] valSd = {0, 0, 0, 0, 0, 0};
     public static int[] valhA = {0, 0};
     /**
      * Length eight: the framework layout attribute at index 0 followed by seven zeros.
      */
     public static int[] valUa = {android.R.attr.layout, 0, 0, 0, 0, 0, 0, 0};
     /**
      * valUB further down lists these same six attributes in the same order, but it is a separate
      * array object, so writing into one leaves the other unchanged.
      */
     public static int[] valDb = {
                android.R.attr.constantSize,
                android.R.attr.dither,
                android.R.attr.enterFadeDuration,
                android.R.attr.exitFadeDuration,
                android.R.attr.variablePadding,
                android.R.attr.visible
    };
     /**
      * valUb and valia both begin with the drawable attribute, yet they have lengths two and four
      * and are independent objects.
      */
     public static int[] valUb = {
                android.R.attr.drawable,
                android.R.attr.id
    };
     public static int[] valia = {
                android.R.attr.drawable,
                android.R.attr.fromId,
                android.R.attr.reversible,
                android.R.attr.toId
    };
     /**
      * valPA and valfd each have length four, with one framework ID at index 0 and zeros at
      * indexes 1 to 3.
      */
     public static int[] valPA = {android.R.attr.src, 0, 0, 0};
     public static int[] valfd = {android.R.attr.thumb, 0, 0, 0};
     /**
      * Seven framework IDs with no zeros; textAppearance sits at the last index, 6.
      */
     public static int[] valnC = {
                android.R.attr.drawableBottom,
                android.R.attr.drawableEnd,
                android.R.attr.drawableLeft,
                android.R.attr.drawableRight,
                android.R.attr.drawableStart,
                android.R.attr.drawableTop,
                android.R.attr.textAppearance
    };
     /**
      * Length eleven: textAppearance at index 0, then ten zeros.
      */
     public static int[] valce = {android.R.attr.textAppearance, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
     /**
      * Mostly zeros, with windowAnimationStyle and windowIsFloating side by side after a leading
      * run of zeros; valAa below also holds windowAnimationStyle, at its index 6.
      */
     public static int[] valcc = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, android.R.attr.windowAnimationStyle, android.R.attr.windowIsFloating, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0};
     /**
      * valJB holds one zero and valG holds two.
      */
     public static int[] valJB = {0};
     public static int[] valG = {0, 0};
     /**
      * Index 0 is zero, alpha is at index 1 and color at index 2; valJF below also starts with
      * color.
      */
     public static int[] valxB = {0, android.R.attr.alpha, android.R.attr.color};
     /**
      * button at index 0, then two zeros.
      */
     public static int[] valYB = {android.R.attr.button, 0, 0};
     public static int[] valtB = {0, 0};
     /**
      * Starts with layout_gravity like valsb, but has length seven with zeros at indexes 1 to 6.
      */
     public static int[] valDA = {android.R.attr.layout_gravity, 0, 0, 0, 0, 0, 0};
     /**
      * valjb holds eight zeros and valnA holds seven.
      */
     public static int[] valjb = {0, 0, 0, 0, 0, 0, 0, 0};
     public static int[] valnA = {0, 0, 0, 0, 0, 0, 0};
     /**
      * Length ten: five font attributes at indexes 0 to 4 and zeros at indexes 5 to 9.
      */
     public static int[] valFb = {android.R.attr.font, android.R.attr.fontStyle, android.R.attr.fontVariationSettings,
            android.R.attr.fontWeight, android.R.attr.ttcIndex, 0, 0, 0, 0, 0};
     /**
      * Twelve framework gradient attributes and no zeros, so every index holds a nonzero ID.
      */
     public static int[] valXB = {android.R.attr.centerColor, android.R.attr.centerX, android.R.attr.centerY,
            android.R.attr.endColor, android.R.attr.endX, android.R.attr.endY, android.R.attr.gradientRadius,
            android.R.attr.startColor, android.R.attr.startX, android.R.attr.startY, android.R.attr.tileMode,
            android.R.attr.type};
     /**
      * Two entries, color at index 0 and offset at index 1.
      */
     public static int[] valJF = {android.R.attr.color, android.R.attr.offset};
     /**
      * Length nine: five layout attributes at indexes 0 to 4, then four zeros.
      */
     public static int[] valcA = {android.R.attr.baselineAligned, android.R.attr.baselineAlignedChildIndex,
            android.R.attr.gravity, android.R.attr.orientation, android.R.attr.weightSum, 0, 0, 0, 0};
     /**
      * Four layout attributes; layout_gravity is again at index 0, as in valsb and valDA.
      */
     public static int[] valpd = {android.R.attr.layout_gravity, android.R.attr.layout_height, android.R.attr.layout_weight,
            android.R.attr.layout_width};
     /**
      * Two entries, the horizontal offset at index 0 and the vertical one at index 1.
      */
     public static int[] valfb = {android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset};
     /**
      * Six menu attributes; enabled, id, menuCategory, orderInCategory and visible also appear in
      * valLB below, at different indexes.
      */
     public static int[] valQA = {android.R.attr.checkableBehavior, android.R.attr.enabled, android.R.attr.id,
            android.R.attr.menuCategory, android.R.attr.orderInCategory, android.R.attr.visible};
     /**
      * Length 23: zeros at indexes 0 to 3, thirteen framework IDs at 4 to 16, and zeros at 17 to
      * 22.
      */
     public static int[] valLB = {0, 0, 0, 0, android.R.attr.alphabeticShortcut, android.R.attr.checkable,
            android.R.attr.checked, android.R.attr.enabled, android.R.attr.icon, android.R.attr.id,
            android.R.attr.menuCategory, android.R.attr.numericShortcut, android.R.attr.onClick,
            android.R.attr.orderInCategory, android.R.attr.title, android.R.attr.titleCondensed, android.R.attr.visible,
            0, 0, 0, 0, 0, 0};
     /**
      * Length nine: seven framework IDs at indexes 0 to 6 and zeros at 7 and 8.
      */
     public static int[] valAa = {android.R.attr.headerBackground, android.R.attr.horizontalDivider,
            android.R.attr.itemBackground, android.R.attr.itemIconDisabledAlpha, android.R.attr.itemTextAppearance,
            android.R.attr.verticalDivider, android.R.attr.windowAnimationStyle, 0, 0};
     /**
      * Length three; popupBackground at index 1 also appears in valqd at index 2.
      */
     public static int[] valKA = {android.R.attr.popupAnimationStyle, android.R.attr.popupBackground, 0};
     /**
      * valWa holds one zero, valdc fourteen zeros and valKc two.
      */
     public static int[] valWa = {0};
     public static int[] valdc = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
     public static int[] valKc = {0, 0};
     /**
      * Length seventeen: four framework IDs at indexes 0 to 3, then thirteen zeros.
      */
     public static int[] valxc = {android.R.attr.focusable, android.R.attr.imeOptions, android.R.attr.inputType,
            android.R.attr.maxWidth, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
     /**
      * Length five: four framework IDs at indexes 0 to 3 and a zero at index 4.
      */
     public static int[] valqd = {android.R.attr.dropDownWidth, android.R.attr.entries, android.R.attr.popupBackground,
            android.R.attr.prompt, 0};
     public static int[] valUB = {android.R.attr.constantSize, android.R.attr.dither, android.R.attr.enterFadeDuration,
            android.R.attr.exitFadeDuration, android.R.attr.variablePadding, android.R.attr.visible};
     /**
      * A single entry, the drawable attribute at index 0.
      */
     public static int[] valoE = {android.R.attr.drawable};
     /**
      * Length fourteen: textOff, textOn and thumb at indexes 0 to 2, then eleven zeros; thumb is
      * also index 0 of valfd.
      */
     public static int[] valib = {android.R.attr.textOff, android.R.attr.textOn, android.R.attr.thumb, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0};
     /**
      * Length thirteen: eleven text attributes at indexes 0 to 10 and zeros at 11 and 12.
      */
     public static int[] valAd = {android.R.attr.fontFamily, android.R.attr.shadowColor, android.R.attr.shadowDx,
            android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.textColor,
            android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.textSize,
            android.R.attr.textStyle, android.R.attr.typeface, 0, 0};
     /**
      * gravity and minHeight at indexes 0 and 1, with every later entry zero.
      */
     public static int[] valUD = {android.R.attr.gravity, android.R.attr.minHeight, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
     /**
      * Length five; focusable at index 0 is also index 0 of valxc.
      */
     public static int[] valjd = {android.R.attr.focusable, android.R.attr.theme, 0, 0, 0};
     /**
      * Length three: background at index 0, then two zeros.
      */
     public static int[] valm = {android.R.attr.background, 0, 0};
     /**
      * Three framework IDs; layout at index 2 is also index 0 of valUa.
      */
     public static int[] valqa = {android.R.attr.id, android.R.attr.inflatedId, android.R.attr.layout};

     /**
      * Private and empty, so no instance can be created and fields are reached only as AttrIds
      * members.
      */
     private AttrIds()
    {
    }
}
