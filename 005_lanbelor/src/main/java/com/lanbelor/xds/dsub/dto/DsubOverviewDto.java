/*
 * Serializable holder for five int counters: a subscription total and a notification total, with
 * the notifications further split into open, retrying and failed counts. Values are set through
 * the full constructor or the setters and read back through the getters, with no shared state or
 * call order beyond that. The class stores whatever it is given, so it does not check ranges or
 * that the three split counts add up to the notification total.
 */
package com.lanbelor.xds.dsub.dto;

import java.io.Serializable;

public class DsubOverviewDto implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized under the
     * old id fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4339337167737976421L;

    protected int totalSubscriptions;
    protected int totalNotifications;
    protected int totalNotificationsOpen;
    protected int totalNotificationsRetrying;
    protected int totalNotificationsFailed;

	/**
	 * Delegates to the full constructor, so every counter starts at zero and field assignment
	 * lives in one place.
	 */
	public DsubOverviewDto() {
		this(0, 0, 0, 0, 0);
	}
	
	/**
	 * Arguments map to fields by position, so swapping two int arguments still compiles and
	 * silently puts counts in the wrong fields.
	 */
	public DsubOverviewDto(final int totalSubscriptions, final int totalNotifications, final int totalNotificationsOpen, final int totalNotificationsRetrying, final int totalNotificationsFailed) {
		this.totalSubscriptions = totalSubscriptions;
		this.totalNotifications = totalNotifications;
		this.totalNotificationsOpen = totalNotificationsOpen;
		this.totalNotificationsRetrying = totalNotificationsRetrying;
		this.totalNotificationsFailed = totalNotificationsFailed;
	}

	public int getTotalSubscriptions() {
		return totalSubscriptions;
	}

	public void setTotalSubscriptions(int totalSubscriptions) {
		this.totalSubscriptions = totalSubscriptions;
	}

	public int getTotalNotifications() {
		return totalNotifications;
	}

	public void setTotalNotifications(int totalNotifications) {
		this.totalNotifications = totalNotifications;
	}

	public int getTotalNotificationsOpen() {
		return totalNotificationsOpen;
	}

	public void setTotalNotificationsOpen(int totalNotificationsOpen) {
		this.totalNotificationsOpen = totalNotificationsOpen;
	}

	public int getTotalNotificationsRetrying() {
		return totalNotificationsRetrying;
	}

	public void setTotalNotificationsRetrying(int totalNotificationsRetrying) {
		this.totalNotificationsRetrying = totalNotificationsRetrying;
	}

	public int getTotalNotificationsFailed() {
		return totalNotificationsFailed;
	}

	public void setTotalNotificationsFailed(int totalNotificationsFailed) {
		this.totalNotificationsFailed = totalNotificationsFailed;
	}

}
