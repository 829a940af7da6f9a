header {
package com.ibm.assetlocator.pp.ejbql;
}

/**
 * EJB-QL / SQL queries as far as EjbQLTablesExtractor needs them: the tree holds a
 * TABLE_REFERENCE_LIST node for the FROM list of the query and of each subquery; select lists
 * and conditions are kept as flat token lists. The token numbers are those of SqlTokenTypes.
 */
class SqlParser extends Parser;
options {
    exportVocab = SqlGen;
    k = 2;
    buildAST = true;
    defaultErrorHandler = false;
}
tokens {
    SQL_STATEMENT; SELECT_LIST; TABLE_REFERENCE_LIST; WHERE_CONDITION; SUBQUERY; SQL_IDENTIFIER;
    SQL_LITERAL; FUNCTION; GROUP_FUNCTION; USER_FUNCTION; MULTIPLY; SEMI; LITERAL_union; OPEN_PAREN;
    CLOSE_PAREN; "select"; "all"; "distinct"; "from"; "where"; COMMA; ASTERISK; DOT; PLUS; MINUS;
    "as"; DIVIDE; VERTBAR; NUMBER; QUOTED_STRING; LITERAL_null; LITERAL_abs; LITERAL_ceil;
    LITERAL_floor; LITERAL_mod; LITERAL_power; LITERAL_round; LITERAL_sign; LITERAL_sqrt;
    LITERAL_trunc; LITERAL_chr; LITERAL_initcap; LITERAL_lower; LITERAL_lpad; LITERAL_ltrim;
    LITERAL_replace; LITERAL_rpad; LITERAL_rtrim; LITERAL_soundex; LITERAL_substr;
    LITERAL_translate; LITERAL_upper; LITERAL_ascii; LITERAL_instr; LITERAL_length; LITERAL_concat;
    LITERAL_avg; LITERAL_count; LITERAL_max; LITERAL_min; LITERAL_stddev; LITERAL_sum;
    LITERAL_variance; LITERAL_chartorowid; LITERAL_convert; LITERAL_hextoraw; LITERAL_rawtohex;
    LITERAL_rowidtochar; LITERAL_to_char; LITERAL_to_date; LITERAL_to_number; LITERAL_decode;
    LITERAL_dump; LITERAL_greatest; LITERAL_least; LITERAL_nvl; LITERAL_uid; LITERAL_userenv;
    LITERAL_vsize; LITERAL_user; LITERAL_sysdate; AT_SIGN; LITERAL_or; LITERAL_and; LITERAL_prior;
    LITERAL_not; "in"; LITERAL_like; LITERAL_escape; LITERAL_between; LITERAL_is; LITERAL_any;
    LITERAL_exists; EQ; LT; GT; NOT_EQ; LE; GE; LITERAL_start; LITERAL_with; LITERAL_connect;
    LITERAL_by; LITERAL_group; LITERAL_having; LITERAL_intersect; LITERAL_minus; LITERAL_order;
    LITERAL_asc; LITERAL_desc; LITERAL_for; LITERAL_update; LITERAL_of; LITERAL_nowait;
    LITERAL_delete; LITERAL_set; IDENTIFIER; N; DOUBLE_QUOTE; WS; ML_COMMENT;
}

start_rule
    : select_expression (SEMI!)? EOF!
        { #start_rule = #([SQL_STATEMENT, "sql_statement"], #start_rule); }
    ;

select_expression
    : "select" (options { greedy = true; } : "all" | "distinct")? select_list "from"
      table_reference_list (where_condition)? (options { greedy = true; } : other_token)*
    ;

select_list
    : (options { greedy = true; } : other_token)+
        { #select_list = #([SELECT_LIST, "select_list"], #select_list); }
    ;

table_reference_list
    : table_reference (options { greedy = true; } : COMMA table_reference)*
        { #table_reference_list = #([TABLE_REFERENCE_LIST, "table_reference_list"], #table_reference_list); }
    ;

table_reference
    : "in" OPEN_PAREN path CLOSE_PAREN ("as")? IDENTIFIER
    | path (options { greedy = true; } : ("as")? IDENTIFIER)?
    ;

path
    : IDENTIFIER (options { greedy = true; } : DOT IDENTIFIER)*
    ;

where_condition
    : "where"! (options { greedy = true; } : other_token)*
        { #where_condition = #([WHERE_CONDITION, "where_condition"], #where_condition); }
    ;

other_token
    : (OPEN_PAREN "select") => subquery
    | OPEN_PAREN (options { greedy = true; } : other_token | "from" | "where")* CLOSE_PAREN
    | IDENTIFIER | NUMBER | QUOTED_STRING | DOT | COMMA | ASTERISK | PLUS | MINUS | DIVIDE
    | VERTBAR | AT_SIGN | EQ | LT | GT | NOT_EQ | LE | GE | "as" | "in" | "all" | "distinct"
    ;

subquery
    : OPEN_PAREN! select_expression CLOSE_PAREN!
        { #subquery = #([SUBQUERY, "subquery"], #subquery); }
    ;

class SqlLexer extends Lexer;
options {
    importVocab = SqlGen;
    k = 2;
    testLiterals = false;
    caseSensitiveLiterals = false;
    charVocabulary = '\u0000'..'\uFFFE';
}

WS : (' ' | '\t' | '\r' | '\n' { newline(); })+ { $setType(Token.SKIP); } ;

IDENTIFIER options { testLiterals = true; }
    : ('a'..'z' | 'A'..'Z' | '_' | '$') ('a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9')*
    ;

NUMBER : ('0'..'9')+ ('.' ('0'..'9')+)? ;
QUOTED_STRING : '\'' (~'\'')* '\'' ;
SEMI : ';' ;
COMMA : ',' ;
DOT : '.' ;
OPEN_PAREN : '(' ;
CLOSE_PAREN : ')' ;
ASTERISK : '*' ;
PLUS : '+' ;
MINUS : '-' ;
DIVIDE : '/' ;
VERTBAR : '|' ;
AT_SIGN : '@' ;
EQ : '=' ;
NOT_EQ : "!=" ;
LT : '<' ('=' { $setType(LE); } | '>' { $setType(NOT_EQ); })? ;
GT : '>' ('=' { $setType(GE); })? ;
