/*
 * Holds only static final int constants and int arrays, with no methods, in an abstract class that
 * cannot be instantiated directly. Per its doc the ints are indices into the styled-attribute
 * arrays, so each one is read as a position, and many different constants share a value. Every
 * non-empty array lists its values in ascending order. An index stays correct only while the
 * entries before it in its array are unchanged.
 */
package resources;

/**
 * Attribute index constants and attribute id arrays for styled attributes.
 */
public abstract class ResourceIds {

	/**
	 * Values are positions, not unique ids: attrIdA, attrIdB1, attrIdK0, attrIdP, attrIdR0,
	 * attrIdW, attrIdLowerE2 and attrIdLowerW0 all hold 4. The value alone therefore does not say
	 * which array a constant indexes.
	 */
	public static final int attrIdA = 4;

	public static final int attrIdA0 = 8;

	/**
	 * The suffix-1 run from attrIdA1 to attrIdN1 steps by one, from 3 up to 16, naming consecutive
	 * positions.
	 */
	public static final int attrIdA1 = 3;

	/**
	 * attrIdA2 to attrIdD2 hold 26 to 29. Together with the lowercase suffix-2 constants, which
	 * are 0 at attrIdLowerB2 and then run from 2 at attrIdLowerC2 up to 25 at attrIdLowerZ2, they
	 * top out at 29. styleableLowerA2 has exactly 30 entries, positions 0 to 29.
	 */
	public static final int attrIdA2 = 26;

	public static final int attrIdB  = 5;

	public static final int attrIdB1 = 4;

	public static final int attrIdB2 = 27;

	public static final int attrIdC1 = 5;
	public static final int attrIdC2 = 28;

	public static final int attrIdD0 = 0;
	public static final int attrIdD1 = 6;
	public static final int attrIdD2 = 29;

	public static final int attrIdE0 = 1;
	public static final int attrIdE1 = 7;

	public static final int attrIdF1 = 8;

	public static final int attrIdG = 1;

	public static final int attrIdG0 = 0;
	public static final int attrIdG1 = 9;
	public static final int attrIdG2 = 0;

	public static final int attrIdH  = 2;

	public static final int attrIdH0 = 1;
	public static final int attrIdH1 = 10;
	public static final int attrIdH2 = 1;

	public static final int attrIdI  = 3;

	public static final int attrIdI0 = 2;
	public static final int attrIdI1 = 11;
	public static final int attrIdI2 = 2;

	public static final int attrIdJ0 = 3;
	public static final int attrIdJ1 = 12;

	public static final int attrIdK0 = 4;
	public static final int attrIdK1 = 13;
	public static final int attrIdK2 = 0;

	public static final int attrIdL  = 0;

	public static final int attrIdL0 = 5;
	public static final int attrIdL1 = 14;
	public static final int attrIdL2 = 1;

	public static final int attrIdM = 1;

	public static final int attrIdM1 = 15;
	public static final int attrIdM2 = 2;

	public static final int attrIdN  = 2;
	public static final int attrIdN0 = 0;
	public static final int attrIdN1 = 16;

	public static final int attrIdO = 3;
	public static final int attrIdO0 = 1;

	public static final int attrIdP = 4;
	public static final int attrIdP0 = 2;

	public static final int attrIdQ = 5;
	public static final int attrIdQ0 = 3;

	public static final int attrIdR = 6;
	public static final int attrIdR0 = 4;
	/**
	 * attrIdR1 restarts the suffix-1 values at 0 after attrIdN1 reached 16. attrIdU1 to attrIdZ1
	 * then take 10 to 15, and attrIdLowerA1 to attrIdLowerJ1 take 13 to 22.
	 */
	public static final int attrIdR1 = 0;

	public static final int attrIdS0 = 5;
	public static final int attrIdS1 = 1;

	public static final int attrIdT = 1;
	public static final int attrIdT0 = 6;
	public static final int attrIdT1 = 2;

	public static final int attrIdU = 2;
	public static final int attrIdU0 = 7;
	public static final int attrIdU1 = 10;

	public static final int attrIdV  = 3;
	public static final int attrIdV0 = 8;
	public static final int attrIdV1 = 11;

