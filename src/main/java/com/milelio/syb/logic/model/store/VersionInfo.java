/*
 * Plain data for an app version check: version string, download url and a force flag.
 */
package com.milelio.syb.logic.model.store;

/**
 * 软件版本相关信息
 * 
 *
 */
public class VersionInfo{
	public String version ;
	public String url; 
	public String force;//0-不强制，1-强制
}
