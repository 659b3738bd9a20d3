/*
 * Declares int message codes as compile-time constants whose names repeat their values, so a value
 * cannot change without a rename. The constants sit in pairs, one code from the 1000s beside one
 * from the 2000s or the later 1000s, and no two share a value, so all of them can serve as
 * distinct case labels in one switch. Being constant expressions, they are inlined into callers at
 * compile time, so editing a value means recompiling every class that uses it.
 */
package com.valteza.student.config;

public class MessageCodes {
    /**
     * In this first run each 10xx code is paired with the 20xx code 983 higher, from 1026 with
     * 2009 through 1051 with 2034, continuing after the negative code to 1052 with 2035 and 1053
     * with 2036.
     */
    public static final int MSG_1026 = 1026;
    public static final int MSG_2009 = 2009;

    public static final int MSG_1027 = 1027;
    public static final int MSG_2010 = 2010;

    public static final int MSG_1028 = 1028;
    public static final int MSG_2011 = 2011;

    public static final int MSG_1029 = 1029;
    public static final int MSG_2012 = 2012;

    public static final int MSG_1030 = 1030;
    public static final int MSG_2013 = 2013;

    public static final int MSG_1031 = 1031;
    public static final int MSG_2014 = 2014;

    public static final int MSG_1032 = 1032;
    public static final int MSG_2015 = 2015;

    public static final int MSG_1033 = 1033;
    public static final int MSG_2016 = 2016;

    public static final int MSG_1034 = 1034;
    public static final int MSG_2017 = 2017;

    public static final int MSG_1035 = 1035;
    public static final int MSG_2018 = 2018;

    public static final int MSG_1036 = 1036;
    public static final int MSG_2019 = 2019;

    public static final int MSG_1037 = 1037;
    public static final int MSG_2020 = 2020;

    public static final int MSG_1038 = 1038;
    public static final int MSG_2021 = 2021;

    public static final int MSG_1039 = 1039;
    public static final int MSG_2022 = 2022;

    public static final int MSG_1040 = 1040;
    public static final int MSG_2023 = 2023;

    public static final int MSG_1041 = 1041;
    public static final int MSG_2024 = 2024;

    public static final int MSG_1042 = 1042;
    public static final int MSG_2025 = 2025;

    public static final int MSG_1043 = 1043;
    public static final int MSG_2026 = 2026;

    public static final int MSG_1044 = 1044;
    public static final int MSG_2027 = 2027;

    public static final int MSG_1045 = 1045;
    public static final int MSG_2028 = 2028;

    public static final int MSG_1046 = 1046;
    public static final int MSG_2029 = 2029;

    public static final int MSG_1047 = 1047;
    public static final int MSG_2030 = 2030;

    public static final int MSG_1048 = 1048;
    public static final int MSG_2031 = 2031;

    public static final int MSG_1049 = 1049;
    public static final int MSG_2032 = 2032;

    public static final int MSG_1050 = 1050;
    public static final int MSG_2033 = 2033;

    public static final int MSG_1051 = 1051;
    public static final int MSG_2034 = 2034;

    /**
     * The only negative code, so it cannot collide with any of the positive values here.
     */
    public static final int MSG_NEGATIVE_999 = -999;

    public static final int MSG_1052 = 1052;
    public static final int MSG_2035 = 2035;

    /**
     * From here the first column runs 1000 to 1015 and pairs with 1053 to 1066 in order, with 1157
     * and 1160 placed beside 1005 and 1009 outside that sequence.
     */
    public static final int MSG_1000 = 1000;
    public static final int MSG_1053 = 1053;
    public static final int MSG_2036 = 2036;


    public static final int MSG_1001 = 1001;
    public static final int MSG_1054 = 1054;

    public static final int MSG_1002 = 1002;
    public static final int MSG_1055 = 1055;

    public static final int MSG_1003 = 1003;
    public static final int MSG_1056 = 1056;

    public static final int MSG_1004 = 1004;
    public static final int MSG_1057 = 1057;

    public static final int MSG_1005 = 1005;
    public static final int MSG_1157 = 1157;

    public static final int MSG_1006 = 1006;
    public static final int MSG_1058 = 1058;

    public static final int MSG_1007 = 1007;
    public static final int MSG_1059 = 1059;

    public static final int MSG_1008 = 1008;
    public static final int MSG_1060 = 1060;

    public static final int MSG_1009 = 1009;
    public static final int MSG_1160 = 1160;

    public static final int MSG_1010 = 1010;
    public static final int MSG_1061 = 1061;

    public static final int MSG_1011 = 1011;
    public static final int MSG_1062 = 1062;

    public static final int MSG_1012 = 1012;
    public static final int MSG_1063 = 1063;

    public static final int MSG_1013 = 1013;
    public static final int MSG_1064 = 1064;

    public static final int MSG_1014 = 1014;
    public static final int MSG_1065 = 1065;

    public static final int MSG_1015 = 1015;
    public static final int MSG_1066 = 1066;

    /**
     * This run pairs 1016 through 1025 with 2000 through 2008; 1022 is absent, so the gap is 984
     * up to 1021 with 2005 and 983 from 1023 with 2006 on, matching the first run.
     */
    public static final int MSG_1016 = 1016;
    public static final int MSG_2000 = 2000;

    public static final int MSG_1017 = 1017;
    public static final int MSG_2001 = 2001;

    public static final int MSG_1018 = 1018;
    public static final int MSG_2002 = 2002;

    public static final int MSG_1019 = 1019;
    public static final int MSG_2003 = 2003;

    public static final int MSG_1020 = 1020;
    public static final int MSG_2004 = 2004;

    public static final int MSG_1021 = 1021;
    public static final int MSG_2005 = 2005;

    public static final int MSG_1023 = 1023;
    public static final int MSG_2006 = 2006;

    public static final int MSG_1024 = 1024;
    public static final int MSG_2007 = 2007;

    public static final int MSG_1025 = 1025;
    public static final int MSG_2008 = 2008;

}
