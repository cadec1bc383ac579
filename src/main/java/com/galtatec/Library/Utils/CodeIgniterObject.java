/*
 * Holds one key with either a single value or an array of values.
 */
package com.galtatec.Library.Utils;

public class CodeIgniterObject{
	String key;
	String value;
	String[] values;
	
	public CodeIgniterObject(String key, String value){
		this.key = key;
		this.value = value;
	}
}
