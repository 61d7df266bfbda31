package com.valbevan.vssmobile.model;

/**
 * The app settings record (table Setting of zeno_setting). SettingDBManager maps the columns:
 * monitorAudio to mode, alarmAudio to minuteStep, alarmContent to hourStep, remote to enabled,
 * stream to period, push to type, saveAlbum to status, alarmStartTime/alarmEndTime to
 * startTime/endTime, hardDecode to startDay, psdProtection to offsetDays, better to interval,
 * fingerprint to retryLimit and decoder to priority.
 */
public class TimeSchedule {
	private int mode;
	private int minuteStep;
	private int hourStep;
	private int enabled;
	private int period;
	private int type;
	private int status;
	private String startTime;
	private String endTime;
	private int startDay;
	private int offsetDays;
	private int interval;
	private int retryLimit;
	private int priority;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMinuteStep() {
		return minuteStep;
	}

	public void setMinuteStep(int minuteStep) {
		this.minuteStep = minuteStep;
	}

	public int getHourStep() {
		return hourStep;
	}

	public void setHourStep(int hourStep) {
		this.hourStep = hourStep;
	}

	public int getEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getStartDay() {
		return startDay;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

	public int getOffsetDays() {
		return offsetDays;
	}

	public void setOffsetDays(int offsetDays) {
		this.offsetDays = offsetDays;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	public void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
