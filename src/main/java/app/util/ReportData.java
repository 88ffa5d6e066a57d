package app.util;

public class ReportData {

	public String subject;
	public String description;
	public String code;
	public String notes;
	public String contact;
	public String location;
	public String date;
	public String remarks;
	public String title;
	public String status;
	public int count;
	
	public ReportData()
	{
		subject = "";
		notes = "";
		contact = "";
		location = "";
		code = "";
		date = "";
		status = "";
		count = 0;
		
		description = "";
		remarks = "";
	}
	
	
	/**
     * A method to get title of the item.
     * @return text
     */
    public String getTitle() {
        return title;
    }

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setRemarks(String remarks) {
		
		this.remarks = remarks;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	@Override
	public String toString(){
		return count + " : " + code + " : " + subject + " : " + description + " : " +  title;
	}
}
