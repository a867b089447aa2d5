/*
 * Holds fixed groups of integer attribute ids as public int arrays, each followed by int constants
 * that give positions inside that array. A caller picks an array and one of its constants and
 * reads array[constant] to get one id; no method here does that lookup. The class keeps no state
 * beyond these static finals and needs no call order. A constant is tied only to the array it
 * follows, so changing an array's contents or order means checking the constants after it.
 */
package app.ids;

/**
 * Sets of attribute ids read together from a style, each followed by the
 * positions of its attributes within that set.
 */
public final class AttrIds {
  /**
   * Eight ids, all named by styleable1Index0 to styleable1Index7. The ids in this array, and in
   * every other array here, run in ascending order. Example: styleable1[styleable1Index3] is
   * styleable1[3], which is 2130968953.
   */
  public static final int[] styleable1 = { 16842964, 16843919, 16844096, 2130968953, 2130968973,
      2130969192, 2130969193, 2130969443 };
  /**
   * Each IndexN value equals N and is a position, not an id. Inserting an id before position N
   * shifts the later ids, so this constant would then read the neighbouring id.
   */
  public static final int styleable1Index0 = 0;
  public static final int styleable1Index1 = 1;
  public static final int styleable1Index2 = 2;
  public static final int styleable1Index3 = 3;
  public static final int styleable1Index4 = 4;
  public static final int styleable1Index5 = 5;
  public static final int styleable1Index6 = 6;
  public static final int styleable1Index7 = 7;

  /**
   * Two ids, 2130969189 at position 0 and 2130969190 at position 1, each with its own constant.
   */
  public static final int[] styleable2 = { 2130969189, 2130969190 };
  public static final int styleable2Index0 = 0;
  public static final int styleable2Index1 = 1;

  /**
   * Nine ids, but the constants start at styleable3Index1. Position 0 (16843065) has no constant,
   * yet it stays in the array and holds every later id at its numbered position.
   */
  public static final int[] styleable3 = { 16843065, 2130969043, 2130969075, 2130969257, 2130969399,
      2130969401, 2130969578, 2130969581, 2130969583 };
  /**
   * Runs without gaps from 1 to 8, ending at the array's last position.
   */
  public static final int styleable3Index1 = 1;
  public static final int styleable3Index2 = 2;
  public static final int styleable3Index3 = 3;
  public static final int styleable3Index4 = 4;
  public static final int styleable3Index5 = 5;
  public static final int styleable3Index6 = 6;
  public static final int styleable3Index7 = 7;
  public static final int styleable3Index8 = 8;

  /**
   * Thirteen ids with constants for positions 0 to 11 only, so 2130969397 at position 12 has no
   * constant. The id before it, 2130969394, is position 0 of styleable22, so a position only means
   * something inside its own array.
   */
  public static final int[] styleable4 = { 16843840, 2130968649, 2130968660, 2130968661, 2130968662,
      2130968663, 2130968664, 2130968666, 2130968667, 2130968668, 2130969032, 2130969394, 2130969397 };
  public static final int styleable4Index0 = 0;
  public static final int styleable4Index1 = 1;
  public static final int styleable4Index2 = 2;
  public static final int styleable4Index3 = 3;
  public static final int styleable4Index4 = 4;
  public static final int styleable4Index5 = 5;
  public static final int styleable4Index6 = 6;
  public static final int styleable4Index7 = 7;
  public static final int styleable4Index8 = 8;
  public static final int styleable4Index9 = 9;
  public static final int styleable4Index10 = 10;
  public static final int styleable4Index11 = 11;

