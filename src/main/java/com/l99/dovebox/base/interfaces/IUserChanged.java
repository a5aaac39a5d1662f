/*
 * A callback that hands over the changed user's full info as a UserFull.
 */
package com.l99.dovebox.base.interfaces;

import com.l99.dovebox.common.data.dao.UserFull;

public interface IUserChanged {
	void userInfoChanged(UserFull user);
}
