package com.dradetor.Volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;

/**
 * Fetches a JSON array with GET. Headers and form parameters fall back to Volley's defaults when
 * none were supplied.
 */
public class CustomJsonArrayRequest extends JsonArrayRequest {

    Map<String,String> headers;
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        return (headers!=null)?headers:super.getHeaders();
    }

    Map<String,String> parameters;
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return (parameters!=null)? parameters:super.getParams();
    }

    public CustomJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> headers) {
        super(url, listener, errorListener);
        this.headers = headers;
        // The timeout is 15 * 2000 = 30000 ms with zero retries, so a slow call fails once after
        // 30 seconds and the backoff multiplier never applies.
        setRetryPolicy(new DefaultRetryPolicy(
                15 * 2000,
                0, // 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    public CustomJsonArrayRequest(String url, Map<String,String> headers,Response.Listener<JSONArray> listener, Response.ErrorListener errorListener){
        super( url,listener,errorListener);
        this.headers=headers;
        setRetryPolicy(new DefaultRetryPolicy(
                15 * 2000,
                0, // 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * This is the only constructor that sets form parameters. The other two leave getParams on the
     * default.
     */
    public CustomJsonArrayRequest(String url, Map<String,String> headers,Response.Listener<JSONArray> listener, Response.ErrorListener errorListener, Map<String, String> params){
        super( url,listener,errorListener);
        this.headers=headers;
        this.parameters=params;
        setRetryPolicy(new DefaultRetryPolicy(
                15 * 2000,
                0, // 0 means no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Replaces JsonRequest's JSON content type with a form-encoded UTF-8 type.
     */
    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
