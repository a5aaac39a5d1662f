/*
 * Strips markup in three regex passes and then decodes a few entities.
 */
package com.l99.dovebox.common.contant;

import java.util.regex.Pattern;

/**
 * Plain text of a post's title or content, for text views, share messages and the editor. The
 * server's text may carry html (line breaks, links such as @mentions, bold), forum tags ([b],
 * [url=...]) and entities; the words inside the tags stay, images go.
 */
public class DashboardPattern {
	private static final Pattern BREAK = Pattern.compile("(?i)<br\\s*/?>|</p>");
	private static final Pattern IMAGE = Pattern.compile("(?is)<img[^>]*>|\\[img\\].*?\\[/img\\]");
	private static final Pattern TAG = Pattern.compile("(?i)</?[a-z][^>]*>|\\[/?(b|i|u|s|url|color|size|font|quote)(=[^\\]]*)?\\]");

	/** null gives "". */
	public static String clear(String text) {
		if (text == null)
			return "";
		// Breaks become newlines before TAG runs, because TAG would otherwise drop them: "a<br/>b"
		// gives "a\nb".
		text = BREAK.matcher(text).replaceAll("\n");
		// Whole [img] blocks go together with their URL, which TAG alone would leave behind.
		text = IMAGE.matcher(text).replaceAll("");
		text = TAG.matcher(text).replaceAll("");
		// &amp; is decoded last, so "&amp;lt;" ends as "&lt;" and not as "<".
		return text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&").trim();
	}
}
