/*
 * Parses an SQL string with SqlLexer and SqlParser, lets TablesVisitor collect the children of
 * every TABLE_REFERENCE_LIST node, then walks each collected node down its chain of first children
 * to pick out table names. A name is taken from the first node whose type is neither
 * SQL_IDENTIFIER nor COMMA. After that, nodes are skipped until a COMMA node resets the search, so
 * each comma-separated entry yields at most one name.
 */
package com.ibm.assetlocator.pp.ejbql;

import antlr.CommonAST;
import antlr.collections.AST;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EjbQLTablesExtractor {

	static public List getTables(String pSql) throws Exception
	{
		SqlLexer lexer = new SqlLexer(new StringReader(pSql));
		SqlParser parser = new SqlParser(lexer);
		parser.start_rule();
		
		TablesVisitor vistor = new TablesVisitor();
	
		AST ast = parser.getAST();
		vistor.visit(ast);
		List result= vistor.getResult();
		
		List tables = new ArrayList();
		Iterator iterResult = result.iterator(); 
		
		// table names in the reference list are separated by commas
		boolean commaIsExpected = false;
		while(iterResult.hasNext())
		{
			final Object object = iterResult.next();
			CommonAST ast2 =  (CommonAST)object ;
			// Descends only through first children, never siblings; commaIsExpected is not reset
			// between collected nodes, so a pending comma wait carries over into the next one.
			for(Object o=ast2;
				o!=null;
				o=((AST)o).getFirstChild())
			{
				if(!commaIsExpected){
					if (((AST)o).getType() != SqlTokenTypes.SQL_IDENTIFIER
						&&((AST)o).getType() != SqlTokenTypes.COMMA)
					{
						tables.add(((AST)o).getText());
						commaIsExpected=true ;
					}
				}
				else{
					if(((AST)o).getType()==SqlTokenTypes.COMMA)
						commaIsExpected=false ;
				}					
			}			
		}
		return tables;
	}
}
