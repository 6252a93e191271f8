/*
 * Maps the XML body of an API response through Simple XML, with one optional element for each
 * piece of data a response may carry: session fields, account, error, trip, point and photo ids,
 * user message, guides, map details and circles. Because every element is optional, a single class
 * reads all these responses and each one fills only the fields it contains. Missing elements leave
 * reference fields null and the numeric ones 0, so a caller cannot tell an absent userId, mapId or
 * mapVersion from a value of zero. Unnamed elements take the field name, e.g. <tripId>.
 */
package com.zalribex.android.api.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class ApiResult {

	@Element(required=false)
	private long userId;
	
	@Element(required=false)	
	private String pseudo;
	
	@Element(required=false)	
	private String token;
	
	/**
	 * Kept as the raw text of the response; nothing here parses it as a date.
	 */
	@Element(required=false)		
	private String expirationDate;
	
	@Element(required=false)	
	private String auth;
	
	@Element(required=false)	
	private Error error;
	
	@Element(required=false)
	private Account account;
	
	/**
	 * Ids and codes stay strings, exactly as sent.
	 */
	@Element(required=false)
	private String tripId;
	
	@Element(required=false)
	private String poiId;
	
	@Element(required=false)
	private String photoId;
	
	@Element(required=false)
	private String tripCode;
	
	/**
	 * The explicit name maps the snake_case element user_message onto this camelCase field.
	 */
	@Element(name="user_message", required=false)
	private UserMessage userMessage;
	
	@Element(name="guides", required=false)
	private Guides guides;
	
	@Element(required=false)
	private String guideUrl;
	
	@Element(required=false)
	private String guidePassword;
	
	/**
	 * Element and field share the name update_reason, which the getter and setter keep.
	 */
	@Element(name="update_reason", required=false)
	private String update_reason;
	
	@Element(required=false)
	private int mapId;
	
	@Element(required=false)
	private String mapUrl;
	
	/**
	 * Read as an int, so the element's text must parse as a whole number.
	 */
	@Element(required=false)
	private int mapVersion;
	
	@Element(name="circles", required=false)
	private Circles circles;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getPseudo() {
		return pseudo;
	}

	public void setPseudo(String pseudo) {
		this.pseudo = pseudo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public void setError(Error error)
	{
		this.error = error;
	}
    
	public Error getError()
	{
		return this.error;
	}
	
	public void setAccount(Account account) {
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}
	
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getTripId() {
		return tripId;
	}

	public void setPoiId(String poiId) {
		this.poiId = poiId;
	}

	public String getPoiId() {
		return poiId;
	}
	
	public void setTripCode(String tripCode) {
		this.tripCode = tripCode;
	}

	public String getTripCode() {
		return tripCode;
	}
	
	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setUserMessage(UserMessage userMessage) {
		this.userMessage = userMessage;
	}

	public UserMessage getUserMessage() {
		return userMessage;
	}

	public Guides getGuides() {
		return guides;
	}

	public void setGuides(Guides guides) {
		this.guides = guides;
	}

	public String getGuideUrl() {
		return guideUrl;
	}

	public void setGuideUrl(String guideUrl) {
		this.guideUrl = guideUrl;
	}

	public String getGuidePassword() {
		return guidePassword;
	}

	public void setGuidePassword(String guidePassword) {
		this.guidePassword = guidePassword;
	}

	public String getUpdate_reason() {
		return update_reason;
	}

	public void setUpdate_reason(String update_reason) {
		this.update_reason = update_reason;
	}

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public String getMapUrl() {
		return mapUrl;
	}

	public void setMapUrl(String mapUrl) {
		this.mapUrl = mapUrl;
	}

	public int getMapVersion() {
		return mapVersion;
	}

	public void setMapVersion(int mapVersion) {
		this.mapVersion = mapVersion;
	}

	public Circles getCircles() {
		return circles;
	}

	public void setCircles(Circles circles) {
		this.circles = circles;
	}

}