	public static final int attrIdW  = 4;
	public static final int attrIdW0 = 9;
	public static final int attrIdW1 = 12;

	public static final int attrIdX  = 5;

	public static final int attrIdX0 = 10;
	public static final int attrIdX1 = 13;

	public static final int attrIdY  = 6;

	public static final int attrIdY0 = 11;
	public static final int attrIdY1 = 14;

	public static final int attrIdZ  = 7;

	public static final int attrIdZ0 = 12;
	public static final int attrIdZ1 = 15;

	public static final int attrIdLowerA0 = 8;
	public static final int attrIdLowerA1 = 13;

	/**
	 * attrIdLowerB to attrIdLowerQ rise from 0 to 28 with gaps, such as 3 jumping to 7 and 10
	 * jumping to 13, so they select scattered positions rather than a run. The largest, 28, needs
	 * an array of at least 29 entries.
	 */
	public static final int attrIdLowerB = 0;
	public static final int attrIdLowerB0 = 9;
	public static final int attrIdLowerB1 = 14;
	public static final int attrIdLowerB2 = 0;

	public static final int attrIdLowerC = 1;
	public static final int attrIdLowerC0 = 10;
	public static final int attrIdLowerC1 = 15;
	public static final int attrIdLowerC2 = 2;

	public static final int attrIdLowerD = 2;
	public static final int attrIdLowerD0 = 11;
	public static final int attrIdLowerD1 = 16;
	public static final int attrIdLowerD2 = 3;

	public static final int attrIdLowerE = 3;
	public static final int attrIdLowerE0 = 12;
	public static final int attrIdLowerE1 = 17;
	public static final int attrIdLowerE2 = 4;

	public static final int attrIdLowerF = 7;
	public static final int attrIdLowerF0 = 13;
	public static final int attrIdLowerF1 = 18;
	public static final int attrIdLowerF2 = 5;

	public static final int attrIdLowerG = 9;
	public static final int attrIdLowerG0 = 14;
	public static final int attrIdLowerG1 = 19;
	public static final int attrIdLowerG2 = 6;

	public static final int attrIdLowerH = 10;
	public static final int attrIdLowerH0 = 15;
	public static final int attrIdLowerH1 = 20;
	public static final int attrIdLowerH2 = 7;

	public static final int attrIdLowerI = 13;
	public static final int attrIdLowerI0 = 18;
	public static final int attrIdLowerI1 = 21;
	public static final int attrIdLowerI2 = 8;

	public static final int attrIdLowerJ = 15;
	public static final int attrIdLowerJ0 = 19;
	public static final int attrIdLowerJ1 = 22;
	public static final int attrIdLowerJ2 = 9;

	public static final int attrIdLowerK = 17;
	public static final int attrIdLowerK2 = 10;

	public static final int attrIdLowerL = 20;
	/**
	 * At 117 this is far above every other constant, which stop at 29; of the arrays here, only
	 * styleableLowerK0, with 119 entries, has a position 117.
	 */
	public  static final int attrIdLowerL0 = 117;
	public static final int attrIdLowerL1 = 1;
	public static final int attrIdLowerL2 = 11;

	public static final int attrIdLowerM = 22;
	public static final int attrIdLowerM1 = 5;
	public static final int attrIdLowerM2 = 12;

	public static final int attrIdLowerN = 25;
	public static final int attrIdLowerN0 = 0;
	public static final int attrIdLowerN1 = 7;
	public static final int attrIdLowerN2 = 13;

	public static final int attrIdLowerO = 26;
	public static final int attrIdLowerO1 = 8;
	public static final int attrIdLowerO2 = 14;

	public static final int attrIdLowerP = 27;
	public static final int attrIdLowerP2 = 15;

	public static final int attrIdLowerQ = 28;
	public static final int attrIdLowerQ1 = 0;
	public static final int attrIdLowerQ2 = 16;

	public static final int attrIdLowerR1 = 2;
	public static final int attrIdLowerR2 = 17;

	public static final int attrIdLowerS = 0;
	/**
	 * From attrIdLowerS0 to attrIdLowerZ0 the suffix-0 values count up by one per letter, from 0
	 * to 7.
	 */
	public static final int attrIdLowerS0 = 0;
	public static final int attrIdLowerS2 = 18;

