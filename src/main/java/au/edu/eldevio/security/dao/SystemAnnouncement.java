package au.edu.eldevio.security.dao;

import java.util.Date;

public class SystemAnnouncement implements Comparable<SystemAnnouncement> {

	private long id = 0;
	private String subject = "";
	private String message = "";
	/**
	 * Both display dates default to about the construction instant; they are separate Date objects
	 * and may differ by a millisecond.
	 */
	private Date displayFrom = new Date();
	private Date displayTo = new Date();
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * @return the displayFrom
	 */
	public Date getDisplayFrom() {
		return displayFrom;
	}
	/**
	 * @return the displayTo
	 */
	public Date getDisplayTo() {
		return displayTo;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(long id) {
		this.id = id;
	}
	/**
	 * @param subject the subject to set
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * @param displayFrom the displayFrom to set
	 */
	public void setDisplayFrom(Date displayFrom) {
		this.displayFrom = displayFrom;
	}
	/**
	 * @param displayTo the displayTo to set
	 */
	public void setDisplayTo(Date displayTo) {
		this.displayTo = displayTo;
	}
	/**
	 * Orders alphabetically by subject, then message, then displayFrom and displayTo; id is
	 * ignored. Two announcements with identical text and display window compare equal.
	 */
	@Override
	public int compareTo(SystemAnnouncement o) {
		if(subject.compareTo(o.getSubject())!=0) {
			return subject.compareTo(o.getSubject());
		}
		if(message.compareTo(o.getMessage())!=0) {
			return message.compareTo(o.getMessage());
		}
		if(displayFrom.compareTo(o.getDisplayFrom())!=0) {
			return displayFrom.compareTo(o.getDisplayFrom());
		}
		if(displayTo.compareTo(o.getDisplayTo())!=0) {
			return displayTo.compareTo(o.getDisplayTo());
		}
		return 0;
	}
}
