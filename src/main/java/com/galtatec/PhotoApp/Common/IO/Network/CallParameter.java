/*
 * Base for a network call parameter that has a sensitivity flag and a numeric type set by
 * subclasses; apply adds nothing unless it is overridden.
 */
package com.galtatec.PhotoApp.Common.IO.Network;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class CallParameter {

	public final boolean isSensitive;
	public final int type;

	public CallParameter(boolean isSensitive, int type) {
		this.isSensitive = isSensitive;
		this.type = type;
	}

	protected void apply(List<NameValuePair> parameters) { }

}
