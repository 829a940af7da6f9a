/*
 * Integer token type codes shared by the lexer, the parser and the tree walkers in this package. A
 * parsed node's getType() is compared against these constants, so each value must match the code
 * SqlLexer and SqlParser assign to that token or node. EjbQLTablesExtractor relies on
 * SQL_IDENTIFIER and COMMA, and TablesVisitor relies on TABLE_REFERENCE_LIST. No other constant is
 * read in the code here. The constants are referenced by name, so renumbering one without the
 * matching change in the lexer and parser would silently break the type checks rather than fail to
 * compile.
 */
package com.ibm.assetlocator.pp.ejbql;

public interface SqlTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int SQL_STATEMENT = 4;
	int SELECT_LIST = 5;
	/**
	 * TablesVisitor matches this type and collects every child of such a node as a candidate for a
	 * table name.
	 */
	int TABLE_REFERENCE_LIST = 6;
	int WHERE_CONDITION = 7;
	int SUBQUERY = 8;
	/**
	 * EjbQLTablesExtractor skips nodes of this type while it looks for the next table name.
	 */
	int SQL_IDENTIFIER = 9;
	int SQL_LITERAL = 10;
	int FUNCTION = 11;
	int GROUP_FUNCTION = 12;
	int USER_FUNCTION = 13;
	int MULTIPLY = 14;
	int SEMI = 15;
	int LITERAL_union = 16;
	int OPEN_PAREN = 17;
	int CLOSE_PAREN = 18;
	int LITERAL_select = 19;
	int LITERAL_all = 20;
	int LITERAL_distinct = 21;
	int LITERAL_from = 22;
	int LITERAL_where = 23;
	/**
	 * After a name is taken, a node of this type reopens the search, so the next eligible node
	 * yields the next table.
	 */
	int COMMA = 24;
	int ASTERISK = 25;
	int DOT = 26;
	int PLUS = 27;
	int MINUS = 28;
	int LITERAL_as = 29;
	int DIVIDE = 30;
	int VERTBAR = 31;
	int NUMBER = 32;
	int QUOTED_STRING = 33;
	int LITERAL_null = 34;
	int LITERAL_abs = 35;
	int LITERAL_ceil = 36;
	int LITERAL_floor = 37;
	int LITERAL_mod = 38;
	int LITERAL_power = 39;
	int LITERAL_round = 40;
	int LITERAL_sign = 41;
	int LITERAL_sqrt = 42;
	int LITERAL_trunc = 43;
	int LITERAL_chr = 44;
	int LITERAL_initcap = 45;
	int LITERAL_lower = 46;
	int LITERAL_lpad = 47;
	int LITERAL_ltrim = 48;
	int LITERAL_replace = 49;
	int LITERAL_rpad = 50;
	int LITERAL_rtrim = 51;
	int LITERAL_soundex = 52;
	int LITERAL_substr = 53;
	int LITERAL_translate = 54;
	int LITERAL_upper = 55;
	int LITERAL_ascii = 56;
	int LITERAL_instr = 57;
	int LITERAL_length = 58;
	int LITERAL_concat = 59;
	int LITERAL_avg = 60;
	int LITERAL_count = 61;
	int LITERAL_max = 62;
	int LITERAL_min = 63;
	int LITERAL_stddev = 64;
	int LITERAL_sum = 65;
	int LITERAL_variance = 66;
	int LITERAL_chartorowid = 67;
	int LITERAL_convert = 68;
	int LITERAL_hextoraw = 69;
	int LITERAL_rawtohex = 70;
	int LITERAL_rowidtochar = 71;
	int LITERAL_to_char = 72;
	int LITERAL_to_date = 73;
	int LITERAL_to_number = 74;
	int LITERAL_decode = 75;
	int LITERAL_dump = 76;
	int LITERAL_greatest = 77;
	int LITERAL_least = 78;
	int LITERAL_nvl = 79;
	int LITERAL_uid = 80;
	int LITERAL_userenv = 81;
	int LITERAL_vsize = 82;
	int LITERAL_user = 83;
	int LITERAL_sysdate = 84;
	int AT_SIGN = 85;
	int LITERAL_or = 86;
	int LITERAL_and = 87;
	int LITERAL_prior = 88;
	int LITERAL_not = 89;
	int LITERAL_in = 90;
	int LITERAL_like = 91;
	int LITERAL_escape = 92;
	int LITERAL_between = 93;
	int LITERAL_is = 94;
	int LITERAL_any = 95;
	int LITERAL_exists = 96;
	int EQ = 97;
	int LT = 98;
	int GT = 99;
	int NOT_EQ = 100;
	int LE = 101;
	int GE = 102;
	int LITERAL_start = 103;
	int LITERAL_with = 104;
	int LITERAL_connect = 105;
	int LITERAL_by = 106;
	int LITERAL_group = 107;
	int LITERAL_having = 108;
	int LITERAL_intersect = 109;
	int LITERAL_minus = 110;
	int LITERAL_order = 111;
	int LITERAL_asc = 112;
	int LITERAL_desc = 113;
	int LITERAL_for = 114;
	int LITERAL_update = 115;
	int LITERAL_of = 116;
	int LITERAL_nowait = 117;
	int LITERAL_delete = 118;
	int LITERAL_set = 119;
	int IDENTIFIER = 120;
	int N = 121;
	int DOUBLE_QUOTE = 122;
	int WS = 123;
	int ML_COMMENT = 124;
}
