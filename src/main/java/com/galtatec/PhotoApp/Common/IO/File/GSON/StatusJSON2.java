/*
 * Holds a status code and at most one nested substatus, forming a chain.
 */
package com.galtatec.PhotoApp.Common.IO.File.GSON;

public class StatusJSON2 {

	public String code;
	public StatusJSON2 substatus;

}