	public static final int attrIdLowerT0 = 1;
	public static final int attrIdLowerT2 = 19;

	public static final int attrIdLowerU = 0;
	public static final int attrIdLowerU0 = 2;
	public static final int attrIdLowerU1 = 0;
	public static final int attrIdLowerU2 = 20;

	public static final int attrIdLowerV0 = 3;
	public static final int attrIdLowerV1 = 1;
	public static final int attrIdLowerV2 = 21;

	public static final int attrIdLowerW0 = 4;
	public static final int attrIdLowerW2 = 22;

	public static final int attrIdLowerX = 0;
	public static final int attrIdLowerX0 = 5;
	public static final int attrIdLowerX1 = 0;
	public static final int attrIdLowerX2 = 23;

	public static final int attrIdLowerY = 2;
	public static final int attrIdLowerY0 = 6;
	public static final int attrIdLowerY1 = 1;
	public static final int attrIdLowerY2 = 24;

	public static final int attrIdLowerZ = 3;
	public static final int attrIdLowerZ0 = 7;
	public static final int attrIdLowerZ1 = 2;
	public static final int attrIdLowerZ2 = 25;


	// Styleable attributes
	public static final int[] styleableLowerA = {
			2130903101, 2130903102, 2130903103, 2130903177, 2130903178, 2130903179, 2130903180, 2130903181,
			2130903182, 2130903194, 2130903207, 2130903208, 2130903232, 2130903271, 2130903272, 2130903273,
			2130903274, 2130903275, 2130903286, 2130903289, 2130903371, 2130903409, 2130903440, 2130903443,
			2130903444, 2130903497, 2130903500, 2130903546, 2130903555 };

	/**
	 * This single-entry array has only position 0 as a valid index, and its one value is also the
	 * first entry of styleableB0.
	 */
	public static final int[] styleableLowerR = { 16842931 };

	public static final int[] styleableLowerT = { 16843071 };

	/**
	 * Empty, as is styleableE below: any index read from it throws ArrayIndexOutOfBoundsException,
	 * and its length is 0.
	 */
	public static final int[] styleableLowerV = {};

	/**
	 * Shares five values with styleableLowerA but at other positions, so an index constant is tied
	 * to one array. For example, 2130903271 is position 3 here and position 13 in styleableLowerA.
	 */
	public static final int[] styleableLowerW = {
			2130903101, 2130903102, 2130903153, 2130903271, 2130903500, 2130903555 };

	public static final int[] styleableC = {
			2130903234, 2130903287 };

	public static final int[] styleableD = {
			16842994, 2130903122, 2130903123, 2130903360, 2130903361, 2130903406, 2130903480, 2130903481 };


	public static final int[] styleableE = {};

	public static final int[] styleableF = {
			16843033, 2130903492, 2130903544, 2130903545 };

	public static final int[] styleableJ = {
			16843074, 2130903541, 2130903542, 2130903543 };

	public static final int[] styleableK = {
			16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };


	/**
	 * Of its 22 entries, 2130903256, 2130903265, 2130903510 and 2130903527 sit at positions 16,
	 * 17, 20 and 21. The same four values are positions 12 to 15, the end of styleableQ1.
	 */
	public static final int[] styleableS = {
			16842804, 2130903095, 2130903096, 2130903097, 2130903098, 2130903099, 2130903216, 2130903217,
			2130903218, 2130903219, 2130903221, 2130903222, 2130903223, 2130903224, 2130903233, 2130903235,
			2130903256, 2130903265, 2130903292, 2130903355, 2130903510, 2130903527
	};

