/*
 * Holds the client settings as one shared object and builds service URLs from them.
 * IapUnityActivity.configure replaces the shared instance from JSON, and getUrl joins a base URL,
 * an optional port and the path.
 */
package com.ixlerel.android.model;

public class Configure{

	private static Configure instance;

	/**
	 * The shared settings, created with their defaults on first use until configure(json) replaces
	 * them.
	 */
	public static Configure getInstance(){
		
		if(instance == null){
			
			instance = new Configure();
		}
		
		return instance;
	}
	
	public static void setInstance(Configure configure){
		
		instance = configure;
	}
	
	public String ip = "127.0.0.1";
	public String ipv6 = "::1";
	
	public boolean proxyMode = false;
	public boolean debugMode = false;
	public boolean testMode = false;
	public boolean serverMode = false;
	
	public String testUrl = null;
	
	public String packageName = null;
	public String version = null;
	public String environment = null;
	public String locale = null;
	public String deviceUniqueIdentifier = null;
	public String operatingSystem = null;
	public String deviceName = null;
	public String deviceModel = null;

	public String getUrl(String path){
		
		String port = "";
		
		if(proxyMode){
			
			if(path.indexOf("/payment") == 0 || path.indexOf("/receipt") == 0){
				
				port = ":5443";
			}
			else if(path.indexOf("/user") == 0 || path.indexOf("/game") == 0){
				
				port = ":6443";
			}
			else if(path.indexOf("/id") == 0 || path.indexOf("/auth") == 0){
				
				port = ":7443";
			}
		}
		
		if(testMode){
			
			return testUrl.concat(port).concat(path);
		}
		
		return getServiceUrl().concat(port).concat(path);
	}
	
	private static String getServiceUrl(){
		
		return "https://api.service.example";
	}
}
