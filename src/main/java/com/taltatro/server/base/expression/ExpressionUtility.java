/*
 * Evaluates condition scripts with the BeanShell interpreter. The script body is wrapped as an
 * expressionFunction method, the interpreter returns the scripted object cast to ExpressionIntf,
 * and that method then runs on the parameter map. A static map keyed by the caller's key is
 * checked first, and a hit reuses the stored expression without interpreting any code.
 * removeExpression deletes an entry by key.
 */
package com.taltatro.server.base.expression;

import bsh.Interpreter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 本类主要生成脚本的执行引擎，来执行动态方法
 * 
 */
public class ExpressionUtility {
	private static Map<String,Object> expressionMap = new HashMap<String,Object>();
	
	public ExpressionUtility()
	{
		
	}
	public static void  removeExpression(String key)
	{
		// A missing key does nothing.
		if(expressionMap.containsKey(key))
		{
			expressionMap.remove(key);
		}
	}
	
	/**
	 * 调用脚本表达式的求解
	 * @param key 表达式相关key
	 * @param expressionCode 表达式代码
	 * @param parameters 表达式参数（得到参数值等）
	 * @return  true,表示条件满足；false，表示条件不满足
	 */
	public static boolean invokeExpressionListner(String key,String expressionCode, HashMap<String , Object> parameters) {
		boolean isOK = false;
		try {
			ExpressionIntf expression= null;
			// On a hit, expressionCode is ignored completely.
			if(expressionMap.containsKey(key))
			{
				expression = (ExpressionIntf)expressionMap.get(key);
				isOK = expression.expressionFunction((Map) parameters);
			}
			else
			{
				Interpreter interpreter = new Interpreter();
				// 生成外围的代码
				expressionCode = getCompleteExperssion(expressionCode);
				// The eval result is the interpreter's own scope object, which BeanShell lets
				// stand in as the interface.
				expression = (ExpressionIntf) interpreter.eval(expressionCode);
				isOK = expression.expressionFunction((Map) parameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
			isOK = false;
		}
		return isOK;
	}
	/**
	 * 得到完整的表达式
	 * 
	 * @param expression
	 *            String 表达式代码
	 * @return String 完整的表达式代码
	 */
	private static String getCompleteExperssion(String expression) {
		// For example, the body "return true;" becomes a method declaration wrapping that body,
		// followed by a statement returning this cast to ExpressionIntf. The script must therefore
		// be complete statements that return a boolean.
		String expressioncode = "";
		expressioncode =
		    expressioncode
		        + " public boolean expressionFunction(Map parameters) \n";
		expressioncode = expressioncode + " { \n";
		expressioncode = expressioncode + expression;
		expressioncode = expressioncode + " } \n";
		expressioncode =
		    expressioncode
		        + "  return (com.taltatro.server.base.expression.ExpressionIntf) this; \n";

		return expressioncode;
	}

	/**
	 * 主函数，用于测试使用
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		HashMap<String,Object> parameters = new HashMap<String,Object>();
		parameters.put("a", "10");
		parameters.put("b", "20");
		new ExpressionUtility();
		String script = "System.out.println(\"sss\");" +
				" return true;";
		
		// Prints "sss" and returns true.
		ExpressionUtility.invokeExpressionListner("key1",script, parameters);
	}

	private String readScript() {
		String str = "";
		try {
			// The path is relative to the working directory. Lines are joined with no separator
			// between them, and a missing file leaves the result empty.
			FileReader read = new FileReader("properties/script.txt");
			BufferedReader br = new BufferedReader(read);
			String row;
			while ((row = br.readLine()) != null) {
				str += row;
			}
			return str;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}
	
}
