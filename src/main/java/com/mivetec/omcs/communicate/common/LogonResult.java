package com.mivetec.omcs.communicate.common;

/**
 * No explicit codes; each constant is identified only by its name and declaration order.
 */
public enum LogonResult {
	//登陆成功
	Succeed, 
	//登陆失败
	Failed, 
	//已经登陆过了
	HadLoggedOn,
	//会话协议版本不一致
	VersionMismatched; 
}
