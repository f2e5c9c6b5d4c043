// Stand-in for the Baidu ad SDK's FailReason: why an ad request brought no ad (used by com/baidu/p.java).
package com.baidu;

public enum FailReason {
	NO_AD, OTHER_EXCEPTION
}
