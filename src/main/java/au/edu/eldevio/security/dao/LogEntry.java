package au.edu.eldevio.security.dao;

import java.util.Date;

/**
 * eventTime defaults to the moment this object is constructed, not the time of the logged event,
 * unless setEventTime is called.
 */
public class LogEntry implements Comparable<LogEntry> {

	private long id = 0;
	private Date eventTime = new Date();
	private long personId;
	private String resource = "";
	private String action = "";
	private String ip = "";
	private String description = "";
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return the eventTime
	 */
	public Date getEventTime() {
		return eventTime;
	}
	/**
	 * @return the personId
	 */
	public long getPersonId() {
		return personId;
	}
	/**
	 * @return the resource
	 */
	public String getResource() {
		return resource;
	}
	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}
	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param eventTime the eventTime to set
	 */
	public void setEventTime(Date eventTime) {
		this.eventTime = eventTime;
	}
	/**
	 * @param personId the personId to set
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}
	/**
	 * @param resource the resource to set
	 */
	public void setResource(String resource) {
		this.resource = resource;
	}
	/**
	 * @param action the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}
	/**
	 * @param ip the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * Chronological by eventTime, with personId, resource, action, ip and description breaking
	 * ties. id plays no part, so two entries with equal fields compare equal whatever their ids.
	 */
	@Override
	public int compareTo(LogEntry o) {
		// Date.compareTo works on millisecond values, so entries in the same millisecond fall
		// through to personId. A null eventTime throws here.
		if(eventTime.compareTo(o.getEventTime())!=0) {
			return eventTime.compareTo(o.getEventTime());
		}
		if(personId!=o.getPersonId()) {
			if(personId < o.getPersonId()) {
				return -1;
			} else {
				return 1;
			}
		}
		if(resource.compareTo(o.getResource())!=0) {
			return resource.compareTo(o.getResource());
		}
		if(action.compareTo(o.getAction())!=0) {
			return action.compareTo(o.getAction());
		}
		if(ip.compareTo(o.getIp())!=0) {
			return ip.compareTo(o.getIp());
		}
		if(description.compareTo(o.getDescription())!=0) {
			return description.compareTo(o.getDescription());
		}
		return 0;
	}
}
