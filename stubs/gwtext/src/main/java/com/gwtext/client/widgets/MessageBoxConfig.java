/* Stand-in for GWT-Ext (com.gwtext), on plain GWT widgets: what a message box shows. */
package com.gwtext.client.widgets;

public class MessageBoxConfig {
	String msg;
	String progressText;
	int width;
	boolean wait;
	MessageBox.Button buttons;

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setWait(boolean wait) {
		this.wait = wait;
	}

	public void setButtons(MessageBox.Button buttons) {
		this.buttons = buttons;
	}

	/** The wait text is shown still; no animation to time. */
	public void setWaitConfig(WaitConfig config) {
	}

	/** No animation here. */
	public void setAnimEl(String id) {
	}
}
