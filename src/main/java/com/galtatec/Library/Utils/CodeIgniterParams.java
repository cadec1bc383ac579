/*
 * Collects parameters under one group name and writes them as a URL-encoded form string of
 * name[key]=value pairs joined by ampersands.
 */
package com.galtatec.Library.Utils;

import com.galtatec.Library.Debug.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CodeIgniterParams{
	final List<CodeIgniterObject> params = new ArrayList<CodeIgniterObject>();
	
	final String name;
	
	public CodeIgniterParams(String name){
		this.name = name;
	}
	
	public void addParameter(String key, String value){
		params.add(new CodeIgniterObject(key, value));
	}
	
	public String toCIString(){
		StringBuilder builder = new StringBuilder();
		// An entry with a null value and no values array is skipped; an encoding failure is logged
		// and skips only that entry.
		for (CodeIgniterObject param : params){
			try{
				if (param.value != null){
					if (builder.length() > 0)
						builder.append("&");
					// The bracketed key and the value are both URL-encoded.
					// Example: name "u", key "id", value "5" gives u%5Bid%5D=5.
					builder.append(URLEncoder.encode(name+"[" + param.key + "]", "utf-8")).append("=").append(URLEncoder.encode(String.valueOf(param.value), "utf-8"));
				}else if (param.values != null){
					// An array is written with indexed keys: name "u", key "t" and values
					// {"a","b"} give u%5Bt%5D%5B0%5D=a&u%5Bt%5D%5B1%5D=b.
					for (int i = 0; i < param.values.length; i++){
						if (builder.length() > 0)
							builder.append("&");
						builder.append(URLEncoder.encode(name + "[" + param.key + "][" + i + "]", "utf-8")).append("=").append(URLEncoder.encode(String.valueOf(param.values[i]), "utf-8"));
					}
				}
			}catch (Exception e){
				Log.printStackTrace(e);
			}
		}
		
		return builder.toString();
	}
}
