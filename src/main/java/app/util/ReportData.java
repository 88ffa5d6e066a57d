/*
 * Holds a customer's profile fields and a token as public fields; AppHelper keeps one instance in
 * its reportData.
 */
package app.util;

public class ReportData {

	public String lastName;
	public String email;
	public String firstName;
	public String suburb;
	public String storeAddress;
	public String storeName;
	public String phone;
	public String state;
	/**
	 * Stays null after construction, unlike the String fields set to "". It has no setter, so only
	 * a direct assignment fills it.
	 */
	public String token;
	public String postcode;
	public int customerId;
	
	public ReportData()
	{
		lastName = "";
		suburb = "";
		storeAddress = "";
		storeName = "";
		firstName = "";
		phone = "";
		postcode = "";
		customerId = 0;
		
		email = "";
		state = "";
	}
	
	
	/**
     * The session token that every request sends.
     * @return text
     */
    public String getToken() {
        return token;
    }

	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setSuburb(String suburb) {
		this.suburb = suburb;
	}
	
	public void setStoreAddress(String storeAddress) {
		this.storeAddress = storeAddress;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}
	
	public void setPhone(String phone) {
		this.phone = phone;
	}
	
	public void setState(String state) {
		
		this.state = state;
	}
	
	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}
	
	@Override
	public String toString(){
		// A freshly built object prints "0 :  :  :  : null".
		return customerId + " : " + firstName + " : " + lastName + " : " + email + " : " +  token;
	}
}
