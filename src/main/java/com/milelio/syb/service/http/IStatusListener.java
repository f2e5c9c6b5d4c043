package com.milelio.syb.service.http;

/**
 * ConnectionTask passes product_req_id as text in connError, not an error message.
 */
public interface IStatusListener {
	/* Connection error it will return response code and REQID. */
	void onConnError(int responseCode, String connError);
	/* Timeout */
	void onTimeOut(int responseCode, String connError);
}
