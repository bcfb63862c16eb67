/*
 * Displays in a frame whatever the server returns for the OnlineLog start and stop actions, with
 * start and stop buttons and an auto-scroll checkbox. Start loads the start URL and turns on a
 * timer that keeps scrolling the frame down; stop loads the stop URL and cancels the timer. The
 * isStarted flag makes repeated start or stop clicks do nothing, and _scrollStart and _scrollStop
 * keep the checkbox in step with the timer.
 */
package com.lanbelor.xds.gwt.service.client.onlinelog;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.IFrameElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PushButton;

public class OnlineLog extends Composite {

	private AbsolutePanel absolutePanel;
	private Frame frame;
	private Timer scrollTimer = null;
	private CheckBox scrollCheckBox;

	/**
	 * The top tenth holds a 1x5 grid, with the buttons in columns 1 and 2 and the checkbox in
	 * column 3. The frame fills the remaining 90%.
	 */
	public OnlineLog() {
		
		AbsolutePanel absolutePanel = new AbsolutePanel();
		absolutePanel.setSize("100%", "100%");
		initWidget(absolutePanel);
		setSize("100%", "100%");

		AbsolutePanel absolutePanel_1 = new AbsolutePanel();
		absolutePanel.add(absolutePanel_1);
		absolutePanel_1.setSize("100%", "10%");
		
		Grid grid = new Grid();
		absolutePanel_1.add(grid);
		grid.setSize("100%", "100%");
		grid.resize(1,5);
		
		PushButton pushButton = new PushButton(new Image("img/icons/run30.jpg"));
		grid.setWidget(0, 1, pushButton);
		grid.getCellFormatter().setHorizontalAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER);
		pushButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				startLog();
			}
		});
		pushButton.setWidth("30px");
		pushButton.setTitle("Start");
		
		PushButton pushButton_1 = new PushButton(new Image("img/icons/stop.jpg"));
		grid.setWidget(0, 2, pushButton_1);
		grid.getCellFormatter().setHorizontalAlignment(0, 2, HasHorizontalAlignment.ALIGN_CENTER);
		pushButton_1.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				stopLog();
			}
		});
		pushButton_1.setWidth("30px");
		pushButton_1.setTitle("Stop");
		
		scrollCheckBox = new CheckBox();
		scrollCheckBox.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The value read here is the state after the click, so unticking stops scrolling
				// and ticking starts it.
				boolean mode = scrollCheckBox.getValue();
				if (!mode) {
					_scrollStop();
				}  else {
					_scrollStart();
				}
			}
		});
		grid.setWidget(0, 3, scrollCheckBox);
		grid.getCellFormatter().setHorizontalAlignment(0, 3, HasHorizontalAlignment.ALIGN_LEFT);
		scrollCheckBox.setText("auto Scroll");

		frame = new Frame();
		absolutePanel.add(frame);
		frame.setSize("100%", "90%");

	}

	/**
	 * Both URLs are relative to the page and differ only in the action query parameter.
	 */
	private static String startURL = "./com.lanbelor.xds.gwt.service.XDSService/OnlineLog?action=start";
	private static String stopURL = "./com.lanbelor.xds.gwt.service.XDSService/OnlineLog?action=stop";


	/**
	 * Does nothing when no timer exists. Otherwise it cancels the timer, drops it so the next
	 * start builds a fresh one, and unticks the box.
	 */
	private void _scrollStop() {
		if (scrollTimer == null) {
			return;
		}
		scrollTimer.cancel();
		scrollTimer = null;
		scrollCheckBox.setValue(false);
	}
	
	private void _scrollStart() {
		scrollCheckBox.setValue(true);
		if (scrollTimer == null) {
			scrollTimer = new Timer() {
				@Override
				public void run() {
					doscroll(IFrameElement.as(frame.getElement()).cast());
				}
			};
		}
		// The frame is scrolled again every 1000 ms, so content added to the frame stays in view.
		scrollTimer.scheduleRepeating(1000);
	}


	// Scrolls the log frame's content to the bottom
	public static native void doscroll(JavaScriptObject element) /*-{
    setTimeout(function () {
        element.contentWindow.scroll(0,10000);
    }, 0);
}-*/;

	private boolean isStarted = false;
	
	 /**
	  * Loads the start URL only while stopped, then switches auto-scroll on; a second click while
	  * running is ignored.
	  */
	 public void startLog() {
		if (isStarted) {
			return;
		}
		 frame.setUrl(startURL);
		isStarted = true;
		_scrollStart();
	}
	 
	 /**
	  * Replaces the frame content with the response for the stop URL and turns scrolling off. It
	  * is ignored when not started.
	  */
	 public void stopLog() {
		if (!isStarted) {
			return;
		}
		 frame.setUrl(stopURL);
			isStarted = false;
			_scrollStop();
	 }

}
