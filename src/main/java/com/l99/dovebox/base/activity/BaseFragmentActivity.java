package com.l99.dovebox.base.activity;

import com.l99.base.BaseApplication;

/** The app's screens built on fragments. */
public abstract class BaseFragmentActivity<A extends BaseApplication, R> extends com.l99.base.BaseFragmentActivity<A, R> {
}
