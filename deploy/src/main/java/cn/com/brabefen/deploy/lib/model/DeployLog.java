/*
 * Holds one log entry for a deployment step on a device, time-stamped at construction. It renders
 * the entry as a tab-separated line.
 */
package cn.com.brabefen.deploy.lib.model;

import cn.com.brabefen.deploy.lib.action.DPActionType;

import java.text.SimpleDateFormat;
import java.util.Date;

import ricoh.rxop.rxcommon.StatusCode;

public class DeployLog {

	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Placeholder used for the target name and the message until they are set.
	 */
	public static final String DEFAULT_EMPTY = "-";
	private static final String SEPRATE = "\t\t";
	
	private long datetime;
			
	private DPActionType actionType = DPActionType.NONE;

	private String targetName = DEFAULT_EMPTY;

	private DeployState dpState = DeployState.NONE;

	/**
	 * Null until setFailReason is called, and never included in toString.
	 */
	private StatusCode failReason ;
	
	private int progress = 0;

	private String msg = DEFAULT_EMPTY;

	

	/**
	 * A null or blank msg keeps the "-" placeholder; the timestamp is the construction time in
	 * milliseconds.
	 */
	public DeployLog(String msg) {
		super();
		this.datetime = System.currentTimeMillis();
		
		if (msg != null && !msg.trim().isEmpty()) {
			this.msg = msg;
		}
	}


	public long getDatetime() {
		return datetime;
	}


	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}


	public DPActionType getActionType() {
		return actionType;
	}

	public void setActionType(DPActionType actionType) {
		this.actionType = actionType;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public DeployState getDpState() {
		return dpState;
	}

	public void setDpState(DeployState dpState) {
		this.dpState = dpState;
	}
	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public StatusCode getFailReason() {
		return failReason;
	}

	public void setFailReason(StatusCode failReason) {
		this.failReason = failReason;
	}
	
	/**
	 * Prints date, action, target, state, progress and message, separated by two tabs each. The
	 * state prints its label through DeployState.toString, and progress 40 appears as "40%".
	 */
	@Override
	public String toString() {

		StringBuilder builder = new StringBuilder();
		String date = format.format(new Date(datetime));
		builder.append(date);
		builder.append(SEPRATE);
		builder.append(actionType);
		builder.append(SEPRATE);
		builder.append(targetName);
		builder.append(SEPRATE);
		builder.append(dpState);
		builder.append(SEPRATE);
		builder.append(progress);
		builder.append("%");
		builder.append(SEPRATE);
		builder.append(msg);
		
		return builder.toString();
	}
	
}
