/*
 * Holds fixed integer data and no behaviour: 388 int constants that name array positions, and 143
 * int arrays of hexadecimal ids. All of them are public static final, so code reads them without
 * an instance. A constant is used by subscripting whichever array a caller pairs it with. Nothing
 * here ties a constant to an array, so the same number selects different ids in different arrays.
 * The arrays are built once, in declaration order, when the class is first initialised, and every
 * reader shares them after that.
 */
package app.res;

// Indices of attributes inside the styleable attribute arrays below.
public abstract class ResourceIds {

    /**
     * attrIndex1 = 12 is a valid subscript only for arrays of at least 13 elements. With attrSet1,
     * which holds 29 ids, it selects the thirteenth entry, 0x7f0301c3. With attrSet11, which holds
     * 9, a direct subscript throws ArrayIndexOutOfBoundsException. The same id 0x7f0301c3 sits at
     * index 3 in attrSet11, at 2 in attrSet22 and at 0 in attrSet47, so an index only means
     * something next to the array it was computed for.
     */
    public static final int attrIndex1 = 12;
    /**
     * Index 0 picks the first element. It is in range for every array below except attrSet4 and
     * attrSet14, which have length zero. Many later names, such as attrIndex21 and attrIndex45,
     * also hold 0. Equal values are the same subscript whatever their names.
     */
    public static final int attrIndex2 = 0;
    /**
     * Each of these fields is a compile-time constant: a static final int set from a literal. Java
     * copies such values into the class files of the code that uses them. After a number here
     * changes, every caller must be recompiled, or it keeps the old value. The arrays below are
     * not constants in that sense, so readers fetch them from this class at run time.
     */
    public static final int attrIndex3 = 1;
    public static final int attrIndex4 = 2;
    public static final int attrIndex5 = 3;
    public static final int attrIndex6 = 21;
    public static final int attrIndex7 = 5;
    /**
     * A value of 57 is in range for only six arrays: attrSet19 (127 entries), attrSet39 (124),
     * attrSet40 (115), attrSet42 (122), attrSet67 (76) and attrSet133 (74). Every other array
     * holds at most 42 entries, so subscripting any of them directly with this value overflows. In
     * attrSet19, index 57 holds 0x7f030118.
     */
    public static final int attrIndex8 = 57;
    /**
     * attrIndex1, attrIndex9, attrIndex17 and attrIndex25 hold 12, 13, 14 and 15, and the run goes
     * on further down, with attrIndex32 at 16 and attrIndex38 at 17. Neighbouring positions are
     * therefore spread across names that are not adjacent. Each value stands alone: changing one
     * does not shift the others.
     */
    public static final int attrIndex9 = 13;
    /**
     * attrIndex10 and attrIndex11 both equal 2, as does attrIndex60 further down. Because their
     * values are the same, one switch statement cannot use two of them as case labels, since the
     * compiler rejects duplicate labels. Comparing any two of them with == is true.
     */
    public static final int attrIndex10 = 2;
    public static final int attrIndex11 = 2;
    public static final int attrIndex12 = 3;
    public static final int attrIndex13 = 4;
    public static final int attrIndex14 = 22;
    public static final int attrIndex15 = 6;
    /**
     * 58 continues a run: attrIndex8 is 57, attrIndex16 is 58, attrIndex24 is 59, attrIndex31 is
     * 60 and attrIndex37 is 61. Like 57, these values fit only the six arrays longer than 42
     * entries. In attrSet19, index 58 holds 0x7f03011a.
     */
    public static final int attrIndex16 = 58;
    public static final int attrIndex17 = 14;
    public static final int attrIndex18 = 3;
    public static final int attrIndex19 = 3;
    public static final int attrIndex20 = 4;
    public static final int attrIndex21 = 0;
    public static final int attrIndex22 = 23;
    public static final int attrIndex23 = 7;
    public static final int attrIndex24 = 59;
    public static final int attrIndex25 = 15;
    public static final int attrIndex26 = 4;
    public static final int attrIndex27 = 4;
    public static final int attrIndex28 = 5;
    public static final int attrIndex29 = 24;
    public static final int attrIndex30 = 8;
    public static final int attrIndex31 = 60;
    public static final int attrIndex32 = 16;
    public static final int attrIndex33 = 5;
    public static final int attrIndex34 = 6;
    public static final int attrIndex35 = 25;
    public static final int attrIndex36 = 9;
    public static final int attrIndex37 = 61;
    public static final int attrIndex38 = 17;
    public static final int attrIndex39 = 6;
    public static final int attrIndex40 = 7;
    public static final int attrIndex41 = 26;
    public static final int attrIndex42 = 10;
    /**
     * 64 needs at least 65 elements, which attrSet19, attrSet39, attrSet40, attrSet42, attrSet67
     * and attrSet133 all have. In attrSet19, index 64 holds 0x7f0301a5. In attrSet67 the same
     * index gives 0x7f0302d0.
     */
    public static final int attrIndex43 = 64;
    public static final int attrIndex44 = 18;
    public static final int attrIndex45 = 0;
    public static final int attrIndex46 = 8;
    public static final int attrIndex47 = 0;
    public static final int attrIndex48 = 27;
    public static final int attrIndex49 = 11;
    public static final int attrIndex50 = 65;
    public static final int attrIndex51 = 19;
    public static final int attrIndex52 = 0;
    public static final int attrIndex53 = 1;
    public static final int attrIndex54 = 9;
    public static final int attrIndex55 = 28;
    public static final int attrIndex56 = 12;
    public static final int attrIndex57 = 66;
    public static final int attrIndex58 = 20;
    public static final int attrIndex59 = 1;
    public static final int attrIndex60 = 2;
    public static final int attrIndex61 = 0;
    public static final int attrIndex62 = 29;
    public static final int attrIndex63 = 13;
    public static final int attrIndex64 = 67;
    public static final int attrIndex65 = 21;
    public static final int attrIndex66 = 3;
    public static final int attrIndex67 = 0;
    public static final int attrIndex68 = 14;
    public static final int attrIndex69 = 68;
    public static final int attrIndex70 = 0;
    public static final int attrIndex71 = 22;
    public static final int attrIndex72 = 0;
    public static final int attrIndex73 = 4;
    public static final int attrIndex74 = 1;
    public static final int attrIndex75 = 0;
    public static final int attrIndex76 = 15;
    public static final int attrIndex77 = 69;
    public static final int attrIndex78 = 1;
    public static final int attrIndex79 = 23;
    public static final int attrIndex80 = 1;
    public static final int attrIndex81 = 5;
    public static final int attrIndex82 = 2;
    public static final int attrIndex83 = 0;
    public static final int attrIndex84 = 16;
    public static final int attrIndex85 = 70;
    public static final int attrIndex86 = 2;
    public static final int attrIndex87 = 24;
    public static final int attrIndex88 = 2;
    public static final int attrIndex89 = 6;
    public static final int attrIndex90 = 3;
    public static final int attrIndex91 = 1;
    public static final int attrIndex92 = 17;
    public static final int attrIndex93 = 71;
    public static final int attrIndex94 = 3;
    public static final int attrIndex95 = 25;
    public static final int attrIndex96 = 3;
    public static final int attrIndex97 = 4;
    public static final int attrIndex98 = 2;
    public static final int attrIndex99 = 18;
    public static final int attrIndex100 = 72;
    public static final int attrIndex101 = 4;
    public static final int attrIndex102 = 26;
    public static final int attrIndex103 = 4;
    public static final int attrIndex104 = 0;
    public static final int attrIndex105 = 5;
    public static final int attrIndex106 = 0;
    public static final int attrIndex107 = 3;
    public static final int attrIndex108 = 19;
    /**
     * 73 needs 74 elements, and the same six long arrays qualify. attrSet133 has exactly 74
     * entries, so index 73 is its last element, 0x7f030437, and one more would overflow it. In
     * attrSet67 the same index gives 0x7f030334, and in attrSet19 it gives 0x7f0302e5.
     */
    public static final int attrIndex109 = 73;
    public static final int attrIndex110 = 5;
    public static final int attrIndex111 = 27;
    public static final int attrIndex112 = 5;
    public static final int attrIndex113 = 1;
    public static final int attrIndex114 = 6;
    public static final int attrIndex115 = 1;
    public static final int attrIndex116 = 1;
    public static final int attrIndex117 = 4;
    public static final int attrIndex118 = 20;
    public static final int attrIndex119 = 6;
    public static final int attrIndex120 = 28;
    public static final int attrIndex121 = 6;
    public static final int attrIndex122 = 2;
    public static final int attrIndex123 = 7;
    public static final int attrIndex124 = 2;
    public static final int attrIndex125 = 2;
    public static final int attrIndex126 = 5;
    public static final int attrIndex127 = 21;
    public static final int attrIndex128 = 0;
    public static final int attrIndex129 = 7;
    public static final int attrIndex130 = 29;
    public static final int attrIndex131 = 7;
    public static final int attrIndex132 = 3;
    public static final int attrIndex133 = 11;
    public static final int attrIndex134 = 3;
    public static final int attrIndex135 = 3;
    public static final int attrIndex136 = 6;
    public static final int attrIndex137 = 22;
    public static final int attrIndex138 = 1;
    public static final int attrIndex139 = 8;
    public static final int attrIndex140 = 30;
    public static final int attrIndex141 = 8;
    public static final int attrIndex142 = 4;
    public static final int attrIndex143 = 12;
    public static final int attrIndex144 = 4;
    public static final int attrIndex145 = 4;
    public static final int attrIndex146 = 7;
    public static final int attrIndex147 = 23;
    public static final int attrIndex148 = 2;
    public static final int attrIndex149 = 9;
    /**
     * 31 needs 32 elements. Besides the six arrays longer than 42 entries, only attrSet30 (42
     * entries) and attrSet102 (36) are long enough. In attrSet30, index 31 is 0x7f0300ea, the last
     * id before 0x7f0301d3.
     */
    public static final int attrIndex150 = 31;
    public static final int attrIndex151 = 9;
    public static final int attrIndex152 = 5;
    public static final int attrIndex153 = 5;
    public static final int attrIndex154 = 5;
    public static final int attrIndex155 = 8;
    public static final int attrIndex156 = 24;
    public static final int attrIndex157 = 10;
    public static final int attrIndex158 = 32;
    public static final int attrIndex159 = 10;
    public static final int attrIndex160 = 6;
    public static final int attrIndex161 = 0;
    public static final int attrIndex162 = 6;
    public static final int attrIndex163 = 6;
    public static final int attrIndex164 = 9;
    public static final int attrIndex165 = 25;
    public static final int attrIndex166 = 11;
    public static final int attrIndex167 = 33;
    public static final int attrIndex168 = 11;
    public static final int attrIndex169 = 7;
    public static final int attrIndex170 = 1;
    public static final int attrIndex171 = 7;
    public static final int attrIndex172 = 7;
    public static final int attrIndex173 = 26;
    public static final int attrIndex174 = 0;
    public static final int attrIndex175 = 12;
    public static final int attrIndex176 = 34;
    public static final int attrIndex177 = 12;
    public static final int attrIndex178 = 8;
    public static final int attrIndex179 = 2;
    public static final int attrIndex180 = 8;
    public static final int attrIndex181 = 8;
    public static final int attrIndex182 = 27;
    public static final int attrIndex183 = 1;
    public static final int attrIndex184 = 13;
    public static final int attrIndex185 = 35;
    public static final int attrIndex186 = 15;
    public static final int attrIndex187 = 9;
    public static final int attrIndex188 = 3;
    public static final int attrIndex189 = 9;
    public static final int attrIndex190 = 9;
    /**
     * 28 needs 29 elements. That adds attrSet1 and attrSet115 (29 each) and attrSet119 and
     * attrSet135 (30 each) to the eight longer arrays. In attrSet1, index 28 is the final element,
     * 0x7f0304ca.
     */
    public static final int attrIndex191 = 28;
    public static final int attrIndex192 = 2;
    public static final int attrIndex193 = 14;
    public static final int attrIndex194 = 36;
    public static final int attrIndex195 = 16;
    public static final int attrIndex196 = 10;
    public static final int attrIndex197 = 4;
    public static final int attrIndex198 = 10;
    public static final int attrIndex199 = 29;
    public static final int attrIndex200 = 3;
    public static final int attrIndex201 = 15;
    public static final int attrIndex202 = 37;
    /**
     * 11 fits any array of 12 or more entries. attrSet28 has 11 elements, so its last subscript is
     * 10, and index 11 is just past its end.
     */
    public static final int attrIndex203 = 11;
    public static final int attrIndex204 = 6;
    public static final int attrIndex205 = 11;
    public static final int attrIndex206 = 30;
    public static final int attrIndex207 = 4;
    public static final int attrIndex208 = 16;
    public static final int attrIndex209 = 39;
    public static final int attrIndex210 = 0;
    public static final int attrIndex211 = 12;
    public static final int attrIndex212 = 7;
    public static final int attrIndex213 = 12;
    public static final int attrIndex214 = 2;
    public static final int attrIndex215 = 31;
    public static final int attrIndex216 = 5;
    public static final int attrIndex217 = 17;
    public static final int attrIndex218 = 40;
    public static final int attrIndex219 = 13;
    public static final int attrIndex220 = 8;
    public static final int attrIndex221 = 13;
    public static final int attrIndex222 = 3;
    public static final int attrIndex223 = 32;
    public static final int attrIndex224 = 6;
    public static final int attrIndex225 = 18;
    public static final int attrIndex226 = 41;
    public static final int attrIndex227 = 14;
    public static final int attrIndex228 = 9;
    public static final int attrIndex229 = 14;
    public static final int attrIndex230 = 4;
    public static final int attrIndex231 = 33;
    public static final int attrIndex232 = 7;
    public static final int attrIndex233 = 19;
    public static final int attrIndex234 = 15;
    public static final int attrIndex235 = 10;
    public static final int attrIndex236 = 15;
    public static final int attrIndex237 = 5;
    public static final int attrIndex238 = 34;
    public static final int attrIndex239 = 8;
    public static final int attrIndex240 = 20;
    public static final int attrIndex241 = 16;
    public static final int attrIndex242 = 16;
    public static final int attrIndex243 = 6;
    public static final int attrIndex244 = 35;
    public static final int attrIndex245 = 21;
    public static final int attrIndex246 = 0;
    public static final int attrIndex247 = 19;
    public static final int attrIndex248 = 17;
    public static final int attrIndex249 = 0;
    public static final int attrIndex250 = 36;
    public static final int attrIndex251 = 23;
    public static final int attrIndex252 = 0;
    public static final int attrIndex253 = 1;
    public static final int attrIndex254 = 20;
    public static final int attrIndex255 = 18;
    public static final int attrIndex256 = 0;
    public static final int attrIndex257 = 1;
    public static final int attrIndex258 = 37;
    public static final int attrIndex259 = 1;
    public static final int attrIndex260 = 2;
    public static final int attrIndex261 = 21;
    public static final int attrIndex262 = 0;
    public static final int attrIndex263 = 19;
    public static final int attrIndex264 = 2;
    public static final int attrIndex265 = 2;
    public static final int attrIndex266 = 38;
    public static final int attrIndex267 = 1;
    public static final int attrIndex268 = 20;
    public static final int attrIndex269 = 3;
    public static final int attrIndex270 = 3;
    public static final int attrIndex271 = 39;
    public static final int attrIndex272 = 0;
    public static final int attrIndex273 = 0;
    public static final int attrIndex274 = 21;
    public static final int attrIndex275 = 4;
    public static final int attrIndex276 = 4;
    public static final int attrIndex277 = 40;
    public static final int attrIndex278 = 3;
    public static final int attrIndex279 = 1;
    public static final int attrIndex280 = 1;
    public static final int attrIndex281 = 0;
    public static final int attrIndex282 = 22;
    public static final int attrIndex283 = 5;
    public static final int attrIndex284 = 5;
    public static final int attrIndex285 = 41;
    public static final int attrIndex286 = 0;
    public static final int attrIndex287 = 2;
    public static final int attrIndex288 = 2;
    public static final int attrIndex289 = 1;
    public static final int attrIndex290 = 23;
    public static final int attrIndex291 = 6;
    public static final int attrIndex292 = 6;
    public static final int attrIndex293 = 42;
    /**
     * 1 is the second slot. In one-element arrays such as attrSet2, attrSet25 or attrSet142 it is
     * already out of range. In attrSet9 it selects 0x01010199.
     */
    public static final int attrIndex294 = 1;
    public static final int attrIndex295 = 0;
    public static final int attrIndex296 = 3;
    public static final int attrIndex297 = 24;
    public static final int attrIndex298 = 7;
    public static final int attrIndex299 = 7;
    public static final int attrIndex300 = 43;
    public static final int attrIndex301 = 2;
    public static final int attrIndex302 = 25;
    public static final int attrIndex303 = 8;
    public static final int attrIndex304 = 8;
    public static final int attrIndex305 = 44;
    public static final int attrIndex306 = 3;
    public static final int attrIndex307 = 1;
    public static final int attrIndex308 = 0;
    public static final int attrIndex309 = 26;
    public static final int attrIndex310 = 9;
    public static final int attrIndex311 = 9;
    public static final int attrIndex312 = 45;
    public static final int attrIndex313 = 4;
    public static final int attrIndex314 = 0;
    public static final int attrIndex315 = 2;
    public static final int attrIndex316 = 1;
    public static final int attrIndex317 = 27;
    public static final int attrIndex318 = 10;
    public static final int attrIndex319 = 10;
    public static final int attrIndex320 = 46;
    public static final int attrIndex321 = 5;
    public static final int attrIndex322 = 1;
    public static final int attrIndex323 = 3;
    public static final int attrIndex324 = 2;
    public static final int attrIndex325 = 28;
    public static final int attrIndex326 = 11;
    public static final int attrIndex327 = 12;
    public static final int attrIndex328 = 47;
    public static final int attrIndex329 = 6;
    public static final int attrIndex330 = 3;
    public static final int attrIndex331 = 4;
    public static final int attrIndex332 = 31;
    public static final int attrIndex333 = 12;
    public static final int attrIndex334 = 14;
    public static final int attrIndex335 = 48;
    public static final int attrIndex336 = 7;
    public static final int attrIndex337 = 4;
    public static final int attrIndex338 = 5;
    public static final int attrIndex339 = 0;
    public static final int attrIndex340 = 32;
    public static final int attrIndex341 = 13;
    /**
     * Another rising run ends the list: attrIndex342 is 49, then 50, 51, 52, 53, 54 and 55 at
     * attrIndex350, 356, 362, 368, 374 and 381. The run reaches 56 at attrIndex388. Each value
     * over 42 fits only the six long arrays.
     */
    public static final int attrIndex342 = 49;
    public static final int attrIndex343 = 8;
    public static final int attrIndex344 = 5;
    public static final int attrIndex345 = 7;
    public static final int attrIndex346 = 1;
    public static final int attrIndex347 = 33;
    public static final int attrIndex348 = 14;
    public static final int attrIndex349 = 0;
    public static final int attrIndex350 = 50;
    public static final int attrIndex351 = 6;
    public static final int attrIndex352 = 8;
    public static final int attrIndex353 = 2;
    public static final int attrIndex354 = 34;
    public static final int attrIndex355 = 15;
    public static final int attrIndex356 = 51;
    public static final int attrIndex357 = 7;
    public static final int attrIndex358 = 9;
    public static final int attrIndex359 = 35;
    public static final int attrIndex360 = 16;
    public static final int attrIndex361 = 0;
    public static final int attrIndex362 = 52;
    public static final int attrIndex363 = 0;
    public static final int attrIndex364 = 8;
    public static final int attrIndex365 = 10;
    public static final int attrIndex366 = 17;
    public static final int attrIndex367 = 1;
    public static final int attrIndex368 = 53;
    public static final int attrIndex369 = 1;
    public static final int attrIndex370 = 9;
    public static final int attrIndex371 = 0;
    public static final int attrIndex372 = 18;
    public static final int attrIndex373 = 2;
    public static final int attrIndex374 = 54;
    public static final int attrIndex375 = 2;
    public static final int attrIndex376 = 10;
    public static final int attrIndex377 = 0;
    public static final int attrIndex378 = 1;
    public static final int attrIndex379 = 19;
    public static final int attrIndex380 = 3;
    public static final int attrIndex381 = 55;
    public static final int attrIndex382 = 11;
    public static final int attrIndex383 = 0;
    public static final int attrIndex384 = 1;
    public static final int attrIndex385 = 2;
    public static final int attrIndex386 = 20;
    public static final int attrIndex387 = 4;
    /**
     * The last index, 56, needs 57 elements. In attrSet133 it selects 0x7f0303a4, and in attrSet19
     * it selects 0x7f0300ff.
     */
    public static final int attrIndex388 = 56;