  /**
   * Forty-two ids, positions 0 to 41. The pair 2130969394 and 2130969397 sits at positions 37 and
   * 38 here but at 11 and 12 in styleable4.
   */
  public static final int[] styleable5 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
      16843237, 2130968730, 2130968731, 2130968734, 2130968735, 2130968737, 2130968738, 2130968739,
      2130968741, 2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968752,
      2130968753, 2130968754, 2130968756, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779,
      2130968780, 2130968781, 2130968964, 2130969044, 2130969056, 2130969060, 2130969375, 2130969394,
      2130969397, 2130969403, 2130969522, 2130969531 };
  public static final int styleable5Index0 = 0;
  public static final int styleable5Index1 = 1;
  public static final int styleable5Index2 = 2;
  public static final int styleable5Index3 = 3;
  public static final int styleable5Index4 = 4;
  public static final int styleable5Index5 = 5;
  public static final int styleable5Index6 = 6;
  public static final int styleable5Index7 = 7;
  public static final int styleable5Index8 = 8;
  public static final int styleable5Index9 = 9;
  public static final int styleable5Index10 = 10;
  public static final int styleable5Index11 = 11;
  public static final int styleable5Index12 = 12;
  public static final int styleable5Index13 = 13;
  public static final int styleable5Index14 = 14;
  public static final int styleable5Index15 = 15;
  public static final int styleable5Index16 = 16;
  public static final int styleable5Index17 = 17;
  public static final int styleable5Index18 = 18;
  public static final int styleable5Index19 = 19;
  public static final int styleable5Index20 = 20;
  public static final int styleable5Index21 = 21;
  public static final int styleable5Index22 = 22;
  public static final int styleable5Index23 = 23;
  public static final int styleable5Index24 = 24;
  public static final int styleable5Index25 = 25;
  public static final int styleable5Index26 = 26;
  public static final int styleable5Index27 = 27;
  public static final int styleable5Index28 = 28;
  public static final int styleable5Index29 = 29;
  public static final int styleable5Index30 = 30;
  public static final int styleable5Index31 = 31;
  public static final int styleable5Index32 = 32;
  public static final int styleable5Index33 = 33;
  public static final int styleable5Index34 = 34;
  public static final int styleable5Index35 = 35;
  public static final int styleable5Index36 = 36;
  public static final int styleable5Index37 = 37;
  /**
   * The constants step from 37 to 39, so no constant reads position 38, which holds 2130969397.
   */
  public static final int styleable5Index39 = 39;
  public static final int styleable5Index40 = 40;
  public static final int styleable5Index41 = 41;

  /**
   * Seven ids, all named. 2130969391 is at position 4 here and at position 1 in styleable17;
   * 2130969412 is at 6 here and at 2 there.
   */
  public static final int[] styleable6 = { 2130968729, 2130968748, 2130968749, 2130968750, 2130969391,
      2130969411, 2130969412 };
  public static final int styleable6Index0 = 0;
  public static final int styleable6Index1 = 1;
  public static final int styleable6Index2 = 2;
  public static final int styleable6Index3 = 3;
  public static final int styleable6Index4 = 4;
  public static final int styleable6Index5 = 5;
  public static final int styleable6Index6 = 6;

  /**
   * Three ids, 2130969076, 2130969078 and 2130969079, each with a constant.
   */
  public static final int[] styleable7 = { 2130969076, 2130969078, 2130969079 };
  public static final int styleable7Index0 = 0;
  public static final int styleable7Index1 = 1;
  public static final int styleable7Index2 = 2;

  /**
   * Two ids, 2130968771 and 2130968774, at positions 0 and 1.
   */
  public static final int[] styleable8 = { 2130968771, 2130968774 };
  public static final int styleable8Index0 = 0;
  public static final int styleable8Index1 = 1;

  /**
   * Three ids, all named. 2130969238 at position 1 is also the only id of styleable27, where it
   * sits at position 0.
   */
  public static final int[] styleable9 = { 2130968772, 2130969238, 2130969392 };
  public static final int styleable9Index0 = 0;
  public static final int styleable9Index1 = 1;
  public static final int styleable9Index2 = 2;

  /**
   * Two ids, both named; the first, 2130968658, is also the whole of styleable12.
   */
  public static final int[] styleable10 = { 2130968658, 2130968659 };
  public static final int styleable10Index0 = 0;
  public static final int styleable10Index1 = 1;

  /**
   * Seventeen ids with constants for positions 0 to 12, 15 and 16. Positions 13 and 14 hold
   * 2130969394 and 2130969397 and have no constants.
   */
  public static final int[] styleable11 = { 16842766, 2130968649, 2130968650, 2130968672, 2130968953,
      2130968964, 2130968989, 2130968990, 2130969044, 2130969054, 2130969248, 2130969347, 2130969375,
      2130969394, 2130969397, 2130969403, 2130969597 };
  public static final int styleable11Index0 = 0;
  public static final int styleable11Index1 = 1;
  public static final int styleable11Index2 = 2;
  public static final int styleable11Index3 = 3;
  public static final int styleable11Index4 = 4;
  public static final int styleable11Index5 = 5;
  public static final int styleable11Index6 = 6;
  public static final int styleable11Index7 = 7;
  public static final int styleable11Index8 = 8;
  public static final int styleable11Index9 = 9;
  public static final int styleable11Index10 = 10;
  public static final int styleable11Index11 = 11;
  public static final int styleable11Index12 = 12;
  /**
   * The jump from 12 to 15 leaves out exactly the two positions noted above.
   */
  public static final int styleable11Index15 = 15;
  public static final int styleable11Index16 = 16;

  /**
   * A one-id array; styleable12Index0 is 0, so styleable12[0] is 2130968658, the same id as
   * styleable10[0].
   */
  public static final int[] styleable12 = { 2130968658 };
  public static final int styleable12Index0 = 0;

  /**
   * Two ids, 2130969104 and 2130969196, both named.
   */
  public static final int[] styleable13 = { 2130969104, 2130969196 };
  public static final int styleable13Index0 = 0;
  public static final int styleable13Index1 = 1;

  /**
   * Three ids at positions 0 to 2, each with a constant.
   */
  public static final int[] styleable14 = { 16843017, 16843264, 2130969029 };
  public static final int styleable14Index0 = 0;
  public static final int styleable14Index1 = 1;
  public static final int styleable14Index2 = 2;

  /**
   * A one-id array holding 16843296 at position 0.
   */
  public static final int[] styleable15 = { 16843296 };
  public static final int styleable15Index0 = 0;

  /**
   * Twenty-one ids with constants for positions 0 to 16, 19 and 20. Positions 17 and 18 hold
   * 2130969394 and 2130969397 and have no constants. The ids at positions 1 to 4 are the same four
   * that open styleable19 at positions 0 to 3.
   */
  public static final int[] styleable16 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
      2130968649, 2130968650, 2130968856, 2130968953, 2130969055, 2130969057, 2130969058, 2130969059,
      2130969061, 2130969062, 2130969375, 2130969394, 2130969397, 2130969445, 2130969446 };
  public static final int styleable16Index0 = 0;
  public static final int styleable16Index1 = 1;
  public static final int styleable16Index2 = 2;
  public static final int styleable16Index3 = 3;
  public static final int styleable16Index4 = 4;
  public static final int styleable16Index5 = 5;
  public static final int styleable16Index6 = 6;
  public static final int styleable16Index7 = 7;
  public static final int styleable16Index8 = 8;
  public static final int styleable16Index9 = 9;
  public static final int styleable16Index10 = 10;
  public static final int styleable16Index11 = 11;
  public static final int styleable16Index12 = 12;
  public static final int styleable16Index13 = 13;
  public static final int styleable16Index14 = 14;
  public static final int styleable16Index15 = 15;
  public static final int styleable16Index16 = 16;
  /**
   * Steps from 16 to 19, past the two unnamed positions.
   */
  public static final int styleable16Index19 = 19;
  public static final int styleable16Index20 = 20;

  /**
   * Three ids, all named; the last two also appear in styleable6, at different positions.
   */
  public static final int[] styleable17 = { 2130968728, 2130969391, 2130969412 };
  public static final int styleable17Index0 = 0;
  public static final int styleable17Index1 = 1;
  public static final int styleable17Index2 = 2;

  /**
   * Ten ids with constants for positions 1 to 4 and 6 to 9. Position 0 (16843277) and position 5
   * (2130969293) have no constants.
   */
  public static final int[] styleable18 = { 16843277, 2130968914, 2130968915, 2130968916, 2130968917,
      2130969293, 2130969358, 2130969625, 2130969626, 2130969627 };
  public static final int styleable18Index1 = 1;
  public static final int styleable18Index2 = 2;
  public static final int styleable18Index3 = 3;
  public static final int styleable18Index4 = 4;
  /**
   * The jump from 4 to 6 is the unnamed position 5.
   */
  public static final int styleable18Index6 = 6;
  public static final int styleable18Index7 = 7;
  public static final int styleable18Index8 = 8;
  public static final int styleable18Index9 = 9;

  /**
   * Ten ids, all named. 2130969097 is at position 5 here and at position 11 in styleable26, so the
   * same id needs a different constant in each array.
   */
  public static final int[] styleable19 = { 16843191, 16843192, 16843193, 16843194, 2130969088,
      2130969097, 2130969098, 2130969105, 2130969106, 2130969110 };
  public static final int styleable19Index0 = 0;
  public static final int styleable19Index1 = 1;
  public static final int styleable19Index2 = 2;
  public static final int styleable19Index3 = 3;
  public static final int styleable19Index4 = 4;
  public static final int styleable19Index5 = 5;
  public static final int styleable19Index6 = 6;
  public static final int styleable19Index7 = 7;
  public static final int styleable19Index8 = 8;
  public static final int styleable19Index9 = 9;

  /**
   * Two ids, 2130968702 and 2130969598, both named.
   */
  public static final int[] styleable20 = { 2130968702, 2130969598 };
  public static final int styleable20Index0 = 0;
  public static final int styleable20Index1 = 1;

  /**
   * Holds the same two ids in the same order as styleable20, but it is a separate array with its
   * own constants; reading through either gives the same ids.
   */
  public static final int[] styleable21 = { 2130968702, 2130969598 };
  public static final int styleable21Index0 = 0;
  public static final int styleable21Index1 = 1;

  /**
   * Only the pair 2130969394 and 2130969397, at positions 0 and 1, both named here unlike in most
   * arrays that contain them.
   */
  public static final int[] styleable22 = { 2130969394, 2130969397 };
  public static final int styleable22Index0 = 0;
  public static final int styleable22Index1 = 1;

  /**
   * Three ids, all named. Positions 1 and 2 match styleable24; only position 0 differs between the
   * two arrays.
   */
  public static final int[] styleable23 = { 16843958, 16844159, 2130969195 };
  public static final int styleable23Index0 = 0;
  public static final int styleable23Index1 = 1;
  public static final int styleable23Index2 = 2;

  /**
   * Three ids, all named; position 0 is 16842804, which is also position 0 of styleable5 and
   * styleable35.
   */
  public static final int[] styleable24 = { 16842804, 16844159, 2130969195 };
  public static final int styleable24Index0 = 0;
  public static final int styleable24Index1 = 1;
  public static final int styleable24Index2 = 2;

  /**
   * A one-id array holding 2130969289 at position 0.
   */
  public static final int[] styleable25 = { 2130969289 };
  public static final int styleable25Index0 = 0;

  /**
   * Twenty-three ids with constants for positions 0 to 20. The last two, 2130969394 at 21 and
   * 2130969397 at 22, have no constants.
   */
  public static final int[] styleable26 = { 16842964, 16842973, 16843039, 2130968953, 2130969037,
      2130969087, 2130969089, 2130969091, 2130969092, 2130969093, 2130969094, 2130969097, 2130969098,
      2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969107, 2130969110, 2130969254,
      2130969394, 2130969397 };
  public static final int styleable26Index0 = 0;
  public static final int styleable26Index1 = 1;
  public static final int styleable26Index2 = 2;
  public static final int styleable26Index3 = 3;
  public static final int styleable26Index4 = 4;
  public static final int styleable26Index5 = 5;
  public static final int styleable26Index6 = 6;
  public static final int styleable26Index7 = 7;
  public static final int styleable26Index8 = 8;
  public static final int styleable26Index9 = 9;
  public static final int styleable26Index10 = 10;
  public static final int styleable26Index11 = 11;
  public static final int styleable26Index12 = 12;
  public static final int styleable26Index13 = 13;
  public static final int styleable26Index14 = 14;
  public static final int styleable26Index15 = 15;
  public static final int styleable26Index16 = 16;
  public static final int styleable26Index17 = 17;
  public static final int styleable26Index18 = 18;
  public static final int styleable26Index19 = 19;
  public static final int styleable26Index20 = 20;

  /**
   * A one-id array; its id is also position 1 of styleable9.
   */
  public static final int[] styleable27 = { 2130969238 };
  public static final int styleable27Index0 = 0;

  /**
   * A one-id array holding 2130969081 at position 0.
   */
  public static final int[] styleable28 = { 2130969081 };
  public static final int styleable28Index0 = 0;

  /**
   * A one-id array holding 2130968665 at position 0.
   */
  public static final int[] styleable29 = { 2130968665 };
  public static final int styleable29Index0 = 0;

  /**
   * Ten ids, all named. The run goes 2130968851 to 2130968855 and then 2130968857 to 2130968861;
   * 2130968856 is not here but is position 8 of styleable16.
   */
  public static final int[] styleable30 = { 2130968851, 2130968852, 2130968853, 2130968854, 2130968855,
      2130968857, 2130968858, 2130968859, 2130968860, 2130968861 };
  public static final int styleable30Index0 = 0;
  public static final int styleable30Index1 = 1;
  public static final int styleable30Index2 = 2;
  public static final int styleable30Index3 = 3;
  public static final int styleable30Index4 = 4;
  public static final int styleable30Index5 = 5;
  public static final int styleable30Index6 = 6;
  public static final int styleable30Index7 = 7;
  public static final int styleable30Index8 = 8;
  public static final int styleable30Index9 = 9;

  /**
   * Eight ids, all named. 2130968649 and 2130968650 sit at positions 4 and 5 here, at 1 and 2 in
   * styleable11, and at 6 and 7 in styleable16.
   */
  public static final int[] styleable31 = { 16843039, 2130968612, 2130968625, 2130968646, 2130968649,
      2130968650, 2130968953, 2130969244 };
  public static final int styleable31Index0 = 0;
  public static final int styleable31Index1 = 1;
  public static final int styleable31Index2 = 2;
  public static final int styleable31Index3 = 3;
  public static final int styleable31Index4 = 4;
  public static final int styleable31Index5 = 5;
  public static final int styleable31Index6 = 6;
  public static final int styleable31Index7 = 7;

  /**
   * Sixteen ids with constants for positions 0 to 10, 12 and 14. Positions 11, 13 and 15 have no
   * constants.
   */
  public static final int[] styleable32 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
      16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969018, 2130969027, 2130969492,
      2130969526 };
  public static final int styleable32Index0 = 0;
  public static final int styleable32Index1 = 1;
  public static final int styleable32Index2 = 2;
  public static final int styleable32Index3 = 3;
  public static final int styleable32Index4 = 4;
  public static final int styleable32Index5 = 5;
  public static final int styleable32Index6 = 6;
  public static final int styleable32Index7 = 7;
  public static final int styleable32Index8 = 8;
  public static final int styleable32Index9 = 9;
  public static final int styleable32Index10 = 10;
  /**
   * From here the constants take every other position, 12 and then 14.
   */
  public static final int styleable32Index12 = 12;
  public static final int styleable32Index14 = 14;

  /**
   * A one-id array holding 2130969524 at position 0.
   */
  public static final int[] styleable33 = { 2130969524 };
  public static final int styleable33Index0 = 0;

  /**
   * Sixty-three ids with constants for positions 0 to 52 and 55 to 62. As in styleable11,
   * styleable16 and styleable26, the unnamed positions 53 and 54 hold 2130969394 and 2130969397.
   */
  public static final int[] styleable34 = { 16842766, 16842906, 16843088, 2130968678, 2130968679,
      2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687,
      2130968688, 2130968862, 2130968863, 2130968864, 2130968865, 2130968866, 2130968867, 2130968956,
      2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968965, 2130968966, 2130968967,
      2130968968, 2130968969, 2130968970, 2130968971, 2130968974, 2130969039, 2130969040, 2130969041,
      2130969042, 2130969047, 2130969048, 2130969049, 2130969050, 2130969316, 2130969317, 2130969318,
      2130969319, 2130969320, 2130969334, 2130969335, 2130969336, 2130969343, 2130969344, 2130969345,
      2130969394, 2130969397, 2130969431, 2130969432, 2130969433, 2130969434, 2130969435, 2130969453,
      2130969454, 2130969455 };
  public static final int styleable34Index0 = 0;
  public static final int styleable34Index1 = 1;
  public static final int styleable34Index2 = 2;
  public static final int styleable34Index3 = 3;
  public static final int styleable34Index4 = 4;
  public static final int styleable34Index5 = 5;
  public static final int styleable34Index6 = 6;
  public static final int styleable34Index7 = 7;
  public static final int styleable34Index8 = 8;
  public static final int styleable34Index9 = 9;
  public static final int styleable34Index10 = 10;
  public static final int styleable34Index11 = 11;
  public static final int styleable34Index12 = 12;
  public static final int styleable34Index13 = 13;
  public static final int styleable34Index14 = 14;
  public static final int styleable34Index15 = 15;
  public static final int styleable34Index16 = 16;
  public static final int styleable34Index17 = 17;
  public static final int styleable34Index18 = 18;
  public static final int styleable34Index19 = 19;
  public static final int styleable34Index20 = 20;
  public static final int styleable34Index21 = 21;
  public static final int styleable34Index22 = 22;
  public static final int styleable34Index23 = 23;
  public static final int styleable34Index24 = 24;
  public static final int styleable34Index25 = 25;
  public static final int styleable34Index26 = 26;
  public static final int styleable34Index27 = 27;
  public static final int styleable34Index28 = 28;
  public static final int styleable34Index29 = 29;
  public static final int styleable34Index30 = 30;
  public static final int styleable34Index31 = 31;
  public static final int styleable34Index32 = 32;
  public static final int styleable34Index33 = 33;
  public static final int styleable34Index34 = 34;
  public static final int styleable34Index35 = 35;
  public static final int styleable34Index36 = 36;
  public static final int styleable34Index37 = 37;
  public static final int styleable34Index38 = 38;
  public static final int styleable34Index39 = 39;
  public static final int styleable34Index40 = 40;
  public static final int styleable34Index41 = 41;
  public static final int styleable34Index42 = 42;
  public static final int styleable34Index43 = 43;
  public static final int styleable34Index44 = 44;
  public static final int styleable34Index45 = 45;
  public static final int styleable34Index46 = 46;
  public static final int styleable34Index47 = 47;
  public static final int styleable34Index48 = 48;
  public static final int styleable34Index49 = 49;
  public static final int styleable34Index50 = 50;
  public static final int styleable34Index51 = 51;
  public static final int styleable34Index52 = 52;
  /**
   * Jumps from 52 to 55, past the two unnamed positions.
   */
  public static final int styleable34Index55 = 55;
  public static final int styleable34Index56 = 56;
  public static final int styleable34Index57 = 57;
  public static final int styleable34Index58 = 58;
  public static final int styleable34Index59 = 59;
  public static final int styleable34Index60 = 60;
  public static final int styleable34Index61 = 61;
  public static final int styleable34Index62 = 62;

  /**
   * Three ids, all named; 16842804 again opens the array, as in styleable5 and styleable24.
   */
  public static final int[] styleable35 = { 16842804, 2130968962, 2130968963 };
  public static final int styleable35Index0 = 0;
  public static final int styleable35Index1 = 1;
  public static final int styleable35Index2 = 2;
}
