/*
 * Describes the device the app runs on: identifier, OS version, handset maker, model and
 * resolution text, screen width and height, an int mcc, and text codes for country and language.
 * Each field is set and read through plain accessors, with no validation and no derived values.
 */
package com.priterio.pa.data;

public class PADeviceInfoData {
	private String deviceId = "";
	private String osVer="";
	private String handsetManufacturer = "";
	private String handsetModel ="";
	/**
	 * handsetResolution is a separate string from screenWidth and screenHeight; nothing here keeps
	 * them in step, so setting the ints leaves the text unchanged and the reverse.
	 */
	private String handsetResolution="";
	/**
	 * The width, height and mcc fields are ints that default to 0, so 0 is what their getters
	 * return before a setter runs, while every string field defaults to "".
	 */
	private int  screenWidth=0;
	private int screenHeight=0;
	private int mcc=0;
	private String countryIsoCode = "";
	private String languageCode = "";
	
	public String getHandsetManufacturer() {
		return handsetManufacturer;
	}

	public void setHandsetManufacturer(String handsetManufacturer) {
		this.handsetManufacturer = handsetManufacturer;
	}

	public String getCountryIsoCode() {
		return countryIsoCode;
	}

	public void setCountryIsoCode(String countryIsoCode) {
		this.countryIsoCode = countryIsoCode;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public PADeviceInfoData () {}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public String getHandsetModel() {
		return handsetModel;
	}

	public void setHandsetModel(String handsetModel) {
		this.handsetModel = handsetModel;
	}

	public String getHandsetResolution() {
		return handsetResolution;
	}

	public void setHandsetResolution(String handsetResolution) {
		this.handsetResolution = handsetResolution;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public int getMcc() {
		return mcc;
	}

	public void setMcc(int mcc) {
		this.mcc = mcc;
	}

	
}
