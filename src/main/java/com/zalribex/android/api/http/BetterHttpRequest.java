package com.zalribex.android.api.http;

import java.net.ConnectException;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * Wraps an Apache HttpUriRequest. expecting, retries and withTimeout each return a
 * BetterHttpRequest, so configuration calls can be chained before send.
 */
public interface BetterHttpRequest
{
    /**
     * Retrieves the inner HttpUriRequest object.
     * 
     * @return A HttpUriRequest
     */
    public HttpUriRequest unwrap();
    
    /**
     * Sends the HTTP request to the remote host
     * 
     * @return The HTTP response
     * @throws ConnectException 
     */
    public BetterHttpResponse send() throws ConnectException;
    
    /**
     * Indicates what responses status codes we're expecting from the
     * server.
     * 
     * @param codes The accepted status codes
     * @return this
     */
    public BetterHttpRequest expecting(Integer... codes);
    
    /**
     * Defines the number of retries
     */
    public BetterHttpRequest retries(int retries);
    
    /**
     * Defines the timeout option
     */
    public BetterHttpRequest withTimeout(int ms);
    
    public String getRequestUrl();
}
