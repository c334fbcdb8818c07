package au.edu.eldevio.security.dao;

import java.util.Date;

public class Throttle implements Comparable<Throttle> {

	private long id = 0;
	private String keyValue = "";
	private long attempts;
	/**
	 * updateTime defaults to construction time; setting null here makes compareTo throw.
	 */
	private Date updateTime = new Date();
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return the keyValue
	 */
	public String getKeyValue() {
		return keyValue;
	}
	/**
	 * @return the attempts
	 */
	public long getAttempts() {
		return attempts;
	}
	/**
	 * @return the updateTime
	 */
	public Date getUpdateTime() {
		return updateTime;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param keyValue the keyValue to set
	 */
	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}
	/**
	 * @param attempts the attempts to set
	 */
	public void setAttempts(long attempts) {
		this.attempts = attempts;
	}
	/**
	 * @param updateTime the updateTime to set
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
	/**
	 * Orders by keyValue, then attempts, then updateTime; id is ignored. Records with the same key
	 * sort by attempt count, e.g. 2 before 5, and only then by time.
	 */
	@Override
	public int compareTo(Throttle o) {
		if(keyValue.compareTo(o.getKeyValue())!=0) {
			return keyValue.compareTo(o.getKeyValue());
		}
		if(attempts!=o.getAttempts()) {
			if(attempts< o.getAttempts()) {
				return -1;
			} else {
				return 1;
			}
		}
		if(updateTime.compareTo(o.getUpdateTime())!=0) {
			return updateTime.compareTo(o.getUpdateTime());
		}
		return 0;
	}
}
