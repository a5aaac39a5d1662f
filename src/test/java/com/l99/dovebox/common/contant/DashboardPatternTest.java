/*
 * Checks that DashboardPattern.clear turns post markup into plain text: line breaks become
 * newlines, HTML and bracket tags go but their words stay, images disappear and entities are
 * decoded.
 */
package com.l99.dovebox.common.contant;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DashboardPatternTest {
	@Test
	public void dropsMarkupKeepsTheWords() {
		assertEquals("第一行\n第二行\n第三行", DashboardPattern.clear("第一行<br/>第二行<BR>第三行"));
		assertEquals("你好 @小明 看这里", DashboardPattern.clear("<p>你好 <a href=\"http://x/u/1\">@小明</a> 看这里</p>"));
		assertEquals("粗体 链接", DashboardPattern.clear("[b]粗体[/b] [url=http://x]链接[/url]"));
		assertEquals("图前图后", DashboardPattern.clear("图前<img src=\"a.png\"/>[img]http://x/b.png[/img]图后"));
		assertEquals("<b> & \"a\" 'b'", DashboardPattern.clear("&lt;b&gt;&nbsp;&amp; &quot;a&quot; &#39;b&#39;"));
	}

	@Test
	public void plainTextStaysAsIs() {
		// null gives an empty string, and outer spaces are trimmed while a lone < or > and [微笑]
		// are kept.
		assertEquals("", DashboardPattern.clear(null));
		assertEquals("1<2 且 3>2 [微笑]\n下一行", DashboardPattern.clear("  1<2 且 3>2 [微笑]\n下一行 "));
	}
}