	/**
	 * This is the largest array, with 119 entries at positions 0 to 118. Adding an id in sorted
	 * order shifts every later entry by one, which changes what position 117, the value of
	 * attrIdLowerL0, refers to.
	 */
	public static final int[] styleableLowerK0 = {
			16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045, 2130903046, 2130903047,
			2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054, 2130903056,
			2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
			2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072,
			2130903073, 2130903074, 2130903077, 2130903078, 2130903079, 2130903080, 2130903081, 2130903094,
			2130903113, 2130903115, 2130903116, 2130903117, 2130903118, 2130903119, 2130903124, 2130903125,
			2130903142, 2130903143, 2130903157, 2130903158, 2130903159, 2130903160, 2130903161, 2130903162,
			2130903163, 2130903164, 2130903165, 2130903166, 2130903184, 2130903204, 2130903205, 2130903206,
			2130903209, 2130903211, 2130903226, 2130903227, 2130903229, 2130903230, 2130903231, 2130903273,
			2130903281, 2130903356, 2130903357, 2130903358, 2130903359, 2130903362, 2130903363, 2130903364,
			2130903365, 2130903366, 2130903367, 2130903368, 2130903369, 2130903370, 2130903426, 2130903427,
			2130903428, 2130903439, 2130903441, 2130903451, 2130903452, 2130903453, 2130903454, 2130903470,
			2130903471, 2130903472, 2130903473, 2130903484, 2130903485, 2130903504, 2130903511, 2130903512,
			2130903513, 2130903514, 2130903515, 2130903516, 2130903517, 2130903518, 2130903524, 2130903525,
			2130903556, 2130903557, 2130903558, 2130903559, 2130903577, 2130903591, 2130903592, 2130903593,
			2130903594, 2130903595, 2130903596, 2130903597, 2130903598, 2130903599, 2130903600
	};

	public static final int[] styleableLowerM0 = {
			2130903082
	};

	public static final int[] styleableLowerO0 = {
			16843016, 2130903139, 2130903140, 2130903141
	};

	public static final int[] styleableLowerP0 = {
			16843015, 2130903120, 2130903126, 2130903127
	};

	public static final int[] styleableLowerQ0 = {
			2130903090, 2130903091, 2130903106, 2130903156, 2130903220, 2130903268, 2130903483, 2130903537
 };



	public static final int[] styleableLowerR0 = {
			16842927, 16842948, 16843046, 16843047, 16843048, 2130903208, 2130903210, 2130903378, 2130903477
	};

	public static final int[] styleableB0 = { 16842931, 16842996, 16842997, 16843137
	};

	public static final int[] styleableC0 = { 16843436, 16843437 };

	public static final int[] styleableF0 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232
	};

	public static final int[] styleableM0 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
			16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075,
			2130903076, 2130903084, 2130903176, 2130903276, 2130903277, 2130903412, 2130903476, 2130903560
	};

	public static final int[] styleableLowerK1 = { 16842926, 16843052, 16843053, 16843054, 16843055,
			16843056, 16843057, 2130903442, 2130903495
	};

	public static final int[] styleableLowerP1 = {
			16843126, 16843465, 2130903420
	};

	public static final int[] styleableLowerS1 = { 2130903494 };

	public static final int[] styleableLowerT1 = { 2130903422, 2130903425
	};

	public static final int[] styleableLowerW1 = {
			16842970, 16843039, 16843296, 16843364, 2130903152, 2130903167, 2130903199, 2130903269,
			2130903278, 2130903293, 2130903448, 2130903449, 2130903468, 2130903469, 2130903496, 2130903501,
			2130903583
	};

	public static final int[] styleableO1 = { 16842930, 16843126, 16843131, 16843362, 2130903440
	};

	public static final int[] styleableP1 = { 16843044, 16843045, 16843074, 2130903479, 2130903486,
			2130903502, 2130903503, 2130903505, 2130903538, 2130903539, 2130903540, 2130903564, 2130903565,
			2130903566
	};



	public static final int[] styleableQ1 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
			16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903256, 2130903265, 2130903510,
			2130903527
	};

	public static final int[]    styleableLowerA2 = {
			16842927, 16843072, 2130903121, 2130903154, 2130903155, 2130903177, 2130903178, 2130903179,
			2130903180, 2130903181, 2130903182, 2130903371, 2130903372, 2130903374, 2130903379, 2130903407,
			2130903408, 2130903440, 2130903497, 2130903498, 2130903499, 2130903546, 2130903547, 2130903548,
			2130903549, 2130903550, 2130903551, 2130903552, 2130903553, 2130903554
	};

	public static final int[]    styleableE2 = { 16842752, 16842970, 2130903423, 2130903424, 2130903536 };

	public static final int[]    styleableF2 = { 16842964, 2130903104, 2130903105 };

	public static final int[]    styleableJ2 = { 16842960, 16842994, 16842995 };

}
