/*
 * Describes one parsed method or constructor: its name, return type, modifiers and an ordered list
 * of parameters. Parameters are stored lazily, so the parameter getters return null or zero until
 * the first addParameter. toString renders a signature-like line from these parts.
 */
package com.ibm.assetlocator.analyzer.java;

import java.util.Enumeration;
import java.util.Vector;

public class MethodDescriptor {
    
   private String methodName;
   private String returnType = "";
   private Vector parameters = null;
   private boolean isConstructor = false;
   private String modifiers = "";
   
   public MethodDescriptor(String methodName){
      this.methodName = methodName;
   }
    
   public String getMethodName(){
      return methodName;
   }
   
   public void setReturnType(String typeToSet){
      returnType = typeToSet;
   }
    
   public String getReturnType(){
      return returnType;
   }
    
   public void addParameter(String paramType, String paramName){
      if (parameters == null) {
         parameters = new Vector();
      }
      Parameter newParam = new Parameter(paramType, paramName);
      parameters.addElement(newParam);
   }
   
   public void addParameter(Parameter newParam) {
      if (parameters == null) {
         parameters = new Vector();
      }
      parameters.addElement(newParam);
   }
    
   /**
    * Returns null, not an empty enumeration, when no parameter was added, so callers must check.
    */
   public Enumeration getParameters(){
      if (parameters == null) {
         return null;
      } else {
         return parameters.elements();
      }
   }
    
   public Parameter getFirstParameter(){
      if (parameters == null) {
         return null;
      } else if (parameters.size() == 0) {
         return null;
      }
      return (Parameter)parameters.elementAt(0);
   }
    
   public void setIsConstructor(){
      isConstructor = true;
   }
   
   public boolean isConstructor(){
      return isConstructor;
   }
   
   public void setMethodModifiers(String methodModifiers){
      modifiers = methodModifiers;
   }
   
   public String getMethodModifiers(){
      return modifiers;
   }
    
   public int parameterNumber(){
      if (parameters == null) {
         return 0;
      } else {
         return parameters.size();
      }
      
   }
    
   public boolean isPublicMethod(){
      if (modifiers != null) {
         // Runs a substring match on the modifier text.
         if (modifiers.indexOf("public") != -1) {
            return true;
         } else {
            return false;
         }
      }
      return false;
   }
   
   public String isSetMethod(){
      // The prefix test ignores case, but the result keeps the original case. "setName" gives
      // "Name", and so does "SETName"; "settle" gives "tle". Returns null when the prefix is
      // absent.
      String tmpString = methodName.toUpperCase();
      if (tmpString.startsWith("SET")) {
         return methodName.substring(3);
      }
      return null;
   }
    	
   public String isGetMethod(){
      String tmpString = methodName.toUpperCase();
      // Follows the same rule as isSetMethod with "get": "getValue" gives "Value".
      if (tmpString.startsWith("GET")) {
         return methodName.substring(3);
      }
      return null;
   }
    
   public String toString(){
      StringBuffer resultBuff = new StringBuffer();
      // Modifiers and return type left at their default empty value are skipped.
      if (modifiers != "") {
         resultBuff.append(modifiers + " ");
      }
      if(returnType != "") {
         resultBuff.append(returnType);
         resultBuff.append(" ");
      }
      resultBuff.append(methodName);
      // Without parameters the result ends in "();", e.g. "public void run();". With parameters it
      // ends in ")" with no semicolon.
      if(parameters == null){
         resultBuff.append("();");
         return resultBuff.toString();
      }
      Enumeration enumeration = parameters.elements();
      resultBuff.append("(");
      // The vector exists only after an addParameter, so it holds at least one element and this
      // first nextElement always has one to return.
      Parameter currParam = (Parameter)enumeration.nextElement();
      resultBuff.append(currParam.toString());
      while(enumeration.hasMoreElements()){
         resultBuff.append(", ");
         currParam = (Parameter)enumeration.nextElement();
         resultBuff.append(currParam.toString());
      }
      resultBuff.append(")");        
      return resultBuff.toString();
   }
    
}