    // Styleable attribute arrays: framework attributes (0x0101xxxx) followed by app attributes (0x7f03xxxx).
    public static final int[] attrSet1 = new int[]{
            0x7f03004a,
            0x7f030051,
            0x7f030052,
            0x7f030140,
            0x7f030141,
            0x7f030142,
            0x7f030143,
            0x7f030144,
            0x7f030145,
            0x7f03018f,
            0x7f0301a2,
            0x7f0301a3,
            0x7f0301c3,
            0x7f03023a,
            0x7f030242,
            0x7f030248,
            0x7f030249,
            0x7f03024d,
            0x7f030260,
            0x7f030277,
            0x7f0302f4,
            0x7f030379,
            0x7f0303ab,
            0x7f0303b2,
            0x7f0303b3,
            0x7f030430,
            0x7f030434,
            0x7f0304bc,
            0x7f0304ca
    };
    /**
     * This array has one element, so only subscript 0 works. Its id 0x010100b3 also opens
     * attrSet44, attrSet69 and attrSet102 at index 0. Each array is still a separate object. final
     * fixes the reference, not the contents, so an element written here is seen by every reader of
     * attrSet2 and by no other array.
     */
    public static final int[] attrSet2 = new int[]{
            0x010100b3
    };
    /**
     * This array's single element, 0x0101013f, also opens attrSet27. attrSet39 and attrSet42 hold
     * the same value at index 11, and attrSet40 holds it at index 16.
     */
    public static final int[] attrSet3 = new int[]{
            0x0101013f
    };
    /**
     * This array has length zero. A loop over it runs no times, and any subscript, even 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int[] attrSet4 = new int[]{};
    /**
     * Six ids, all also found in attrSet1 but at other positions. 0x7f03004a and 0x7f030051 keep
     * indices 0 and 1. 0x7f03023a is at 3 here but 13 in attrSet1, and 0x7f0304ca is at 5 here but
     * 28 there.
     */
    public static final int[] attrSet5 = new int[]{
            0x7f03004a,
            0x7f030051,
            0x7f0300eb,
            0x7f03023a,
            0x7f030434,
            0x7f0304ca
    };
    public static final int[] attrSet6 = new int[]{
            0x7f0301de,
            0x7f030267
    };
    /**
     * Eight ids: 0x010100f2 at index 0, then app ids at 1 to 7. Every literal in these tables
     * starts with 0x01 or 0x7f, so each fits a positive int and ordinary signed comparison keeps
     * its numeric order.
     */
    public static final int[] attrSet7 = new int[]{
            0x010100f2,
            0x7f030095,
            0x7f030098,
            0x7f0302e9,
            0x7f0302ea,
            0x7f030375,
            0x7f0303f8,
            0x7f030400
    };
    /**
     * Its six values are identical, element for element, to attrSet124. Arrays.equals reports the
     * two as equal, but == does not. A hash map keyed on the arrays themselves treats them as two
     * keys, because arrays use identity for equals and hashCode.
     */
    public static final int[] attrSet8 = new int[]{
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };
    /**
     * 0x01010199 sits at index 1 here but at index 0 in attrSet10 and attrSet125. A position
     * copied from one of these arrays therefore does not carry over to the others.
     */
    public static final int[] attrSet9 = new int[]{
            0x010100d0,
            0x01010199
    };
    public static final int[] attrSet10 = new int[]{
            0x01010199,
            0x01010449,
            0x0101044a,
            0x0101044b
    };
    /**
     * Nine ids: three framework ids at indices 0 to 2, then app ids from index 3, starting with
     * 0x7f0301c3.
     */
    public static final int[] attrSet11 = new int[]{
            0x010100d4,
            0x0101048f,
            0x01010540,
            0x7f0301c3,
            0x7f0301df,
            0x7f0302de,
            0x7f0302df,
            0x7f0302e0,
            0x7f030426
    };
    public static final int[] attrSet12 = new int[]{
            0x7f03041d,
            0x7f03041e,
            0x7f030422,
            0x7f030423
    };
    public static final int[] attrSet13 = new int[]{
            0x7f0302da,
            0x7f0302db,
            0x7f0302dc
    };
    /**
     * Empty like attrSet4, but a distinct object: attrSet4 == attrSet14 is false even though both
     * have length zero.
     */
    public static final int[] attrSet14 = new int[]{};
    public static final int[] attrSet15 = new int[]{
            0x01010119,
            0x7f030412,
            0x7f0304b9,
            0x7f0304ba
    };
    public static final int[] attrSet16 = new int[]{
            0x01010142,
            0x7f0304b3,
            0x7f0304b4,
            0x7f0304b5
    };
    public static final int[] attrSet17 = new int[]{
            0x01010034,
            0x0101016d,
            0x0101016e,
            0x0101016f,
            0x01010170,
            0x01010392,
            0x01010393
    };
    /**
     * Twenty-two ids, one framework id followed by 21 app ids. Its entries 0x7f030223, 0x7f03022d,
     * 0x7f03045e and 0x7f030495 are at indices 16, 17, 20 and 21. attrSet131 holds the same four
     * at indices 12 to 15.
     */
    public static final int[] attrSet18 = new int[]{
            0x01010034,
            0x7f030043,
            0x7f030044,
            0x7f030045,
            0x7f030046,
            0x7f030047,
            0x7f0301af,
            0x7f0301b0,
            0x7f0301b1,
            0x7f0301b2,
            0x7f0301b4,
            0x7f0301b5,
            0x7f0301b6,
            0x7f0301b7,
            0x7f0301c7,
            0x7f0301ff,
            0x7f030223,
            0x7f03022d,
            0x7f030293,
            0x7f0302e2,
            0x7f03045e,
            0x7f030495
    };
    /**
     * With 127 entries this is the longest array, valid for subscripts 0 to 126, and every index
     * constant here fits it. The two framework ids take indices 0 and 1. Values do not rise by
     * exactly one per slot: index 14 is 0x7f03000e but index 15 is 0x7f030010. 0x7f03000f instead
     * appears in attrSet91 at index 13.
     */
    public static final int[] attrSet19 = new int[]{
            0x01010057,
            0x010100ae,
            0x7f030002,
            0x7f030003,
            0x7f030004,
            0x7f030005,
            0x7f030006,
            0x7f030007,
            0x7f030008,
            0x7f030009,
            0x7f03000a,
            0x7f03000b,
            0x7f03000c,
            0x7f03000d,
            0x7f03000e,
            0x7f030010,
            0x7f030011,
            0x7f030012,
            0x7f030013,
            0x7f030014,
            0x7f030015,
            0x7f030016,
            0x7f030017,
            0x7f030018,
            0x7f030019,
            0x7f03001a,
            0x7f03001b,
            0x7f03001c,
            0x7f03001d,
            0x7f03001e,
            0x7f03001f,
            0x7f030020,
            0x7f030021,
            0x7f030022,
            0x7f030027,
            0x7f03002c,
            0x7f03002d,
            0x7f03002e,
            0x7f03002f,
            0x7f030041,
            0x7f03007a,
            0x7f03008d,
            0x7f03008e,
            0x7f03008f,
            0x7f030090,
            0x7f030091,
            0x7f03009a,
            0x7f03009b,
            0x7f0300b6,
            0x7f0300c1,
            0x7f0300f8,
            0x7f0300f9,
            0x7f0300fa,
            0x7f0300fc,
            0x7f0300fd,
            0x7f0300fe,
            0x7f0300ff,
            0x7f030118,
            0x7f03011a,
            0x7f030130,
            0x7f03014f,
            0x7f03019f,
            0x7f0301a0,
            0x7f0301a1,
            0x7f0301a5,
            0x7f0301aa,
            0x7f0301bc,
            0x7f0301bd,
            0x7f0301c0,
            0x7f0301c1,
            0x7f0301c2,
            0x7f030248,
            0x7f03025a,
            0x7f0302e5,
            0x7f0302e6,
            0x7f0302e7,
            0x7f0302e8,
            0x7f0302eb,
            0x7f0302ec,
            0x7f0302ed,
            0x7f0302ee,
            0x7f0302ef,
            0x7f0302f0,
            0x7f0302f1,
            0x7f0302f2,
            0x7f0302f3,
            0x7f030394,
            0x7f030395,
            0x7f030396,
            0x7f0303aa,
            0x7f0303ac,
            0x7f0303bc,
            0x7f0303be,
            0x7f0303bf,
            0x7f0303c0,
            0x7f0303dc,
            0x7f0303dd,
            0x7f0303de,
            0x7f0303df,
            0x7f03040a,
            0x7f03040b,
            0x7f03043b,
            0x7f030475,
            0x7f030477,
            0x7f030478,
            0x7f030479,
            0x7f03047b,
            0x7f03047c,
            0x7f03047d,
            0x7f03047e,
            0x7f030489,
            0x7f03048a,
            0x7f0304cd,
            0x7f0304ce,
            0x7f0304d0,
            0x7f0304d1,
            0x7f0304f7,
            0x7f030505,
            0x7f030506,
            0x7f030507,
            0x7f030508,
            0x7f030509,
            0x7f03050a,
            0x7f03050b,
            0x7f03050c,
            0x7f03050d,
            0x7f03050e
    };
    /**
     * Twenty-seven ids, all app ids. Subscripts run from 0 to 26, so any index above 26 overflows
     * this array.
     */
    public static final int[] attrSet20 = new int[]{
            0x7f03003f,
            0x7f03004b,
            0x7f030055,
            0x7f030056,
            0x7f030057,
            0x7f030058,
            0x7f030059,
            0x7f03005b,
            0x7f03005c,
            0x7f03005d,
            0x7f03005e,
            0x7f03005f,
            0x7f030060,
            0x7f030061,
            0x7f030062,
            0x7f030063,
            0x7f030064,
            0x7f030065,
            0x7f03024a,
            0x7f03024b,
            0x7f030292,
            0x7f03032e,
            0x7f030332,
            0x7f03037f,
            0x7f030381,
            0x7f0304f5,
            0x7f0304f6
    };
    public static final int[] attrSet21 = new int[]{
            0x01010139,
            0x7f03023f,
            0x7f030261,
            0x7f030266,
            0x7f03033b,
            0x7f0303f0,
            0x7f0303f2,
            0x7f0304d9,
            0x7f0304dc,
            0x7f0304e3
    };
    public static final int[] attrSet22 = new int[]{
            0x7f03002b,
            0x7f030053,
            0x7f0301c3,
            0x7f0301f1,
            0x7f0301f2,
            0x7f0301f3,
            0x7f0301f4,
            0x7f0301f5,
            0x7f0301f6,
            0x7f0301f7,
            0x7f030243,
            0x7f030337,
            0x7f030378,
            0x7f03038c,
            0x7f03038e,
            0x7f03038f,
            0x7f0303ca
    };
    public static final int[] attrSet23 = new int[]{
            0x01010140,
            0x7f030136,
            0x7f030271,
            0x7f0303e3,
            0x7f0303eb
    };
    /**
     * Twenty-four ids with three framework ids at indices 0 to 2. attrSet118 starts with the same
     * five values, then differs from index 5, where it has 0x7f030151 and this array has
     * 0x7f03006d.
     */
    public static final int[] attrSet24 = new int[]{
            0x0101011f,
            0x01010120,
            0x01010440,
            0x7f030053,
            0x7f03006c,
            0x7f03006d,
            0x7f03006e,
            0x7f03006f,
            0x7f030070,
            0x7f030072,
            0x7f030073,
            0x7f030074,
            0x7f030075,
            0x7f030234,
            0x7f0302f9,
            0x7f0302fa,
            0x7f0302fb,
            0x7f03038c,
            0x7f03038e,
            0x7f03038f,
            0x7f030393,
            0x7f0303e3,
            0x7f0303eb,
            0x7f0303ef
    };
    public static final int[] attrSet25 = new int[]{
            0x7f030030
    };
    public static final int[] attrSet26 = new int[]{
            0x7f0303b9,
            0x7f0303ee
    };
    /**
     * Thirteen ids, two of them framework. 0x7f030146, 0x7f030147, 0x7f030149, 0x7f03014a and
     * 0x7f03014c fill indices 8 to 12 here. In attrSet117 the same ids sit at 0, 1, 3, 4 and 6,
     * because that array also holds 0x7f030148 and 0x7f03014b between them.
     */
    public static final int[] attrSet27 = new int[]{
            0x0101013f,
            0x01010140,
            0x7f03009e,
            0x7f03009f,
            0x7f0300a0,
            0x7f0300a2,
            0x7f0300a3,
            0x7f0300a4,
            0x7f030146,
            0x7f030147,
            0x7f030149,
            0x7f03014a,
            0x7f03014c
    };
    /**
     * The eleven ids rise by exactly one per slot, so index i holds 0x7f0300a6 + i. For example,
     * index 10 gives 0x7f0300b0, the last element.
     */
    public static final int[] attrSet28 = new int[]{
            0x7f0300a6,
            0x7f0300a7,
            0x7f0300a8,
            0x7f0300a9,
            0x7f0300aa,
            0x7f0300ab,
            0x7f0300ac,
            0x7f0300ad,
            0x7f0300ae,
            0x7f0300af,
            0x7f0300b0
    };
    public static final int[] attrSet29 = new int[]{
            0x01010108,
            0x7f0300b3,
            0x7f0300b4,
            0x7f0300b5
    };
    /**
     * Forty-two entries: seven framework ids at indices 0 to 6, then app ids from 7. This is the
     * longest array outside the six that exceed 57 elements.
     */
    public static final int[] attrSet30 = new int[]{
            0x01010034,
            0x01010095,
            0x01010098,
            0x010100ab,
            0x0101011f,
            0x0101014f,
            0x010101e5,
            0x7f0300b9,
            0x7f0300ba,
            0x7f0300be,
            0x7f0300bf,
            0x7f0300c2,
            0x7f0300c3,
            0x7f0300c4,
            0x7f0300c6,
            0x7f0300c7,
            0x7f0300c8,
            0x7f0300c9,
            0x7f0300ca,
            0x7f0300cb,
            0x7f0300cc,
            0x7f0300d1,
            0x7f0300d2,
            0x7f0300d3,
            0x7f0300d5,
            0x7f0300e4,
            0x7f0300e5,
            0x7f0300e6,
            0x7f0300e7,
            0x7f0300e8,
            0x7f0300e9,
            0x7f0300ea,
            0x7f0301d3,
            0x7f030240,
            0x7f03024e,
            0x7f030252,
            0x7f0303cf,
            0x7f0303e3,
            0x7f0303eb,
            0x7f0303f5,
            0x7f03048b,
            0x7f03049a
    };
    public static final int[] attrSet31 = new int[]{
            0x7f0300b8,
            0x7f0300cd,
            0x7f0300ce,
            0x7f0300cf,
            0x7f0303e0,
            0x7f030401,
            0x7f030402
    };
    public static final int[] attrSet32 = new int[]{
            0x7f030262,
            0x7f030264,
            0x7f030265
    };
    public static final int[] attrSet33 = new int[]{
            0x7f0300e0,
            0x7f0300e3
    };
    public static final int[] attrSet34 = new int[]{
            0x7f0300e1,
            0x7f030318,
            0x7f0303e1
    };
    public static final int[] attrSet35 = new int[]{
            0x7f0300ef,
            0x7f0300f0,
            0x7f0300f1,
            0x7f03014d,
            0x7f0301e1,
            0x7f0301e2,
            0x7f0301e3,
            0x7f0301e4,
            0x7f0301e5,
            0x7f0301e6,
            0x7f0301e7,
            0x7f0301e8,
            0x7f0301f0,
            0x7f03022f,
            0x7f030331,
            0x7f0303d6,
            0x7f0303d8,
            0x7f030427,
            0x7f0304bc,
            0x7f0304be,
            0x7f0304bf,
            0x7f0304c6,
            0x7f0304c9,
            0x7f0304cc
    };
    public static final int[] attrSet36 = new int[]{
            0x7f03029c,
            0x7f03029d
    };
    public static final int[] attrSet37 = new int[]{
            0x010101a5,
            0x0101031f,
            0x01010647,
            0x7f030031,
            0x7f03028e
    };
    public static final int[] attrSet38 = new int[]{
            0x01010107,
            0x7f030092,
            0x7f03009c,
            0x7f03009d
    };
    /**
     * One hundred twenty-four entries, with framework ids at indices 0 to 26 and app ids from 27,
     * starting with 0x7f030034.
     */
    public static final int[] attrSet39 = new int[]{
            0x010100c4,
            0x010100d0,
            0x010100dc,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103b5,
            0x010103b6,
            0x010103fa,
            0x01010440,
            0x7f030034,
            0x7f030037,
            0x7f030067,
            0x7f030068,
            0x7f030069,
            0x7f0300b2,
            0x7f03013b,
            0x7f03013c,
            0x7f0301ae,
            0x7f03020f,
            0x7f030210,
            0x7f030211,
            0x7f030212,
            0x7f030213,
            0x7f030214,
            0x7f030215,
            0x7f030216,
            0x7f030217,
            0x7f030218,
            0x7f030219,
            0x7f03021a,
            0x7f03021b,
            0x7f03021d,
            0x7f03021e,
            0x7f03021f,
            0x7f030220,
            0x7f030221,
            0x7f030236,
            0x7f03029e,
            0x7f03029f,
            0x7f0302a0,
            0x7f0302a1,
            0x7f0302a2,
            0x7f0302a3,
            0x7f0302a4,
            0x7f0302a5,
            0x7f0302a6,
            0x7f0302a7,
            0x7f0302a8,
            0x7f0302a9,
            0x7f0302aa,
            0x7f0302ab,
            0x7f0302ac,
            0x7f0302ad,
            0x7f0302ae,
            0x7f0302af,
            0x7f0302b0,
            0x7f0302b1,
            0x7f0302b2,
            0x7f0302b3,
            0x7f0302b4,
            0x7f0302b5,
            0x7f0302b6,
            0x7f0302b7,
            0x7f0302b8,
            0x7f0302b9,
            0x7f0302ba,
            0x7f0302bb,
            0x7f0302bc,
            0x7f0302bd,
            0x7f0302be,
            0x7f0302bf,
            0x7f0302c0,
            0x7f0302c1,
            0x7f0302c2,
            0x7f0302c3,
            0x7f0302c4,
            0x7f0302c5,
            0x7f0302c6,
            0x7f0302c7,
            0x7f0302c8,
            0x7f0302c9,
            0x7f0302ca,
            0x7f0302cb,
            0x7f0302cd,
            0x7f0302ce,
            0x7f0302cf,
            0x7f0302d0,
            0x7f0302d1,
            0x7f0302d2,
            0x7f0302d3,
            0x7f0302d4,
            0x7f0302d5,
            0x7f0302d8,
            0x7f0302dd,
            0x7f03036f,
            0x7f030370,
            0x7f03039c,
            0x7f0303a3,
            0x7f0303a8,
            0x7f0303b4,
            0x7f0303b5,
            0x7f0303b6,
            0x7f0304e6,
            0x7f0304e8,
            0x7f0304ea,
            0x7f0304fc
    };
    /**
     * One hundred fifteen entries: 25 framework ids at indices 0 to 24, then app ids from 25,
     * starting with 0x7f030067.
     */
    public static final int[] attrSet40 = new int[]{
            0x010100c4,
            0x010100d5,
            0x010100d6,
            0x010100d7,
            0x010100d8,
            0x010100d9,
            0x010100dc,
            0x010100f4,
            0x010100f5,
            0x010100f6,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x010103b3,
            0x010103b4,
            0x010103b5,
            0x010103b6,
            0x01010440,
            0x0101053b,
            0x0101053c,
            0x7f030067,
            0x7f030068,
            0x7f030069,
            0x7f0300b2,
            0x7f0300d9,
            0x7f0300da,
            0x7f0300db,
            0x7f0300dc,
            0x7f0300dd,
            0x7f030138,
            0x7f03013b,
            0x7f03013c,
            0x7f03020f,
            0x7f030210,
            0x7f030211,
            0x7f030212,
            0x7f030213,
            0x7f030214,
            0x7f030215,
            0x7f030216,
            0x7f030217,
            0x7f030218,
            0x7f030219,
            0x7f03021a,
            0x7f03021b,
            0x7f03021d,
            0x7f03021e,
            0x7f03021f,
            0x7f030220,
            0x7f030221,
            0x7f030236,
            0x7f030296,
            0x7f03029e,
            0x7f03029f,
            0x7f0302a0,
            0x7f0302a1,
            0x7f0302a2,
            0x7f0302a3,
            0x7f0302a4,
            0x7f0302a5,
            0x7f0302a6,
            0x7f0302a7,
            0x7f0302a8,
            0x7f0302a9,
            0x7f0302aa,
            0x7f0302ab,
            0x7f0302ac,
            0x7f0302ad,
            0x7f0302ae,
            0x7f0302af,
            0x7f0302b0,
            0x7f0302b1,
            0x7f0302b2,
            0x7f0302b3,
            0x7f0302b4,
            0x7f0302b5,
            0x7f0302b6,
            0x7f0302b7,
            0x7f0302b8,
            0x7f0302b9,
            0x7f0302ba,
            0x7f0302bb,
            0x7f0302bc,
            0x7f0302bd,
            0x7f0302be,
            0x7f0302bf,
            0x7f0302c0,
            0x7f0302c1,
            0x7f0302c2,
            0x7f0302c3,
            0x7f0302c4,
            0x7f0302c5,
            0x7f0302c6,
            0x7f0302c7,
            0x7f0302c8,
            0x7f0302c9,
            0x7f0302ca,
            0x7f0302cb,
            0x7f0302cd,
            0x7f0302ce,
            0x7f0302cf,
            0x7f0302d0,
            0x7f0302d1,
            0x7f0302d2,
            0x7f0302d3,
            0x7f0302d4,
            0x7f0302d5,
            0x7f0302d8,
            0x7f0302d9,
            0x7f0302dd
    };
    public static final int[] attrSet41 = new int[]{
            0x7f03013e,
            0x7f0303a7
    };
    /**
     * Compared with attrSet39, this array inserts 0x010101b5 and 0x010101b6 at indices 13 and 14.
     * Every later shared id moves two slots. For example, 0x0101031f is at 13 in attrSet39 but 15
     * here, and 0x7f030034 moves from 27 to 29.
     */
    public static final int[] attrSet42 = new int[]{
            0x010100c4,
            0x010100d0,
            0x010100dc,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x0101011f,
            0x01010120,
            0x0101013f,
            0x01010140,
            0x010101b5,
            0x010101b6,
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103b5,
            0x010103b6,
            0x010103fa,
            0x01010440,
            0x7f030034,
            0x7f030037,
            0x7f030067,
            0x7f030068,
            0x7f030069,
            0x7f0300b2,
            0x7f030137,
            0x7f03013b,
            0x7f03013c,
            0x7f03019e,
            0x7f0301ae,
            0x7f03020f,
            0x7f030210,
            0x7f030211,
            0x7f030212,
            0x7f030213,
            0x7f030214,
            0x7f030215,
            0x7f030216,
            0x7f030217,
            0x7f030218,
            0x7f030219,
            0x7f03021a,
            0x7f03021b,
            0x7f03021d,
            0x7f03021e,
            0x7f03021f,
            0x7f030220,
            0x7f030221,
            0x7f030236,
            0x7f03029e,
            0x7f03029f,
            0x7f0302a0,
            0x7f0302a1,
            0x7f0302a2,
            0x7f0302a3,
            0x7f0302a4,
            0x7f0302a5,
            0x7f0302a6,
            0x7f0302a7,
            0x7f0302a8,
            0x7f0302a9,
            0x7f0302aa,
            0x7f0302ab,
            0x7f0302ac,
            0x7f0302ad,
            0x7f0302ae,
            0x7f0302af,
            0x7f0302b1,
            0x7f0302b2,
            0x7f0302b3,
            0x7f0302b4,
            0x7f0302b5,
            0x7f0302b6,
            0x7f0302b7,
            0x7f0302b8,
            0x7f0302b9,
            0x7f0302ba,
            0x7f0302bb,
            0x7f0302bc,
            0x7f0302bd,
            0x7f0302be,
            0x7f0302bf,
            0x7f0302c0,
            0x7f0302c1,
            0x7f0302c2,
            0x7f0302c3,
            0x7f0302c4,
            0x7f0302c5,
            0x7f0302c6,
            0x7f0302c8,
            0x7f0302c9,
            0x7f0302ca,
            0x7f0302cb,
            0x7f0302cd,
            0x7f0302ce,
            0x7f0302cf,
            0x7f0302d0,
            0x7f0302d1,
            0x7f0302d2,
            0x7f0302d3,
            0x7f0302d4,
            0x7f0302d5,
            0x7f0302d8,
            0x7f0302dd,
            0x7f03036f,
            0x7f030370,
            0x7f03039c,
            0x7f0303a3,
            0x7f0303a8,
            0x7f0303b6,
            0x7f0304e8,
            0x7f0304ea
    };
    public static final int[] attrSet43 = new int[]{
            0x7f03028d,
            0x7f030425
    };
    public static final int[] attrSet44 = new int[]{
            0x010100b3,
            0x7f030299,
            0x7f03029a,
            0x7f03029b,
            0x7f0302cc,
            0x7f0302d6,
            0x7f0302d7
    };
    public static final int[] attrSet45 = new int[]{
            0x7f03003e,
            0x7f030188,
            0x7f030189,
            0x7f03018a,
            0x7f03018b,
            0x7f03018c,
            0x7f03018e,
            0x7f030190,
            0x7f030191,
            0x7f030192,
            0x7f030339
    };
    public static final int[] attrSet46 = new int[]{
            0x7f03003c,
            0x7f03003d,
            0x7f030066,
            0x7f0300f7,
            0x7f0301b3,
            0x7f030233,
            0x7f030409,
            0x7f0304a0
    };
    /**
     * This array's only element is 0x7f0301c3, the id that attrIndex1 selects from attrSet1. Here
     * it is reached with subscript 0.
     */
    public static final int[] attrSet47 = new int[]{
            0x7f0301c3
    };
    public static final int[] attrSet48 = new int[]{
            0x7f0300ee,
            0x7f0301c3,
            0x7f0301e9,
            0x7f0301ea,
            0x7f030240,
            0x7f0303f5,
            0x7f0303f9
    };
    /**
     * Two ids. attrSet51 holds only the first of them, 0x7f03006a, so index 1 is valid here but
     * not there.
     */
    public static final int[] attrSet49 = new int[]{
            0x7f03006a,
            0x7f03006b
    };
    public static final int[] attrSet50 = new int[]{
            0x0101000e,
            0x7f030053,
            0x7f030054,
            0x7f030079,
            0x7f0301c3,
            0x7f0301d3,
            0x7f0301f8,
            0x7f0301f9,
            0x7f030240,
            0x7f03024c,
            0x7f030330,
            0x7f0303b1,
            0x7f0303cf,
            0x7f0303e3,
            0x7f0303eb,
            0x7f0303f5,
            0x7f0304f1
    };
    /**
     * One element, equal to index 0 of attrSet49. The two arrays are separate objects.
     */
    public static final int[] attrSet51 = new int[]{
            0x7f03006a
    };
    public static final int[] attrSet52 = new int[]{
            0x7f030282,
            0x7f0302e3
    };
    /**
     * The eight ids rise by one per slot, from 0x7f030224 at index 0 to 0x7f03022b at index 7.
     */
    public static final int[] attrSet53 = new int[]{
            0x7f030224,
            0x7f030225,
            0x7f030226,
            0x7f030227,
            0x7f030228,
            0x7f030229,
            0x7f03022a,
            0x7f03022b
    };
    public static final int[] attrSet54 = new int[]{
            0x01010532,
            0x01010533,
            0x0101053f,
            0x0101056f,
            0x01010570,
            0x7f030222,
            0x7f03022c,
            0x7f03022d,
            0x7f03022e,
            0x7f0304ef
    };
    public static final int[] attrSet55 = new int[]{
            0x01010109,
            0x01010200,
            0x7f030231
    };
    /**
     * Three framework ids. attrSet57 drops the middle one, so 0x010100d1 is at index 2 here but at
     * index 1 there.
     */
    public static final int[] attrSet56 = new int[]{
            0x01010003,
            0x010100d0,
            0x010100d1
    };
    public static final int[] attrSet57 = new int[]{
            0x01010003,
            0x010100d1
    };
    public static final int[] attrSet58 = new int[]{
            0x0101019d,
            0x0101019e,
            0x010101a1,
            0x010101a2,
            0x010101a3,
            0x010101a4,
            0x01010201,
            0x0101020b,
            0x01010510,
            0x01010511,
            0x01010512,
            0x01010513
    };
    public static final int[] attrSet59 = new int[]{
            0x010101a5,
            0x01010514
    };
    public static final int[] attrSet60 = new int[]{
            0x7f030033,
            0x7f030076,
            0x7f03008c,
            0x7f03014e,
            0x7f030183,
            0x7f03025b,
            0x7f03025c,
            0x7f03025d,
            0x7f03025e,
            0x7f03038a,
            0x7f0303d1,
            0x7f0303d2,
            0x7f0303d3,
            0x7f0304fe
    };
    public static final int[] attrSet61 = new int[]{
            0x7f0302f9,
            0x7f0302fa,
            0x7f0302fb,
            0x7f03038c,
            0x7f03038e,
            0x7f03038f,
            0x7f030391,
            0x7f030393
    };
    /**
     * Nineteen entries: twelve framework ids at indices 0 to 11, then app ids from 12. attrSet63
     * lacks 0x01010320 and 0x01010321, so 0x01010322 is at 3 here but 1 there. 0x7f030187 moves
     * from 12 here to 10 there.
     */
    public static final int[] attrSet62 = new int[]{
            0x0101031f,
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f030187,
            0x7f030232,
            0x7f03036f,
            0x7f030371,
            0x7f0304e6,
            0x7f0304e8,
            0x7f0304ea
    };
    /**
     * Twenty-one entries, ten framework ids and then app ids. The first sixteen values match
     * attrSet65 slot for slot. From index 16 the two diverge: 0x7f030500 is at 16 here and at 17
     * in attrSet65.
     */
    public static final int[] attrSet63 = new int[]{
            0x0101031f,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f030187,
            0x7f030232,
            0x7f03036f,
            0x7f030371,
            0x7f0304e8,
            0x7f0304ea,
            0x7f030500,
            0x7f030501,
            0x7f030502,
            0x7f030503,
            0x7f030504
    };
    public static final int[] attrSet64 = new int[]{
            0x7f030187,
            0x7f0301ae,
            0x7f030232,
            0x7f03028b,
            0x7f030371,
            0x7f03039c,
            0x7f03039e,
            0x7f03039f,
            0x7f0303a0,
            0x7f0303a1,
            0x7f030403,
            0x7f0304e8
    };
    /**
     * attrSet65 adds 0x7f0304ff at index 16 and ends at 0x7f030503. attrSet63 ends at 0x7f030504
     * instead, so both arrays have 21 elements.
     */
    public static final int[] attrSet65 = new int[]{
            0x0101031f,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f030187,
            0x7f030232,
            0x7f03036f,
            0x7f030371,
            0x7f0304e8,
            0x7f0304ea,
            0x7f0304ff,
            0x7f030500,
            0x7f030501,
            0x7f030502,
            0x7f030503
    };
    public static final int[] attrSet66 = new int[]{
            0x7f030232,
            0x7f030371,
            0x7f030372,
            0x7f030373,
            0x7f030382,
            0x7f030384,
            0x7f030385,
            0x7f0304ec,
            0x7f0304ed,
            0x7f0304ee,
            0x7f0304f9,
            0x7f0304fa,
            0x7f0304fb
    };
    /**
     * Seventy-six entries, with nine framework ids and app ids from index 9. The rising app values
     * skip some ids: index 49 is 0x7f0302bf and index 50 is 0x7f0302c1. Index 60 is 0x7f0302cb and
     * index 61 is 0x7f0302cd.
     */
    public static final int[] attrSet67 = new int[]{
            0x010100c4,
            0x010100f4,
            0x010100f5,
            0x010100f7,
            0x010100f8,
            0x010100f9,
            0x010100fa,
            0x010103b5,
            0x010103b6,
            0x7f030067,
            0x7f030068,
            0x7f030069,
            0x7f0300b2,
            0x7f03013b,
            0x7f03013c,
            0x7f030236,
            0x7f03029e,
            0x7f03029f,
            0x7f0302a0,
            0x7f0302a1,
            0x7f0302a2,
            0x7f0302a3,
            0x7f0302a4,
            0x7f0302a5,
            0x7f0302a6,
            0x7f0302a7,
            0x7f0302a8,
            0x7f0302a9,
            0x7f0302aa,
            0x7f0302ab,
            0x7f0302ac,
            0x7f0302ad,
            0x7f0302ae,
            0x7f0302af,
            0x7f0302b0,
            0x7f0302b1,
            0x7f0302b2,
            0x7f0302b3,
            0x7f0302b4,
            0x7f0302b5,
            0x7f0302b6,
            0x7f0302b7,
            0x7f0302b8,
            0x7f0302b9,
            0x7f0302ba,
            0x7f0302bb,
            0x7f0302bc,
            0x7f0302bd,
            0x7f0302be,
            0x7f0302bf,
            0x7f0302c1,
            0x7f0302c2,
            0x7f0302c3,
            0x7f0302c4,
            0x7f0302c5,
            0x7f0302c6,
            0x7f0302c7,
            0x7f0302c8,
            0x7f0302c9,
            0x7f0302ca,
            0x7f0302cb,
            0x7f0302cd,
            0x7f0302ce,
            0x7f0302cf,
            0x7f0302d0,
            0x7f0302d1,
            0x7f0302d2,
            0x7f0302d3,
            0x7f0302d4,
            0x7f0302d5,
            0x7f0302d8,
            0x7f0302dd,
            0x7f03032f,
            0x7f030334,
            0x7f03033a,
            0x7f030340
    };
    public static final int[] attrSet68 = new int[]{
            0x010100af,
            0x010100c4,
            0x01010126,
            0x01010127,
            0x01010128,
            0x7f0301a3,
            0x7f0301a8,
            0x7f030335,
            0x7f0303f3
    };
    public static final int[] attrSet69 = new int[]{
            0x010100b3,
            0x010100f4,
            0x010100f5,
            0x01010181
    };
    public static final int[] attrSet70 = new int[]{
            0x7f03025f,
            0x7f030263,
            0x7f0304e2
    };
    public static final int[] attrSet71 = new int[]{
            0x010102ac,
            0x010102ad
    };
    public static final int[] attrSet72 = new int[]{
            0x7f03004c,
            0x7f03004d,
            0x7f03004e,
            0x7f03004f,
            0x7f030053
    };
    public static final int[] attrSet73 = new int[]{
            0x7f0302fc,
            0x7f0302fd,
            0x7f0302fe,
            0x7f0302ff,
            0x7f030300,
            0x7f030301
    };
    public static final int[] attrSet74 = new int[]{
            0x01010220,
            0x0101048c,
            0x7f0301bb,
            0x7f0303fc,
            0x7f0303fd,
            0x7f0303fe,
            0x7f0303ff
    };
    public static final int[] attrSet75 = new int[]{
            0x010100d4,
            0x010101b7,
            0x010101b8,
            0x010101b9,
            0x010101ba,
            0x010101e5,
            0x7f030053,
            0x7f030054,
            0x7f030157,
            0x7f0301c3,
            0x7f03024d,
            0x7f03024f,
            0x7f030250,
            0x7f030251,
            0x7f030253,
            0x7f030254,
            0x7f0303cf,
            0x7f0303e3,
            0x7f0303eb,
            0x7f030428,
            0x7f030429,
            0x7f0304cb
    };
    public static final int[] attrSet76 = new int[]{
            0x0101000e,
            0x7f0300b7,
            0x7f0303e0,
            0x7f030402
    };
    public static final int[] attrSet77 = new int[]{
            0x0101020d,
            0x7f030053,
            0x7f030193,
            0x7f030194,
            0x7f030195,
            0x7f030196,
            0x7f03037e,
            0x7f0303bd,
            0x7f03050f,
            0x7f030510,
            0x7f030511
    };
    public static final int[] attrSet78 = new int[]{
            0x010101b7,
            0x010101b8,
            0x010101b9,
            0x010101ba,
            0x7f03026f,
            0x7f03027b,
            0x7f03027c,
            0x7f030283,
            0x7f030284,
            0x7f030289
    };
    public static final int[] attrSet79 = new int[]{
            0x010101e5,
            0x7f0300a1,
            0x7f0300b9,
            0x7f0300bb,
            0x7f0300bc,
            0x7f0300bd,
            0x7f0300be,
            0x7f0303cf,
            0x7f0303e3,
            0x7f0303eb,
            0x7f03041f,
            0x7f030428,
            0x7f030429
    };
    /**
     * Eleven ids. 0x7f03009c is at index 5 and 0x7f0304f3 is at index 10. attrSet83 holds these
     * two at indices 0 and 1, and attrSet128 holds 0x7f0304f3 alone at 0.
     */
    public static final int[] attrSet80 = new int[]{
            0x01010107,
            0x7f030092,
            0x7f030094,
            0x7f030096,
            0x7f030097,
            0x7f03009c,
            0x7f0300b1,
            0x7f0300c0,
            0x7f0301d4,
            0x7f0301db,
            0x7f0304f3
    };
    public static final int[] attrSet81 = new int[]{
            0x7f030420,
            0x7f030421
    };
    public static final int[] attrSet82 = new int[]{
            0x7f0301a4,
            0x7f0301a6,
            0x7f0301a7,
            0x7f0301a9,
            0x7f030294
    };
    /**
     * Two ids that also appear, far apart, in attrSet80. The shared values do not share positions.
     */
    public static final int[] attrSet83 = new int[]{
            0x7f03009c,
            0x7f0304f3
    };
    /**
     * These two ids recur in many longer arrays at different slots. For example, they sit at 37
     * and 38 in attrSet30 and at 62 and 63 in attrSet133.
     */
    public static final int[] attrSet84 = new int[]{
            0x7f0303e3,
            0x7f0303eb
    };
    public static final int[] attrSet85 = new int[]{
            0x7f0304a4,
            0x7f0304a5,
            0x7f0304a6,
            0x7f0304a7,
            0x7f0304dd,
            0x7f0304de,
            0x7f0304df
    };
    public static final int[] attrSet86 = new int[]{
            0x010104b6,
            0x0101057f,
            0x7f0302e2
    };
    /**
     * This array matches attrSet86 at indices 1 and 2 and differs only at index 0, where it has
     * 0x01010034 instead of 0x010104b6.
     */
    public static final int[] attrSet87 = new int[]{
            0x01010034,
            0x0101057f,
            0x7f0302e2
    };
    public static final int[] attrSet88 = new int[]{
            0x7f030053,
            0x7f0300e2,
            0x7f03028c
    };
    public static final int[] attrSet89 = new int[]{
            0x7f0302f5,
            0x7f0302f7,
            0x7f030378,
            0x7f030431,
            0x7f0304bd
    };
    public static final int[] attrSet90 = new int[]{
            0x0101000e,
            0x010100d0,
            0x01010194,
            0x010101de,
            0x010101df,
            0x010101e0
    };
    /**
     * Twenty-three entries: thirteen framework ids at indices 0 to 12, then app ids from 13,
     * beginning with 0x7f03000f.
     */
    public static final int[] attrSet91 = new int[]{
            0x01010002,
            0x0101000e,
            0x010100d0,
            0x01010106,
            0x01010194,
            0x010101de,
            0x010101df,
            0x010101e1,
            0x010101e2,
            0x010101e3,
            0x010101e4,
            0x010101e5,
            0x0101026f,
            0x7f03000f,
            0x7f030023,
            0x7f030025,
            0x7f030032,
            0x7f03013f,
            0x7f030253,
            0x7f030254,
            0x7f030380,
            0x7f0303f1,
            0x7f0304d3
    };
    public static final int[] attrSet92 = new int[]{
            0x010100ae,
            0x0101012c,
            0x0101012d,
            0x0101012e,
            0x0101012f,
            0x01010130,
            0x01010131,
            0x7f0303b0,
            0x7f03042a
    };
    /**
     * Six ids rising by one per slot, so index i holds 0x7f030341 + i.
     */
    public static final int[] attrSet93 = new int[]{
            0x7f030341,
            0x7f030342,
            0x7f030343,
            0x7f030344,
            0x7f030345,
            0x7f030346
    };
    public static final int[] attrSet94 = new int[]{
            0x7f030034,
            0x7f030037,
            0x7f0301ae,
            0x7f03036e,
            0x7f030370,
            0x7f03039c,
            0x7f0303b4,
            0x7f0303b5,
            0x7f0303b6,
            0x7f0304e8
    };
    public static final int[] attrSet95 = new int[]{
            0x7f030383,
            0x7f030386
    };
    public static final int[] attrSet96 = new int[]{
            0x7f03003a,
            0x7f030184,
            0x7f030296,
            0x7f030347,
            0x7f03036f,
            0x7f0303f6
    };
    public static final int[] attrSet97 = new int[]{
            0x7f030197,
            0x7f030297
    };
    public static final int[] attrSet98 = new int[]{
            0x7f03045b,
            0x7f03045c,
            0x7f03045d
    };
    public static final int[] attrSet99 = new int[]{
            0x01010155,
            0x01010159,
            0x010101a5,
            0x7f0302f8,
            0x7f0303e3
    };
    public static final int[] attrSet100 = new int[]{
            0x7f030026,
            0x7f030053,
            0x7f0301c3,
            0x7f03026d,
            0x7f03026e,
            0x7f030273,
            0x7f030274,
            0x7f030278,
            0x7f030279,
            0x7f03027a,
            0x7f030286,
            0x7f030287,
            0x7f030288,
            0x7f030289,
            0x7f030291,
            0x7f030336
    };
    public static final int[] attrSet101 = new int[]{
            0x7f030239,
            0x7f030276,
            0x7f030338,
            0x7f03038c,
            0x7f030391,
            0x7f030393,
            0x7f0303e3,
            0x7f0303eb
    };
    /**
     * Thirty-six entries, four of them framework ids. App ids take indices 4 to 35, so 31 is in
     * range here but 36 is not.
     */
    public static final int[] attrSet102 = new int[]{
            0x010100b3,
            0x010100d4,
            0x010100dd,
            0x0101011f,
            0x7f03007c,
            0x7f0301a6,
            0x7f0301a7,
            0x7f0301b9,
            0x7f0301c3,
            0x7f030239,
            0x7f03026e,
            0x7f030270,
            0x7f030272,
            0x7f030273,
            0x7f030274,
            0x7f030275,
            0x7f03027a,
            0x7f03027b,
            0x7f03027c,
            0x7f03027d,
            0x7f03027e,
            0x7f03027f,
            0x7f030280,
            0x7f030281,
            0x7f030285,
            0x7f030287,
            0x7f030289,
            0x7f03028a,
            0x7f030336,
            0x7f0303e3,
            0x7f0303eb,
            0x7f03042b,
            0x7f03042c,
            0x7f03042d,
            0x7f03042e,
            0x7f0304d4
    };
    public static final int[] attrSet103 = new int[]{
            0x7f0300df,
            0x7f03045a
    };
    public static final int[] attrSet104 = new int[]{
            0x7f030040,
            0x7f0301ab,
            0x7f0301ac,
            0x7f0301ad,
            0x7f0302e1,
            0x7f03032b,
            0x7f030333,
            0x7f030374,
            0x7f03037c,
            0x7f030388,
            0x7f0303d0,
            0x7f03040d,
            0x7f03040e,
            0x7f03040f,
            0x7f030410,
            0x7f030411,
            0x7f0304d5,
            0x7f0304d6,
            0x7f0304d7
    };
    public static final int[] attrSet105 = new int[]{
            0x01010176,
            0x010102c9,
            0x7f030389
    };
    public static final int[] attrSet106 = new int[]{
            0x7f03041c
    };
    public static final int[] attrSet107 = new int[]{
            0x010100dc,
            0x0101031f,
            0x7f0302c0,
            0x7f03036f,
            0x7f0304fc
    };
    public static final int[] attrSet108 = new int[]{
            0x7f030318
    };
    public static final int[] attrSet109 = new int[]{
            0x7f03033e,
            0x7f0304f4
    };
    public static final int[] attrSet110 = new int[]{
            0x7f03038b,
            0x7f030392
    };
    public static final int[] attrSet111 = new int[]{
            0x010100c4,
            0x010100eb,
            0x010100f1,
            0x7f0301fa,
            0x7f0301fb,
            0x7f0301fc,
            0x7f0301fd,
            0x7f0301fe,
            0x7f030298,
            0x7f0303ce,
            0x7f030408,
            0x7f030413
    };
    public static final int[] attrSet112 = new int[]{
            0x7f030268
    };
    public static final int[] attrSet113 = new int[]{
            0x7f030071
    };
    public static final int[] attrSet114 = new int[]{
            0x01010034,
            0x0101014f,
            0x01010150,
            0x7f030053,
            0x7f030198,
            0x7f03019a,
            0x7f0301c3,
            0x7f030230,
            0x7f030241,
            0x7f030378,
            0x7f030428,
            0x7f030429,
            0x7f0304bb
    };
    /**
     * Twenty-nine entries: seven framework ids at indices 0 to 6 and app ids at 7 to 28.
     */
    public static final int[] attrSet115 = new int[]{
            0x01010034,
            0x010100da,
            0x0101011f,
            0x0101014f,
            0x01010150,
            0x01010220,
            0x01010264,
            0x7f030035,
            0x7f030036,
            0x7f030042,
            0x7f030049,
            0x7f030053,
            0x7f0300e4,
            0x7f030135,
            0x7f030199,
            0x7f030235,
            0x7f030239,
            0x7f030241,
            0x7f030255,
            0x7f030295,
            0x7f0303b7,
            0x7f0303b8,
            0x7f0303d9,
            0x7f0303da,
            0x7f0303db,
            0x7f03042f,
            0x7f030438,
            0x7f0304f2,
            0x7f0304fd
    };
    /**
     * The ten ids rise by one except at index 5, where 0x7f030158 follows 0x7f030156. The skipped
     * 0x7f030157 is at index 8 in attrSet75.
     */
    public static final int[] attrSet116 = new int[]{
            0x7f030152,
            0x7f030153,
            0x7f030154,
            0x7f030155,
            0x7f030156,
            0x7f030158,
            0x7f030159,
            0x7f03015a,
            0x7f03015b,
            0x7f03015c
    };
    public static final int[] attrSet117 = new int[]{
            0x7f030146,
            0x7f030147,
            0x7f030148,
            0x7f030149,
            0x7f03014a,
            0x7f03014b,
            0x7f03014c,
            0x7f0303e3,
            0x7f0303eb,
            0x7f030428,
            0x7f030429
    };
    public static final int[] attrSet118 = new int[]{
            0x0101011f,
            0x01010120,
            0x01010440,
            0x7f030053,
            0x7f03006c,
            0x7f030151,
            0x7f0303e3,
            0x7f0303eb
    };
    /**
     * Thirty entries, five of them framework ids, so app ids occupy indices 5 to 29.
     */
    public static final int[] attrSet119 = new int[]{
            0x0101000e,
            0x01010024,
            0x01010146,
            0x010102de,
            0x010102df,
            0x7f030237,
            0x7f030238,
            0x7f03028f,
            0x7f030290,
            0x7f03033f,
            0x7f0304a1,
            0x7f0304a2,
            0x7f0304a3,
            0x7f0304a8,
            0x7f0304a9,
            0x7f0304aa,
            0x7f0304ae,
            0x7f0304af,
            0x7f0304b0,
            0x7f0304b1,
            0x7f0304b2,
            0x7f0304b6,
            0x7f0304b7,
            0x7f0304b8,
            0x7f0304d9,
            0x7f0304da,
            0x7f0304db,
            0x7f0304e0,
            0x7f0304e1,
            0x7f0304e2
    };
    public static final int[] attrSet120 = new int[]{
            0x7f030405,
            0x7f030406,
            0x7f030407
    };
    public static final int[] attrSet121 = new int[]{
            0x0101011f,
            0x7f030024,
            0x7f030038,
            0x7f030050,
            0x7f030053,
            0x7f030054,
            0x7f0301c3,
            0x7f03032c,
            0x7f0303e3,
            0x7f0303eb
    };
    public static final int[] attrSet122 = new int[]{
            0x010100b2,
            0x01010176,
            0x0101017b,
            0x01010262,
            0x7f0303ab
    };
    public static final int[] attrSet123 = new int[]{
            0x010100d0,
            0x7f03013d
    };
    /**
     * Same six values as attrSet8 in the same order, held in a separate array object.
     */
    public static final int[] attrSet124 = new int[]{
            0x0101011c,
            0x01010194,
            0x01010195,
            0x01010196,
            0x0101030c,
            0x0101030d
    };
    public static final int[] attrSet125 = new int[]{
            0x01010199
    };
    public static final int[] attrSet126 = new int[]{
            0x7f03019b
    };
    public static final int[] attrSet127 = new int[]{
            0x01010124,
            0x01010125,
            0x01010142,
            0x7f0303f7,
            0x7f03040c,
            0x7f030439,
            0x7f03043a,
            0x7f03043c,
            0x7f0304ab,
            0x7f0304ac,
            0x7f0304ad,
            0x7f0304d8,
            0x7f0304e4,
            0x7f0304e5
    };
    public static final int[] attrSet128 = new int[]{
            0x7f0304f3
    };
    public static final int[] attrSet129 = new int[]{
            0x01010002,
            0x010100f2,
            0x0101014f
    };
    /**
     * For i from 0 to 21, index i holds 0x7f03043d + i, ending at 0x7f030452. Index 22 then jumps
     * to 0x7f030454, and index 24 to 0x7f030457, so the one-step formula stops holding after 21.
     */
    public static final int[] attrSet130 = new int[]{
            0x7f03043d,
            0x7f03043e,
            0x7f03043f,
            0x7f030440,
            0x7f030441,
            0x7f030442,
            0x7f030443,
            0x7f030444,
            0x7f030445,
            0x7f030446,
            0x7f030447,
            0x7f030448,
            0x7f030449,
            0x7f03044a,
            0x7f03044b,
            0x7f03044c,
            0x7f03044d,
            0x7f03044e,
            0x7f03044f,
            0x7f030450,
            0x7f030451,
            0x7f030452,
            0x7f030454,
            0x7f030455,
            0x7f030457,
            0x7f030458,
            0x7f030459
    };
    /**
     * Sixteen entries: twelve framework ids at indices 0 to 11 and four app ids at 12 to 15. The
     * app ids are the same four that attrSet18 holds at 16, 17, 20 and 21.
     */
    public static final int[] attrSet131 = new int[]{
            0x01010095,
            0x01010096,
            0x01010097,
            0x01010098,
            0x0101009a,
            0x0101009b,
            0x01010161,
            0x01010162,
            0x01010163,
            0x01010164,
            0x010103ac,
            0x01010585,
            0x7f030223,
            0x7f03022d,
            0x7f03045e,
            0x7f030495
    };
    public static final int[] attrSet132 = new int[]{
            0x7f030490
    };
    /**
     * Seventy-four entries, the shortest of the six arrays that every index constant fits.
     * Framework ids fill indices 0 to 6 and app ids start at 7 with 0x7f030081. Index 73 is its
     * last slot.
     */
    public static final int[] attrSet133 = new int[]{
            0x0101000e,
            0x0101009a,
            0x0101011f,
            0x0101013f,
            0x01010150,
            0x01010157,
            0x0101015a,
            0x7f030081,
            0x7f030082,
            0x7f030083,
            0x7f030084,
            0x7f030085,
            0x7f030086,
            0x7f030087,
            0x7f030088,
            0x7f030089,
            0x7f03008a,
            0x7f03008b,
            0x7f03015d,
            0x7f03015e,
            0x7f03015f,
            0x7f030160,
            0x7f030161,
            0x7f030162,
            0x7f030185,
            0x7f030186,
            0x7f0301c9,
            0x7f0301ca,
            0x7f0301cb,
            0x7f0301cc,
            0x7f0301cd,
            0x7f0301ce,
            0x7f0301cf,
            0x7f0301d0,
            0x7f0301d5,
            0x7f0301d6,
            0x7f0301d7,
            0x7f0301d8,
            0x7f0301d9,
            0x7f0301da,
            0x7f0301dc,
            0x7f0301dd,
            0x7f0301e0,
            0x7f03023b,
            0x7f03023c,
            0x7f03023d,
            0x7f03023e,
            0x7f030244,
            0x7f030245,
            0x7f030246,
            0x7f030247,
            0x7f030397,
            0x7f030398,
            0x7f030399,
            0x7f03039a,
            0x7f03039b,
            0x7f0303a4,
            0x7f0303a5,
            0x7f0303a6,
            0x7f0303ad,
            0x7f0303ae,
            0x7f0303af,
            0x7f0303e3,
            0x7f0303eb,
            0x7f030415,
            0x7f030416,
            0x7f030417,
            0x7f030418,
            0x7f030419,
            0x7f03041a,
            0x7f03041b,
            0x7f030435,
            0x7f030436,
            0x7f030437
    };
    public static final int[] attrSet134 = new int[]{
            0x01010034,
            0x7f0301d1,
            0x7f0301d2
    };
    /**
     * Thirty entries. 0x7f030140 through 0x7f030145 fill indices 5 to 10 here, while attrSet1
     * holds them at 3 to 8. 0x7f0302f4 is at 11 here and at 20 in attrSet1.
     */
    public static final int[] attrSet135 = new int[]{
            0x010100af,
            0x01010140,
            0x7f030093,
            0x7f0300ec,
            0x7f0300ed,
            0x7f030140,
            0x7f030141,
            0x7f030142,
            0x7f030143,
            0x7f030144,
            0x7f030145,
            0x7f0302f4,
            0x7f0302f6,
            0x7f03032d,
            0x7f030336,
            0x7f030376,
            0x7f030377,
            0x7f0303ab,
            0x7f030430,
            0x7f030432,
            0x7f030433,
            0x7f0304bc,
            0x7f0304c0,
            0x7f0304c1,
            0x7f0304c2,
            0x7f0304c3,
            0x7f0304c4,
            0x7f0304c5,
            0x7f0304c7,
            0x7f0304c8
    };
    public static final int[] attrSet136 = new int[]{
            0x01010034,
            0x01010098,
            0x010100d5,
            0x010100f6,
            0x0101013f,
            0x01010140,
            0x0101014f,
            0x7f030053,
            0x7f0303f4
    };
    /**
     * Twelve entries. This array starts at 0x01010320, so that id is at index 0 here but at 1 in
     * attrSet62. Its one app id, 0x7f0304e6, closes the array at index 11.
     */
    public static final int[] attrSet137 = new int[]{
            0x01010320,
            0x01010321,
            0x01010322,
            0x01010323,
            0x01010324,
            0x01010325,
            0x01010326,
            0x01010327,
            0x01010328,
            0x010103fa,
            0x01010440,
            0x7f0304e6
    };
    public static final int[] attrSet138 = new int[]{
            0x010100d0,
            0x7f030048,
            0x7f030139,
            0x7f03013a,
            0x7f0301be,
            0x7f030297,
            0x7f03036c,
            0x7f03039c,
            0x7f030414,
            0x7f0304e7,
            0x7f0304e9
    };
    /**
     * Five ids. Its first id, 0x7f03013d, is at index 1 in attrSet123, after a framework id.
     */
    public static final int[] attrSet139 = new int[]{
            0x7f03013d,
            0x7f0303c6,
            0x7f0303c7,
            0x7f0303c8,
            0x7f0303c9
    };
    public static final int[] attrSet140 = new int[]{
            0x01010000,
            0x010100da,
            0x7f03038d,
            0x7f030390,
            0x7f03049f
    };
    /**
     * Three ids, all also found in attrSet75: 0x010100d4 at 0 in both, while 0x7f030053 and
     * 0x7f030054 sit at 1 and 2 here but at 6 and 7 there.
     */
    public static final int[] attrSet141 = new int[]{
            0x010100d4,
            0x7f030053,
            0x7f030054
    };
    /**
     * This array's single value, 0x010100c4, is at index 0 of attrSet39, attrSet40, attrSet42,
     * attrSet67 and attrSet111, but at index 1 of attrSet68.
     */
    public static final int[] attrSet142 = new int[]{
            0x010100c4
    };
    /**
     * Three framework ids and no app ids, valid for subscripts 0 to 2. 0x010100f2 is at index 1
     * here, at 0 in attrSet7 and at 1 in attrSet129.
     */
    public static final int[] attrSet143 = new int[]{
            0x010100d0,
            0x010100f2,
            0x010100f3
    };
}
