/*
 * Three callbacks for separate groups of counts, each with its own cover flag, so one group can
 * replace its counts while another adds to them.
 */
package com.l99.dovebox.base.interfaces;

/**
 * New counts from the server. cover true means the numbers replace the shown ones, false that they
 * add to them.
 */
public interface INotifyListener {
	void onNotify(boolean cover, int following_num, int notify_num, int friendreq_num);

	void onNotifyChat(boolean cover, int chat);

	void onNotifyTime(boolean cover, int time_new);
}
