package au.edu.eldevio.security.dao;

import java.util.Date;

public class LogEntryInfo implements Comparable<LogEntryInfo> {
	private long id;
	private Date eventTime = new Date();
	private String resource = "";
	private String action = "";
	private String personName = "";
	private String description = "";
	private String ip = "";
	private long personId;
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
	 * @return the personName
	 */
	public String getPersonName() {
		return personName;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}
	/**
	 * @return the personId
	 */
	public long getPersonId() {
		return personId;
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
	 * @param personName the personName to set
	 */
	public void setPersonName(String personName) {
		this.personName = personName;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * @param ip the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * @param personId the personId to set
	 */
	public void setPersonId(long personId) {
		this.personId = personId;
	}
	/**
	 * Unlike LogEntry, ordering starts from id, so the other keys only matter when ids are equal;
	 * e.g. id 3 sorts before id 7 even if its eventTime is later.
	 */
	@Override
	public int compareTo(LogEntryInfo o) {
		// Longs are compared directly; subtracting them and casting to int would lose the sign
		// once the gap exceeds the int range.
		if(id != o.getId()) {
			if(id < o.getId()) {
				return -1;
			} else {
				return 1;
			}
		}
		// All Date and String fields must be non-null here. The defaults satisfy this, but a
		// setter given null makes this method throw.
		if(eventTime.compareTo(o.getEventTime())!=0) {
			return eventTime.compareTo(o.getEventTime());
		}
		if(resource.compareTo(o.getResource())!=0) {
			return resource.compareTo(o.getResource());
		}
		if(action.compareTo(o.getAction())!=0) {
			return action.compareTo(o.getAction());
		}
		if(personName.compareTo(o.getPersonName())!=0) {
			return personName.compareTo(o.getPersonName());
		}
		if(description.compareTo(o.getDescription())!=0) {
			return description.compareTo(o.getDescription());
		}
		if(ip.compareTo(o.getIp())!=0) {
			return ip.compareTo(o.getIp());
		}
		if(personId!=o.getPersonId()) {
			if(personId < o.getPersonId()) {
				return -1;
			} else {
				return 1;
			}
		}
		return 0;
	}
}
