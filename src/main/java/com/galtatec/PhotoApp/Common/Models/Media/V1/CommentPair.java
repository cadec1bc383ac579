/*
 * Pairs one MediaComment with a profile kept as an untyped Object.
 */
package com.galtatec.PhotoApp.Common.Models.Media.V1;

public class CommentPair
{
	public Object		profile;
	public MediaComment	comment;

	public CommentPair(MediaComment comment, Object profile)
	{
		this.comment = comment;
		this.profile = profile;
	}
}
