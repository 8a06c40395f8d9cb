/*
 * Network calls for the mediation flow. getMediationResponse posts a JSON body to the given URL
 * and turns the JSON reply into a MediationResponse with a status and an optional payload stream.
 * getVastStream fetches a document using the device user agent plus caller headers, and returns it
 * fully buffered and gunzipped when needed. Each call opens its own connection and disconnects it
 * in finally, even on failure.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.properties.Device;
import com.pelmevex.android.workflow.MediationResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class MediationService extends PelmeVexNetworkService {

    public static MediationResponse getMediationResponse(String urlWithTagId, JSONObject jsonPostObject) throws Exception 
    {
       	MediationResponse mediationResponse = new MediationResponse();
        URL url = new URL(urlWithTagId);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        
        try{
        	
            // Headers go on before the body is written, since HttpURLConnection rejects request
            // properties once the connection has been made.
            setHeadersForConnection(urlConnection);
        	
        	writeStream(urlConnection, jsonPostObject.toString());
        	
        	String responseBody = readStream(urlConnection);
        	
        	parseResponse(responseBody,mediationResponse,urlConnection);
        } finally{

            urlConnection.disconnect();
        }
        return mediationResponse;
    }

    private static void parseResponse(String responseBody,MediationResponse mediationResponse,HttpURLConnection urlConnection) throws Exception {
    	// A body that is not a JSON object makes this throw, whatever the response code.
    	JSONObject responseJson = new JSONObject(responseBody);
    	
        if(responseJson.has("Status")){
        	
			mediationResponse.setStatus(responseJson.getString("Status"));
        } else {
			// A missing Status key becomes an empty string rather than null.
			mediationResponse.setStatus("");
        }
		// Any response code other than 200 leaves the response without a payload
		if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
			mediationResponse.setPayload(null);
		
		} else if(responseJson.has("Payload")){
        	
			String payload = responseJson.getString("Payload");
			
			// A Payload of the literal text null, or an empty string, counts as no payload.
			if( payload.equals("null") || payload.isEmpty() == true){
				mediationResponse.setPayload(null);
				
			} else{
				
				// The payload string is re-encoded as UTF-8 bytes and handed out as an in-memory
				// stream.
				mediationResponse.setPayload(new ByteArrayInputStream(payload.getBytes("UTF-8")));
			}

        } else {
			mediationResponse.setPayload(null);
		}
	}


	public static InputStream getVastStream(
		String vastURL,
		Map<String, String> headers
	) throws Exception {
        URL url = new URL(vastURL);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        
        try{
            
            urlConnection.setRequestProperty("User-Agent",   Device.getInstance().getUserAgent());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // Caller headers are applied after User-Agent, so a User-Agent entry in the
                    // map replaces the device one.
                    urlConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            
        	InputStream networkStream;
        	
            networkStream = new BufferedInputStream(urlConnection.getInputStream());
            
            // Any status other than 200 becomes an exception carrying the URL and the code.
            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
                throw new Exception(vastURL + " failed to download. HttpResponse: " + urlConnection.getResponseCode());
            }
            
            if(isGzipped(urlConnection) == true)
            {
            	networkStream = new GZIPInputStream(networkStream);
            }
            
            // The body is copied into memory here, because disconnect in the finally block closes
            // the network stream before the caller could read it.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int read; (read = networkStream.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            return new ByteArrayInputStream(body.toByteArray());
        } finally{

            urlConnection.disconnect();
        }
    }
}
