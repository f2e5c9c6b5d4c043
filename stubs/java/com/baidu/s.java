// Stand-in for the Baidu ad SDK's ad-request listener, as com/baidu/p.java calls it.
package com.baidu;

interface s {
	/** the request starts */
	void a();

	/** the request brought no ad */
	void a(Exception e, FailReason reason);

	/** ads arrived */
	void a(Object ads);
}
