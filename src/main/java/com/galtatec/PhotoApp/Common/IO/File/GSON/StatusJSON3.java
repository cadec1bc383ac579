/*
 * Holds a status code and a list of nested substatuses, forming a tree.
 */
package com.galtatec.PhotoApp.Common.IO.File.GSON;

import java.util.List;

public class StatusJSON3 {

	public String code;
	public List<StatusJSON3> substatus;

}
