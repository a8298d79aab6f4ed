/*
 * The callbacks NetWorkHelp's handler calls for each request: success, error, failure and finish;
 * InterruptNet is declared with them.
 */
package com.tordalia.app.base;

import com.tordalia.app.net.OFNetMessage;

public interface NetWorkHelpInterf {
	
	public void uiSuccess(OFNetMessage msg);
	public void uiError(OFNetMessage msg);
	public void uiFailure(OFNetMessage msg);
	public void uiFinish(OFNetMessage msg);
	
	/**
	 * 中断网络
	 * @param threadName 线程的名称
	 */
	public void InterruptNet(String threadName);

}
