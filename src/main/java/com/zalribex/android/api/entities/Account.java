package com.zalribex.android.api.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The user's account, as the "account" element of a reply and as the form the screens fill in.
 * The password is never part of a reply, so it has no mapping.
 */
@Root(name = "account")
public class Account {

	@Element(required = false)
	private String email;

	private String password;

	/**
	 * The username.
	 */
	@Element(required = false)
	private String name;

	@Element(required = false)
	private String firstName;

	@Element(required = false)
	private String lastName;

	/**
	 * yyyy-MM-dd
	 */
	@Element(required = false)
	private String birthdate;

	/**
	 * An http URL of the avatar, or a local file path still to upload.
	 */
	@Element(required = false)
	private String image;

	@Element(required = false)
	private int gender;

	/**
	 * "zalribex" or "facebook".
	 */
	@Element(required = false)
	private String auth;

	public Account() {
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getBirthdate() {
		return birthdate;
	}

	public void setBirthdate(String birthdate) {
		this.birthdate = birthdate;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}
}
