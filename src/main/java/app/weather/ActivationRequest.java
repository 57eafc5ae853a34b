package app.weather;

import app.ui.TokenReader;
import app.ui.UrlCodec;

public final class ActivationRequest extends Item {

	private String pin;
	private String code;
	public String queryString;
	public String trailingToken;

	/**
	 * Builds the String that will be used as the query string to submit the activation key. 
	 * @param pin The pin.
	 * @param code The activation code.
	 */	
	public final void buildQuery(String pin, String code) {
		this.code = code;
		this.pin = pin;
		if (AppConfig.encCode) {
			try {
				code = UrlCodec.encodeToken(6, code);
				queryString = "&ic=" + code + "&pin=" + pin;
			} catch (Exception e) {
				queryString = "&code=" + code + "&pin=" + pin;
			}
		} else {
			queryString = "&code=" + code + "&pin=" + pin;
		}
		
	}
	
	public final String getCode() {
		return code;
	}
	public final String getPin() {
		return pin;
	}
	
	public final void parseItem(TokenReader params) {
		try {
			String activationCode = params.nextToken();
			String pin = params.nextToken();
			buildQuery(pin, activationCode);
			params.nextToken();
			if ( params.advance() ) trailingToken = params.nextToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
